/*
 * Walks approval flows end to end through the process chat and the flow designer. It covers
 * submitting to a chosen approver, rolling back, viewing progress, closing, passing the flow
 * onward as the approver, terminating, and the failures shown without network. designer opens the
 * designer from a chat button and waits until its nodes are drawn, tap touches a node by grid
 * cell, and confirm presses a chat button and accepts its dialog. Approvers are chosen either
 * through the pick list or by filling BaseApplication's shared selection, and the pick screen's
 * result is delivered to the designer with receiveResult.
 */
package cn.melvotra.td.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.melvotra.td.AppTestSupport;
import cn.melvotra.td.R;
import cn.melvotra.td.adapter.ProcessSelectPersonAdapter;
import cn.melvotra.td.model.ApprovalItem;
import cn.melvotra.td.model.FlowEvent;
import cn.melvotra.td.ui.view.DesignerView;
import cn.melvotra.td.ui.view.NodeView;

/** Issue 9 jobs 1-3: submitting to the next approver, progress, roll back, terminate, close. */
@RunWith(RobolectricTestRunner.class)
public class ProcessApprovalTest {

	/** The designer the room's button opens, once it shows the flow's nodes. */
	static ProcessDesignerActivity designer(ProcessChatActivity chat, int button, int nodes) {
		chat.findViewById(button).performClick();
		final ProcessDesignerActivity designer = AppTestSupport.next(ProcessDesignerActivity.class);
		final DesignerView world = designer.designerView;
		// Waits until the model holds the expected node count, the cell size is nonzero and there
		// are more child views than nodes, so taps land on laid-out nodes.
		assertTrue("flow drawn", AppTestSupport.waitFor(() -> world.getNodeModel().getNodeList().size() == nodes
				&& NodeView.nodeSize > 0 && world.getChildCount() > nodes, 15000));
		return designer;
	}

	/** Taps the node drawn at grid cell (px, py). */
	static void tap(ProcessDesignerActivity designer, int px, int py) {
		// Touches the centre of the cell: for px = 1, py = 1 and a 100-pixel cell, the touch lands
		// at (150, 150).
		float x = (px + 0.5f) * NodeView.nodeSize, y = (py + 0.5f) * NodeView.nodeSize;
		// A down then an up at the same point, 10 ms apart, makes a tap; idling 100 ms lets the
		// click the view posts run.
		designer.designerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		designer.designerView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(100, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/**
	 * Builds 王强 as an approver record, used to fill the shared selection without going through the
	 * pick list.
	 */
	static ApprovalItem wangqiang() {
		ApprovalItem item = new ApprovalItem();
		item.setUserCode("10003");
		item.setPosition("王强");
		item.setUserName("wangqiang@example.com");
		return item;
	}

	static void confirm(ProcessChatActivity chat, int button) {
		chat.findViewById(button).performClick();
		// Accepts the latest dialog, which the button click is expected to have just opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.public_dialog_exit_sign_bt_confirm).performClick();
	}

	/** Job 1 with a list of approvers, then job 3's roll back and close, and job 2's log. */
	@Test
	public void submitToApproverRollBackProgressAndClose() throws Exception {
		ProcessFormSupport.login("zhoujie@example.com");
		GroupTestSupport.Device zhang = new GroupTestSupport.Device("10001", "zhangwei@example.com");
		try {
			ProcessChatActivity chat = ProcessFormSupport.start("DKYCLC");
			ProcessDesignerActivity designer = designer(chat, R.id.process_chat_submit, 5);
			tap(designer, 1, 1); // 部门审批: 张伟 or 王强
			ProcessApproveListActivity pick = AppTestSupport.next(ProcessApproveListActivity.class);
			// The array keeps the list the lambda found; the wait ends once the list shows both
			// approvers.
			final ListView[] lists = new ListView[1];
			assertTrue(AppTestSupport.waitFor(() -> (lists[0] = (ListView) pick.findViewById(R.id.select_person_lv_contact)) != null
					&& lists[0].getAdapter() != null && lists[0].getAdapter().getCount() == 2, 15000));
			ListView list = lists[0];
			ProcessSelectPersonAdapter adapter = (ProcessSelectPersonAdapter) list.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++)
				if ("张伟".equals(((ApprovalItem) adapter.getItem(i)).getPosition()))
					adapter.getView(i, null, list).findViewById(R.id.select_person_layout).performClick();
			// Gives the list half a second to redraw after the click before the selection is
			// counted.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // the list redraws
			// Exactly one user must be selected, so a single click must not add him twice.
			assertEquals("picked once", 1, cn.melvotra.td.application.BaseApplication.getSelectedUsers().size());
			pick.findViewById(R.id.me_other_tv_title_right).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.public_dialog_exit_sign_bt_confirm).performClick();
			assertTrue(pick.isFinishing());
			// Hands the designer the pick screen's result by hand, request code 123 with no data,
			// after which the designer submits.
			shadowOf(designer).receiveResult(new Intent(pick, ProcessApproveListActivity.class), 123, null);
			assertTrue("approved", AppTestSupport.waitFor(() -> designer.isFinishing(), 15000));
			// approveState reads "0" after submitting, "1" after rolling back, and "0" again after
			// closing, as the checks below expect.
			assertTrue(AppTestSupport.waitFor(() -> "0".equals(chat.approveState), 15000));
			assertTrue("the approver is told", zhang.gets(chat.roomId, "提交给张伟审批"));
			// The member list holds user ids, each followed by a comma.
			assertTrue(zhang.members(chat.roomId).contains("10001,"));

			confirm(chat, R.id.process_chat_rollback);
			assertTrue("rolled back", zhang.gets(chat.roomId, "退回了流程"));
			assertEquals("1", chat.approveState);

			ProcessDesignerActivity progress = designer(chat, R.id.process_chat_progress, 5);
			final ListView log = (ListView) progress.findViewById(R.id.mycontent1);
			// The log must reach three events, the last being the roll back.
			assertTrue(AppTestSupport.waitFor(() -> log.getAdapter().getCount() == 3, 15000));
			assertEquals("退回", ((FlowEvent) log.getAdapter().getItem(2)).getEvent());

			confirm(chat, R.id.process_chat_close);
			assertTrue("closed", zhang.gets(chat.roomId, "结案了流程"));
			assertEquals("0", chat.approveState);
		} finally {
			zhang.close();
		}
	}

