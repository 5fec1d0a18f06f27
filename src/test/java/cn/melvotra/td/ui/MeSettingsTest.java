/*
 * Drives the Me tab's settings screen through its switches and checks the string preference each
 * switch writes. It then checks that the guidance switch makes a freshly started main screen show
 * its guide popup, and finally opens and closes the about screen. All of it runs inside one
 * logged-in main screen opened by MeTestSupport.mainOnTab, which also brings up the XMPP
 * connection that tearDown drops.
 */
package cn.melvotra.td.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.melvotra.td.AppTestSupport;
import cn.melvotra.td.R;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.utils.config.XmppManager;

/** Issue 7, jobs 8 and 10: the settings switches, and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class MeSettingsTest {

	@After
	public void tearDown() {
		// Runs after every test, pass or fail, so the connection made at log-in is not carried
		// into later tests in the same process.
		XmppManager.disconnect();
	}

	@Test
	public void switchesWriteTheirSettingsAndGuidanceShowsTheGuideAgain() {
		MainActivity main = MeTestSupport.mainOnTab("wangqiang@example.com", R.id.main_ll_me);
		// The Me tab is hosted by the main screen's LocalActivityManager, so the current activity
		// is the Me screen only because mainOnTab clicked that tab.
		MeActivity me = (MeActivity) main.getLocalActivityManager().getCurrentActivity();
		me.findViewById(R.id.me_rl_setting).performClick();
		MeSetActivity settings = AppTestSupport.next(MeSetActivity.class);
		CompoundButton newMsg = (CompoundButton) settings.findViewById(R.id.me_set_new_msg);
		CompoundButton guidance = (CompoundButton) settings.findViewById(R.id.me_set_guidance);
		// The switch starts checked, so one click turns it off and stores "false" under its key;
		// the check below relies on this starting state.
		assertTrue(newMsg.isChecked());
		newMsg.performClick();
		assertEquals("false", PreferenceUtil.loadString("isCheck1", ""));
		settings.findViewById(R.id.me_set_sound).performClick();
		assertEquals("false", PreferenceUtil.loadString("isCheck2", ""));
		// Guidance sets both first-run flags to "true", including the one mainOnTab set to
		// "false", which is what lets the next main screen show its guide.
		guidance.performClick();
		assertEquals("true", PreferenceUtil.loadString("isFirstMainActivity", ""));
		assertEquals("true", PreferenceUtil.loadString("isFirsProcessChat", ""));
		settings.findViewById(R.id.me_iv_title_left).performClick();
		assertTrue(settings.isFinishing());

		// The next start of the main screen shows its guide again.
		Robolectric.buildActivity(MainActivity.class).setup();
		// The guide is a popup window, so it is read from the application's latest popup rather
		// than from the activity's views.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		// Reuses the Me screen from before; the settings screen has finished but the Me tab is
		// still live.
		me.findViewById(R.id.me_rl_about_td).performClick();
		MeAboutTDActivity about = AppTestSupport.next(MeAboutTDActivity.class);
		assertEquals("关于天动", ((TextView) about.findViewById(R.id.me_tv_title_left)).getText().toString());
		about.findViewById(R.id.me_iv_title_left).performClick();
		assertTrue(about.isFinishing());
	}
}
