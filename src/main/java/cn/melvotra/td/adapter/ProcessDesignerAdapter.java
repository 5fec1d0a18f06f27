package cn.melvotra.td.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.net.RequestManager;

import java.util.List;

/**
 * Adapter over a list whose elements must be Strings.
 */
public class ProcessDesignerAdapter extends BaseAdapter {
	private List items;
	private LayoutInflater inflater;
	private Context context;
	private RequestManager netClient;

	public ProcessDesignerAdapter(Context context, List items,
			RequestManager netClient) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.context = context;
		this.netClient = netClient;
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * Any element that is not a String fails this cast.
	 */
	public String getItem(int position) {
		return (String) items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {


		convertView = inflater.inflate(R.layout.process_designerview_bottom,
				null);
		TextView txView = (TextView) convertView
				.findViewById(R.id.process_designerview_tv);
		txView.setText("fddfdf");

		return convertView;
	}
}
