/*
 * Checks which screen follows the launcher activity: the guide on a first install, LoginActivity
 * once the first-install flag reads "false", and LoginActivity again from the guide's third page.
 * startAndNavigate resolves the launcher intent from the manifest, runs the delayed navigation on
 * Robolectric's paused main looper, and returns the intent the welcome screen started.
 */
package cn.melvotra.td.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import cn.melvotra.td.AppTestSupport;
import cn.melvotra.td.R;
import cn.melvotra.td.application.PreferenceUtil;

/** The app's start: the launcher screen picks the next one from the stored preferences. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	/** Launches the manifest's launcher activity and lets its 1 s navigation run. */
	private Intent startAndNavigate() {
		AppTestSupport.newProcess();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("cn.melvotra.td");
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		// Nothing delayed runs on the paused looper until it is idled; 1100 ms covers the
		// one-second navigation delay.
		shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
		// Navigating finishes the welcome activity, so the started intent is read only once this
		// holds.
		assertTrue(welcome.isFinishing());
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void firstInstallOpensTheGuide() {
		Intent next = startAndNavigate();
		assertEquals(BootPageActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void noSessionOpensLogin() {
		// Stored before startAndNavigate and so before its process reset; with the flag left
		// unset, as in firstInstallOpensTheGuide, the guide opens instead.
		PreferenceUtil.saveString("isFirstInstall", "false");
		Intent next = startAndNavigate();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void guideThirdPageOpensLogin() {
		ActivityController<BootPageActivity> controller = Robolectric.buildActivity(BootPageActivity.class).setup();
		BootPageActivity guide = controller.get();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide
				.findViewById(R.id.bootpage_vp_slide);
		// Two seconds of looper time pass with no activity started, so the guide never leaves its
		// first page on its own.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals(null, shadowOf(guide).getNextStartedActivity());
		// Jumps to the third page (index 2) without animation; idling then lets the page change
		// reach currentPage.
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, guide.currentPage);
		guide.findViewById(R.id.bootpage_iv_login).performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
