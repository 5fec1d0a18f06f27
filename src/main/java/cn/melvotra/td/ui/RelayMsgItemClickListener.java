/*
 * Opens the chat screen for the tapped OfficeItem and hands it the content being relayed. Type "1"
 * opens ChatActivity, type "2" opens ProcessChatActivity with the item's flowId as well, and other
 * types do nothing. Both intents carry the chat type, room id, room number, canChange,
 * description, state 2 and way 1. After starting the chat, the wait dialog is hidden and this
 * screen finishes.
 */
package cn.melvotra.td.ui;

import android.content.Intent;
import android.view.View;

import cn.melvotra.td.office.OfficeItem;
import cn.melvotra.td.utils.DialogUtils;

class RelayMsgItemClickListener implements View.OnClickListener {

    public void onClick(View v) {
        OfficeItem officeitem = (OfficeItem) v.getTag();
        System.out.println("roomId===" + officeitem.getRoomId());
        if (officeitem != null) {
            if (officeitem.getType().equals("1")) {
                Intent intent = new Intent(activity.context, ChatActivity.class);
                intent.putExtra("CHATTYPE", officeitem.getChatType());
                intent.putExtra("state", 2);
                intent.putExtra("way", 1);
                intent.putExtra("roomId", officeitem.getRoomId());
                intent.putExtra("roomNumber", officeitem.getRoomNumber());
                intent.putExtra("canChange", officeitem.getCanChange());
                intent.putExtra("description", officeitem.getDescription());
                // The relayed text travels as the "content" extra, so the opened chat receives it;
                // this listener sends no message itself.
                intent.putExtra("content", activity.content);
                System.out.println("roomId1===============================**********************" + officeitem.getRoomId());
                activity.startActivity(intent);
                DialogUtils.hideDialog();
                // Finishing removes the selection screen from the back stack, so pressing back in
                // the chat skips it.
                activity.finish();
            } else
            if (officeitem.getType().equals("2")) {
                Intent intent = new Intent(activity.context, ProcessChatActivity.class);
                intent.putExtra("CHATTYPE", officeitem.getChatType());
                intent.putExtra("roomId", officeitem.getRoomId());
                intent.putExtra("roomNumber", officeitem.getRoomNumber());
                intent.putExtra("canChange", officeitem.getCanChange());
                intent.putExtra("description", officeitem.getDescription());
                intent.putExtra("state", 2);
                intent.putExtra("way", 1);
                intent.putExtra("flowId", officeitem.getFlowId());
                intent.putExtra("content", activity.content);
                System.out.println("roomId2===============================**********************" + officeitem.getRoomId());
                activity.startActivity(intent);
                DialogUtils.hideDialog();
                activity.finish();
            }
        }
    }

    RelayMsgItemClickListener(RelayMsgActivity relaymsgactivity) {
        super();
        activity = relaymsgactivity;
    }

    final RelayMsgActivity activity;
}
