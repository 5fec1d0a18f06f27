/*
 * Walks sentMessages on the Timer thread, looking each one up in chatDao by the current user's id
 * and the message's extra. Confirmed entries are dropped from sentMessages. Database updates and
 * edits to sentMessages happen on the Timer thread, while messageList is touched only inside
 * runOnUiThread.
 */
package cn.melvotra.td.ui;

import android.os.Message;

import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.model.WorkOrder;

import java.util.List;
import java.util.TimerTask;

/**
 * Ten seconds after starting, checks each sent message against the database. Any not marked "1" is
 * flagged "-1", and message 7 refreshes the list.
 */
class ProcessChatStatusCheckTask extends TimerTask {
	final ProcessChatActivity chatActivity;
	ProcessChatStatusCheckTask(ProcessChatActivity chatActivity) {
		this.chatActivity = chatActivity;
	}
	
	@Override
	public void run() {
		try {
			// Sleeps 10 * 1000 ms on the Timer thread, delaying any other task on that timer.
			Thread.sleep(10 * 1000);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
		// size() is read again on each pass because confirmed entries are removed inside the loop.
		for (int i = 0; i < chatActivity.sentMessages.size(); i++) {
			List<WorkOrder> unCheckedMessageList = chatActivity.chatDao.findByMsgId(
					UserSessionApplication.appInstance.getCurrentUserId(), chatActivity.sentMessages
							.get(i).getExtra());

			// A message with no stored row is neither removed nor flagged, so it stays in
			// sentMessages for the next run.
			if (unCheckedMessageList != null
					&& unCheckedMessageList.size() > 0) {
				// Only the first row returned is checked.
				if (!unCheckedMessageList.get(0).enabled.equals("1")) {
					chatActivity.chatDao.updateState(
							chatActivity.sentMessages.get(i).getExtra(), "-1");

					// The extra is copied to a final local because the Runnable runs later, after
					// i and sentMessages may have changed.
					final String extra = chatActivity.sentMessages.get(i).getExtra();
					// The displayed list is walked on the UI thread that owns it.
					chatActivity.runOnUiThread(new Runnable() {
						public void run() {
							for (int j = 0; j < chatActivity.messageList.size(); j++) {
								WorkOrder tempWorkOrder = chatActivity.messageList
										.get(j);
								if (tempWorkOrder
										.getExtra().equals(extra)) {
									tempWorkOrder.setEnabled("-1");
									break;
								} else {
									// "stem" entries with enabled "0" or "-1" found before the match are
									// removed from both the list and the database.
									if (tempWorkOrder.getName().equals("stem") && (tempWorkOrder.enabled.equals("0") || tempWorkOrder.enabled.equals("-1"))) {
										chatActivity.messageList.remove(tempWorkOrder);
										chatActivity.chatDao.deleteByMsgId(tempWorkOrder.extra);
										// Stepping j back makes the entry that shifted into slot j
										// the next one examined.
										j--;
									}
								}

							}
						}
					});
					// The first failure cancels delayTimer. Later failures in this same run are
					// still processed, and each sends its own 7.
					chatActivity.delayTimer.cancel();
					Message mMessage = new Message();
					mMessage.what = 7;
					chatActivity.messageHandler.sendMessage(mMessage);

				} else {
                    chatActivity.sentMessages.remove(chatActivity.sentMessages
							.get(i));
					// Stepping i back keeps the next entry from being skipped. For example,
					// removing index 2 moves index 3 down to 2, which the next pass then visits.
					i--;
				}
			}

		}

	}
}
