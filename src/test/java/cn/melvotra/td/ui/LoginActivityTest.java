/*
 * Drives LoginActivity under Robolectric against the server the tests share. It checks local
 * validation, a successful log-in storing the session, a reply the activity cannot use, a wrong
 * password, taking over an account in use elsewhere, and a network failure. Each test gets a fresh
 * activity from `openLogin`, submits through `SessionSupport.submit`, and then polls with
 * `AppTestSupport.waitFor`, because replies arrive asynchronously.
 */
package cn.melvotra.td.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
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
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.application.UserSessionApplication;

/** J3/J4: logging in with e-mail and password, and taking over an account in use elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private LoginActivity login;

	@Before
	public void openLogin() {
		// Waits for the server first, so the first request of a test is not refused merely because
		// it is still starting.
		AppTestSupport.awaitServer();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static Intent startedScreen() {
		// Each call takes the next queued started-activity intent off the application's shadow, so
		// calling it twice returns different screens.
		return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void emptyFieldOrMalformedEmailIsRefusedBeforeAnyRequest() {
		// Validation runs in order: first empty fields, then e-mail format. The loading view
		// staying GONE at the end shows no request was started.
		SessionSupport.submit(login, "", "");
		assertEquals(login.getString(R.string.register_username_password_empty), ShadowToast.getTextOfLatestToast());
		SessionSupport.submit(login, "zhangwei.example.com", "123456");
		assertEquals("邮箱格式不对！！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, login.loadingDialog.getVisibility());
	}

	@Test
	public void loginStoresTheSessionAndOpensMain() {
		PreferenceUtil.saveString("isLogin", "1");
		SessionSupport.submit(login, "zhangwei@example.com", SessionSupport.PASSWORD);
		// On success the activity finishes itself. Waiting for that is the signal that the reply
		// was handled.
		assertTrue(AppTestSupport.waitFor(() -> login.isFinishing(), 15000));
		assertEquals(MainActivity.class.getName(), startedScreen().getComponent().getClassName());
		// 10001 is the user id the server holds for the account just used.
		assertEquals("10001", UserSessionApplication.appInstance.getCurrentUserId());
		assertEquals("zhangwei@example.com", PreferenceUtil.loadString("loginName", ""));
		assertEquals(UserSessionApplication.appInstance.getSid(), PreferenceUtil.loadString("sid", ""));
		// The `assertEquals` above would also pass with two empty strings, so this confirms a
		// session id was actually stored.
		assertFalse(PreferenceUtil.loadString("sid", "").isEmpty());
		// The 10 s wait ended with the reply, so no network banner comes later.
		try {
			// `Timer.schedule` throws `IllegalStateException` once the timer has been cancelled.
			// Reaching `fail` means the timer is still live, and the catch is the passing path.
			login.loginTimer.schedule(new TimerTask() {
				public void run() {
				}
			}, 1);
			fail("the login timer still runs");
		} catch (IllegalStateException cancelled) {
		}
	}

	@Test
	public void unreadableLoginReplyKeepsTheStoredUserAndShowsTheNetworkBanner() {
		PreferenceUtil.saveString("userId", "10001");
		PreferenceUtil.saveString("loginName", "zhangwei@example.com");
		// `onSuccess` is called directly, so the test installs a live timer for the activity to
		// stop. The reply carries only `loginStatus` and `sessionId`, and the activity is expected
		// to treat it as unusable.
		login.loginTimer = new Timer();
		login.onSuccess(1, "{\"loginStatus\":\"1\",\"sessionId\":\"S1\"}");
		// Runs work posted to the main looper, so the banner update has happened before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("10001", PreferenceUtil.loadString("userId", ""));
		assertEquals("zhangwei@example.com", PreferenceUtil.loadString("loginName", ""));
		assertEquals(login.getString(R.string.hint_network), login.toastText.getText().toString());
		assertFalse(login.isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheBanner() {
		SessionSupport.submit(login, "zhangwei@example.com", "654321");
		assertTrue(AppTestSupport.waitFor(() -> login.toastView.getVisibility() == View.VISIBLE, 15000));
		assertEquals(login.getString(R.string.hint_password_error), login.toastText.getText().toString());
		assertFalse(login.isFinishing());
	}

	@Test
	public void accountInUseElsewhereIsTakenOverAfterConfirm() throws Exception {
		// Keeps the other device's session id so the test can later ask whether the server still
		// serves it.
		String elsewhere = SessionSupport.otherDeviceLogsIn("lina@example.com", "login");
		SessionSupport.submit(login, "lina@example.com", SessionSupport.PASSWORD);
		assertTrue(AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing(), 15000));
		// The dialog shows only once the server reports the account in use, hence the wait above.
		Dialog offline = ShadowDialog.getLatestDialog();
		assertFalse(login.isFinishing());
		offline.findViewById(R.id.public_dialog_offline_bt_confirm).performClick();
		assertTrue(AppTestSupport.waitFor(() -> login.isFinishing(), 15000));
		assertEquals(MainActivity.class.getName(), startedScreen().getComponent().getClassName());
		// 10002 is the server's user id for the taken-over account. After this, exitLogin with the
		// other device's old session answers B0012, the code the server gives for a session it no
		// longer serves.
		assertEquals("10002", UserSessionApplication.appInstance.getCurrentUserId());
		// The other device's session was replaced.
		assertEquals("B0012", SessionSupport.otherDevice("exitLogin",
				new org.json.JSONObject().put("loginName", "lina@example.com"), elsewhere).getString("rspCode"));
	}

	@Test
	public void networkFailureShowsTheNetworkBanner() {
		// Turns the network off. The `finally` turns it back on so a failed assertion cannot leave
		// later tests offline.
		MeTestSupport.network(false);
		try {
			SessionSupport.submit(login, "lina@example.com", SessionSupport.PASSWORD);
			assertTrue(AppTestSupport.waitFor(() -> login.toastView.getVisibility() == View.VISIBLE, 15000));
			assertEquals(login.getString(R.string.hint_network), login.toastText.getText().toString());
			// After the failure the button stays unclickable.
			assertFalse(login.loginButton.isClickable());
		} finally {
			MeTestSupport.network(true);
		}
	}
}
