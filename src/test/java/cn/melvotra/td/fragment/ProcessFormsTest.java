/*
 * Exercises the process rooms' forms end to end against the local server. Each test logs in and
 * opens a ProcessChatActivity for a flow code. It then fills and confirms one tab's form through
 * ProcessFormSupport and checks two things: that the newest record in the form list has the
 * expected type, and that a card for it shows in the room. Later submissions in the same room
 * expect the list to grow by one each time. The last tests check that text containing commas
 * survives a reopen, and that the form checks keep a bad form off the server.
 */
package cn.melvotra.td.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.melvotra.td.AppTestSupport;
import cn.melvotra.td.R;
import cn.melvotra.td.model.ColumnLabel;
import cn.melvotra.td.model.FormRecord;
import cn.melvotra.td.ui.ProcessChatActivity;
import cn.melvotra.td.ui.ProcessFormSupport;

/** Issue 8 jobs 5-6: each form type filled, submitted, carded in the room and listed; the checks. */
@RunWith(RobolectricTestRunner.class)
public class ProcessFormsTest {

	/** Submits the form of that tab and checks the room's card and list (newest first). */
	static void submit(ProcessChatActivity chat, int tab, String type, int listed) {
		// tab chooses which of the room's forms is used; in the DKYCLC room, tabs 0, 1 and 2 give
		// the types 请假, 加班 and 打卡异常.
		View form = ProcessFormSupport.form(chat, tab);
		ProcessFormSupport.fill(form);
		form.findViewById(R.id.bt_confirm).performClick();
		// listed is the room's running total of forms: 1 after its first submission, 2 after the
		// next, and so on.
		FormListFragment list = ProcessFormSupport.formList(chat, listed);
		assertEquals(type, ((FormRecord) list.formItems.get(0)).getFlowTableType());
		// The card arrives through the room asynchronously, so the check polls for up to 15 s.
		assertTrue("form card", AppTestSupport.waitFor(() -> ProcessFormSupport.shown(chat, type, "1"), 15000));
	}

	@Test
	public void attendanceLeaveOvertimeClock() {
		ProcessFormSupport.login("zhaolei@example.com");
		ProcessChatActivity chat = ProcessFormSupport.start("DKYCLC");
		ProcessFormSupport.pickYears(ProcessFormSupport.form(chat, 0), R.id.process_rl2, 1);
		// Once the date pick is done, the window alpha must be back at exactly 1 (the delta is 0).
		assertEquals(1f, chat.getWindow().getAttributes().alpha, 0f);
		submit(chat, 0, "请假", 1);
		// After the submission the title reads the form type, an underscore and the submitting
		// user's name.
		assertEquals("请假_赵磊", ((TextView) chat.findViewById(R.id.me_other_tv_title_left)).getText().toString());
		ProcessFormSupport.pickYears(ProcessFormSupport.form(chat, 1), R.id.process_rl2, 1);
		assertEquals(1f, chat.getWindow().getAttributes().alpha, 0f);
		submit(chat, 1, "加班", 2);
		submit(chat, 2, "打卡异常", 3);
	}

	@Test
	public void levelAdjustment() {
		ProcessFormSupport.login("zhaolei@example.com");
		// A room holding a single form type, so the list must reach exactly one record.
		submit(ProcessFormSupport.start("GWJBTZLC"), 0, "级别调整", 1);
	}

