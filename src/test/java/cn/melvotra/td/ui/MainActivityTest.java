/*
 * Tests the start path from WelcomeActivity with a stored session to MainActivity and the XMPP
 * login. It also covers the main screen's badge, first-run guide, tabs and double-back exit, and
 * the office tab's network banner on a device without mobile network info. The tests share the
 * static `XmppManager.connection`, so the `@After` method disconnects it.
 */
package cn.melvotra.td.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.EOFException;
import java.util.concurrent.TimeUnit;

import cn.melvotra.td.AppTestSupport;
import cn.melvotra.td.R;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.utils.config.XmppConnectionListener;
import cn.melvotra.td.utils.config.XmppManager;

/** J5 automatic log-in on a later start, and J6 the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@After
	public void closeXmpp() {
		XmppManager.disconnect();
	}

	@Test
	public void laterStartRestoresTheSessionAndLogsInToXmpp() throws Exception {
		// The server must be up before seeding, because `otherDeviceLogsIn` already talks to it.
		AppTestSupport.awaitServer();
		// What an earlier run of the app left behind.
		String sid = SessionSupport.otherDeviceLogsIn("zhaolei@example.com", "login");
		// The seeded values hold a real session id from the server, so the restored session is one
		// the server still serves.
		PreferenceUtil.saveString("isFirstInstall", "false");
		PreferenceUtil.saveString("sid", sid);
		PreferenceUtil.saveString("userId", "10005");
		PreferenceUtil.saveString("loginName", "zhaolei@example.com");
		PreferenceUtil.saveString("picture", "picture/10005.png");
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Advances the main looper's clock by 1.1 s, so work the welcome screen posts with a delay
		// up to that long runs.
		shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("picture/10005.png", UserSessionApplication.appInstance.getPicture());
		Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue(AppTestSupport.waitFor(() -> XmppManager.connection != null
				&& XmppManager.connection.isAuthenticated(), 15000));
		// The XMPP user part equals the restored userId, which shows the stored session was used.
		assertTrue(XmppManager.connection.getUser().startsWith("10005@"));
		// The connection closes on an error that carries no message.
		new XmppConnectionListener().connectionClosedOnError(new EOFException());
		// The error close above carries an `EOFException` with no message, which the listener must
		// handle. The test expects the connection still authenticated afterwards.
		assertTrue(XmppManager.connection.isAuthenticated());
	}

	@Test
	public void tabsBadgeGuideAndDoubleBackExit() {
		Intent intent = SessionSupport.logIn("sunli@example.com");
		// A count of 150 is stored before start, and the badge is expected to read "99", its
		// displayed limit.
		PreferenceUtil.saveInt("num", 150);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Lets the screen's posted work run, so the badge and the guide are in place.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("99", main.officeNewsText.getText().toString());

		// First run: the overlay's picture turns to its second page, then closes.
		PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The guide shows because `isFirstMainActivity` was not preset for this log-in.
		assertTrue(guide.isShowing());
		// The picture is the content's first child, and its tag reads 2 after the first tap, which
		// is the second page.
		View picture = ((ViewGroup) guide.getContentView()).getChildAt(0);
		picture.performClick();
		assertEquals(2, picture.getTag());
		picture.performClick();
		assertFalse(guide.isShowing());
		assertEquals("false", PreferenceUtil.loadString("isFirstMainActivity", ""));

		assertTab(main, R.id.main_ll_office, OfficeActivity.class);
		assertTab(main, R.id.main_ll_contacts, ContactActivity.class);
		assertTab(main, R.id.main_ll_me, MeActivity.class);
		// Each tab click swaps the `LocalActivityManager`'s current activity to that tab's screen.
		assertTab(main, R.id.main_ll_process, ProcessActivity1.class);

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The first back press only shows the toast; the second press finishes the screen.
		assertEquals("再按一次，退出TD！", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	/** A device without a mobile radio has no mobile network info: the screens that follow the network still do. */
	@Test
	public void wifiOnlyDeviceFollowsTheNetwork() {
		MainActivity main = MeTestSupport.mainOnTab("sunli@example.com", R.id.main_ll_office);
		OfficeActivity office = (OfficeActivity) main.getLocalActivityManager().getCurrentActivity();
		main.findViewById(R.id.main_ll_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MeActivity me = (MeActivity) main.getLocalActivityManager().getCurrentActivity();
		// Gives Me the main screen as its parent, as a tab has, so its click can open
		// MeInfoActivity.
		shadowOf(me).setParent(main);
		me.findViewById(R.id.me_ll).performClick();
		// The office tab is no longer in front, yet its banner must still follow the network.
		AppTestSupport.next(MeInfoActivity.class);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removes mobile network info, as on a device with no mobile radio.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		try {
			MeTestSupport.network(false);
			assertEquals(View.VISIBLE, office.netErrorLayout.getVisibility());
		} finally {
			MeTestSupport.network(true);
		}
		// Once the network is back, the banner hides again.
		assertEquals(View.GONE, office.netErrorLayout.getVisibility());
	}

	private static void assertTab(MainActivity main, int tab, Class<?> screen) {
		// Idling after the click lets the tab switch complete before the current activity is read.
		main.findViewById(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen, main.getLocalActivityManager().getCurrentActivity().getClass());
	}
}
