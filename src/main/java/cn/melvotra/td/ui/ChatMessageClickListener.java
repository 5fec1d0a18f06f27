package cn.melvotra.td.ui;

import android.graphics.Bitmap;
import android.view.View;

import cn.melvotra.td.model.WorkOrder;
import cn.melvotra.td.utils.BitmapUtils;

/**
 * Resends the failed message held in the clicked view's tag. A null tag only closes the dialog.
 */
class ChatMessageClickListener implements View.OnClickListener {
	final ProcessChatActivity chatActivity;

	ChatMessageClickListener(ProcessChatActivity chatActivity) {
		this.chatActivity = chatActivity;
	}
	@Override
	public void onClick(View v) {

		if (chatActivity.dialog != null) {
			chatActivity.dialog.cancel();
		}

		WorkOrder originalSentImageForm = (WorkOrder) v.getTag();
		if (originalSentImageForm != null) {
			// Categories other than pic, text and file are ignored.
			if (originalSentImageForm.category.equals("pic")) {
				// 重发时，如果图片已经生成，直接发送，否则需先生成图片
				if (originalSentImageForm.reason != null && originalSentImageForm.reason.length()>0) {

					chatActivity.messageList.remove(originalSentImageForm);
					chatActivity.tempMessageList.add(originalSentImageForm);
					
					// The old row is deleted, and the same extra is passed again with the resend.
					chatActivity.chatDao.deleteByMsgId(originalSentImageForm.getExtra());
					chatActivity.sendChatMessage("[图片]", "pic", "chat", "chat",
							originalSentImageForm.reason, originalSentImageForm.getExtra(), "", "", "",
							chatActivity.conferenceManager);

				} else {

					chatActivity.messageList.remove(originalSentImageForm);
					// Marked "0" and kept in tempMessageList, so it shows as pending until the
					// send completes or the flush marks it failed.
					chatActivity.tempMessage = originalSentImageForm;
					chatActivity.tempMessage.setEnabled("0");
					chatActivity.tempMessageList.add(chatActivity.tempMessage);
					chatActivity.addMessage(
							chatActivity.tempMessage);
					Bitmap bitmap = BitmapUtils.decodeSampledBitmap(originalSentImageForm.tagOne);
					chatActivity.sendImage(bitmap);
				}

			} else if (originalSentImageForm.category.equals("text")) {

				// Queued in tempMessageList so PendingMessagesFlushTask can mark it failed again
				// if it is still there when the flush runs.
				chatActivity.messageList.remove(originalSentImageForm);
				chatActivity.tempMessageList.add(originalSentImageForm);
				chatActivity.chatDao.deleteByMsgId(originalSentImageForm.getExtra());
				String content = originalSentImageForm.status;
				chatActivity.sendChatMessage(content, "text", "chat", "chat", null,
						originalSentImageForm.extra, "","", "",
						chatActivity.conferenceManager);

			}else if (originalSentImageForm.category.equals("file")) {
				// 重发时，如果文件已经上传，直接发送，否则需先上传
				if (originalSentImageForm.reason != null && originalSentImageForm.reason.length()>0) {

					// Files are matched by extra rather than by instance, and only the first match
					// is removed.
					for (int i = 0; i < chatActivity.messageList.size(); i++) {
						if (chatActivity.messageList.get(i).extra.equals(originalSentImageForm.extra)) {
							chatActivity.messageList.remove(i);
							break;
						}
						}
					
					chatActivity.chatDao.deleteByMsgId(originalSentImageForm.getExtra());
					String fileName = originalSentImageForm.status;
					chatActivity.sendChatMessage(fileName, "file", "chat", "chat",
							originalSentImageForm.reason, originalSentImageForm.getExtra(), "", "", "",
							chatActivity.conferenceManager);

				} else {

					for (int i = 0; i < chatActivity.messageList.size(); i++) {
						if (chatActivity.messageList.get(i).extra.equals(originalSentImageForm.extra)) {
							chatActivity.messageList.remove(i);
							break;
						}
						}
					chatActivity.tempMessage = originalSentImageForm;
					chatActivity.tempMessage.setEnabled("0");
					chatActivity.tempMessageList.add(chatActivity.tempMessage);
					chatActivity.addMessage(
							chatActivity.tempMessage);
					
					// Handler case 24 resends it as tempMessage once the upload reports back.
					chatActivity.sendFile(chatActivity.roomId, originalSentImageForm.tagOne);
				}

			}
		}

	}
}
