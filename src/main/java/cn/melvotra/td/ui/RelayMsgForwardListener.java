/*
 * Forwards the relayed content to the room of the tapped OfficeItem by posting a code 22 message.
 * Type "1" items go to the application's group handler, type "2" items to its contact handler, and
 * other types do nothing. The WorkOrder carries the room id in dept, the file name in status and
 * the content in reason, the layout ChatMessageHandler's case 22 reads.
 */
package cn.melvotra.td.ui;

import android.os.Message;
import android.view.View;

import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.model.WorkOrder;
import cn.melvotra.td.office.OfficeItem;
import cn.melvotra.td.utils.log.DebugLog;

class RelayMsgForwardListener implements View.OnClickListener {

    public void onClick(View v) {
        OfficeItem officeitem = (OfficeItem) v.getTag();
        if (officeitem.getType().equals("1")) {
            Message message = new Message();
            String roomId = officeitem.getRoomId();
            WorkOrder o = new WorkOrder();
            o.setDept(roomId);
            o.setStatus(activity.fileName);
            o.setReason(activity.content);
            DebugLog.print("==========================" + roomId + "/" + activity.content);
            message.obj = o;
            // arg1 passes pic as the content type, and arg2 0 means no group-created notice goes
            // with the forward.
            message.arg1 = activity.pic;
            message.arg2 = 0;
            message.what = 22;
			if (BaseApplication.app.getGroupHandler() != null) {
                BaseApplication.app.getGroupHandler().sendMessage(message);
			}
            // The screen closes even when no handler is registered and nothing was sent.
            activity.finish();
        } else
        if (officeitem.getType().equals("2")) {
            Message message = new Message();
            String roomId = officeitem.getRoomId();
            DebugLog.print("==========================" + roomId + "/" + activity.content);
            WorkOrder o = new WorkOrder();
            o.setDept(roomId);
            o.setStatus(activity.fileName);
            o.setReason(activity.content);
            message.obj = o;
            message.arg1 = activity.pic;
            message.arg2 = 0;
            message.what = 22;
			if (BaseApplication.app.getContactHandler() != null) {
                BaseApplication.app.getContactHandler().sendMessage(message);
			}
            activity.finish();
        }
    }

    RelayMsgForwardListener(RelayMsgActivity relaymsgactivity) {
        super();
        activity = relaymsgactivity;
    }

    final RelayMsgActivity activity;
}
