/*
 * Handles a tap on one cell of the chat info grid, the cell fixed by the position given at
 * construction. The adapter's isInDeleteMode flag, read on each click, picks the branch. In delete
 * mode the tap is either refused with a toast or posts message 4 carrying the member's user code
 * and position string. Otherwise it posts message 5 with the tapped ApprovalItem as obj.
 */
package cn.melvotra.td.adapter;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.model.ApprovalItem;

class ChatInfoItemClickListener implements View.OnClickListener {
    /**
     * Must still be a valid index into dataList when the click arrives, or get throws.
     */
    private final int position;
    final ChatInfoGridViewAdapter adapter;

    ChatInfoItemClickListener(ChatInfoGridViewAdapter chatInfoGridViewAdapter, int position) {
        this.adapter = chatInfoGridViewAdapter;
        this.position = position;
    }

    public void onClick(View view) {
        Message message;
        if (this.adapter.isInDeleteMode) {
            // The current user's own entry is refused, matched by user code against the session
            // user id.
            if(((ApprovalItem)this.adapter.dataList.get(this.position)).getUserCode().equals(UserSessionApplication.appInstance.getCurrentUserId())){
                Toast.makeText(this.adapter.context, "不能删自己", Toast.LENGTH_SHORT).show();
            }else if((((ApprovalItem)this.adapter.dataList.get(this.position)).getFullName().equals("1"))){
                Toast.makeText(this.adapter.context, "不能删流程中的人员", Toast.LENGTH_SHORT).show();
            }else {
                message = new Message();
                message.what = 4;
                Bundle bundle = new Bundle();
                bundle.putString("userIds", ((ApprovalItem) this.adapter.dataList.get(this.position)).getUserCode());
                // The userName key is filled from getPosition.
                bundle.putString("userName", ((ApprovalItem) this.adapter.dataList.get(this.position)).getPosition());
                message.setData(bundle);
                BaseApplication.app.getMessageHandler().sendMessage(message);
            }
        } else {
            message = new Message();
            message.what = 5;
            message.obj = this.adapter.dataList.get(this.position);
            BaseApplication.app.getMessageHandler().sendMessage(message);
        }
    }
}
