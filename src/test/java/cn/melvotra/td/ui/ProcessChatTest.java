/*
 * Drives a process chat room end to end under Robolectric. A logged-in user starts a room through
 * ProcessFormSupport, and a createChatUserRel post adds the user of a second XMPP client from
 * GroupTestSupport to it. The tests then check what that client receives and what the room's
 * messageList holds. Each message's send state is read from its WorkOrder's enabled field: "1"
 * confirmed, "0" sending, "-1" failed. The static sendBlocked flag and the second device outlive a
 * test, so both are reset or closed in finally.
 */
package cn.melvotra.td.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.melvotra.td.AppTestSupport;
import cn.melvotra.td.R;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.model.WorkOrder;

/** Issue 8 job 4: chatting in a process room: send, receive, resend, history, members. */
@RunWith(RobolectricTestRunner.class)
public class ProcessChatTest {

	/**
	 * Types into the room's input and clicks send, the same path a user takes; the caller does its
	 * own waiting for the result.
	 */
	static void send(ProcessChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.chat_et_sendtext)).setText(text);
		chat.findViewById(R.id.chat_bt_send).performClick();
	}

	/** A message of the room as stored when sent (state "0" sending, "1" confirmed). */
	static WorkOrder stored(ProcessChatActivity chat, String name, String text, String state) {
		// The text goes into the status field, which shown() matches against; the room id goes
		// into dept and the send state into enabled.
		WorkOrder w = new WorkOrder(UserSessionApplication.appInstance.getCurrentUserId(), text, "2026-01-01 10:00:00", "OUT", "text");
		w.name = name;
		w.dept = chat.roomId;
		w.enabled = state;
		// nanoTime makes each stored row's extra value distinct, so rows from one test never share
		// it.
		w.extra = "sc-" + System.nanoTime();
		// The row is persisted through the room's own chatDao and also returned, so the caller can
		// put the same object into the activity's lists.
		chat.chatDao.insert(w);
		return w;
	}

	@Test
	public void sendReceiveResendHistoryAndMembers() throws Exception {
		ProcessFormSupport.login("liuyang@example.com");
		GroupTestSupport.Device anran = new GroupTestSupport.Device("10008", "anran@example.com");
		try {
			final ProcessChatActivity chat = ProcessFormSupport.start("GWJBTZLC");
			// Puts the second device's user into the room on the server before the first send, so
			// that user is a member when the message goes out.
			ProcessFormSupport.post("chat", "createChatUserRel", new JSONObject().put("compId", "100002")
					.put("roomName", chat.roomId).put("userIds", "10008").put("description", ""));
			send(chat, "请大家看一下");
			assertTrue("the member gets it", anran.gets(chat.roomId, "请大家看一下"));
			// The sender's own copy must turn to state "1" (confirmed), not merely be listed.
			assertTrue("marked sent", AppTestSupport.waitFor(() -> ProcessFormSupport.shown(chat, "请大家看一下", "1"), 15000));

			// The member's message carries the fields a room message has. The room must list it in
			// any state, hence the null state below.
			anran.say(chat.roomId, new JSONObject().put("msgId", "pc-10008")
					.put("chatOrPush", "chat").put("typeChat", "text").put("contentChat", "收到")
					.put("stemOrChat", "chat").put("avatar", "").put("depPostName", "安然"));
			assertTrue("received", AppTestSupport.waitFor(() -> ProcessFormSupport.shown(chat, "收到", null), 15000));

			// resend: a message that failed is sent again from the fail icon's dialog
			ProcessChatActivity.sendBlocked = true;
			send(chat, "再发一次");
			ProcessChatActivity.sendBlocked = false;
			AppTestSupport.waitFor(() -> true, 0);
			WorkOrder failed = null;
			// Keeps the last message whose status equals the text. If none matched, failed stays
			// null and the assertion below throws.
			for (WorkOrder w : chat.messageList)
				if ("再发一次".equals(w.status)) failed = w;
			assertEquals("-1", failed.enabled);
			// Message 50 carries the failed WorkOrder as its obj. The dialog it brings up is then
			// confirmed through its confirm button.
			Message msg = chat.messageHandler.obtainMessage(50, failed);
			chat.messageHandler.sendMessage(msg);
			AppTestSupport.waitFor(() -> true, 0);
			ShadowDialog.getLatestDialog().findViewById(R.id.public_dialog_exit_sign_bt_confirm).performClick();
			assertTrue("resent", anran.gets(chat.roomId, "再发一次"));

			// the group icon opens the members screen as a process room's
			chat.findViewById(R.id.me_other_iv_title_right).performClick();
			Intent members = shadowOf(chat).getNextStartedActivity();
			assertEquals(ChatGroupActivity.class.getName(), members.getComponent().getClassName());
			// The members screen is told it serves a process room through the processType extra
			// "yes".
			assertEquals("yes", members.getStringExtra("processType"));

			// reopened from the office list: the history comes back
			String roomId = chat.roomId;
			// The first screen is finished and a new one is built from the extras the office list
			// uses (state 2, roomId, flowId, CHATTYPE 1). Any messages it shows can therefore only
			// come from the history load.
			chat.finish();
			Intent open = new Intent(chat, ProcessChatActivity.class).putExtra("state", 2).putExtra("roomId", roomId)
					.putExtra("flowId", "GWJBTZLC").putExtra("CHATTYPE", 1);
			final ProcessChatActivity again = Robolectric.buildActivity(ProcessChatActivity.class, open).setup().get();
			assertTrue("history", AppTestSupport.waitFor(() -> ProcessFormSupport.shown(again, "收到", null)
					&& ProcessFormSupport.shown(again, "请大家看一下", null), 15000));

			// The check after sending: a confirmed message leaves the sent list and the next one is
			// still checked; an unsent notice just before it goes, and the unconfirmed one shows failed.
			WorkOrder done = stored(again, "chat", "已送达", "1"), notice = stored(again, "stem", "加入了群聊", "0"),
					late = stored(again, "chat", "未送达", "0");
			again.sentMessages.add(done);
			again.sentMessages.add(late);
			again.messageList.add(done);
			again.messageList.add(notice);
			again.messageList.add(late);
			// The screen gets a fresh delayTimer before the check task runs on it.
			again.delayTimer = new java.util.Timer();
			new ProcessChatStatusCheckTask(again).run(); // waits its 10 s first
			AppTestSupport.waitFor(() -> true, 0);
			// late was in sentMessages and never confirmed, so the check marks it "-1". notice,
			// unsent and listed just before it, is removed from messageList.
			assertEquals("-1", late.enabled);
			assertFalse(again.messageList.contains(notice));
		} finally {
			// Cleared again here as well, in case an assertion failed while the flag was set.
			ProcessChatActivity.sendBlocked = false;
			anran.close();
		}
	}

	/** Job 4: a picture from the gallery, and a file relayed into the room, reach its members. */
	@Test
	public void pictureAndFile() throws Exception {
		ProcessFormSupport.login("liuyang@example.com");
		GroupTestSupport.Device anran = new GroupTestSupport.Device("10008", "anran@example.com");
		try {
			ProcessChatActivity chat = ProcessFormSupport.start("BXSPLC");
			ProcessFormSupport.post("chat", "createChatUserRel", new JSONObject().put("compId", "100002")
					.put("roomName", chat.roomId).put("userIds", "10008").put("description", ""));
			// A real 40×30 PNG is written to the cache, so the picker result points at a file that
			// decodes.
			File picture = new File(chat.getCacheDir(), "receipt.png");
			try (FileOutputStream out = new FileOutputStream(picture)) {
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			// Clicking the attachment entry starts a picker. Its result is fed back as RESULT_OK,
			// with the file's URI as the data.
			chat.findViewById(R.id.chat_ll_ex).performClick();
			shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), android.app.Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(picture)));
			// The member receives the picture as the placeholder text "[图片]".
			assertTrue("picture", anran.gets(chat.roomId, "[图片]"));

			File file = new File(chat.getCacheDir(), "budget.txt");
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write("预算".getBytes("UTF-8"));
			}
			String roomId = chat.roomId;
			chat.finish();
			// The file's URI is placed on the application before the screen is built. Together
			// with the content extra naming the file, this makes the new screen send the file to
			// the room on start.
			cn.melvotra.td.application.BaseApplication.app.setAvatarUri(Uri.fromFile(file));
			Intent relay = new Intent(chat, ProcessChatActivity.class).putExtra("state", 2).putExtra("roomId", roomId)
					.putExtra("flowId", "BXSPLC").putExtra("CHATTYPE", "1").putExtra("content", "budget.txt");
			Robolectric.buildActivity(ProcessChatActivity.class, relay).setup();
			assertTrue("file", anran.gets(roomId, "budget.txt"));
		} finally {
			anran.close();
		}
	}
}