	/** Job 1 as the approver: a node without approvers, then one approver; the forms are locked. */
	@Test
	public void approverSubmitsOnward() throws Exception {
		ProcessFormSupport.login("zhoujie@example.com");
		ProcessChatActivity mine = ProcessFormSupport.start("DKYCLC");
		ProcessDesignerActivity designer = designer(mine, R.id.process_chat_submit, 5);
		tap(designer, 1, 1);
		ProcessApproveListActivity pick = AppTestSupport.next(ProcessApproveListActivity.class);
		// (the list path is the test above; here 王强 is taken through the shared selection)
		cn.melvotra.td.application.BaseApplication.getSelectedUsers().clear();
		cn.melvotra.td.application.BaseApplication.getSelectedUsers().add(wangqiang());
		shadowOf(designer).receiveResult(new Intent(pick, ProcessApproveListActivity.class), 123, null);
		assertTrue(AppTestSupport.waitFor(() -> designer.isFinishing(), 15000));
		// His room's invite and state message are out before the phone changes hands.
		assertTrue(AppTestSupport.waitFor(() -> ProcessFormSupport.shown(mine, "提交给王强审批", "1"), 15000));
		final String roomId = mine.roomId;
		mine.finish();

		ProcessFormSupport.login("wangqiang@example.com");
		// Stored messages of his other rooms come 1 s after log-in; they are in before the room opens.
		AppTestSupport.waitFor(() -> false, 1500);
		// The room's server row has type "2"; the chat is then opened directly with state 2 and
		// the flow's id and version.
		assertEquals("2", ProcessFormSupport.officeRow(roomId).getString("type"));
		Intent open = new Intent(designer, ProcessChatActivity.class).putExtra("state", 2).putExtra("roomId", roomId)
				.putExtra("flowId", "DKYCLC").putExtra("version", "2").putExtra("CHATTYPE", "1");
		final ProcessChatActivity chat = org.robolectric.Robolectric.buildActivity(ProcessChatActivity.class, open).setup().get();
		assertTrue(AppTestSupport.waitFor(() -> ProcessFormSupport.shown(chat, "提交给王强审批", null), 15000));
		assertTrue(AppTestSupport.waitFor(() -> "0".equals(chat.approveState), 15000));
		android.view.View leave = ProcessFormSupport.form(chat, 0);
		ProcessFormSupport.fill(leave);
		ProcessFormSupport.pickYears(leave, R.id.process_rl2, 1);
		leave.findViewById(R.id.bt_confirm).performClick();
		// The approver cannot edit the form, so saving it shows the in-progress toast instead.
		assertEquals("流程正在进行中，不能修改表单内容！", ShadowToast.getTextOfLatestToast());

		ProcessDesignerActivity onward = designer(chat, R.id.process_chat_submit, 5);
		// This cell's node has no approvers, so a hint dialog appears instead of the pick list.
		tap(onward, 2, 2); // 总经理审批 has nobody
		assertTrue(AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog()
				.findViewById(R.id.public_tv_hint) != null && "暂无审批人，请联系相关人员处理！".equals(
				((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.public_tv_hint)).getText().toString()), 15000));
		ShadowDialog.getLatestDialog().dismiss();
		tap(onward, 1, 2); // 人事备案: 李娜 alone, confirmed in a dialog
		// A single approver is set straight into currentApprover and confirmed in a dialog, with
		// no pick screen.
		assertTrue(AppTestSupport.waitFor(() -> onward.currentApprover != null, 15000));
		ShadowDialog.getLatestDialog().findViewById(R.id.public_dialog_exit_sign_bt_confirm).performClick();
		assertTrue("submitted onward", AppTestSupport.waitFor(() -> onward.isFinishing(), 15000));
		assertTrue(AppTestSupport.waitFor(() -> ProcessFormSupport.shown(chat, "提交给李娜审批", "1"), 15000));
	}

	/** Job 3: terminate; and each of the three refused without network. */
	@Test
	public void terminateAndNoNetwork() throws Exception {
		ProcessFormSupport.login("zhoujie@example.com");
		ProcessChatActivity chat = ProcessFormSupport.start("CGLC");
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) chat
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Saves the active network, then removes it so each of the three actions fails with its
		// own toast; restoring it lets terminate go through.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		confirm(chat, R.id.process_chat_rollback);
		assertEquals("退回流程失败，请检查网络！", ShadowToast.getTextOfLatestToast());
		confirm(chat, R.id.process_chat_terminate);
		assertEquals("终止流程失败，请检查网络！", ShadowToast.getTextOfLatestToast());
		confirm(chat, R.id.process_chat_close);
		assertEquals("结案流程失败，请检查网络！", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(online);
		confirm(chat, R.id.process_chat_terminate);
		assertTrue(AppTestSupport.waitFor(() -> ProcessFormSupport.shown(chat, "终止了流程", "1"), 15000));
		assertEquals("0", chat.approveState);
	}
}
