/*
 * Runs group chat flows against the test server, with a second XMPP device acting as a colleague.
 * The flows are a one-to-one room opened from a profile card; a group made from it, grown,
 * renamed, shrunk and left; a removal pushed by another member; and the group info screen
 * following changes made on the server. Assertions poll the room's member list on the server, a
 * string of user codes each ended by a comma, and check that the colleague's device receives the
 * expected notices. Each test closes the device in finally.
 */
package cn.melvotra.td.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Timer;
import java.util.TimerTask;

import cn.melvotra.td.AppTestSupport;
import cn.melvotra.td.R;
import cn.melvotra.td.adapter.SelectPersonAdapter;
import cn.melvotra.td.dao.chat.SelectPersonDao;
import cn.melvotra.td.model.ApprovalItem;

/** Issue 5 jobs 1-6: a chat from a colleague's card, then a group made, grown, renamed and shrunk. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

	/**
	 * The shared partner with user code 10008, the account the second device also logs in as.
	 */
	static final ApprovalItem ANRAN = GroupTestSupport.colleague("10008", "安然", "anran@example.com");

	/** Job 1: the card's "发消息" opens the one-to-one room; what is sent there reaches the colleague. */
	static ChatActivity chatFromCard(final ApprovalItem colleague) {
		// The card gets the colleague as its user extra; its send button opens the chat.
		Intent card = new Intent(RuntimeEnvironment.getApplication(), PersonalInfoActivity.class).putExtra("user", colleague);
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class, card).setup().get();
		info.findViewById(R.id.personal_info_bt_send).performClick();
		final ChatActivity chat = AppTestSupport.next(ChatActivity.class);
		// The room id and chat manager are set asynchronously. The server's member list must
		// contain the colleague's code followed by a comma, so 10008 cannot match inside a longer
		// code.
		assertTrue("room ready", AppTestSupport.waitFor(() -> !TextUtils.isEmpty(chat.roomId) && chat.chatManager != null
				&& GroupTestSupport.members(chat.roomId).contains(colleague.getUserCode() + ","), 15000));
		return chat;
	}

	/**
	 * Sets the text and presses send; delivery is asynchronous, so callers check it through the
	 * device's gets.
	 */
	static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.chat_et_sendtext)).setText(text);
		chat.findViewById(R.id.chat_bt_send).performClick();
	}

	@Test
	public void cardStartsAOneToOneChatTheColleagueGets() throws Exception {
		GroupTestSupport.login("zhoujie@example.com");
		GroupTestSupport.Device anran = new GroupTestSupport.Device("10008", "anran@example.com");
		try {
			ChatActivity chat = chatFromCard(ANRAN);
			send(chat, "你好，安然");
			assertTrue("the colleague gets it", anran.gets(chat.roomId, "你好，安然"));

			// The chat info's back arrow closes it.
			chat.findViewById(R.id.me_other_iv_title_right).performClick();
			ChatInfoActivity info = AppTestSupport.next(ChatInfoActivity.class);
			info.findViewById(R.id.me_other_iv_title_left).performClick();
			assertTrue(info.isFinishing());
		} finally {
			anran.close();
		}
	}

	/** Jobs 2-6 in the order a user meets them, on one new group. */
	@Test
	public void groupIsMadeGrownRenamedShrunkAndLeft() throws Exception {
		GroupTestSupport.login("liuyang@example.com"); // 10009, becomes the admin
		GroupTestSupport.Device anran = new GroupTestSupport.Device("10008", "anran@example.com");
		try {
			// Job 2: title icon of the one-to-one chat -> chat info -> "+" -> pick 王强 -> confirm
			ChatActivity single = chatFromCard(ANRAN);
			single.findViewById(R.id.me_other_iv_title_right).performClick();
			ChatInfoActivity info = AppTestSupport.next(ChatInfoActivity.class);
			info.findViewById(R.id.chat_info_iv_addavatar).performClick();
			SelectPersonActivity select = AppTestSupport.next(SelectPersonActivity.class);
			// The colleagues come from the server here; the partner is still locked as a member.
			final ListView people = select.contactListView;
			assertTrue(AppTestSupport.waitFor(() -> people.getAdapter() != null && people.getAdapter().getCount() > 0, 15000));
			for (int i = 0; i < people.getAdapter().getCount(); i++)
				if (ANRAN.getUserCode().equals(((ApprovalItem) people.getAdapter().getItem(i)).getUserCode()))
					assertFalse(people.getAdapter().getView(i, null, people).findViewById(R.id.select_person_cb_select).isEnabled());
			// Its side bar sits lower in its parent and reads a touch by its own Y: row 11 is "L".
			View bar = select.findViewById(R.id.select_person_sideBar);
			// Placed at top 100 but drawn into a 540-pixel bitmap; Y = 20 * 11 + 10 = 230 is row
			// 11 in the bar's own coordinates.
			bar.layout(0, 100, 20, 640);
			bar.draw(new Canvas(Bitmap.createBitmap(20, 540, Bitmap.Config.ARGB_8888)));
			MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 20 * 11 + 10, 0);
			bar.dispatchTouchEvent(down);
			assertEquals("L", ((TextView) select.findViewById(R.id.select_person_tv_dialog)).getText().toString());
			pick(select.contactListView, "王强");
			// The title's right text confirms the pick and opens the new group's chat.
			select.findViewById(R.id.me_other_tv_title_right).performClick();
			final ChatActivity group = AppTestSupport.next(ChatActivity.class);
			// The creator's code comes first, then the partner's, then the picked colleague's,
			// each followed by a comma; the partner's device must get the creation notice.
			assertTrue(AppTestSupport.waitFor(() -> "10009,10008,10003,".equals(GroupTestSupport.members(group.roomId)), 15000));
			assertTrue(anran.gets(group.roomId, "创建并邀请了王强加入了群聊"));

			// Job 3: group info lists the members from selectRoomUsers, the creator first and admin
			group.findViewById(R.id.me_other_iv_title_right).performClick();
			// The grid shows three members, and the logged-in creator holds isAdmin.
			ChatGroupActivity groupInfo = shown(AppTestSupport.next(ChatGroupActivity.class), 3);
			assertTrue(groupInfo.isAdmin);
			assertEquals("聊天信息 (3)", ((TextView) groupInfo.findViewById(R.id.me_other_tv_title_left)).getText().toString());

			// Job 4: the "+" cell -> members locked -> pick 陈静 -> createChatUserRel, stem "邀请了"
			cell(groupInfo, 3).performClick();
			SelectPersonActivity add = AppTestSupport.next(SelectPersonActivity.class);
			pick(add.contactListView, "陈静");
			add.findViewById(R.id.me_other_tv_title_right).performClick();
			// The added member's code 10004 is appended at the end of the list.
			assertTrue(AppTestSupport.waitFor(() -> GroupTestSupport.members(group.roomId).endsWith(",10004,"), 15000));
			assertTrue(anran.gets(group.roomId, "邀请了陈静进群"));
			// Adding opens a new group info screen, which must now show four members.
			groupInfo = shown(AppTestSupport.next(ChatGroupActivity.class), 4);

			// Job 6: rename -> updateRoomDesc, the chat's title, stem "修改群名为"
			groupInfo.findViewById(R.id.chat_group_info_re_change_groupname).performClick();
			UpGroupNameActivity rename = AppTestSupport.next(UpGroupNameActivity.class);
			((EditText) rename.findViewById(R.id.upgroupname_et_groupname)).setText("周会");
			rename.findViewById(R.id.me_tv_title_right).performClick();
			// Finishing is polled; then the partner gets the notice, and the open chat's title
			// starts with the new name followed by the count in brackets.
			assertTrue(AppTestSupport.waitFor(() -> rename.isFinishing(), 15000));
			assertTrue(anran.gets(group.roomId, "修改群名为“周会”"));
			assertTrue(((TextView) group.findViewById(R.id.me_other_tv_title_left)).getText().toString().startsWith("周会("));

			// Job 5: the admin removes 陈静 (delete cell, then her cell): stem state 3, deleteChatUserRel
			cell(groupInfo, 5).performClick();
			cell(groupInfo, 3).performClick();
			assertTrue(anran.gets(group.roomId, "把陈静移出群了"));
			// The list falls back to the three codes it had before the add.
			assertTrue(AppTestSupport.waitFor(() -> "10009,10008,10003,".equals(GroupTestSupport.members(group.roomId)), 15000));

			// Job 5: leaving (exit button, confirm); afterwards one's own sends no longer go out
			groupInfo.findViewById(R.id.chat_group_info_btn_exit_grp).performClick();
			// Leaving asks in a dialog, whose confirm button is pressed.
			ShadowDialog.getLatestDialog().findViewById(R.id.public_dialog_exit_sign_bt_confirm).performClick();
			assertTrue(anran.gets(group.roomId, "退出了群聊"));
			// The leaver's code 10009 drops out, leaving the partner and the other member.
			assertTrue(AppTestSupport.waitFor(() -> "10008,10003,".equals(GroupTestSupport.members(group.roomId)), 15000));
			send(group, "我还在群里吗");
			// The message must not arrive within 3000 ms, showing that sends after leaving are
			// held back.
			assertFalse(anran.gets(group.roomId, "我还在群里吗", 3000));

			// A room opened later sends again, in the same session.
			ChatActivity later = chatFromCard(ANRAN);
			send(later, "离群后一");
			send(later, "离群后二");
			assertTrue(anran.gets(later.roomId, "离群后一"));
			assertTrue(anran.gets(later.roomId, "离群后二"));
		} finally {
			anran.close();
		}
	}

	/** Job 5: a member removed by another (here 安然's phone) can no longer send to the room. */
	@Test
	public void removedMembersSendIsBlocked() throws Exception {
		GroupTestSupport.login("sunli@example.com"); // 10006
		GroupTestSupport.Device anran = new GroupTestSupport.Device("10008", "anran@example.com");
		try {
			ChatActivity chat = chatFromCard(ANRAN);
			// The partner's device posts a stem of state 3 naming user 10006 as removed; the
			// static offlineMode flag must turn on and the server list must lose 10006.
			anran.xmpp.sendPacket(groupchat(chat.roomId, new JSONObject().put("msgId", "rm-10006").put("chatOrPush", "chat")
					.put("typeChat", "text").put("contentChat", "安然把孙丽移出群了").put("stemOrChat", "stem")
					.put("stemState", "3").put("deleteUserid", "10006").put("avatar", "").put("depPostName", "安然")));
			assertTrue(AppTestSupport.waitFor(() -> ChatActivity.offlineMode, 15000));
			assertTrue(AppTestSupport.waitFor(() -> !GroupTestSupport.members(chat.roomId).contains("10006,"), 15000));
			send(chat, "我被移出了吗");
			assertFalse(anran.gets(chat.roomId, "我被移出了吗", 3000));
		} finally {
			anran.close();
		}
	}

	/** The group info screen of a chat room, opened as the chat's title icon opens it. */
	static ChatGroupActivity groupInfo(String roomId) {
		// The screen gets only the room id, an empty name and processType no, and loads its
		// members itself.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatGroupActivity.class)
				.putExtra("roomId", roomId).putExtra("roomName", "").putExtra("processType", "no");
		return Robolectric.buildActivity(ChatGroupActivity.class, intent).setup().get();
	}

	/** Jobs 3, 4 and 6 on a room changed by others: members gone, none left, renamed without extras. */
	@Test
	public void groupInfoFollowsTheServersMembers() throws Exception {
		SessionSupport.logIn("zhoujie@example.com"); // 10007
		String sid = cn.melvotra.td.application.UserSessionApplication.appInstance.getSid();
		// A fresh room name from getChatRoomName gets three members through createChatUserRel,
		// straight on the server and not through the app.
		String room = GroupTestSupport.post("chat", "getChatRoomName", new JSONObject(), sid).getString("resultData");
		GroupTestSupport.post("chat", "createChatUserRel", new JSONObject().put("roomName", room)
				.put("userIds", "10007,10008,10003").put("description", ""), sid);
		// The first screen confirms three members and is closed before the server changes.
		shown(groupInfo(room), 3).finish();

		// 王强 left since: the grid and the count drop him.
		GroupTestSupport.post("chat", "deleteChatUserRel", new JSONObject().put("roomName", room).put("userIds", "10003"), sid);
		final ChatGroupActivity info = groupInfo(room);
		assertTrue(AppTestSupport.waitFor(() -> "聊天信息 (2)".equals(((TextView) info.findViewById(R.id.me_other_tv_title_left))
				.getText().toString()) && info.adapter.getDataList().size() == 2, 15000));

		// Renaming without extras renames the room the screen stored.
		UpGroupNameActivity rename = Robolectric.buildActivity(UpGroupNameActivity.class).setup().get();
		((EditText) rename.findViewById(R.id.upgroupname_et_groupname)).setText("周会");
		rename.findViewById(R.id.me_tv_title_right).performClick();
		assertTrue(AppTestSupport.waitFor(() -> rename.isFinishing(), 15000));
		assertEquals("周会", ((ApprovalItem) new SelectPersonDao(info).queryByRoom(room).get(0)).getAttendanceNote());

		// Nobody left: the screen shows an empty room.
		GroupTestSupport.post("chat", "deleteChatUserRel", new JSONObject().put("roomName", room).put("userIds", "10007,10008"), sid);
		final ChatGroupActivity empty = groupInfo(room);
		assertTrue(AppTestSupport.waitFor(() -> "聊天信息 (0)".equals(((TextView) empty.findViewById(R.id.me_other_tv_title_left))
				.getText().toString()), 15000));

		// Adding twice before the first add times out: the first add's timer is given up.
		empty.handler.sendEmptyMessage(2);
		AppTestSupport.waitFor(() -> true, 0);
		Timer first = empty.addMemberTimer;
		empty.handler.sendEmptyMessage(2);
		AppTestSupport.waitFor(() -> true, 0);
		// Scheduling on a cancelled java.util.Timer throws IllegalStateException, so a schedule
		// that succeeds means the first timeout is still live.
		try {
			first.schedule(new TimerTask() {
				public void run() {
				}
			}, 60000);
			fail("the first add's timeout still runs");
		} catch (IllegalStateException cancelled) {
			// cancelled
		}

		// The back arrow closes the screen.
		empty.findViewById(R.id.me_other_iv_title_left).performClick();
		assertTrue(empty.isFinishing());
	}

	/** Job 6: a blank name is refused by the screen itself, nothing is sent. */
	@Test
	public void blankGroupNameIsRefused() {
		// The room id names no real room, so the blank name must be refused before any request,
		// leaving the screen open.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpGroupNameActivity.class)
				.putExtra("roomId", "nosuchroom").putExtra("name", "周会");
		UpGroupNameActivity rename = Robolectric.buildActivity(UpGroupNameActivity.class, intent).setup().get();
		((EditText) rename.findViewById(R.id.upgroupname_et_groupname)).setText("   ");
		rename.findViewById(R.id.me_tv_title_right).performClick();
		assertEquals("群组名称不能为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(rename.isFinishing());
	}

	static org.jivesoftware.smack.packet.Message groupchat(String roomId, JSONObject body) {
		// Addressed to the room's conference JID with the JSON as its body, the form a stem takes
		// in a room.
		org.jivesoftware.smack.packet.Message m = new org.jivesoftware.smack.packet.Message(
				roomId + "@conference.xmpp.example", org.jivesoftware.smack.packet.Message.Type.groupchat);
		m.setBody(body.toString());
		return m;
	}

	/** Ticks the colleague of that name in a select screen's list (waits for the list). */
	static void pick(final ListView list, String name) {
		// The list fills from the server, so it is polled first.
		assertTrue(AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 15000));
		SelectPersonAdapter adapter = (SelectPersonAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// getPosition holds the shown name; a fresh row is inflated and its layout clicked, as
			// a tap would be.
			if (name.equals(adapter.getItem(i).getPosition())) {
				View row = adapter.getView(i, null, list);
				row.findViewById(R.id.select_person_layout).performClick();
				AppTestSupport.waitFor(() -> true, 0);
				return;
			}
		}
		// Fails the test when the name is not in the list.
		throw new AssertionError(name + " not listed");
	}

	/** The group info screen once its grid shows that many members. */
	static ChatGroupActivity shown(final ChatGroupActivity info, final int count) {
		// Polls until the adapter exists and its data list holds exactly count entries; count is
		// members only, since the add cell sits at position count.
		assertTrue(count + " members", AppTestSupport.waitFor(() -> info.adapter != null
				&& info.adapter.getDataList().size() == count, 15000));
		return info;
	}

	/** The avatar of a cell of the member grid (members, then "+", then the delete cell). */
	static View cell(ChatGroupActivity info, int position) {
		GridView grid = (GridView) info.findViewById(R.id.chat_group_info_grid);
		// Inflates a fresh view for that position through the grid's adapter and returns its
		// avatar image, whose click the test performs.
		return grid.getAdapter().getView(position, null, grid).findViewById(R.id.chat_info_item_iv);
	}
}
