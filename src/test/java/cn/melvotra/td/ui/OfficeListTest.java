/*
 * Exercises the office tab's conversation list against a live server and XMPP. An empty account
 * shows a placeholder, rooms come newest first in pages of ten, a new message moves its room to
 * the top, rows open chats with the right extras, and the adapter resets recycled rows. The static
 * helpers are shared with other tests: main logs in and waits for XMPP, office switches to the tab
 * and sets its parent, and position polls the list until a room appears. Each login leaves an XMPP
 * connection open, and close drops it.
 */
package cn.melvotra.td.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import cn.melvotra.td.AppTestSupport;
import cn.melvotra.td.R;
import cn.melvotra.td.adapter.OfficeAdapter;
import cn.melvotra.td.dao.chat.ContactDao;
import cn.melvotra.td.model.ApprovalItem;
import cn.melvotra.td.model.ApprovalRecord;
import cn.melvotra.td.office.OfficeItem;
import cn.melvotra.td.utils.TimeFormatUtils;
import cn.melvotra.td.utils.config.XmppManager;

/** Issue 4 job 1: the conversation list (the office tab). */
@RunWith(RobolectricTestRunner.class)
public class OfficeListTest {

	@After
	public void close() {
		XmppManager.disconnect();
	}

	/** Logs in through the app and opens the main screen, XMPP included. */
	static MainActivity main(String email) {
		Intent intent = SessionSupport.logIn(email);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Fails the test if XMPP has not connected within 15 s, since later steps depend on live
		// messages.
		assertTrue("XMPP up", AppTestSupport.waitFor(() -> XmppManager.isConnected(), 15000));
		return main;
	}

	static OfficeActivity office(MainActivity main) {
		main.findViewById(R.id.main_ll_office).performClick();
		OfficeActivity office = (OfficeActivity) main.getLocalActivityManager().getCurrentActivity();
		// Robolectric leaves a tab's parent unset; the app starts screens from it.
		if (office.getParent() == null) shadowOf(office).setParent(main);
		return office;
	}

	/** The list position of the room once the list shows it, or -1. */
	static int position(final OfficeActivity office, final String room) {
		// The one-element array lets the lambda store the index it finds; it stays -1 if the 15 s
		// wait runs out.
		final int[] at = { -1 };
		AppTestSupport.waitFor(() -> {
			ListView list = office.listView;
			// The adapter is checked on every pass because the list may not have one yet when
			// polling starts.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
				if (room.equals(((OfficeItem) list.getAdapter().getItem(i)).getRoomId())) return (at[0] = i) >= 0;
			return false;
		}, 15000);
		return at[0];
	}

