/*
 * Exercises the Me tab's profile: showing it, editing nickname, phone and sex, picking, cropping
 * and uploading an avatar, cropping a non-picture file, and edits made offline being sent later.
 * Each test opens the main screen on a tab via `MeTestSupport.mainOnTab` and walks through editor
 * screens with `AppTestSupport.next`. It then checks both the stored preferences and the server's
 * record through `MeTestSupport.colleague`. Tests that change an account on the server put it back
 * with `restore`, so later tests see the seed values. `tearDown` always turns the network back on
 * and disconnects XMPP.
 */
package cn.melvotra.td.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import cn.melvotra.td.AppTestSupport;
import cn.melvotra.td.R;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.net.RequestManager;
import cn.melvotra.td.service.ExceptionService;
import cn.melvotra.td.utils.config.XmppManager;

/** Issue 7, jobs 1-6: my profile, avatar, nickname, phone, sex, and edits made offline. */
@RunWith(RobolectricTestRunner.class)
public class MeProfileTest {

	@After
	public void tearDown() {
		// Runs even when a test failed while offline, so the next test starts with a network.
		MeTestSupport.network(true);
		XmppManager.disconnect();
	}

	private static String text(Activity a, int id) {
		// The cast to TextView also covers EditText boxes, since EditText extends TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types into the editor's box and taps 保存. */
	private static void save(Activity editor, int box, String value) {
		((EditText) editor.findViewById(box)).setText(value);
		// The title's right button saves. Editors finish on save, so the assertion catches a save
		// that was refused.
		editor.findViewById(R.id.me_tv_title_right).performClick();
		assertTrue(editor.isFinishing());
	}

	private static String onServer(String userId, String field) throws Exception {
		// Reads one field of the account's record as the server returns it, e.g. field "phoneNum".
		return MeTestSupport.colleague(userId).getString(field);
	}

	private static void restore(String loginName, String name, String phone, String sex) throws Exception {
		// Posts updateUserInfo with the app's stored sid, so it must run while that session is
		// still valid. Sex goes as "1" or "0", which the tests pair with 男 and 女.
		SessionSupport.otherDevice("updateUserInfo", new JSONObject().put("loginName", loginName).put("userCnName", name)
				.put("phoneNum", phone).put("sex", sex), PreferenceUtil.loadString("sid", ""));
	}

	@Test
	public void profileShowsAndEditsReachColleagues() throws Exception {
		MainActivity main = MeTestSupport.mainOnTab("zhaolei@example.com", R.id.main_ll_me);
		MeActivity me = (MeActivity) main.getLocalActivityManager().getCurrentActivity();
		assertEquals("赵磊", text(me, R.id.me_tv_name));
		me.findViewById(R.id.me_ll).performClick();
		MeInfoActivity info = AppTestSupport.next(MeInfoActivity.class);
		assertEquals("赵磊", text(info, R.id.me_info_tv_name));
		assertEquals("男", text(info, R.id.me_info_sex));
		assertEquals("13800000005", text(info, R.id.me_info_phone));
		assertEquals("zhaolei@example.com", text(info, R.id.me_info_tv_td_id));

		info.findViewById(R.id.me_info_rl_name).performClick();
		MeUpdataNickActivity nick = AppTestSupport.next(MeUpdataNickActivity.class);
		assertEquals("赵磊", text(nick, R.id.me_updata_nick_et_nick));
		save(nick, R.id.me_updata_nick_et_nick, "赵小磊");
		// The preference changes only after the server has answered, hence the wait before
		// checking the server copy.
		assertTrue(AppTestSupport.waitFor(() -> PreferenceUtil.loadString("username", "").equals("赵小磊"), 15000));
		assertEquals("赵小磊", onServer("10005", "userCnName"));

		// A cleared phone is sent and kept in the session as 未设置.
		info.findViewById(R.id.me_info_rl_phone).performClick();
		// Saving an empty box is allowed.
		save(AppTestSupport.next(MeUpdataPhoneActivity.class), R.id.me_updata_phone_et_phonenum, "");
		assertTrue(AppTestSupport.waitFor(() -> "未设置".equals(onServer("10005", "phoneNum")), 15000));
		info.findViewById(R.id.me_info_rl_phone).performClick();
		save(AppTestSupport.next(MeUpdataPhoneActivity.class), R.id.me_updata_phone_et_phonenum, "13911112222");
		assertTrue(AppTestSupport.waitFor(() -> PreferenceUtil.loadString("phoneNum", "").equals("13911112222"), 15000));
		assertEquals("13911112222", onServer("10005", "phoneNum"));

		info.findViewById(R.id.me_info_rl_sex).performClick();
		MeUpdataSexActivity sex = AppTestSupport.next(MeUpdataSexActivity.class);
		// Choosing the girl row and saving is expected to store "女" locally and "0" on the server.
		sex.findViewById(R.id.me_updata_sex_rl_girl).performClick();
		sex.findViewById(R.id.me_tv_title_right).performClick();
		assertTrue(AppTestSupport.waitFor(() -> PreferenceUtil.loadString("sex", "").equals("女"), 15000));
		assertEquals("0", onServer("10005", "sex"));

		// A freshly built info screen reads the stored profile, showing the edits outlived the
		// screen that made them.
		info = (MeInfoActivity) Robolectric.buildActivity(MeInfoActivity.class).setup().get();
		assertEquals("赵小磊", text(info, R.id.me_info_tv_name));
		assertEquals("女", text(info, R.id.me_info_sex));
		assertEquals("13911112222", text(info, R.id.me_info_phone));
		info.findViewById(R.id.me_iv_title_left).performClick();
		assertTrue(info.isFinishing());
		// Runs only if every assertion above passed, so a failure leaves the edited values on the
		// server.
		restore("zhaolei@example.com", "赵磊", "13800000005", "1");
	}

	/** Another account's edits on this phone don't show as mine after my log-in. */
	@Test
	public void profileAfterAnotherAccountIsMyOwn() throws Exception {
		MainActivity main = MeTestSupport.mainOnTab("wangqiang@example.com", R.id.main_ll_me);
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.me_ll).performClick();
		MeInfoActivity info = AppTestSupport.next(MeInfoActivity.class);
		info.findViewById(R.id.me_info_rl_phone).performClick();
		save(AppTestSupport.next(MeUpdataPhoneActivity.class), R.id.me_updata_phone_et_phonenum, "13800000033");
		info.findViewById(R.id.me_info_rl_sex).performClick();
		MeUpdataSexActivity sex = AppTestSupport.next(MeUpdataSexActivity.class);
		sex.findViewById(R.id.me_updata_sex_rl_boy).performClick();
		sex.findViewById(R.id.me_tv_title_right).performClick();
		// Waits until the phone edit reached the server. Restoring earlier could race the app's
		// own update and be overwritten.
		assertTrue(AppTestSupport.waitFor(() -> "13800000033".equals(onServer("10003", "phoneNum")), 15000));
		restore("wangqiang@example.com", "王强", "13800000003", "1");

		// A different account logs in on the same phone. Its sex icon, sex text and phone must be
		// its own seed values, not the edits just made.
		main = MeTestSupport.mainOnTab("lina@example.com", R.id.main_ll_me);
		ImageView sexIcon = (ImageView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.me_iv_sex);
		assertEquals(R.drawable.sex_girl, shadowOf(sexIcon.getDrawable()).getCreatedFromResId());
		info = (MeInfoActivity) Robolectric.buildActivity(MeInfoActivity.class).setup().get();
		assertEquals("女", text(info, R.id.me_info_sex));
		assertEquals("13800000002", text(info, R.id.me_info_phone));
	}

