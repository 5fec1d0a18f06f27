/*
 * Opens colleagues' cards from the contacts tab and checks what each card shows and which intents
 * its buttons start: SMS, dial, an e-mail chooser, the photo zoom and a new chat. Three cards come
 * from the same list after one login: a colleague with a phone, one without, and the logged-in
 * user's own card. The XMPP connection opened at login is dropped after the test.
 */
package cn.melvotra.td.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.melvotra.td.AppTestSupport;
import cn.melvotra.td.R;
import cn.melvotra.td.adapter.ContactAdapter;
import cn.melvotra.td.utils.config.XmppManager;

/** Issue 6, job 4: a colleague's card from the list, and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {

	@After
	public void tearDown() {
		XmppManager.disconnect();
	}

	/** Taps the colleague's row and opens the card the app starts. */
	private static PersonalInfoActivity tap(ListView list, String name) {
		// The list has header views, so its adapter is a HeaderViewListAdapter; the ContactAdapter
		// is unwrapped to read users by index.
		ContactAdapter adapter = (ContactAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getUser(i).getPosition().equals(name)) list.performItemClick(list.getChildAt(0), i, i);
		return AppTestSupport.next(PersonalInfoActivity.class);
	}

	private static String text(PersonalInfoActivity card, int id) {
		return ((TextView) card.findViewById(id)).getText().toString();
	}

	@Test
	public void cardShowsColleagueAndItsButtonsReachOtherApps() {
		MeTestSupport.mainOnTab("chenjing@example.com", R.id.main_ll_contacts);
		final ListView list = (ListView) ContactActivity.instance.findViewById(R.id.colleague_lv_Contact);
		final TextView total = (TextView) ContactActivity.instance.findViewById(R.id.colleague_tv_total);
		// Waits until the total reads 9 contacts, meaning the list has loaded, before any row is
		// tapped.
		assertTrue(AppTestSupport.waitFor(() -> total.getText().toString().equals("9位联系人"), 15000));

		PersonalInfoActivity card = tap(list, "张伟");
		assertEquals("张伟", text(card, R.id.personal_info_tv_name));
		assertEquals("zhangwei@example.com", text(card, R.id.personal_info_tv_td_number));
		assertEquals("13800000001", text(card, R.id.personal_info_tv_phone_number));
		assertEquals(R.drawable.sex_boy, shadowOf(((ImageView) card.findViewById(R.id.personal_info_iv_sex))
				.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, card.findViewById(R.id.personal_info_bt_send).getVisibility());
		card.findViewById(R.id.personal_info_ib_sms).performClick();
		Intent sms = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000001", sms.getDataString());
		card.findViewById(R.id.personal_info_ib_phone).performClick();
		Intent dial = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000001", dial.getDataString());
		card.findViewById(R.id.personal_info_ib_email).performClick();
		// The e-mail button starts a chooser, so the send intent is the one wrapped in
		// EXTRA_INTENT.
		Intent mail = shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("zhangwei@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		card.findViewById(R.id.personal_info_iv_head).performClick();
		Intent zoom = shadowOf(card).getNextStartedActivity();
		assertEquals(ZoomImgActivity.class.getName(), zoom.getComponent().getClassName());
		assertEquals("picture/10001.png", zoom.getStringExtra("imgUrl"));
		// No chat with him yet, told by an empty list: the chat opens to create the room.
		card.onSuccess(1, "{\"list\":[]}");
		Intent chat = shadowOf(card).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(3, chat.getIntExtra("state", 0));

		// No phone: "未设置", and the SMS and dial buttons start nothing.
		card = tap(list, "周杰");
		assertEquals("未设置", text(card, R.id.personal_info_tv_phone_number));
		card.findViewById(R.id.personal_info_ib_sms).performClick();
		card.findViewById(R.id.personal_info_ib_phone).performClick();
		// Neither click queued an intent, so the next started activity is still null.
		assertNull(shadowOf(card).getNextStartedActivity());

		// My own card has no "发消息".
		card = tap(list, "陈静");
		assertEquals(R.drawable.sex_girl, shadowOf(((ImageView) card.findViewById(R.id.personal_info_iv_sex))
				.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, card.findViewById(R.id.personal_info_bt_send).getVisibility());
		// Clears any intents still queued so they do not reach later tests.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}
}
