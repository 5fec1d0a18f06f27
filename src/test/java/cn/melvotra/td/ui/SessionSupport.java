/*
 * Log-in helpers for the session tests. logIn drives the real LoginActivity with the shared
 * password. otherDeviceLogsIn posts straight to the server as a second client, which can take the
 * account over. Both depend on the server being up, so logIn waits for it first.
 */
package cn.melvotra.td.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;


import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.melvotra.td.AppTestSupport;
import cn.melvotra.td.R;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.utils.PasswordEncoder;

/** Log-in helpers of the session tests: the app's own screen, and another device's client. */
final class SessionSupport {

	/**
	 * Every test account uses this password; the other device sends it through PasswordEncoder.
	 */
	static final String PASSWORD = "123456";

	private SessionSupport() {
	}

	/** Another device: posts one operate to the stand-in server and returns its reply. */
	static JSONObject otherDevice(String operate, JSONObject data, String cookie) throws Exception {
		return GroupTestSupport.post("user", operate, data, cookie);
	}

	/** Another device logs in to the account (forceLogin takes it over); returns its session id. */
	static String otherDeviceLogsIn(String email, String operate) throws Exception {
		JSONObject reply = otherDevice(operate, new JSONObject().put("loginName", email)
				.put("loginPwd", PasswordEncoder.encode(PASSWORD)).put("isLogin", "1"), null);
		return reply.getString("sessionId");
	}

	/** Fills and submits the login form of the given screen. */
	static void submit(LoginActivity login, String email, String password) {
		login.usernameInput.setText(email);
		login.passwordInput.setText(password);
		login.findViewById(R.id.login_bt_login).performClick();
	}

	/**
	 * Logs in through LoginActivity on a device that ran the app before (pref isLogin "1", so a
	 * session another test left on the shared server is no conflict) and returns the MainActivity
	 * intent the screen starts.
	 */
	static Intent logIn(String email) {
		AppTestSupport.awaitServer();
		// Both preferences are saved before the screen is built, so it reads them on creation.
		PreferenceUtil.saveString("isFirstInstall", "false");
		PreferenceUtil.saveString("isLogin", "1");
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submit(login, email, PASSWORD);
		// Each poll accepts a force-login prompt if one is showing. The wait ends when the login
		// screen finishes.
		assertTrue("login reply", AppTestSupport.waitFor(() -> {
			AppTestSupport.confirmForceLogin();
			return login.isFinishing();
		}, 15000));
		// The next started activity is the intent the login screen fired; it is returned to the
		// caller, not launched here.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
