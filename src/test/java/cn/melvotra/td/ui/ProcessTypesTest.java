/*
 * Checks the process types screens: the grid of six flow tiles with its banner and network bar,
 * the preview that a tap opens, and the room that a long press creates. Rooms are checked on both
 * ProcessActivity1 and the older ProcessActivity. Rooms are created on the server after a
 * ProcessFormSupport login. Results are read from the room's messages and from the server's office
 * list. Started activities are taken from Robolectric's shadow queues, so each check drains or
 * takes them in order.
 */
package cn.melvotra.td.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.melvotra.td.AppTestSupport;
import cn.melvotra.td.R;
import cn.melvotra.td.ui.view.viewpager.CycleViewPager;

/** Issue 8 jobs 1-3: the types tab, the preview of a flow, starting a process room. */
@RunWith(RobolectricTestRunner.class)
public class ProcessTypesTest {

	@Test
	public void tilesBannerAndNetworkBar() {
		ProcessActivity1 types = ProcessFormSupport.types();
		GridView grid = (GridView) types.findViewById(R.id.process_gv_pic);
		// Six tiles, one for each entry of ProcessFormSupport.FLOWS; position 5 is the last.
		assertEquals(6, grid.getAdapter().getCount());
		TextView last = (TextView) grid.getAdapter().getView(5, null, grid).findViewById(R.id.process_grid_text);
		assertEquals("试用转正", last.getText().toString());
		CycleViewPager banner = (CycleViewPager) types.getFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content);
		assertTrue(banner.isDisplayed());
		// Tapping the network-error bar must open the wireless settings screen.
		types.findViewById(R.id.process_ll_net_error).performClick();
		Intent settings = shadowOf(types).getNextStartedActivity();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
	}

	/** Job 2: a tap previews the flow's nodes; the preview's create icon starts the process. */
	@Test
	public void previewDrawsNodesAndCreates() {
		ProcessFormSupport.login("chenjing@example.com");
		ProcessActivity1 types = ProcessFormSupport.types();
		GridView grid = (GridView) types.findViewById(R.id.process_gv_pic);
		// A plain tap on position 5 (SYQZZLC in FLOWS) opens the preview, not a room.
		grid.getOnItemClickListener().onItemClick(grid, null, 5, 5);
		final ProcessPreviewActivity preview = AppTestSupport.next(ProcessPreviewActivity.class);
		final cn.melvotra.td.ui.view.DesignerView world = (cn.melvotra.td.ui.view.DesignerView) preview.findViewById(R.id.world);
		// Waits until the flow's four nodes are loaded into the preview's DesignerView.
		assertTrue("nodes drawn", AppTestSupport.waitFor(() -> world.getNodeModel().getNodeList().size() == 4, 15000));
		preview.findViewById(R.id.me_other_iv_title_right).performClick();
		final ProcessChatActivity chat = AppTestSupport.next(ProcessChatActivity.class);
		assertEquals("SYQZZLC", chat.flowId);
		assertTrue("room announced", AppTestSupport.waitFor(() -> ProcessFormSupport.shown(chat, "创建成功", "1"), 20000));

		// Opened without a class code: nothing to load, and the wait dialog goes.
		Robolectric.buildActivity(ProcessPreviewActivity.class, new Intent().putExtra("flowId", "SYQZZLC")).setup();
		// The latest dialog is the wait dialog this screen showed, and it must already be
		// dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Wi-Fi-only (no mobile radio): a network change shows the bar instead of crashing the screen. */
	static void wifiOnlyOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null mobile entry models a device with no mobile radio, and Wi-Fi is set to
		// disconnected. The connectivity broadcast is then sent and the looper idled so the
		// screen's receiver runs.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, false));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The older types screen: a long press starts the process room alone; the network bar on a Wi-Fi-only device. */
	@Test
	public void olderTypesScreen() {
		ProcessFormSupport.login("chenjing@example.com");
		ProcessActivity types = Robolectric.buildActivity(ProcessActivity.class).setup().get();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
		View tile = types.findViewById(R.id.process_ll_sign);
		tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The finger is held for 1000 ms, past the long-press time, before it lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		tile.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
		// A condition that is never true turns this into a fixed 3 s wait for any further starts.
		AppTestSupport.waitFor(() -> false, 3000);
		List<String> started = new ArrayList<>();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			started.add(i.getComponent().getClassName());
		// Exactly one activity must have started, the process room.
		assertEquals(Arrays.asList(ProcessChatActivity.class.getName()), started);

		wifiOnlyOffline();
		assertEquals(View.VISIBLE, types.netErrorLayout.getVisibility());
	}

	/** Job 3: a long press creates the room, titled and listed as a process row. */
	@Test
	public void longPressStartsAProcessRoom() throws Exception {
		ProcessFormSupport.login("chenjing@example.com");
		ProcessChatActivity chat = ProcessFormSupport.start("BXSPLC");
		// The room's title combines the user's name with the flow's name.
		assertEquals("【陈静_经费报销】创建成功",
				((TextView) chat.findViewById(R.id.me_other_tv_title_left)).getText().toString());
		JSONObject row = ProcessFormSupport.officeRow(chat.roomId);
		// The office row for the new room has type "2" and carries the flow id.
		assertEquals("2", row.getString("type"));
		assertEquals("BXSPLC", row.getString("flowId"));
	}
}
