/*
 * Lists office messages, one row per OfficeItem, showing a name, an avatar and, for process
 * messages, a colored type label. Process messages take their label and icon from a fixed set of
 * process codes. Other messages load the sender avatar from the server file path or fall back to a
 * group avatar. Rows are recycled through RelayMsgViewHolder, and every branch sets the label's
 * visibility so a reused row shows the right state.
 */
package cn.melvotra.td.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.net.RequestManager;
import cn.melvotra.td.office.OfficeItem;
import cn.melvotra.td.ui.view.RoundImageView;
import net.tsz.afinal.FinalBitmap;

import java.util.List;

public class RelayMsgAdapter extends BaseAdapter {
	private Context context;
	private FinalBitmap imageLoader;
	private List offices;

	public RelayMsgAdapter(Context context, List offices, FinalBitmap imageLoader) {
		this.context = context;
		this.offices = offices;
		this.imageLoader = imageLoader;
	}

	public int getCount() {
		return offices.size();
	}

	public Object getItem(int position) {
		return offices.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the live list; setOffice swaps it without a redraw, so callers must notify the
	 * adapter themselves.
	 */
	public List getOffice() {
		return offices;
	}

	public void setOffice(List offices) {
		this.offices = offices;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		OfficeItem office = (OfficeItem) offices.get(position);
		// Rows are recycled through a holder kept in the view tag. Only a new row is inflated and
		// has its views looked up, and its catalog header is hidden just once because recycled
		// rows keep it hidden.
		RelayMsgViewHolder holder = null;
		if (convertView == null) {
			holder = new RelayMsgViewHolder(this);
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fragment_colleague_item, null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.colleague_tv_catalog);
			holder.titleView.setVisibility(View.GONE);
			holder.avatarView = (RoundImageView) convertView
					.findViewById(R.id.colleague_iv_avatar);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.colleague_nickname);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.process_item);
			convertView.setTag(holder);
		} else {
			holder = (RelayMsgViewHolder) convertView.getTag();
		}

		// 判断是否属于流程消息
		if (office.getMsgType().equals("2")) {
			// Reached only for message type "2". getMsgType and getProcessCode are compared
			// without null checks, so both must be set for these messages.
			holder.contentView.setVisibility(View.VISIBLE);
			// Each known process code sets its own text color, bracketed label and icon.
			if (office.getProcessCode().equals("DKYCLC")) {
				// 考勤
				holder.contentView.setTextColor(context.getResources().getColor(R.color.process_sign));
				holder.contentView.setText("[考勤]");
				holder.avatarView.setImageResource(R.drawable.process_icon_sign);
			} else if (office.getProcessCode().equals("CGLC")) {
				// 采购
				holder.contentView.setTextColor(context.getResources().getColor(R.color.process_purchase));
				holder.contentView.setText("[采购]");
				holder.avatarView.setImageResource(R.drawable.process_icon_purchase);
			} else if (office.getProcessCode().equals("BXSPLC")) {
				// 报销
				holder.contentView.setTextColor(context.getResources().getColor(R.color.process_reimbursement));
				holder.contentView.setText("[报销]");
				holder.avatarView.setImageResource(R.drawable.process_icon_reimbursement);
			} else if (office.getProcessCode().equals("RZLC")) {
			    //入职
				holder.contentView.setTextColor(context.getResources().getColor(R.color.process_quit));
				holder.contentView.setText("[入职]");
				holder.avatarView.setImageResource(R.drawable.process_icon_quit);
			} else if (office.getProcessCode().equals("SYQZZLC")) {
				// 转正
				holder.contentView.setTextColor(context.getResources().getColor(R.color.process_regular));
				holder.contentView.setText("[转正]");
				holder.avatarView.setImageResource(R.drawable.process_icon_regular);
			} else if (office.getProcessCode().equals("GWJBTZLC")) {
				// 岗位
				holder.contentView.setTextColor(context.getResources().getColor(R.color.process_column2));
				holder.contentView.setText("[岗位]");
				holder.avatarView.setImageResource(R.drawable.process_icon_column);
			} else {
				// An unknown code hides the label and falls back to the generic process icon.
				holder.contentView.setText("");
				holder.contentView.setVisibility(View.GONE);
				holder.avatarView.setImageResource(R.drawable.office_process_icon);
			}
		} else {
			// Other message types hide the label and load the avatar from the server file path, or
			// show the group avatar when it is empty.
			holder.contentView.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(office.getAvatar())) {
				imageLoader.configLoadingImage(R.drawable.colleague_face_default);
			    imageLoader.configLoadfailImage(R.drawable.colleague_face_default);
			    imageLoader.display(holder.avatarView, RequestManager.serverUrl() + "/tdoaFile/"
					+ office.getAvatar());
			} else {
				holder.avatarView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.contact_group_avator));
			}
		}
		// An empty name leaves the name view untouched, so a recycled row keeps the name it showed
		// before.
		if (!TextUtils.isEmpty(office.getName()))
			holder.nameView.setText(office.getName());

		return convertView;
	}
}