	@Test
	public void avatarPickedCroppedOfflineIsUploadedWhenTheNetworkReturns() throws Exception {
		MainActivity main = MeTestSupport.mainOnTab("lina@example.com", R.id.main_ll_me);
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.me_iv_head).performClick();
		MeInfoActivity info = AppTestSupport.next(MeInfoActivity.class);
		// A 300x200 red PNG in the cache directory plays the gallery's chosen photo.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// Gallery, then the crop screen, which answers with JPEG bytes.
		info.findViewById(R.id.me_info_rl_avatar).performClick();
		// Item 1 of the avatar dialog is the gallery choice, as the ACTION_PICK check below
		// confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answering the pick with the file's Uri makes the info screen start the crop screen,
		// passing the file path as the "path" extra.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(photo.getPath(), crop.getStringExtra("path"));
		// `visible()` attaches the crop screen to a window, so its views are laid out before the
		// crop is taken.
		ClipPictureActivity clip = Robolectric.buildActivity(ClipPictureActivity.class, crop).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		clip.findViewById(R.id.me_tv_title_right).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
		byte[] jpeg = shadowOf(clip).getResultIntent().getByteArrayExtra("data");
		// 0xFF 0xD8 is the JPEG start-of-image marker, so the result data is JPEG bytes.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);

