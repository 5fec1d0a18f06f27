/*
 * Feeds a grid of member tiles, then an add tile and, when extra tiles are on, a delete tile. Each
 * member tile is a round avatar loaded from the server file path named by the item's comment
 * field, captioned with its position field. The public isInDeleteMode flag hides both action tiles
 * and shows member delete badges. That flag and setDataList take effect only after
 * notifyDataSetChanged.
 */
package cn.melvotra.td.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.model.ApprovalItem;
import cn.melvotra.td.net.RequestManager;
import cn.melvotra.td.ui.view.RoundImageView;
import net.tsz.afinal.FinalBitmap;

import java.util.List;

public class ProcessChatGridViewAdapter extends BaseAdapter {
	Context context;
	List items;
	/**
	 * When true, the grid ends with a delete tile after the add tile, which adds one to the count.
	 */
	boolean hasExtraTiles = false;
	public boolean isInDeleteMode;
	private FinalBitmap imageLoader;

	public ProcessChatGridViewAdapter(Context context, List items,
			FinalBitmap imageLoader, boolean hasExtraTiles) {
		this.context = context;
		this.items = items;
		this.imageLoader = imageLoader;
		this.hasExtraTiles = hasExtraTiles;
		isInDeleteMode = false;
	}

	public int getCount() {
		// Members plus action tiles: with 3 items and extra tiles the count is 5, positions 0 to 2
		// are members, 3 is the add tile and 4 the delete tile. Without extra tiles the count is 4
		// and position 3 is the add tile.
		return hasExtraTiles ? items.size() + 2 : items.size() + 1;
	}

	public List getDataList(){
		return items;
	}
	
	public ApprovalItem getItem(int position) {
		return (ApprovalItem) items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void setDataList(List items) {
		this.items = items;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new cell is inflated on every call and convertView is ignored, so no state carries
		// over between cells.
		View view = LayoutInflater.from(context).inflate(
				R.layout.chat_group_item, null);

		TextView tv = (TextView) view.findViewById(R.id.chat_info_item_tv);
		RoundImageView chatNickAvator = (RoundImageView) view
				.findViewById(R.id.chat_info_item_iv);
		TextView tvDel = (TextView) view.findViewById(R.id.chat_info_item_del);

		// This is checked first so the last position becomes the delete tile. When extra tiles are
		// off it fails, and that same position, equal to items.size(), falls to the add branch.
		if (position == getCount() - 1 && hasExtraTiles) {/* 删除按钮 */
			tv.setText("");
			chatNickAvator.setVisibility(View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
			tvDel.setVisibility(View.GONE);
			chatNickAvator
					.setImageResource(R.drawable.chatgroup_bt_delete_selector);
			if (isInDeleteMode) {
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
			chatNickAvator.setOnClickListener(new ProcessChatDeleteModeListener(
					this));

		} else if (position == items.size()) {/* 添加按钮 */
			chatNickAvator.setVisibility(View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
			tvDel.setVisibility(View.GONE);
			chatNickAvator
					.setImageResource(R.drawable.chatgroup_bt_add_selector);
			tv.setText("");
			if (isInDeleteMode) {
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
			chatNickAvator.setOnClickListener(new ProcessChatAddListener(this));
		} else {
			tv.setText(((ApprovalItem) items.get(position)).getPosition());
			tvDel.setVisibility(View.GONE);
			imageLoader.configLoadingImage(R.drawable.colleague_face_default);
		    imageLoader.configLoadfailImage(R.drawable.colleague_face_default);
			imageLoader.display(chatNickAvator,RequestManager.serverUrl() + "/tdoaFile/"+((ApprovalItem) items.get(position)).getComment());

			// In delete mode every member gets a delete badge except the one whose user code
			// equals the session user id. Outside delete mode, INVISIBLE keeps the badge's space.
			if (isInDeleteMode) {
				if (((ApprovalItem) items.get(position)).getUserCode().equals(UserSessionApplication.appInstance.getCurrentUserId())) {
					tvDel.setVisibility(View.GONE);
				} else {
					tvDel.setVisibility(View.VISIBLE);
				}
			} else {
				tvDel.setVisibility(View.INVISIBLE);
			}
			chatNickAvator.setOnClickListener(new ProcessChatItemClickListener(
					this, position));
		}

		return view;
	}

}
