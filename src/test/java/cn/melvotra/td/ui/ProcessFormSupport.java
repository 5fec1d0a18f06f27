/*
 * Helpers that bring a test to the process screens the way a user reaches them. They log in, open
 * the types grid and long-press a flow tile to create a room. They then read the room's
 * messageList, its form fragments and the server's office list. Callers must log in first, since
 * start, post and officeRow read the current user id, session id and login name from
 * UserSessionApplication.appInstance. Waits poll with AppTestSupport.waitFor and fail through
 * assertTrue, so a slow server shows up as a named assertion rather than a hang.
 */
package cn.melvotra.td.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import cn.melvotra.td.AppTestSupport;
import cn.melvotra.td.R;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.fragment.FormListFragment;
import cn.melvotra.td.model.WorkOrder;
import cn.melvotra.td.utils.config.LoginCallback;
import cn.melvotra.td.utils.config.LoginManager;
import cn.melvotra.td.utils.config.XmppManager;

/** The process screens as a user reaches them: the types tab, a new process room, its messages. */
public final class ProcessFormSupport {

	/**
	 * The order must match the tiles of the types grid, because start() turns a flow id into a
	 * tile position by its index here. An id not in the array gives -1.
	 */
	public static final String[] FLOWS = { "DKYCLC", "GWJBTZLC", "RZLC", "BXSPLC", "CGLC", "SYQZZLC" };

	private ProcessFormSupport() {
	}

	/** Logs in through LoginActivity, then to XMPP as the main screen does (new connection). */
	public static void login(String email) {
		SessionSupport.logIn(email); // the main screen it starts is not opened here
		// A connection left by an earlier test is dropped and the loggingIn flag reset, so the
		// login below starts with no connection.
		XmppManager.disconnect();
		LoginManager.loggingIn = false;
		// The callbacks do nothing; success is judged only by polling the connection field below.
		new LoginManager(RuntimeEnvironment.getApplication(), new LoginCallback() {
			public void onLoginSuccess() {
			}

			public void onLoginFailed() {
			}
		}).login(UserSessionApplication.appInstance.getCurrentUserId(), UserSessionApplication.appInstance.getSid());
		// (isConnected() would drop a connection still connecting, so the field is read instead)
		assertTrue("XMPP up", AppTestSupport.waitFor(() -> XmppManager.connection != null
				&& XmppManager.connection.isAuthenticated(), 15000));
	}

	public static ProcessActivity1 types() {
		return Robolectric.buildActivity(ProcessActivity1.class).setup().get();
	}

	/** Long-presses the flow's tile and waits until the new room is created and announced. */
	public static ProcessChatActivity start(String flowId) {
		ProcessActivity1 types = types();
		GridView grid = (GridView) types.findViewById(R.id.process_gv_pic);
		int tile = java.util.Arrays.asList(FLOWS).indexOf(flowId);
		// The listener is called directly, with the tile index as both position and id and a null
		// view.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, tile, tile);
		final ProcessChatActivity chat = AppTestSupport.next(ProcessChatActivity.class);
		// The room is ready only when its announcement "创建成功" is listed in state "1"; up to 20 s
		// is allowed for it.
		assertTrue("room announced", AppTestSupport.waitFor(() -> shown(chat, "创建成功", "1"), 20000));
		return chat;
	}

	/** Whether the room's history reply has come in (each reply turns the page on). */
	public static boolean historyIn(ProcessChatActivity chat) {
		// pageIndex rises above zero once the first history reply has been handled.
		return chat.pageIndex > 0;
	}

	/** Whether the room shows a message containing the words, in that send state ("1" sent). */
	public static boolean shown(ProcessChatActivity chat, String words, String enabled) {
		for (WorkOrder w : chat.messageList)
			if (w.status != null && w.status.contains(words) && (enabled == null || enabled.equals(w.enabled)))
				return true;
		return false;
	}

	/** Opens the sliding menu on the form of that tab and returns the form's view. */
	public static View form(ProcessChatActivity chat, int tab) {
		// slidingMenu is static on ProcessChatActivity, so its state can carry over from an
		// earlier screen; the form button is clicked only when the menu is closed.
		if (!ProcessChatActivity.slidingMenu.isMenuShowing()) chat.findViewById(R.id.process_chat_form).performClick();
		LinearLayout tabs = (LinearLayout) chat.findViewById(R.id.process_form_tabs);
		// With no tabs, the form that is already shown is kept.
		if (tabs.getChildCount() > 0) tabs.getChildAt(tab).performClick();
		AppTestSupport.waitFor(() -> true, 0);
		return chat.getFragmentManager().findFragmentById(R.id.process_form_container).getView();
	}

	/** Gives every empty input of the form a value. */
	public static void fill(View v) {
		// Inputs that already hold text keep it. The walk recurses into every ViewGroup child, so
		// nested inputs are filled too.
		if (v instanceof EditText && ((EditText) v).getText().length() == 0) ((EditText) v).setText("2");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) fill(((ViewGroup) v).getChildAt(i));
	}

	/** Taps the date row and turns the picker's year wheel by the given years, then confirms. */
	public static void pickYears(View form, int rowId, int years) {
		form.findViewById(rowId).performClick();
		PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View wheel = popup.getContentView().findViewById(R.id.year);
		// One year on the wheel is taken as 32 dp in pixels. At density 2 that is 64 px, so 3
		// years move the finger from y 500 to 500 − 192 − 1 = 307.
		float step = 2 * 16 * wheel.getResources().getDisplayMetrics().density;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 500 - years * step - 1, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 500 - years * step - 1, 0));
		// bt_can is the button clicked here to confirm the picked date.
		popup.getContentView().findViewById(R.id.bt_can).performClick();
	}

	/** The room's form list once it holds that many forms. */
	public static FormListFragment formList(ProcessChatActivity chat, int count) {
		final FormListFragment list = (FormListFragment) chat.getFragmentManager().findFragmentById(R.id.form_list);
		// formItems is null until the list loads, so it is checked first. The wait ends only at
		// exactly count forms.
		assertTrue(count + " forms listed", AppTestSupport.waitFor(() -> list.formItems != null
				&& list.formItems.size() == count, 15000));
		return list;
	}

	/** One operate as the app's own session. */
	public static JSONObject post(String area, String operate, JSONObject data) throws Exception {
		// The app's own session id is sent as the cookie, so the server answers as it would to the
		// logged-in user.
		return GroupTestSupport.post(area, operate, data, UserSessionApplication.appInstance.getSid());
	}

	/** The office-list row of the room as the server gives it to the app's user (null: none). */
	public static JSONObject officeRow(String roomId) throws Exception {
		JSONObject me = new JSONObject().put("compId", "100002")
				.put("loginName", UserSessionApplication.appInstance.getLoginName())
				.put("userId", UserSessionApplication.appInstance.getCurrentUserId()).put("start", "0").put("limit", "50");
		// resultData may come back as an array or as text, so both are turned into a JSONArray.
		Object rows = post("flowWorkItem", "selectWorkItemByAll", me).get("resultData");
		JSONArray list = rows instanceof JSONArray ? (JSONArray) rows : new JSONArray(rows.toString());
		// Only the first 50 rows are requested, so a room beyond them reads as null.
		for (int i = 0; i < list.length(); i++)
			if (roomId.equals(list.getJSONObject(i).getString("roomName"))) return list.getJSONObject(i);
		return null;
	}
}
