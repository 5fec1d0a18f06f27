/*
 * Tests copying and forwarding a chat message from its long-press popup. The sender logs in
 * through GroupTestSupport, opens rooms from contact cards and sends a text, while a second XMPP
 * device records what it receives. Forwarding goes through RelayMsgActivity. The target is either
 * a recent room listed from the OfficeDao conversations or colleagues picked in
 * RelaySelectPeopleActivity, and each send is confirmed in a dialog. The device holds its own
 * connection, so it is closed in finally.
 */
package cn.melvotra.td.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.melvotra.td.AppTestSupport;
import cn.melvotra.td.R;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.dao.chat.OfficeDao;
import cn.melvotra.td.model.ApprovalItem;
import cn.melvotra.td.office.OfficeItem;

/** Issue 5 job 7: copying and forwarding a message (long press) to a recent room or new colleagues. */
@RunWith(RobolectricTestRunner.class)
public class RelayMsgTest {

	/**
	 * A colleague card built from a user id, a display name and a login.
	 */
	static final ApprovalItem WANGQIANG = GroupTestSupport.colleague("10003", "王强", "wangqiang@example.com");

	/** Long-presses the chat's last message and taps the popup's entry (copy or forward). */
	static void longPress(ChatActivity chat, int entry) {
		ListView list = chat.listView;
		// Waits until the list has rows; the newest message is the last row.
		assertTrue(AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
		// The row view is built from the adapter rather than taken off the screen. Long-pressing
		// its content text opens the popup.
		View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		row.findViewById(R.id.chat_list_item_content_tv).performLongClick();
		// The popup is found as the application's latest one, so this lookup must follow the long
		// press.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(entry).performClick();
	}

	@Test
	public void copiesAndForwardsToARecentRoom() throws Exception {
		GroupTestSupport.login("zhaolei@example.com"); // 10005
		GroupTestSupport.Device anran = new GroupTestSupport.Device("10008", "anran@example.com");
		try {
			// The one-to-one room with the member is opened first, so it already exists as a
			// recent room when the message is sent in the other room.
			String withAnran = GroupChatTest.chatFromCard(GroupChatTest.ANRAN).roomId;
			ChatActivity chat = GroupChatTest.chatFromCard(WANGQIANG);
			GroupChatTest.send(chat, "周五开会");

			longPress(chat, R.id.tv_content1);
			ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
			assertEquals("周五开会", clip.getText().toString());

			// the recent rooms are those of the conversation list (the office tab keeps it)
			Robolectric.buildActivity(OfficeActivity.class).setup();
			final OfficeDao conversations = new OfficeDao(chat);
			// Waits until the office screen has stored the conversation with the member for user
			// 10005; until then the relay screen could not list it.
			assertTrue(AppTestSupport.waitFor(() -> conversations.queryByRoom("10005", withAnran).size() > 0, 15000));
			longPress(chat, R.id.tv_content2);
			RelayMsgActivity relay = AppTestSupport.next(RelayMsgActivity.class);
			ListView rooms = (ListView) relay.findViewById(R.id.contants_list);
			int at = -1;
			// Searches the relay list for an OfficeItem with that room id. Rows of other kinds are
			// skipped, and the loop stops at the first match.
			for (int i = 0; i < rooms.getAdapter().getCount() && at < 0; i++)
				if (rooms.getAdapter().getItem(i) instanceof OfficeItem
						&& withAnran.equals(((OfficeItem) rooms.getAdapter().getItem(i)).getRoomId())) at = i;
			assertTrue("the room with 安然 is listed", at >= 0);
			rooms.performItemClick(rooms.getAdapter().getView(at, null, rooms), at, at);
			// Confirming the dialog sends the message and finishes the relay screen.
			ShadowDialog.getLatestDialog().findViewById(R.id.public_dialog_exit_sign_bt_confirm).performClick();
			assertTrue(relay.isFinishing());
			assertTrue("forwarded", anran.gets(withAnran, "周五开会"));
		} finally {
			anran.close();
		}
	}

	@Test
	public void forwardsToColleaguesReusingTheirRoomOrMakingAGroup() throws Exception {
		GroupTestSupport.login("chenjing@example.com"); // 10004
		GroupTestSupport.Device anran = new GroupTestSupport.Device("10008", "anran@example.com");
		try {
			String withAnran = GroupChatTest.chatFromCard(GroupChatTest.ANRAN).roomId;
			ChatActivity chat = GroupChatTest.chatFromCard(WANGQIANG);
			GroupChatTest.send(chat, "合同已签");

			// one colleague who already has a room with me: that room is reused
			RelayMsgActivity relay = newChat(chat, "安然");
			assertTrue("forwarded into the existing room", anran.gets(withAnran, "合同已签"));
			assertTrue(relay.isFinishing());

			// several colleagues: a new group room with all of them
			anran.received.clear();
			newChat(chat, "安然", "王强");
			assertTrue(AppTestSupport.waitFor(() -> {
				for (org.jivesoftware.smack.packet.Message m : anran.received)
					if (m.getBody() != null && m.getBody().contains("合同已签")) return true;
				return false;
			}, 15000));
			String from = anran.received.get(anran.received.size() - 1).getFrom();
			// The room id is everything after the first '/' of the sender address on the last
			// message received. It must differ from the one-to-one room.
			String group = from.substring(from.indexOf('/') + 1);
			assertNotEquals(withAnran, group);
			assertTrue(anran.gets(group, "创建并邀请了"));
			// Members are listed as the sender first, then the picks in order, each followed by a
			// comma.
			assertEquals("10004,10008,10003,", GroupTestSupport.members(group));

			// one colleague the server tells no room of (an empty list): a new room is made for her
			longPress(chat, R.id.tv_content2);
			RelayMsgActivity fresh = AppTestSupport.next(RelayMsgActivity.class);
			// The selected users are a shared static list, so it is emptied before the single pick
			// is added.
			BaseApplication.getSelectedUsers().clear();
			BaseApplication.getSelectedUsers().add(GroupChatTest.ANRAN);
			anran.received.clear();
			// A reply with an empty list is fed straight into onSuccess, so the screen finds no
			// room for the colleague and makes a new one.
			fresh.onSuccess(4, "{\"list\":[]}");
			assertTrue(AppTestSupport.waitFor(() -> fresh.isFinishing(), 15000));
			assertTrue(AppTestSupport.waitFor(() -> {
				for (org.jivesoftware.smack.packet.Message m : anran.received)
					if (m.getBody() != null && m.getBody().contains("合同已签") && !m.getFrom().endsWith("/" + withAnran)
							&& !m.getFrom().endsWith("/" + group)) return true;
				return false;
			}, 15000));
		} finally {
			anran.close();
		}
	}

	/** Forward the chat's last message through "create_new_chat" to the named colleagues. */
	static RelayMsgActivity newChat(ChatActivity chat, String... names) {
		longPress(chat, R.id.tv_content2);
		RelayMsgActivity relay = AppTestSupport.next(RelayMsgActivity.class);
		relay.findViewById(R.id.create_new_chat).performClick();
		// The pick intent is only peeked, so it stays queued for AppTestSupport.next below. It is
		// kept so the picker's result can be routed back to it.
		Intent pickIntent = shadowOf(relay).peekNextStartedActivity();
		RelaySelectPeopleActivity people = AppTestSupport.next(RelaySelectPeopleActivity.class);
		for (String name : names)
			GroupChatTest.pick(people.contactListView, name);
		people.findViewById(R.id.me_other_tv_title_right).performClick();
		assertTrue(people.isFinishing());
		// The picker's result code and intent are delivered to the relay screen by hand, against
		// the intent that started the picker.
		shadowOf(relay).receiveResult(pickIntent, shadowOf(people).getResultCode(), shadowOf(people).getResultIntent());
		ShadowDialog.getLatestDialog().findViewById(R.id.public_dialog_exit_sign_bt_confirm).performClick();
		return relay;
	}
}
