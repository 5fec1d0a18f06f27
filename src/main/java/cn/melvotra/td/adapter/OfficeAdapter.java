/*
 * Binds OfficeItem rows to recycled views held in an OfficeViewHolder. Each row is first reset to
 * the group avatar, a hidden tag and an empty name, then filled by type. Type "1" shows the title
 * and a remote or group avatar. Type "2" shows the title with a coloured tag and an icon chosen by
 * form code. Any other type keeps the reset state. Content, time and the unread marker are set for
 * every type.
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

import java.util.List;

/**
 * Rows for OfficeItem entries.
 */
public class OfficeAdapter extends BaseAdapter {

	private Context context;
	private List offices;
	private net.tsz.afinal.FinalBitmap bitmapUtils;

	public OfficeAdapter(Context context, List offices,
			net.tsz.afinal.FinalBitmap bitmapUtils) {
		super();
		this.context = context;
		this.offices = offices;
		this.bitmapUtils = bitmapUtils;
	}

	public int getCount() {
		return offices.size();
	}

	public OfficeItem getItem(int position) {
		return (OfficeItem) offices.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public List getOffice() {
		return offices;
	}

	/**
	 * Replaces the list without calling notifyDataSetChanged, so the list view redraws only when
	 * the caller notifies it.
	 */
	public void setOffice(List offices) {
		this.offices = offices;
	}

	public OfficeItem getOfficeItemData(int position) {
		return (OfficeItem) offices.get(position);
	}

	public View getView(int position, View convertview, ViewGroup parent) {

		OfficeItem officeItem = getOfficeItemData(position);

		OfficeViewHolder holder;

		// Inflation happens only when no recycled view is given. The holder is stored in the tag
		// so later calls can reuse the looked-up views.
		if (convertview == null) {
			convertview = LayoutInflater.from(context).inflate(
					R.layout.office_list_item, null);
			holder = new OfficeViewHolder();
			holder.avatarView = (RoundImageView) convertview
					.findViewById(R.id.office_list_item_iv_photo);
			holder.processView = (TextView) convertview
					.findViewById(R.id.office_list_item_tv_process);
			holder.nameView = (TextView) convertview
					.findViewById(R.id.office_list_item_tv_name);
			holder.contentView = (TextView) convertview
					.findViewById(R.id.office_list_item_tv_content);
			holder.timeView = (TextView) convertview
					.findViewById(R.id.office_list_item_tv_time);
			holder.numberView = (TextView) convertview
					.findViewById(R.id.office_list_item_tv_number);
			convertview.setTag(holder);
		} else {
			holder = (OfficeViewHolder) convertview.getTag();
		}

		// 为每一个条目设置数据

		/*
		 * 头像 流程名 文字内容 时间 消息数量标识
		 */
		// A recycled row first goes back to the inflated state, so nothing of the item it showed
		// before stays when the branches below set less.
		holder.avatarView.setImageResource(R.drawable.contact_group_avator);
		holder.processView.setVisibility(View.GONE);
		holder.nameView.setText("");
		// getType must be non-null. Type "3", like any value other than "1" or "2", skips the
		// avatar, tag and name setup.
		if (!officeItem.getType().equals("3")) {
			// Type "1" rows show the title when it is non-empty.
			if (officeItem.getType().equals("1")) {
				// 审批
				if (!TextUtils.isEmpty(officeItem.getTitle())) {
					holder.processView.setVisibility(View.GONE);
					
					holder.nameView.setText(officeItem
							.getTitle());
				}
				if (!TextUtils.isEmpty(officeItem
						.getAvatar())) {
					// The remote avatar is loaded only when the avatar is non-empty and the chat
					// is single ("0"); otherwise the group avatar is used.
					if (officeItem.getChatType().equals("0")) {
						// The URL is the server URL plus "/tdoaFile/" plus the avatar path.
						bitmapUtils.display(holder.avatarView,
								RequestManager.serverUrl() + "/tdoaFile/" + officeItem.getAvatar());
					} else {
						holder.avatarView.setImageResource(R.drawable.contact_group_avator);
					}
				} else {
					holder.avatarView.setImageResource(R.drawable.contact_group_avator);
				}
			} else if (officeItem.getType().equals("2")) {
				// 流程
				if (!TextUtils.isEmpty(officeItem.getTitle())) {
					// The tag is shown only when the title is non-empty. With an empty title the
					// row keeps the group avatar and a hidden tag.
					holder.processView.setVisibility(View.VISIBLE);
					// Each known form code sets its own tag color, tag text and icon. Unknown
					// codes hide the tag and show the plain process icon.
					if (officeItem.getFormCode().equals("DKYCLC")) {
						// Each known form code sets its own colour resource, bracketed label and
						// icon, for example DKYCLC uses process_sign and process_icon_sign.
						holder.processView.setTextColor(context.getResources()
								.getColor(R.color.process_sign));
						holder.processView.setText("[考勤]");
						holder.avatarView.setImageResource(R.drawable.process_icon_sign);
					} else if (officeItem.getFormCode().equals("CGLC")) {
						holder.processView.setTextColor(context.getResources()
								.getColor(R.color.process_purchase));
						holder.processView.setText("[采购]");
						holder.avatarView.setImageResource(R.drawable.process_icon_purchase);
					} else if (officeItem.getFormCode().equals("BXSPLC")) {
						holder.processView
								.setTextColor(context.getResources().getColor(
										R.color.process_reimbursement));
						holder.processView.setText("[报销]");
						holder.avatarView.setImageResource(R.drawable.process_icon_reimbursement);
					} else if (officeItem.getFormCode().equals("RZLC")) {
						holder.processView.setTextColor(context.getResources()
								.getColor(R.color.process_quit));
						holder.processView.setText("[入职]");
						holder.avatarView.setImageResource(R.drawable.process_icon_quit);
					} else if (officeItem.getFormCode().equals("SYQZZLC")) {
						holder.processView.setTextColor(context.getResources()
								.getColor(R.color.process_regular));
						holder.processView.setText("[转正]");
						holder.avatarView.setImageResource(R.drawable.process_icon_regular);
					} else if (officeItem.getFormCode().equals("GWJBTZLC")) {
						holder.processView.setTextColor(context.getResources()
								.getColor(R.color.process_column2));
						holder.processView.setText("[岗位]");
						holder.avatarView.setImageResource(R.drawable.process_icon_column);
					}else{
						// Any other form code hides the tag and uses the plain office process
						// icon.
						holder.processView.setText("");
						holder.processView.setVisibility(View.GONE);
						holder.avatarView.setImageResource(R.drawable.office_process_icon);
					}
					holder.nameView.setText(officeItem
							.getTitle());
				}
			}
		}
		// Content and time are set for every type, including the ones skipped above.
		holder.contentView.setText(officeItem.getContent());
		holder.timeView.setText(officeItem.getTime());

		// getNumberFlag must be non-null. "1" shows the marker and "0" hides it; any other value
		// leaves the recycled row's previous visibility.
		if (officeItem.getNumberFlag().equals("1")) {
			holder.numberView.setVisibility(View.VISIBLE);
		} else if (officeItem.getNumberFlag().equals("0")) {
			holder.numberView.setVisibility(View.GONE);
		}
		return convertview;
	}

}
