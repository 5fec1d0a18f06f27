/*
 * Drives the version-update path from start to finish against the test server. The welcome
 * screen's start leaves a session behind, and a logged-in MainActivity then shows the update
 * dialog. Confirming the dialog starts VersionUpdateService with the apk URL, and running that
 * service writes the apk under external storage. The steps depend on one another's leftovers in
 * order: the session, Robolectric's started-service queue and the mounted storage state.
 */
package cn.melvotra.td.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import cn.melvotra.td.AppTestSupport;
import cn.melvotra.td.R;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.net.RequestManager;
import cn.melvotra.td.service.VersionUpdateService;
import cn.melvotra.td.utils.config.XmppManager;

/** J1 + J6 + J7: the start finds a newer version, the main screen offers it, the service fetches it. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {

	/**
	 * Runs after each test, so an XMPP connection made during the test does not outlive it.
	 */
	@After
	public void closeXmpp() {
		XmppManager.disconnect();
	}

	@Test
	public void confirmedPromptDownloadsTheNewVersion() throws Exception {
		AppTestSupport.awaitServer();
		// Cleared first, so the following wait can only succeed on a session produced by this
		// start.
		BaseApplication.session = null;
		// The download needs external storage reported as mounted, and the apk is later read from
		// that storage's root.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The start checks the version while it goes on to the login screen.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertTrue(AppTestSupport.waitFor(() -> BaseApplication.getSession() != null, 15000));
		// Robolectric's main looper runs delayed work only when idled; 1100 ms covers the welcome
		// screen's one-second navigation with a margin.
		shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
		Intent main = SessionSupport.logIn("zhoujie@example.com");
		Robolectric.buildActivity(MainActivity.class, main).setup().get();

		// The update prompt must be the most recent dialog shown while MainActivity was set up.
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("版本更新", ((TextView) prompt.findViewById(R.id.public_tv_exit_sign)).getText().toString());
		prompt.findViewById(R.id.public_dialog_exit_sign_bt_confirm).performClick();
		// Drains every started service and keeps the last one aimed at VersionUpdateService; if
		// none was started, update stays null and the next line throws instead of asserting.
		Intent update = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			if (i.getComponent().getClassName().equals(VersionUpdateService.class.getName())) update = i;
		assertEquals(RequestManager.serverUrl() + "/tdoaFile/version/TDOA_Android.apk", update.getStringExtra("apk_url"));

		// Killed while downloading, the service is started again with this intent, not without one.
		assertEquals(Service.START_REDELIVER_INTENT,
				Robolectric.buildService(VersionUpdateService.class, update).create().get().onStartCommand(update, 0, 1));
		// The download completes asynchronously, so the test polls up to 15 s for the success
		// toast.
		assertTrue(AppTestSupport.waitFor(() -> "下载成功！".equals(ShadowToast.getTextOfLatestToast()), 15000));
		File apk = new File(Environment.getExternalStorageDirectory(), "version/TDOA_Android.apk");
		// Only the start of the downloaded bytes is compared, after decoding them as UTF-8.
		assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("Stand-in update package"));
		assertNull(BaseApplication.getSession());
	}
}
