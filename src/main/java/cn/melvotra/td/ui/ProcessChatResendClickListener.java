/*
 * Picks a path by category. A pic or file whose reason is already set is sent straight away with
 * its stored reason and extra. One without a reason is shown again as pending and routed through
 * sendImage or sendFile first. Text is resent from its status field. In every path the old entry
 * leaves messageList before the new send, so it is not listed twice.
 */
package cn.melvotra.td.ui;

import android.graphics.Bitmap;
import android.view.View;

import cn.melvotra.td.model.WorkOrder;
import cn.melvotra.td.utils.BitmapUtils;

/**
 * Resends the failed message held in the clicked view's tag. A null tag only closes the dialog.
 */
class ProcessChatResendClickListener implements View.OnClickListener {
	final ProcessChatActivity chatActivity;

	ProcessChatResendClickListener(ProcessChatActivity chatActivity) {
		this.chatActivity = chatActivity;
	}
	@Override
	public void onClick(View v) {

		if (chatActivity.dialog != null) {
			chatActivity.dialog.cancel();
		}

		// The tag must be a WorkOrder; any other non-null tag makes this cast throw
		// ClassCastException.
		WorkOrder message = (WorkOrder) v.getTag();
		if (message != null) {
			// Categories other than pic, text and file are ignored.
			if (message.category.equals("pic")) {
				// 重发时，如果图片已经生成，直接发送，否则需先生成图片
				if (message.reason != null && message.reason.length()>0) {

					chatActivity.messageList.remove(message);
					chatActivity.tempMessageList.add(message);
					
					// The old row is deleted, and the same extra is passed again with the resend.
					chatActivity.chatDao.deleteByMsgId(message.getExtra());
					// The stored reason goes in the fifth argument, the slot that the text path
					// fills with null.
					chatActivity.sendChatMessage("[图片]", "pic", "chat", "chat",
							message.reason, message.getExtra(), "", "", "",
							chatActivity.conferenceManager);

				} else {

					chatActivity.messageList.remove(message);
					// Marked "0" and kept in tempMessageList, so it shows as pending until the
					// send completes or the flush marks it failed.
					chatActivity.tempMessage = message;
					chatActivity.tempMessage.setEnabled("0");
					chatActivity.tempMessageList.add(chatActivity.tempMessage);
					chatActivity.addMessage(
							chatActivity.tempMessage);
					// The image is rebuilt from tagOne and handed to sendImage instead of being
					// sent here. This path skips deleteByMsgId, so the stored row is left in
					// place.
					Bitmap bitmap = BitmapUtils.decodeSampledBitmap(message.tagOne);
					chatActivity.sendImage(bitmap);
				}

			} else if (message.category.equals("text")) {

				// Queued in tempMessageList so PendingMessagesFlushTask can mark it failed again
				// if it is still there when the flush runs.
				chatActivity.messageList.remove(message);
				chatActivity.tempMessageList.add(message);
				chatActivity.chatDao.deleteByMsgId(message.getExtra());
				// For text, status carries the body, and the same extra is passed again as the
				// message id.
				String content = message.status;
				chatActivity.sendChatMessage(content, "text", "chat", "chat", null,
						message.extra, "","", "",
						chatActivity.conferenceManager);

			}else if (message.category.equals("file")) {
				// 重发时，如果文件已经上传，直接发送，否则需先上传
				if (message.reason != null && message.reason.length()>0) {

					// Files are matched by extra rather than by instance, and only the first match
					// is removed.
					for (int i = 0; i < chatActivity.messageList.size(); i++) {
						if (chatActivity.messageList.get(i).extra.equals(message.extra)) {
							chatActivity.messageList.remove(i);
							break;
						}
						}
					
					// Unlike the pic and text paths, this one does not add the message to
					// tempMessageList.
					chatActivity.chatDao.deleteByMsgId(message.getExtra());
					// For a file, status holds the file name, which is sent as the message body.
					String fileName = message.status;
					chatActivity.sendChatMessage(fileName, "file", "chat", "chat",
							message.reason, message.getExtra(), "", "", "",
							chatActivity.conferenceManager);

				} else {

					// Uses the same first-match removal by extra as above before the message is
					// re-added as pending.
					for (int i = 0; i < chatActivity.messageList.size(); i++) {
						if (chatActivity.messageList.get(i).extra.equals(message.extra)) {
							chatActivity.messageList.remove(i);
							break;
						}
						}
					chatActivity.tempMessage = message;
					chatActivity.tempMessage.setEnabled("0");
					chatActivity.tempMessageList.add(chatActivity.tempMessage);
					chatActivity.addMessage(
							chatActivity.tempMessage);
					
					// Handler case 24 resends it as tempMessage once the upload reports back.
					chatActivity.sendFile(chatActivity.roomId, message.tagOne);
				}

			}
		}

	}
}
