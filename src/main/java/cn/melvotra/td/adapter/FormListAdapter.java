package cn.melvotra.td.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.model.ColumnLabel;
import cn.melvotra.td.model.FormRecord;

import java.util.List;

/**
 * Each row shows one FormRecord: fixed header fields plus one key/value row for each unrecognised
 * ColumnLabel.
 */
public class FormListAdapter extends BaseAdapter {
	
	// 用于加载布局
	private LayoutInflater inflater;

	// 条目的List
	private List items;
	
	// 构造函数 
	public FormListAdapter(Context context, List items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		
	}
	
	// 数据源的条目数目
	@Override
	public int getCount() {
		return this.items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FormListViewHolder viewHolder = null;

		// 布局的容器
		if (convertView == null) {
			viewHolder = new FormListViewHolder(this);
			// 条目布局
			convertView = inflater.inflate(R.layout.form_list_item, null);
			// 时间
			viewHolder.dateView = (TextView) convertView
					.findViewById(R.id.form_item_time);
			// 类型名称
			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.form_item_type);
			// 详情
			viewHolder.descriptionView = (TextView) convertView
					.findViewById(R.id.form_item_description);
			//详情布局
			viewHolder.detailLayout = (LinearLayout) convertView.findViewById(R.id.form_item_layout);
			//状态布局
			viewHolder.descriptionLayout = (LinearLayout) convertView.findViewById(R.id.form_item_description_layout);
			//人员信息或者姓名
			viewHolder.authorView = (TextView) convertView.findViewById(R.id.form_item_name);
			//创建人
			viewHolder.creatorView = (TextView) convertView.findViewById(R.id.create_name);
			// 将其放入 tag 中
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FormListViewHolder) convertView.getTag();
		}
		
		FormRecord groupitems = (FormRecord) items.get(position);
		// Rows are recycled, so a field this item leaves empty must not keep the previous item's text.
		viewHolder.dateView.setText("");
		viewHolder.creatorView.setText("");
		viewHolder.titleView.setText("");
		//时间
		if(!TextUtils.isEmpty(groupitems.getSubmitTime())){
			// Keeps characters 5 to 15, eleven in all. A time shorter than 16 characters throws
			// StringIndexOutOfBoundsException.
			String datetime = groupitems.getSubmitTime().substring(5, 16);
			viewHolder.dateView.setText(datetime);
		}
		if(!TextUtils.isEmpty(groupitems.getCreateUser())){
			//创建人
			viewHolder.creatorView.setText("拟稿人："+groupitems.getCreateUser());
		}
		if(!TextUtils.isEmpty(groupitems.getFlowTableType())){
			//流程类型
			viewHolder.titleView.setText(groupitems.getFlowTableType());
		}
		// Rows are recycled, so the previous item's extra rows are removed before this item's are
		// added, and its description and name are cleared.
		viewHolder.detailLayout.removeAllViews();
		viewHolder.descriptionLayout.setVisibility(View.GONE);
		viewHolder.authorView.setText("");
		//详细内容
		for (int i = 0; i < groupitems.getItems().size(); i++) {
			ColumnLabel columnLabel = (ColumnLabel)groupitems.getItems().get(i);
			// "WorkContent" fills the description area, and 人员信息 or 姓名 fill the name field. Any
			// other label becomes a key/value row. getLabel must not be null.
			if(columnLabel.getLabel().equals("WorkContent")){
				//工作内容
				viewHolder.descriptionLayout.setVisibility(View.VISIBLE);
				viewHolder.descriptionView.setText(columnLabel.getValue());
			}else if(columnLabel.getLabel().equals("人员信息")||columnLabel.getLabel().equals("姓名")){
				//人员姓名
				viewHolder.authorView.setText(columnLabel.getValue());
			}else{
				//内容详情
				View layout = createRowView(columnLabel.getLabel(),columnLabel.getValue());
				viewHolder.detailLayout.addView(layout);
			}
		}
		return convertView;
	}
	
	//内容添加
	private View createRowView(String key,String value){
		View rowView = inflater.inflate(R.layout.form_item_view, null);
		TextView value1 = ((TextView) rowView.findViewById(R.id.form_start_time));
		TextView value2 = ((TextView) rowView.findViewById(R.id.form_time));
		value1.setText(key);
		value2.setText(value);
		return rowView;
	}
}
