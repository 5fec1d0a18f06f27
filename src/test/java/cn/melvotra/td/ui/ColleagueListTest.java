/*
 * Drives the contacts tab against the test server and checks that the colleague list loads nine
 * entries in pinyin order, with a catalog letter above the first row of each initial. It also
 * checks that the side bar selects the first row for a touched letter, and that pull to refresh
 * brings in a name changed on the server or ends in the failure state when offline. The helpers
 * unwrap the list's adapter, read the shown names and build touches. One long test runs the steps
 * in order because later steps reuse the list, the side bar and the other account's session from
 * earlier ones.
 */
package cn.melvotra.td.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.melvotra.td.AppTestSupport;
import cn.melvotra.td.R;
import cn.melvotra.td.adapter.ContactAdapter;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.model.ApprovalItem;
import cn.melvotra.td.ui.view.SideBarView;
import cn.melvotra.td.ui.view.refreshview.PullToRefreshLayout;
import cn.melvotra.td.utils.PasswordEncoder;
import cn.melvotra.td.utils.config.XmppManager;

/** Issue 6, jobs 1-3: the colleague list, its pinyin order and side bar, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class ColleagueListTest {

	/**
	 * Runs after every test, so a failure during the offline step still restores the network and
	 * drops the XMPP session before later tests.
	 */
	@After
	public void tearDown() {
		MeTestSupport.network(true);
		XmppManager.disconnect();
	}

	private static ContactAdapter adapter(ListView list) {
		// A ListView wraps its adapter in a HeaderViewListAdapter once header or footer views are
		// added, so the ContactAdapter has to be taken back out with getWrappedAdapter.
		return (ContactAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// getPosition of each user holds the shown name here, so the returned list mirrors the
		// rows top to bottom.
		for (int i = 0; i < adapter(list).getCount(); i++) names.add(adapter(list).getUser(i).getPosition());
		return names;
	}

	private static void touch(View v, int action, float y) {
		// Down time and event time are both now, and X stays at 5, inside the 20-pixel-wide side
		// bar; only the action and Y vary between calls.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Drags the list down from its top and lets go: the layout asks for a refresh. */
	private static void pullDown(PullToRefreshLayout layout) {
		// 200 dp in pixels, for example 400 px at density 2; the drag goes through half that
		// distance to the full distance before release, so the layout sees a continuous pull.
		float far = 200 * layout.getResources().getDisplayMetrics().density;
		touch(layout, MotionEvent.ACTION_DOWN, 1);
		touch(layout, MotionEvent.ACTION_MOVE, far / 2);
		touch(layout, MotionEvent.ACTION_MOVE, far);
		touch(layout, MotionEvent.ACTION_UP, far);
	}

	@Test
	public void listSyncsSortsJumpsAndRefreshes() throws Exception {
		// Waiting for the nine-contact total means the server sync has finished before the order
		// is read.
		MeTestSupport.mainOnTab("wangqiang@example.com", R.id.main_ll_contacts);
		ContactActivity contacts = ContactActivity.instance;
		final ListView list = (ListView) contacts.findViewById(R.id.colleague_lv_Contact);
		final TextView total = (TextView) contacts.findViewById(R.id.colleague_tv_total);
		assertTrue(AppTestSupport.waitFor(() -> total.getText().toString().equals("9位联系人"), 15000));

		// Pinyin order with a letter over the first row of each initial.
		List<String> names = names(list);
		assertEquals("安然", names.get(0));
		assertEquals("陈静", names.get(1));
		assertEquals("周杰", names.get(8));
		// With a null convert view the adapter inflates a fresh row, so the letter shown comes
		// from this position alone; row 3 continues an initial already headed, so its letter is
		// hidden.
		View first = adapter(list).getView(0, null, list);
		assertEquals("A", ((TextView) first.findViewById(R.id.colleague_tv_catalog)).getText().toString());
		assertEquals(View.GONE, adapter(list).getView(3, null, list).findViewById(R.id.colleague_tv_catalog).getVisibility());

		// The side bar jumps to the first colleague of a letter.
		SideBarView bar = (SideBarView) contacts.findViewById(R.id.colleague_sideBar);
		// Robolectric lays out nothing, so the bar gets 20 by 540 pixels and is drawn once; rows
		// are 20 pixels from A, and Y = 20 * 11 + 10 = 230 falls in the middle of row 11, L.
		bar.layout(0, 0, 20, 540);
		bar.draw(new Canvas(Bitmap.createBitmap(20, 540, Bitmap.Config.ARGB_8888)));
		touch(bar, MotionEvent.ACTION_DOWN, 20 * 11 + 10);
		assertEquals(names.indexOf("李娜"), list.getSelectedItemPosition());
		touch(bar, MotionEvent.ACTION_UP, 20 * 11 + 10);
		// Placed lower in its parent, the bar still reads the touch by its own Y: "W" is 王强.
		bar.layout(0, 100, 20, 640);
		touch(bar, MotionEvent.ACTION_DOWN, 20 * 22 + 10);
		assertEquals(names.indexOf("王强"), list.getSelectedItemPosition());
		touch(bar, MotionEvent.ACTION_UP, 20 * 22 + 10);
		// Restores the bar's bounds and scrolls the list to its first row, draining the main
		// looper so the drag below starts from the top.
		bar.layout(0, 0, 20, 540);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();

		// Another account renames itself; a pull-down brings just that change.
		String sid = SessionSupport.otherDeviceLogsIn("liuyang@example.com", "login");
		SessionSupport.otherDevice("updateUserInfo", new JSONObject().put("loginName", "liuyang@example.com")
				.put("userCnName", "欧阳洋"), sid);
		PullToRefreshLayout refresh = (PullToRefreshLayout) contacts.findViewById(R.id.refresh_view);
		final TextView header = (TextView) refresh.getChildAt(0);
		// The header, the layout's first child, shows the refreshing text at once. The reload
		// arrives later, so the new name is polled. A count still at nine shows the rename
		// replaced an entry rather than adding one.
		pullDown(refresh);
		assertEquals("正在刷新...", header.getText().toString());
		assertTrue(names(list).toString(), AppTestSupport.waitFor(() -> names(list).contains("欧阳洋"), 15000));
		assertEquals(9, adapter(list).getCount());
		// Runs main-looper tasks posted up to 500 ms ahead before the success text is read.
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		assertEquals("刷新成功", header.getText().toString());

		// The side bar jumps within the new list: "O" selects the renamed colleague.
		touch(bar, MotionEvent.ACTION_DOWN, 20 * 14 + 10);
		assertEquals("O", ((TextView) contacts.findViewById(R.id.colleague_tv_dialog)).getText().toString());
		assertEquals(names(list).indexOf("欧阳洋"), list.getSelectedItemPosition());

		// Without a network the next pull ends with the failure state.
		MeTestSupport.network(false);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// With the network off, the failure text only appears through posted tasks, so each poll
		// moves the looper clock 100 ms; the list keeps its nine entries.
		pullDown(refresh);
		assertTrue(AppTestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			return header.getText().toString().equals("刷新失败");
		}, 15000));
		assertEquals(9, adapter(list).getCount());

		// Restores the network and the other account's first name so later tests see the original
		// data.
		MeTestSupport.network(true);
		SessionSupport.otherDevice("updateUserInfo", new JSONObject().put("loginName", "liuyang@example.com")
				.put("userCnName", "刘洋"), sid);
	}
}
