/*
 * Drives the change-password screen reached from the Me tab. open goes from the main tab to
 * settings and then to the change-password entry, waiting for each screen with
 * AppTestSupport.next. One test walks through the checks on the screen and a refused old password.
 * The other changes the password, expects a logout to the login screen, and logs in with the new
 * password. It then sets the old password back through the server, so later tests can still log in
 * with it.
 */
package cn.melvotra.td.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.melvotra.td.AppTestSupport;
import cn.melvotra.td.R;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.utils.PasswordEncoder;
import cn.melvotra.td.utils.config.XmppManager;

/** Issue 7, job 7: changing the password from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

	private static final String EMAIL = "liuyang@example.com";

	@After
	public void tearDown() {
		// Drops the static XMPP connection the login opened, so the next test starts without it.
		XmppManager.disconnect();
	}

	private static ChangePasswordActivity open() {
		MainActivity main = MeTestSupport.mainOnTab(EMAIL, R.id.main_ll_me);
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.me_rl_setting).performClick();
		AppTestSupport.next(MeSetActivity.class).findViewById(R.id.me_info_rl_temp_change_password).performClick();
		return AppTestSupport.next(ChangePasswordActivity.class);
	}

	private static void submit(ChangePasswordActivity screen, String old, String fresh, String again) {
		((EditText) screen.findViewById(R.id.change_password_et_old_password)).setText(old);
		((EditText) screen.findViewById(R.id.change_password_et_new_password)).setText(fresh);
		((EditText) screen.findViewById(R.id.change_password_tv_again_new_password)).setText(again);
		screen.findViewById(R.id.change_password_bt_confirm).performClick();
	}

	private static String string(int id) {
		// Toast texts are compared against the app's own string resources rather than against
		// literals.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void checksAndAWrongOldPasswordAreRefused() {
		ChangePasswordActivity screen = open();
		assertEquals(EMAIL, ((TextView) screen.findViewById(R.id.change_password_tv_td_number)).getText().toString());
		// Each case is refused with its own toast, read right after the click with no wait: an
		// empty old password, a repeat that differs, and a new password equal to the old one.
		submit(screen, "", "abc111", "abc111");
		assertEquals(string(R.string.register_username_password_empty1), ShadowToast.getTextOfLatestToast());
		submit(screen, "123456", "abc111", "abc112");
		assertEquals(string(R.string.register_password_uncompare), ShadowToast.getTextOfLatestToast());
		submit(screen, "123456", "123456", "123456");
		assertEquals(string(R.string.register_password_compare), ShadowToast.getTextOfLatestToast());
		submit(screen, "000000", "abc111", "abc111");
		// A wrong old password gets past those checks, so its refusal comes back from the server
		// and needs the wait.
		assertTrue(AppTestSupport.waitFor(() -> "请确认旧密码是否正确!".equals(ShadowToast.getTextOfLatestToast()), 15000));
		// The title's left icon closes the screen.
		screen.findViewById(R.id.me_iv_title_left).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void newPasswordIsTheOneToLogInWith() throws Exception {
		ChangePasswordActivity screen = open();
		submit(screen, "123456", "abc111", "abc111");
		assertTrue(AppTestSupport.waitFor(() -> screen.isFinishing(), 15000));
		assertEquals(string(R.string.success_change_password), ShadowToast.getTextOfLatestToast());
		// The "x" default would come back only if the key were missing; "" shows the sid was
		// stored empty, and isLogin reads "0" after the change.
		assertEquals("", PreferenceUtil.loadString("sid", "x"));
		assertEquals("0", PreferenceUtil.loadString("isLogin", ""));

		LoginActivity login = AppTestSupport.next(LoginActivity.class);
		SessionSupport.submit(login, EMAIL, "abc111");
		assertTrue(AppTestSupport.waitFor(() -> login.isFinishing(), 15000));
		// Uses a second session with the sid just stored to set the password back from abc111 to
		// 123456, both sent encoded with PasswordEncoder.
		SessionSupport.otherDevice("updatePwd", new JSONObject().put("loginName", EMAIL)
				.put("loginPwd", PasswordEncoder.encode("abc111")).put("newPwd", PasswordEncoder.encode("123456")),
				PreferenceUtil.loadString("sid", ""));
	}
}