	/** Job 2: a tap on the room's row opens ChatActivity with the row's extras. */
	static ChatActivity openRow(MainActivity main, String room) {
		OfficeActivity office = office(main);
		int at = position(office, room);
		assertTrue("row shown", at >= 0);
		// The row view comes from the adapter rather than the list's children, so the tap works
		// even if that row is not laid out.
		office.listView.performItemClick(office.listView.getAdapter().getView(at, null, office.listView), at, at);
		// The tab's activity starts screens through its parent, so the started intent is read from
		// main.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	/** The room's row in the user's list as the server gives it. */
	static JSONObject row(String sid, String room) throws Exception {
		// Asks for at most ten rows matching the room name and returns the first; throws if the
		// reply has none.
		JSONArray rows = GroupTestSupport.post("flowWorkItem", "selectWorkItemByAll", new JSONObject().put("roomName", room)
				.put("start", "0").put("limit", "10"), sid).getJSONArray("resultData");
		return rows.getJSONObject(0);
	}

	static void drag(View v, float fromY, float toY) {
		// All four events share one down time. The move goes halfway, then to the end, 50 ms
		// apart, at x = 100; for example 400, then 250, then 100 makes the upward drag used for
		// paging.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/** Job 1 for an account in no room: the placeholder fills the list area, as every tab fills its area. */
	@Test
	public void emptyListShowsThePlaceholder() throws Exception {
		// Takes a separate session with forceLogin, so the server calls below do not depend on the
		// app's own login.
		String sid = SessionSupport.otherDeviceLogsIn("sunli@example.com", "forceLogin");
		JSONArray rooms = GroupTestSupport.post("flowWorkItem", "selectWorkItemByAll", new JSONObject().put("start", "0")
				.put("limit", "0"), sid).getJSONArray("resultData");
		// Removes user 10006 from every room the server returned, so the list comes back empty.
		for (int i = 0; i < rooms.length(); i++)
			GroupTestSupport.post("chat", "deleteChatUserRel", new JSONObject().put("roomName",
					rooms.getJSONObject(i).getString("roomName")).put("userIds", "10006"), sid);
		MainActivity main = main("sunli@example.com");
		final OfficeActivity office = office(main);
		// The empty state shows as the list's background drawable, identified by the resource it
		// was created from.
		assertTrue("placeholder", AppTestSupport.waitFor(() -> office.listView.getBackground() != null
				&& shadowOf(office.listView.getBackground()).getCreatedFromResId() == R.drawable.office_datanull_bg, 15000));
		ProcessTypesTest.wifiOnlyOffline();
		// The net-error layout must be visible after the helper above has run.
		assertEquals(View.VISIBLE, office.netErrorLayout.getVisibility());
		ViewGroup content = (ViewGroup) main.findViewById(R.id.main_ll_content);
		for (int tab : new int[] { R.id.main_ll_office, R.id.main_ll_process, R.id.main_ll_contacts, R.id.main_ll_me }) {
			main.findViewById(tab).performClick();
			// Each tab switch gets 100 ms of main-looper time to lay out before heights are
			// compared.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			assertTrue(content.getHeight() > 0);
			// Each tab's root must fill the content area exactly; on the office tab, the list must
			// also take more than half of that height.
			assertEquals(content.getHeight(), content.getChildAt(0).getHeight());
			if (tab == R.id.main_ll_office) assertTrue(office.listView.getHeight() > content.getHeight() / 2);
		}
	}

	/** Job 1: newest first with name, last message, time and badge; pull-up pages; a new message reorders. */
	@Test
	public void listShowsNewestFirstPagesAndFollowsNewMessages() throws Exception {
		GroupTestSupport.Device peer = new GroupTestSupport.Device("10001", "zhangwei@example.com");
		try {
			// Eleven rooms are one more than a page, so the oldest, rooms[0], appears only after
			// the pull-up.
			String[] rooms = new String[11];
			for (int i = 0; i < rooms.length; i++) {
				// roomWith hands back the joined chat through this one-element array.
				MultiUserChat[] muc = new MultiUserChat[1];
				rooms[i] = ChatRoomTest.roomWith(peer, "10003", muc);
				muc[0].sendMessage(ChatRoomTest.body("第" + i + "条"));
				final String room = rooms[i];
				// Waits until the peer receives its own message before the next room is made, so
				// the rooms' order follows the loop order.
				assertTrue(peer.gets(room, "第" + i + "条"));
				muc[0].leave();
			}
			MainActivity main = main("wangqiang@example.com");
			OfficeActivity office = office(main);
			// Newest first: the last room made is at 0 and the one before it is at 1.
			assertEquals(0, position(office, rooms[10]));
			assertEquals(1, position(office, rooms[9]));
			View row = office.listView.getAdapter().getView(0, null, office.listView);
			assertEquals("张伟", ((TextView) row.findViewById(R.id.office_list_item_tv_name)).getText().toString());
			assertEquals("第10条", ((TextView) row.findViewById(R.id.office_list_item_tv_content)).getText().toString());
			assertFalse(((TextView) row.findViewById(R.id.office_list_item_tv_time)).getText().toString().isEmpty());
			assertEquals(View.VISIBLE, row.findViewById(R.id.office_list_item_tv_number).getVisibility());
			// The first page holds 10 of the 11 rooms.
			assertEquals(10, office.listView.getAdapter().getCount());

			// Pull-up: the next page brings the oldest room.
			office.listView.setSelection(9);
			shadowOf(Looper.getMainLooper()).idle();
			drag(office.findViewById(R.id.refresh_view1), 400, 100);
			// position waits until the room appears; the oldest room should then sit at index 10,
			// right after the first page.
			assertTrue("next page", position(office, rooms[0]) == 10);

			// A new message in the oldest room brings it to the top.
			new MultiUserChat(peer.xmpp, rooms[0] + "@conference.xmpp.example").sendMessage(ChatRoomTest.body("新消息"));
			assertTrue(AppTestSupport.waitFor(() -> position(office, rooms[0]) == 0
					&& "新消息".equals(((OfficeItem) office.listView.getAdapter().getItem(0)).getContent()), 15000));

			// A one-to-one row passes its partner to the chat; a row without the partner's id passes no one.
			ApprovalItem zhang = GroupTestSupport.colleague("10001", "张伟", "zhangwei@example.com");
			zhang.setLevel("100002");
			// The contact is inserted only when missing, so repeated runs do not store him twice.
			ContactDao contacts = new ContactDao(office); // as the colleague list stores him, once
			if (contacts.findByCompIdAndUserId("100002", "10001").isEmpty()) contacts.insert(zhang);
			row = office.listView.getAdapter().getView(0, null, office.listView);
			// Row 0 is now the oldest room, which is shared with 张伟, so the started chat carries
			// him as the user extra.
			office.listView.performItemClick(row, 0, 0);
			assertEquals("10001", ((ApprovalItem) shadowOf(main).getNextStartedActivity().getSerializableExtra("user")).getUserCode());
			((ApprovalRecord) office.officeList.get(1)).setComment(null);
			office.listView.performItemClick(row, 1, 1);
			assertNull(shadowOf(main).getNextStartedActivity().getSerializableExtra("user"));
		} finally {
			peer.close();
		}
	}

	/**
	 * Builds an in-memory record with type, flow id and title set and the remaining shown fields
	 * empty, so the adapter can draw it without a server.
	 */
	static ApprovalRecord record(String type, String flowId, String title) {
		ApprovalRecord r = new ApprovalRecord();
		r.setPriority(type);
		r.setOwnerId(flowId);
		r.setFormCode(title);
		r.setItems(new ArrayList());
		r.setStatus("");
		r.setDepartment("");
		r.setStage("0");
		return r;
	}

	/**
	 * Returns the resource id that the row's photo drawable was created from, for comparison with
	 * drawable ids.
	 */
	static int avatar(View row) {
		return shadowOf(((android.widget.ImageView) row.findViewById(R.id.office_list_item_iv_photo)).getDrawable()).getCreatedFromResId();
	}

	/** Job 1: a recycled row shows only its new item: no earlier name, tag or icon. */
	@Test
	public void recycledRowShowsOnlyItsOwnItem() {
		java.util.List<ApprovalRecord> rows = new ArrayList<ApprovalRecord>();
		rows.add(record("2", "DKYCLC", "考勤异常"));
		rows.add(record("1", "", ""));
		rows.add(record("2", "QTLC", "其他流程"));
		OfficeAdapter adapter = new OfficeAdapter(RuntimeEnvironment.getApplication(), rows,
				net.tsz.afinal.FinalBitmap.create(RuntimeEnvironment.getApplication()));
		// Row 0 is a DKYCLC process and is drawn with the sign icon.
		View row = adapter.getView(0, null, null);
		assertEquals(R.drawable.process_icon_sign, avatar(row));
		// a group without a name
		adapter.getView(1, row, null);
		assertEquals("", ((TextView) row.findViewById(R.id.office_list_item_tv_name)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.office_list_item_tv_process).getVisibility());
		assertEquals(R.drawable.contact_group_avator, avatar(row));
		// a process of a kind without its own icon
		adapter.getView(0, row, null);
		adapter.getView(2, row, null);
		assertEquals("其他流程", ((TextView) row.findViewById(R.id.office_list_item_tv_name)).getText().toString());
		assertEquals(R.drawable.office_process_icon, avatar(row));
	}

	/** Job 1: a row's time two weeks back shows its date, not a weekday. */
	@Test
	public void oldTimeShowsTheDate() {
		// Uses 14 days of 86400000 ms each. The expected text keeps the date and 10:05 and drops
		// the seconds.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 14 * 86400000L));
		assertEquals(day + " 10:05", TimeFormatUtils.formatRelativeTime(day + " 10:05:00", false));
	}
}
