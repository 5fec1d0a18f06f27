/*
 * Covers logging out from the Me tab and being forced offline after another device takes the
 * account. Both tests log in through `SessionSupport`, start MainActivity, then expect
 * LoginActivity next and the stored sid cleared. The `@After` method disconnects the static
 * `XmppManager.connection`, so no test hands an open connection to the next.
 */
package cn.melvotra.td.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.melvotra.td.AppTestSupport;
import cn.melvotra.td.R;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.utils.config.XmppManager;

/** J13 log out from the Me tab, and J12 forced offline when the account is taken over. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@After
	public void closeXmpp() {
		XmppManager.disconnect();
	}

	@Test
	public void logOutEndsTheSessionAndTheXmppConnection() throws Exception {
		AppTestSupport.newProcess();
		Intent intent = SessionSupport.logIn("chenjing@example.com");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertTrue(AppTestSupport.waitFor(() -> XmppManager.connection != null
				&& XmppManager.connection.isAuthenticated(), 15000));
		// Read before logging out so the server can be asked about this ended session afterwards.
		String sid = PreferenceUtil.loadString("sid", "");
		main.findViewById(R.id.main_ll_me).performClick();
		// Tabs are hosted through the `LocalActivityManager`, so after the Me click its current
		// activity is the Me screen.
		MeActivity me = (MeActivity) main.getLocalActivityManager().getCurrentActivity();
		me.findViewById(R.id.me_bt_exit).performClick();
		// Confirming in the exit dialog starts the log-out.
		ShadowDialog.getLatestDialog().findViewById(R.id.public_dialog_exit_sign_bt_confirm).performClick();
		AppTestSupport.next(LoginActivity.class);
		assertEquals("", PreferenceUtil.loadString("sid", ""));
		// The connection is set to null asynchronously, hence the wait.
		assertTrue(AppTestSupport.waitFor(() -> XmppManager.connection == null, 15000));
		// The server ended that session: it no longer serves it.
		JSONObject again = SessionSupport.otherDevice("exitLogin",
				new JSONObject().put("loginName", "chenjing@example.com"), sid);
		// B0012 is the code the server gives for a session it no longer serves. The negative wait
		// that follows returns false after 1.5 s if no connection reappears.
		assertEquals("B0012", again.getString("rspCode"));
		// No connection comes back by itself after the log-out.
		assertFalse(AppTestSupport.waitFor(() -> XmppManager.connection != null, 1500));
	}

	@Test
	public void takenOverSessionGoesBackToLoginWithoutSid() throws Exception {
		Intent intent = SessionSupport.logIn("wangqiang@example.com");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// forceLogin from elsewhere replaces this session on the server while MainActivity still
		// holds the old one.
		SessionSupport.otherDeviceLogsIn("wangqiang@example.com", "forceLogin");
		// The office tab asks the server for its list with the replaced session: B0012.
		main.findViewById(R.id.main_ll_office).performClick();
		// The dialog is recognised by its confirm button, since another dialog could be the latest
		// one shown.
		assertTrue(AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog
				.getLatestDialog().findViewById(R.id.public_dialog_forced_offline_bt_confirm) != null, 15000));
		Dialog offline = ShadowDialog.getLatestDialog();
		offline.findViewById(R.id.public_dialog_forced_offline_bt_confirm).performClick();
		AppTestSupport.next(LoginActivity.class);
		assertEquals("", PreferenceUtil.loadString("sid", ""));
		// The forced return to login also finishes the main screen.
		assertTrue(main.isFinishing());
	}
}