		// The network goes off before the crop result arrives. The upload attempt then shows the
		// toast and leaves the stored picture path unchanged.
		MeTestSupport.network(false);
		String before = PreferenceUtil.loadString("picture", "");
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, shadowOf(clip).getResultIntent());
		assertEquals("网络不通，请检查网络", ShadowToast.getTextOfLatestToast());
		assertEquals(before, PreferenceUtil.loadString("picture", ""));

		MeTestSupport.network(true);
		// When the network returns, the upload goes through and the stored picture path changes to
		// the server's path.
		assertTrue(AppTestSupport.waitFor(() -> !PreferenceUtil.loadString("picture", "").equals(before), 15000));
		String path = PreferenceUtil.loadString("picture", "");
		assertEquals(path, onServer("10002", "picture"));
		// The file behind that path on the server must also start with the JPEG marker.
		try (InputStream in = new URL(RequestManager.serverUrl() + "/tdoaFile/" + path).openStream()) {
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		}
		// The avatar now shows the picture just uploaded, not the earlier (96x96) one.
		final Bitmap uploaded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// The width check below can only tell the new avatar from the earlier 96-pixel one if the
		// upload's width differs from 96.
		final ImageView avatar = (ImageView) info.findViewById(R.id.me_info_iv_avatar);
		assertTrue(uploaded.getWidth() != 96);
		// The avatar updates asynchronously. It passes once its bitmap has the uploaded picture's
		// exact width and height.
		assertTrue(AppTestSupport.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == uploaded.getWidth()
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getHeight() == uploaded.getHeight(), 15000));
	}

	@Test
	public void cropOfAFileThatIsNoPictureClosesWithoutAResult() throws Exception {
		File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
		try (FileOutputStream out = new FileOutputStream(notes)) {
			out.write("not a picture".getBytes("UTF-8"));
		}
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no picture, no bitmap
		ClipPictureActivity clip = Robolectric.buildActivity(ClipPictureActivity.class,
				new Intent().putExtra("path", notes.getPath())).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		// With no bitmap, the crop screen closes itself with RESULT_CANCELED, so the caller gets
		// no data.
		assertTrue(clip.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(clip).getResultCode());
	}

	@Test
	public void offlineEditsAreSentWhenTheNetworkReturns() throws Exception {
		MainActivity main = MeTestSupport.mainOnTab("anran@example.com", R.id.main_ll_me);
		// Robolectric records started services without running them, so the service the app
		// started is created by hand here.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(ExceptionService.class, service).create();
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.me_tv_name).performClick();
		MeInfoActivity info = AppTestSupport.next(MeInfoActivity.class);

		// Both edits below are saved while offline.
		MeTestSupport.network(false);
		info.findViewById(R.id.me_info_rl_name).performClick();
		save(AppTestSupport.next(MeUpdataNickActivity.class), R.id.me_updata_nick_et_nick, "安安");
		info.findViewById(R.id.me_info_rl_sex).performClick();
		MeUpdataSexActivity sex = AppTestSupport.next(MeUpdataSexActivity.class);
		sex.findViewById(R.id.me_updata_sex_rl_boy).performClick();
		sex.findViewById(R.id.me_tv_title_right).performClick();
		// The condition is never true, so this only lets 1 s pass for the saves' background work
		// to settle.
		AppTestSupport.waitFor(() -> false, 1000);
		// The in-memory user already holds the offline edits, sex "1", before the server has them.
		assertEquals("安安", BaseApplication.getCurrentUser().getAccountName());
		assertEquals("1", BaseApplication.getCurrentUser().getSex());

		// With the network back, the held edits must be sent: the preferences turn to "安安" and
		// "男", and the server record changes too.
		MeTestSupport.network(true);
		assertTrue(AppTestSupport.waitFor(() -> PreferenceUtil.loadString("username", "").equals("安安")
				&& PreferenceUtil.loadString("sex", "").equals("男"), 15000));
		assertEquals("安安", onServer("10008", "userCnName"));
		assertEquals("1", onServer("10008", "sex"));
		// Returns the account to its seed values; this one's sex is "0".
		restore("anran@example.com", "安然", "13800000008", "0");
	}
}