	@Test
	public void entryAndTurnover() {
		ProcessFormSupport.login("zhaolei@example.com");
		ProcessChatActivity chat = ProcessFormSupport.start("RZLC");
		View entry = ProcessFormSupport.form(chat, 0);
		// The entry form also needs a date under positivetime_layout and a sex picked in a dialog,
		// by clicking sex_man and then sex_ok on the latest dialog.
		ProcessFormSupport.pickYears(entry, R.id.positivetime_layout, 1);
		entry.findViewById(R.id.select_sex_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sex_man).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sex_ok).performClick();
		submit(chat, 0, "入职", 1);
		submit(chat, 1, "离职", 2);
		// the turnover row's view, reused for the entry form (no work content), shows none
		ListView list = (ListView) ProcessFormSupport.formList(chat, 2).getView().findViewById(R.id.form_list);
		// Row 0 is the turnover record because the list is newest first; passing its view in as
		// convertView makes the adapter rebind a view that may have shown a description for row
		// 1's entry record.
		View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals(View.GONE, row.findViewById(R.id.form_item_description_layout).getVisibility());
	}

	@Test
	public void reimbursement() {
		ProcessFormSupport.login("zhaolei@example.com");
		submit(ProcessFormSupport.start("BXSPLC"), 0, "报销", 1);
	}

	@Test
	public void purchasing() throws Exception {
		ProcessFormSupport.login("zhaolei@example.com");
		ProcessChatActivity chat = ProcessFormSupport.start("CGLC");
		// The purchasing form's date field sits under process_rl4, not under process_rl2 as in the
		// leave form.
		ProcessFormSupport.pickYears(ProcessFormSupport.form(chat, 0), R.id.process_rl4, 1);
		assertEquals(1f, chat.getWindow().getAttributes().alpha, 0f);
		submit(chat, 0, "物资采购", 1);
		// the material goes under its key, and the form list names it
		assertTrue(ProcessFormSupport.post("workflow", "selectFlowTable", new JSONObject().put("roomName", chat.roomId))
				.get("resultData").toString().contains("\"FIELDNAME\":\"Material\""));
		// Joins every column label of the newest record with trailing spaces, so a failing
		// assertion prints all of them.
		String labels = "";
		for (Object item : ((FormRecord) ProcessFormSupport.formList(chat, 1).formItems.get(0)).getItems())
			labels += ((ColumnLabel) item).getLabel() + " ";
		assertTrue(labels, labels.contains("物资名称"));
	}

	/** Also: a summary with commas comes back whole when the room is opened again. */
	@Test
	public void regularisation() {
		ProcessFormSupport.login("zhaolei@example.com");
		ProcessChatActivity chat = ProcessFormSupport.start("SYQZZLC");
		((EditText) ProcessFormSupport.form(chat, 0).findViewById(R.id.et_work_content)).setText("按时完成,表现良好");
		submit(chat, 0, "转正", 1);
		ListView room = chat.findViewById(R.id.chat_lv_chatlist);
		String card = null;
		// Scans every row of the room for a form description that starts with the summary; the
		// last match wins.
		for (int i = 0; i < room.getAdapter().getCount(); i++) {
			TextView description = room.getAdapter().getView(i, null, room).findViewById(R.id.form_description);
			if (description != null && description.getText().toString().startsWith("按时完成")) card = description.getText().toString();
		}
		// Equality rather than containment shows the commas did not split the summary into parts.
		assertEquals("按时完成,表现良好", card);
		chat.finish();
		// Reopens the same room as a new activity with the extras listed: state 2, the roomId, the
		// flow code and CHATTYPE 1.
		Intent open = new Intent(chat, ProcessChatActivity.class).putExtra("state", 2).putExtra("roomId", chat.roomId)
				.putExtra("flowId", "SYQZZLC").putExtra("CHATTYPE", 1);
		ProcessChatActivity again = Robolectric.buildActivity(ProcessChatActivity.class, open).setup().get();
		// The reopened form must show the whole summary, commas included.
		assertEquals("按时完成,表现良好", ((EditText) ProcessFormSupport.form(again, 0)
				.findViewById(R.id.et_work_content)).getText().toString());
		// The room's history reply is in before the next test logs another session in.
		assertTrue(AppTestSupport.waitFor(() -> ProcessFormSupport.historyIn(again), 15000));
	}

	/** The checks: an empty field, an end before the start; nothing is sent. */
	@Test
	public void emptyFieldAndEndBeforeStartAreRefused() throws Exception {
		ProcessFormSupport.login("zhaolei@example.com");
		ProcessChatActivity chat = ProcessFormSupport.start("DKYCLC");
		View leave = ProcessFormSupport.form(chat, 0);
		// A date is picked but no field is filled, so the first confirm must be refused with the
		// missing-data toast.
		ProcessFormSupport.pickYears(leave, R.id.process_rl2, 1);
		leave.findViewById(R.id.bt_confirm).performClick();
		assertEquals("资料信息缺少，请补充完整!", ShadowToast.getTextOfLatestToast());
		ProcessFormSupport.fill(leave);
		// With the fields now filled, this pick leaves the end before the start, which must bring
		// the invalid-period toast.
		ProcessFormSupport.pickYears(leave, R.id.process_rl2, -2);
		leave.findViewById(R.id.bt_confirm).performClick();
		assertEquals("请输入有效的时间段！", ShadowToast.getTextOfLatestToast());
		// A condition that is never true just runs the looper for about a second, giving any stray
		// request time to reach the server before the empty check.
		AppTestSupport.waitFor(() -> false, 1000);
		// An empty JSON array from selectFlowTable shows that neither refused confirm stored a
		// form for the room.
		assertEquals("[]", ProcessFormSupport.post("workflow", "selectFlowTable",
				new JSONObject().put("roomName", chat.roomId)).get("resultData").toString());
		// a span across noon is a valid one
		((TextView) leave.findViewById(R.id.tv_start_time)).setText("2030-01-01 11:30");
		((TextView) leave.findViewById(R.id.tv_end_time)).setText("2030-01-01 12:10");
		// 11:30 to 12:10 crosses noon and must be accepted; formList(chat, 1) then waits until the
		// one stored record is listed.
		leave.findViewById(R.id.bt_confirm).performClick();
		ProcessFormSupport.formList(chat, 1);
	}
}
