/*
 * Shows FlowEvent entries as a timeline. Each row gets a formatted time, a coloured state dot and
 * a sentence built from initiator, action, flow name and sendee. The flow name is chosen from
 * getFlowId into the eventName field, which is shared across rows, so an unknown flow id reuses
 * the name from the row bound before it. When currentUserId contains "_", it is used in place of
 * the flow name. dateChange swaps the list and notifies; setList swaps without notifying.
 */
package cn.melvotra.td.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.model.FlowEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Timeline of process events.
 */
public class ProcessAdapter extends BaseAdapter {
	
	private Context context;
	
	private List processes;
	
	/**
	 * Kept between getView calls and written only for known flow ids.
	 */
	private String eventName = "";
	
	//用户当前名字
	private String currentUserId = "";

	public ProcessAdapter(Context context, List processes, String currentUserId) {
		super();
		this.context = context;
		this.processes = processes;
		this.currentUserId = currentUserId;
	}

	/**
	 * The old list is cleared before the swap, unless it is the list passed in again.
	 */
	public void dateChange(List processes) {
		// Clearing empties the old list for every holder of that reference, such as a caller that
		// got it from getList.
		if (this.processes != null && this.processes != processes) {
			this.processes.clear();
		}
		this.processes = processes;
		// Notifying makes the list view redraw from the new list.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return processes.size();
	}

	@Override
	public Object getItem(int position) {
		return processes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public List getList(){
		return processes;
	}
	
	public void setList(List processes) {
		this.processes = processes;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProcessViewHolder holder;
		if (convertView == null) {
			holder = new ProcessViewHolder(this);
			convertView = LayoutInflater.from(context).inflate(R.layout.process_item, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.time_tv);
			holder.detailView = (TextView) convertView.findViewById(R.id.event_tv);
			holder.iconView = (ImageView) convertView.findViewById(R.id.state_iv);
			convertView.setTag(holder);
		}else{
			holder = (ProcessViewHolder) convertView.getTag();
		}
		FlowEvent info = (FlowEvent) processes.get(position);
		// The icon background must be a GradientDrawable, or the cast throws ClassCastException.
		GradientDrawable drawable = (GradientDrawable) holder.iconView.getBackground();
		if(info.getFlowId().equals("DKYCLC")){
			eventName = "考勤流程";
		}else if(info.getFlowId().equals("CGLC")){
			eventName = "物资采购流程";
		}else if(info.getFlowId().equals("BXSPLC")){
			eventName = "经费报销流程";
		}else if(info.getFlowId().equals("RZLC")){
			eventName = "入职流程";
		}else if(info.getFlowId().equals("SYQZZLC")){
			eventName = "试用期转正流程";
		}else if(info.getFlowId().equals("GWJBTZLC")){
			eventName = "岗位级别调整流程";
		}
		// A "退回" row gets grey text and its own dot colour; every other action gets darker text
		// and a different dot colour.
		if(info.getEvent().equals("退回")){
			holder.titleView.setTextColor(Color.parseColor("#b2b2b2"));
			holder.detailView.setTextColor(Color.parseColor("#b2b2b2"));
			drawable.setColor(Color.parseColor("#f66c51"));
		}else{
			holder.titleView.setTextColor(Color.parseColor("#737373"));
			holder.detailView.setTextColor(Color.parseColor("#737373"));
			drawable.setColor(Color.parseColor("#17c073"));
		}
		// getEventTime must be a decimal count of milliseconds; anything else throws
		// NumberFormatException.
		Long longdate = Long.parseLong(info.getEventTime());
		// A value of 0 is the epoch, shown as 1970-01-01 00:00 in UTC. The formatter uses the
		// device's default time zone.
		Date date = new Date(longdate);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// A comma is appended so the time reads as the start of the sentence in detailView.
		holder.titleView.setText(dateFormat.format(date)+",");
		
		// The creation text shows only when sendee is empty and the action is "发起". Actions
		// matching no branch below leave the recycled row's text.
		if(!TextUtils.isEmpty(info.getSendee())||!info.getEvent().equals("发起")){
			// For "提交" with a sendee, the row reads as initiator, submitted flow name, to sendee.
			if(!TextUtils.isEmpty(info.getSendee())&&info.getEvent().equals("提交")){
				String eventnameString = eventName;
				// The same "_" substitution is repeated in each action branch.
				if(currentUserId.contains("_")){
					eventnameString = currentUserId;
				}
				holder.detailView.setText(info.getInitiator()+
						"提交了【"+eventnameString+"】至"+info.getSendee());
			}else if(info.getEvent().equals("退回")){
				String eventnameString = eventName;
				if(currentUserId.contains("_")){
					eventnameString = currentUserId;
				}
				// The resubmit text shows only when the returned-to sendee is the current user.
				// getSendee must not be null here.
				if(info.getSendee().equals(currentUserId)){
					holder.detailView.setText(info.getInitiator()+
							"已拒绝【"+eventnameString+"】,请重新提交或者终止流程");
				}else if(!info.getSendee().equals(currentUserId)){
					holder.detailView.setText(info.getInitiator()+
							"已拒绝【"+eventnameString+"】,流程已退回至"+info.getSendee());
				}
			}else if(info.getEvent().equals("结案")){
				String eventnameString = eventName;
				if(currentUserId.contains("_")){
					eventnameString = currentUserId;
				}
				holder.detailView.setText(info.getInitiator()+
						"已同意【"+eventnameString+"】,流程已完成");
			}else if(info.getEvent().equals("终止")){
				String eventnameString = eventName;
				if(currentUserId.contains("_")){
					eventnameString = currentUserId;
				}
				holder.detailView.setText(info.getInitiator()+
						"已终止【"+eventnameString+"】");
			}
		}else{
			// Reached only when sendee is empty and the action is "发起".
			holder.detailView.setText("【"+eventName+"】创建成功");
		}
		return convertView;
	}

	
}
