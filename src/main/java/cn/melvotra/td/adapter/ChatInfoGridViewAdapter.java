/*
 * Shows a grid of member cells with one cell per ApprovalItem, then an add cell, then a
 * delete-mode toggle cell when showAddButton is set. getView builds each cell from scratch and
 * reads isInDeleteMode, so a caller that flips that flag and redraws shows or hides the per-member
 * delete markers and the toggle cell. Every click listener is given this adapter, and member
 * listeners also get their position.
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

import java.util.List;

public class ChatInfoGridViewAdapter extends BaseAdapter{
    //内容源
    List dataList;
    //上下文
    Context context;
    boolean showAddButton = false;
    // 删除模式
    public boolean isInDeleteMode;
    private net.tsz.afinal.FinalBitmap bitmapUtils;

	public ChatInfoGridViewAdapter(Context context, List dataList,
			net.tsz.afinal.FinalBitmap bitmapUtils, boolean showAddButton) {
		super();
		this.context = context;
		this.dataList = dataList;
		this.bitmapUtils = bitmapUtils;
		this.showAddButton = showAddButton;
		isInDeleteMode = false;
	}

	@Override
    public int getCount() {
        // One cell for each item, plus the add cell, plus the toggle cell when showAddButton is
        // set. For example, 3 members with showAddButton true gives 5 cells: members at 0 to 2,
        // add at 3, toggle at 4.
        return showAddButton ? dataList.size() + 2 : dataList.size() + 1;
    }

    public List getDataList() {
		return dataList;
	}

	public void setDataList(List dataList) {
		this.dataList = dataList;
	}

	@Override
    public ApprovalItem getItem(int position) {
        // Only member positions can be read here; the add and toggle positions lie past the end of
        // dataList, so List.get throws IndexOutOfBoundsException for them.
        return (ApprovalItem) dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
    	// convertView is ignored and a new cell is inflated on every call, so no visibility or
    	// listener state carries over from another position.
    	View view = LayoutInflater.from(context).inflate(R.layout.chat_group_item, null);
    	TextView textView = (TextView) view.findViewById(R.id.chat_info_item_tv);
    	RoundImageView imageView = (RoundImageView) view.findViewById(R.id.chat_info_item_iv);
    	TextView itemDel = (TextView) view.findViewById(R.id.chat_info_item_del);
        //删除按钮
        if (position == getCount() -1 && showAddButton) {
        	// This branch is the last cell when showAddButton is set, which is the delete-mode
        	// toggle.
        	textView.setText("");
        	imageView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            itemDel.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.chatgroup_bt_delete_selector);
            // While delete mode is on, the whole toggle cell is hidden.
            if (isInDeleteMode) {
    			view.setVisibility(View.GONE);
			} else {
    			view.setVisibility(View.VISIBLE);
            }
            
            imageView.setOnClickListener(new ChatInfoDeleteModeListener(this));
        } else if (position == dataList.size()) {
        	// A position equal to dataList.size() is the add cell, which stays visible whether or
        	// not delete mode is on.
        	imageView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            itemDel.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.chatgroup_bt_add_selector);
            textView.setText("");
            if (isInDeleteMode) {
    			view.setVisibility(View.VISIBLE);
            }else {
    			view.setVisibility(View.VISIBLE);
            }
            imageView.setOnClickListener(new ChatInfoAddMemberListener(this));
        } else {
        	// A member cell shows the item's getPosition text and loads an avatar from the server
        	// path built from getComment.
        	textView.setText(((ApprovalItem) dataList.get(position)).getPosition());
        	itemDel.setVisibility(View.GONE);
        	// The default face is set as the loading and failure image before display is called,
        	// so display uses it.
        	bitmapUtils.configLoadingImage(R.drawable.colleague_face_default);
        	bitmapUtils.configLoadfailImage(R.drawable.colleague_face_default);
        	bitmapUtils.display(imageView, RequestManager.serverUrl() + "/tdoaFile/"+((ApprovalItem) dataList.get(position)).getComment());
        	// 当是删除模式的时候，显示删除按钮
			if (isInDeleteMode) {
				// In delete mode the marker stays hidden for the entry whose user code equals the
				// session user id, and for entries whose full name is "1". Both values must be
				// non-null.
				if(((ApprovalItem) dataList.get(position)).getUserCode().equals(UserSessionApplication.appInstance.getCurrentUserId())){
					itemDel.setVisibility(View.GONE);
				}else{
					itemDel.setVisibility(View.VISIBLE);
				}
				if(((ApprovalItem) dataList.get(position)).getFullName().equals("1")){
					itemDel.setVisibility(View.GONE);
				}
			} else {
				// Outside delete mode the marker is INVISIBLE rather than GONE, so it still takes
				// up its layout space.
				itemDel.setVisibility(View.INVISIBLE);
			}
        	imageView.setOnClickListener(new ChatInfoItemClickListener(this,position));
        }
        return view;
    }
}
