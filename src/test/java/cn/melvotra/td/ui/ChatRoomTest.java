/*
 * Runs the chat room against the local server, with a second XMPP client, a
 * GroupTestSupport.Device, acting as the colleague's phone. roomWith asks the server for a room
 * name, registers the members and joins the peer to the MUC room; the app's user then opens that
 * room from the office list. The helpers poll ChatActivity.messages, where status holds a
 * message's text, operator "IN" marks received messages, and enabled holds the send mark ("1" once
 * sent, "-1" once failed). After each test the peer and the XMPP connection are closed.
 */
package cn.melvotra.td.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import cn.melvotra.td.AppTestSupport;
import cn.melvotra.td.R;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.dao.chat.SelectPersonDao;
import cn.melvotra.td.model.WorkOrder;
import cn.melvotra.td.office.OfficeItem;
import cn.melvotra.td.utils.callback.ChatRoomManager;
import cn.melvotra.td.utils.config.XmppManager;

/** Issue 4: the chat room opened from the office list, with a colleague's phone on the other side. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {

	/**
	 * Set by each test, so close() can shut it down even after a failed assertion.
	 */
	GroupTestSupport.Device peer;

	@After
	public void close() {
		if (peer != null) peer.close();
		XmppManager.disconnect();
	}

	/** The colleague's phone makes a room with the app's user (userId; "" for none yet) and joins it. */
	static String roomWith(GroupTestSupport.Device peer, String userId, MultiUserChat[] muc) throws Exception {
		// Every server call here carries the peer's sid, so it is the peer that creates the room
		// and its membership.
		String room = GroupTestSupport.post("chat", "getChatRoomName", new JSONObject(), peer.sid).getString("resultData");
		// userIds is the comma-joined pair; with userId "" it ends in a bare comma.
		GroupTestSupport.post("chat", "createChatUserRel", new JSONObject().put("compId", "100002").put("roomName", room)
				.put("userIds", peer.userId + "," + userId).put("description", ""), peer.sid);
		// The room's JID is the server's room name at the conference service; the peer joins under
		// its userId as nickname, the form joined() looks for.
		muc[0] = new MultiUserChat(peer.xmpp, room + "@conference.xmpp.example");
		muc[0].join(peer.userId);
		return room;
	}

	static String body(String text) throws Exception {
		// The msgId from System.nanoTime makes each body distinct, even when the same text is sent
		// twice.
		return new JSONObject().put("msgId", "m" + System.nanoTime()).put("chatOrPush", "chat").put("typeChat", "text")
				.put("contentChat", text).put("stemOrChat", "chat").put("avatar", "").put("depPostName", "王强").toString();
	}

	static boolean shows(final ChatActivity chat, final String operator, final String text) {
		return AppTestSupport.waitFor(() -> {
			// Iterates over a copy, so changes to messages during the scan cannot break the loop.
			for (WorkOrder m : new ArrayList<WorkOrder>(chat.messages))
				if (operator.equals(m.operator) && text.equals(m.status)) return true;
			return false;
		}, 15000);
	}

	static WorkOrder find(ChatActivity chat, String text) {
		for (WorkOrder m : new ArrayList<WorkOrder>(chat.messages))
			if (text.equals(m.status)) return m;
		return null;
	}

	static boolean joined(MultiUserChat muc, String userId) {
		return AppTestSupport.waitFor(() -> {
			// Occupant JIDs end with "/nickname", and the app's user is expected under its userId,
			// so a match means that user is in the room.
			for (Iterator<String> i = muc.getOccupants(); i.hasNext();)
				if (i.next().endsWith("/" + userId)) return true;
			return false;
		}, 15000);
	}

	static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.chat_et_sendtext)).setText(text);
		chat.findViewById(R.id.chat_bt_send).performClick();
	}

	/** Jobs 2, 3, 6, 8: open from the list with history, send, receive, leave marks it read. */
	@Test
	public void roomFromListHistoryTextReceiveAndRead() throws Exception {
		peer = new GroupTestSupport.Device("10003", "wangqiang@example.com");
		MultiUserChat[] muc = new MultiUserChat[1];
		// Said before the user was in the room: only the room's history can bring it.
		String room = roomWith(peer, "", muc);
		muc[0].sendMessage(body("早上好"));
		// The peer sees its own message in the room before the user is added to it.
		assertTrue(peer.gets(room, "早上好"));
		// Adds 10004, the account that logs in on the next line, using the peer's sid.
		GroupTestSupport.post("chat", "createChatUserRel", new JSONObject().put("roomName", room).put("userIds", "10004"), peer.sid);

		ChatActivity chat = OfficeListTest.openRow(OfficeListTest.main("chenjing@example.com"), room);
		assertTrue("history", shows(chat, "IN", "早上好"));
		assertTrue("room joined", joined(muc[0], "10004"));

		send(chat, "你好，王强");
		assertTrue(peer.gets(room, "你好，王强"));
		// find is evaluated again on every poll, until the sent text's enabled mark reads "1".
		assertTrue("marked sent", AppTestSupport.waitFor(() -> "1".equals(find(chat, "你好，王强").enabled), 15000));

		muc[0].sendMessage(body("收到"));
		assertTrue("received", shows(chat, "IN", "收到"));

		chat.finish();
		// The sid is read after finish, from the same session, to query the room's row on the
		// server until its state is "0".
		String sid = PreferenceUtil.loadString("sid", "");
		assertTrue("read on the server", AppTestSupport.waitFor(() -> "0".equals(OfficeListTest.row(sid, room).getString("state")), 15000));
	}

	/** Job 3's limit, job 7, and a room the server does not know. */
	@Test
	public void overLongRefusedFailedSendMarkedAndResent() throws Exception {
		peer = new GroupTestSupport.Device("10002", "lina@example.com");
		MultiUserChat[] muc = new MultiUserChat[1];
		String room = roomWith(peer, "10005", muc);
		muc[0].sendMessage(body("开会"));
		MainActivity main = OfficeListTest.main("zhaolei@example.com");
		ChatActivity chat = OfficeListTest.openRow(main, room);
		assertTrue("room joined", joined(muc[0], "10005"));

		int before = chat.messages.size();
		// new char[501] holds 501 '\0' characters, which replace turns into 501 copies of one
		// character: one over the 500 limit.
		send(chat, new String(new char[501]).replace('\0', '长'));
		assertEquals("你输入的字符超过限制500", ShadowToast.getTextOfLatestToast());
		// The refused text adds no entry to messages.
		assertEquals(before, chat.messages.size());

		// Taken out of the room on the server: the message is refused and marked failed after 10 s.
		GroupTestSupport.post("chat", "deleteChatUserRel", new JSONObject().put("roomName", room).put("userIds", "10005"), peer.sid);
		send(chat, "在吗");
		// The 20 s wait covers the 10 s the app waits before marking the message failed.
		assertTrue("marked failed", AppTestSupport.waitFor(() -> "-1".equals(find(chat, "在吗").enabled), 20000));
		// The 500 ms limit is enough to show the peer never received the text.
		assertFalse(peer.gets(room, "在吗", 500));

		// Back in the room: the fail mark resends it, with the same id.
		GroupTestSupport.post("chat", "createChatUserRel", new JSONObject().put("roomName", room).put("userIds", "10005"), peer.sid);
		// Kept so that its extra can be compared with the resent message's.
		WorkOrder failed = find(chat, "在吗");
		ListView list = chat.listView;
		// Builds the failed row's view from the adapter and clicks its fail mark; idling the
		// looper then lets the confirm dialog appear.
		list.getAdapter().getView(chat.messages.indexOf(failed), null, list).findViewById(R.id.chat_iv_fail).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.public_dialog_exit_sign_bt_confirm).performClick();
		assertTrue(peer.gets(room, "在吗"));
		assertTrue("resent", AppTestSupport.waitFor(() -> find(chat, "在吗") != null && "1".equals(find(chat, "在吗").enabled), 15000));
		// extra must stay the same across the resend.
		assertEquals(failed.extra, find(chat, "在吗").extra);
		chat.finish();

		// A room the server has no record of: no members, nothing joined, no group icon.
		Intent unknown = new Intent(main, ChatActivity.class).putExtra("CHATTYPE", "1").putExtra("state", 2)
				.putExtra("roomId", "nosuchroom").putExtra("roomNumber", "0").putExtra("canChange", 0);
		// An unknown room opened with roomNumber "0" and canChange 0: the group icon must go GONE,
		// and there is no chatManager and no message.
		ChatActivity none = Robolectric.buildActivity(ChatActivity.class, unknown).setup().get();
		assertTrue(AppTestSupport.waitFor(() -> none.rightIcon.getVisibility() == View.GONE, 15000));
		assertEquals(null, none.chatManager);
		assertTrue(none.messages.isEmpty());

		// A renamed group of three opened without its name: the title still counts the members.
		SelectPersonDao people = new SelectPersonDao(main);
		// Stores three colleagues locally under renamedroom with a count of "3", while the intent
		// carries no room name.
		for (String id : new String[] { "10001", "10002", "10005" })
			people.insert(GroupTestSupport.colleague(id, "同事", id + "@example.com"), "renamedroom", "3", "");
		Intent renamed = new Intent(main, ChatActivity.class).putExtra("CHATTYPE", "1").putExtra("state", 2)
				.putExtra("roomId", "renamedroom").putExtra("roomNumber", "3").putExtra("canChange", 1);
		ChatActivity group = Robolectric.buildActivity(ChatActivity.class, renamed).setup().get();
		// Only the "(3)" suffix is checked, since no name was passed for the title.
		assertTrue(((TextView) group.findViewById(R.id.me_other_tv_title_left)).getText().toString().endsWith("(3)"));
	}

	/** Job 4 (a picture from the gallery) and job 9 (a notification once the room is left). */
	@Test
	public void pictureSentAndNotificationAfterLeaving() throws Exception {
		peer = new GroupTestSupport.Device("10008", "anran@example.com");
		MultiUserChat[] muc = new MultiUserChat[1];
		String room = roomWith(peer, "10007", muc);
		muc[0].sendMessage(body("看图"));
		ChatActivity chat = OfficeListTest.openRow(OfficeListTest.main("zhoujie@example.com"), room);
		assertTrue("room joined", joined(muc[0], "10007"));

		chat.findViewById(R.id.chat_bt_add).performClick();
		// Advances the looper clock 300 ms before the bottom panel's visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_ll_bottom1).getVisibility());
		chat.findViewById(R.id.chat_ll_ex).performClick();
		// The gallery pick is answered with a file URI pointing at a PNG in the project's
		// resources.
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File png = new File("src/main/res/drawable/td_icon.png").getAbsoluteFile();
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		assertTrue(peer.gets(room, "[图片]"));
		String ivPath = null;
		for (Message m : peer.received)
			if (m.getBody() != null && m.getBody().contains("[图片]")) ivPath = new JSONObject(m.getBody()).getString("ivPath");
		// ivPath holds two parts separated by "|"; the server must serve the file named by the
		// second part under tdoaFile with status 200.
		HttpURLConnection thumb = (HttpURLConnection) new URL("http://127.0.0.1:8070/tdoaFile/" + ivPath.split("\\|")[1]).openConnection();
		assertEquals(200, thumb.getResponseCode());
		assertTrue("marked sent", AppTestSupport.waitFor(() -> "1".equals(find(chat, "[图片]").enabled), 15000));

		// A long press on the picture opens the action popup alone: its release opens no viewer.
		while (shadowOf(chat).getNextStartedActivity() != null);
		ListView list = chat.listView;
		// getChildAt needs a position relative to the first visible row, hence the subtraction.
		View bubble = list.getChildAt(chat.messages.indexOf(find(chat, "[图片]")) - list.getFirstVisiblePosition())
				.findViewById(R.id.chat_list_item_content_img1);
		long t = SystemClock.uptimeMillis();
		// A down, then 1 s of looper time, then an up at the same point 1000 ms later makes a long
		// press; the queue was drained just before, so the final check sees only what this gesture
		// starts.
		bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		bubble.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The release must start no activity.
		assertNull(shadowOf(chat).getNextStartedActivity());

		// Left the room; a new message there is announced, with the sound.
		chat.finish();
		NotificationManager nm = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
		// Once the room is left, a new message in it must raise a notification.
		muc[0].sendMessage(body("有空吗"));
		assertTrue("notified", AppTestSupport.waitFor(() -> shadowOf(nm).size() > 0, 15000));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The sound URI must end with the resource id, and that id must name the resource
		// chat_msg.
		assertTrue(n.sound.toString().endsWith("/2131034112"));
		assertEquals("chat_msg", chat.getResources().getResourceEntryName(2131034112));
	}

	/** Job 5: a file shared into the app from outside goes to the chosen room as a file message. */
	@Test
	public void sharedFileIsUploadedAndSent() throws Exception {
		peer = new GroupTestSupport.Device("10001", "zhangwei@example.com");
		MultiUserChat[] muc = new MultiUserChat[1];
		String room = roomWith(peer, "10006", muc);
		muc[0].sendMessage(body("发文件给我"));
		OfficeListTest.position(OfficeListTest.office(OfficeListTest.main("sunli@example.com")), room);

		File file = File.createTempFile("report", ".txt");
		Files.write(file.toPath(), "季度报告".getBytes("UTF-8"));
		// An ACTION_SEND intent carrying EXTRA_STREAM, as another app would send it, is given to
		// WelcomeActivity.
		Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, send).setup().get();
		// 1100 ms of looper time lets the welcome screen go on to start RelayMsgActivity.
		shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
		RelayMsgActivity relay = AppTestSupport.next(RelayMsgActivity.class);
		ListView rooms = (ListView) relay.findViewById(R.id.contants_list);
		int at = -1;
		// Finds the adapter position of the room's OfficeItem; rows of other types are skipped.
		for (int i = 0; i < rooms.getAdapter().getCount(); i++)
			if (rooms.getAdapter().getItem(i) instanceof OfficeItem && room.equals(((OfficeItem) rooms.getAdapter().getItem(i)).getRoomId())) at = i;
		rooms.performItemClick(null, at, at);
		ShadowDialog.getLatestDialog().findViewById(R.id.public_dialog_exit_sign_bt_confirm).performClick();
		ChatActivity chat = AppTestSupport.next(ChatActivity.class);

		// The upload comes first, so this waits up to 20 s.
		assertTrue(peer.gets(room, file.getName(), 20000));
		String ivPath = null;
		for (Message m : peer.received)
			if (m.getBody() != null && m.getBody().contains(file.getName())) ivPath = new JSONObject(m.getBody()).getString("ivPath");
		// Here ivPath is the file's whole path under tdoaFile, and the body served there must
		// match the file's UTF-8 text.
		try (InputStream in = new URL("http://127.0.0.1:8070/tdoaFile/" + ivPath).openStream()) {
			assertEquals("季度报告", new String(in.readAllBytes(), "UTF-8"));
		}
		assertTrue("marked sent", AppTestSupport.waitFor(() -> find(chat, file.getName()) != null && "1".equals(find(chat, file.getName()).enabled), 15000));
	}

	/** Job 1's reconnect: a room join refused after a reconnect is tried again at the next log-in. */
	@Test
	public void refusedRejoinIsTriedAtTheNextLogIn() throws Exception {
		peer = new GroupTestSupport.Device("10004", "chenjing@example.com");
		MultiUserChat[] muc = new MultiUserChat[1];
		String room = roomWith(peer, "10005", muc);
		OfficeListTest.main("zhaolei@example.com");
		// Drops the connection, so the enterRoom call below has to bring XMPP back up.
		XmppManager.disconnect();
		// The colleague holds the user's nickname in the room, so the join is refused.
		muc[0].changeNickname("10005");
		ChatRoomManager rooms = new ChatRoomManager(RuntimeEnvironment.getApplication());
		// enterRoom reconnects and tries to join, but the peer holds the user's nickname, so the
		// join is refused.
		rooms.enterRoom(room + "@conference.xmpp.example", 2, null, null);
		assertTrue("XMPP up", AppTestSupport.waitFor(() -> XmppManager.connection != null
				&& XmppManager.connection.isAuthenticated(), 15000));
		// Runs the looper for 3 s so the refused join completes before the nickname is freed.
		AppTestSupport.waitFor(() -> false, 3000);
		// Gives the nickname back, so a later join under 10005 is possible.
		muc[0].changeNickname(peer.userId);

		XmppManager.disconnect();
		// A second disconnect and enterRoom act as the next log-in; the room refused earlier must
		// now be joined.
		rooms.enterRoom(room + "@conference.xmpp.example", 2, null, null);
		assertTrue("room joined", joined(muc[0], "10005"));
	}
}
