/*
 * Resends one failed chat message of type pic, text or file. In each branch the stale row is
 * removed from the activity's message list, the message joins pendingMessages, and the send goes
 * back through the activity. A message that already has a server reference in reason is sent again
 * directly with sendChatMessage under its old msgId. One without a reference is re-uploaded from
 * its local path in tagOne, through sendImage or sendFile, after its status is reset and the row
 * is shown again.
 */
package cn.melvotra.td.ui;

import android.graphics.Bitmap;
import android.view.View;

import cn.melvotra.td.model.WorkOrder;
import cn.melvotra.td.utils.BitmapUtils;

/**
 * Resends a failed message. The clicked view's tag holds the WorkOrder; a view without a tag does
 * nothing.
 */
class ChatResendClickListener implements View.OnClickListener {
    /**
     * The chat screen whose lists, database helper and send methods every branch uses.
     */
    final ChatActivity activity;

    ChatResendClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Any open dialog is closed before the resend starts.
        if (activity.dialog != null) {
            activity.dialog.cancel();
        }
        // The tag must be a WorkOrder or null; any other type makes the cast throw.
        WorkOrder message = (WorkOrder) v.getTag();
        if (message != null) {
            // With a non-empty reason the image is sent again through sendChatMessage, with reason as
            // the payload. Otherwise the local file in tagOne is decoded and uploaded again.
            if (message.category.equals("pic")) {// 发送失败图片
                if (message.reason != null && message.reason.length() > 0) {
                    // The old entry leaves the list and the database before sendChatMessage runs with
                    // the same extra.
                    activity.messages.remove(message);
                    // The message is queued as pending before the database row is deleted, so it
                    // stays tracked while sendChatMessage writes its row again.
                    activity.pendingMessages.add(message);
                    activity.messageDao.deleteByMsgId(message.getExtra());
                    activity.sendChatMessage("[图片]", "pic", "chat", "chat",
                            message.reason, message.getExtra(), "", "", "", activity.chatManager);
                } else {
                    activity.messages.remove(message);
                    // Kept on the activity as tempMessage while the image is compressed and
                    // uploaded again.
                    activity.tempMessage = message;
                    // The status is reset to "0" before the message goes back into the pending
                    // queue and the list.
                    activity.tempMessage.setEnabled("0");
                    activity.pendingMessages.add(activity.tempMessage);
                    activity.addMessageToList(activity.tempMessage);// 添加到集合中
                    // 压缩图片
                    Bitmap bitmap = BitmapUtils.decodeSampledBitmap(message.tagOne);
                    activity.sendImage(bitmap);
                }
            } else if (message.category.equals("text")) {
                // Text has no upload step, so its row is removed, deleted from the database and
                // sent again under the same extra.
                activity.messages.remove(message);
                activity.pendingMessages.add(message);
                activity.messageDao.deleteByMsgId(message.getExtra());
                // Text is resent with status as the body and a null reason.
                activity.sendChatMessage(message.status, "text", "chat", "chat",
                        null, message.extra, "", "", "",activity.chatManager);
            } else if (message.category.equals("file")) {
                if (message.reason != null && message.reason.length() > 0) {
                    // File entries are matched by extra rather than by object, and only the first
                    // match is removed.
                    for (int i = 0; i < activity.messages.size(); i++) {
                        if (activity.messages.get(i).extra.equals(message.extra)) {
                            activity.messages.remove(i);
                            break;
                        }
                    }

                    activity.messageDao.deleteByMsgId(message.getExtra());
                    // The file's status text is the message body, and reason carries the stored
                    // server reference.
                    activity.sendChatMessage(message.status, "file", "chat", "chat",
                            message.reason, message.getExtra(), "", "", "", activity.chatManager);
                } else {
                    for (int i = 0; i < activity.messages.size(); i++) {
                        if (activity.messages.get(i).extra.equals(message.extra)) {
                            activity.messages.remove(i);
                            break;
                        }
                    }
                    // This branch doesn't touch the database; the message goes back into the list
                    // as pending before the upload starts.
                    activity.tempMessage = message;
                    activity.tempMessage.setEnabled("0");
                    activity.pendingMessages.add(activity.tempMessage);
                    activity.addMessageToList(activity.tempMessage);
                    // With no reason, the file path in tagOne is sent again to the current room.
                    activity.sendFile(activity.roomId, message.tagOne);
                }
            }
        }
    }
}
