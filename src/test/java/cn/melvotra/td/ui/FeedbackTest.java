/*
 * Walks the feedback screen from the Me tab: blank text is refused with a toast, and leaving with
 * text saves it as a draft under the feedback preference. Reopening the screen restores the draft,
 * and sending it finishes the screen and clears the draft.
 */
package cn.melvotra.td.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.melvotra.td.AppTestSupport;
import cn.melvotra.td.R;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.utils.config.XmppManager;

/** Issue 7, job 9: feedback, with its draft. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	@After
	public void tearDown() {
		XmppManager.disconnect();
	}

	@Test
	public void blankIsRefusedADraftComesBackAndFeedbackIsSent() {
		MainActivity main = MeTestSupport.mainOnTab("zhangwei@example.com", R.id.main_ll_me);
		MeActivity me = (MeActivity) main.getLocalActivityManager().getCurrentActivity();
		me.findViewById(R.id.me_rl_feedback).performClick();
		MeFeedbackActivity feedback = AppTestSupport.next(MeFeedbackActivity.class);
		EditText box = (EditText) feedback.findViewById(R.id.me_help_feedback_et_opinion);
		// Three spaces must be refused the same as empty text.
		box.setText("   ");
		feedback.findViewById(R.id.me_tv_title_right).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		box.setText("通讯录很好用");
		// The back button, not send, is what stores the draft here.
		feedback.findViewById(R.id.me_rl_left).performClick();
		assertTrue(feedback.isFinishing());
		assertEquals("通讯录很好用", PreferenceUtil.loadString("feedback", ""));

		me.findViewById(R.id.me_rl_feedback).performClick();
		final MeFeedbackActivity again = AppTestSupport.next(MeFeedbackActivity.class);
		box = (EditText) again.findViewById(R.id.me_help_feedback_et_opinion);
		assertEquals("通讯录很好用", box.getText().toString());
		again.findViewById(R.id.me_tv_title_right).performClick();
		// Submitting goes through the server, so finishing is polled; reading the draft with the
		// default x tells an emptied value apart from a missing key.
		assertTrue(AppTestSupport.waitFor(() -> again.isFinishing(), 15000));
		assertEquals("意见反馈提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", PreferenceUtil.loadString("feedback", "x"));
	}
}
