/*
 * Produces avatar views for the strip of selected people. getCount and getView walk the list given
 * to the constructor, which is held by reference, so later changes to that list show in the count.
 * Each getView call inflates a fresh item, loads its image through FinalBitmap and hides the
 * delete icon.
 */
package cn.melvotra.td.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.melvotra.td.R;
import cn.melvotra.td.model.ApprovalItem;
import cn.melvotra.td.net.RequestManager;
import cn.melvotra.td.utils.log.DebugLog;

import net.tsz.afinal.FinalBitmap;

import java.util.List;

/**
 * 横向已选人员列表对应的adapter
 * 
 */
public class HorizontalListAdapter {

	private List items;
	private LayoutInflater inflater;
	private FinalBitmap imageLoader;

	public HorizontalListAdapter(Context context, List contacts,
			FinalBitmap imageLoader) {
		inflater = LayoutInflater.from(context);
		this.items = contacts;
		this.imageLoader = imageLoader;

	}

	public int getCount() {
		return items.size();
	}

	/**
	 * The passed convertView is never reused; it is overwritten by a new inflation on every call.
	 */
	public View getView(View convertView, int position) {

		ApprovalItem contact = (ApprovalItem) items.get(position);
		System.out.println("iii" + contact);
		convertView = inflater.inflate(R.layout.select_horizontal_list_item,
				null);
		ImageView imagePictures = (ImageView) convertView
				.findViewById(R.id.node_propertyset_iv_pictures);
		ImageView tvDelete = (ImageView) convertView
				.findViewById(R.id.node_propertyset_tv_delete);
		// The image URL is serverUrl + "/tdoaFile/" + the item's comment field, so a comment of
		// "x.png" gives serverUrl + "/tdoaFile/x.png".
		DebugLog.print(RequestManager.serverUrl() + "/tdoaFile/" + contact.getComment());
		imageLoader.display(imagePictures,
				RequestManager.serverUrl() + "/tdoaFile/" + contact.getComment());
		tvDelete.setImageResource(R.drawable.public_exclmark);
		tvDelete.setVisibility(View.GONE);
		return convertView;
	}

}
