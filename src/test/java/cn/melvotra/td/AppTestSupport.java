/*
 * Helpers the Robolectric tests share for working with the live local server. waitFor polls a
 * condition while draining the main looper. next finds and builds the next started activity of a
 * given class. awaitServer blocks until both server ports accept connections. newProcess and
 * confirmForceLogin reset state that earlier tests leave behind.
 */
package cn.melvotra.td;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.Socket;
import java.util.concurrent.Callable;

/** Shared by the tests: waiting for the stand-in server and for replies on the main looper. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Runs the main looper until the condition holds or the time is up; tells whether it held. */
	public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		try {
			while (true) {
				// The looper is idled before each check, so posted replies are delivered first and
				// a condition that already holds returns true even with a zero timeout.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return true;
				}
				if (System.currentTimeMillis() > end) {
					return false;
				}
				// The 50 ms real sleep lets network threads post more work onto the looper.
				Thread.sleep(50);
			}
		} catch (Exception e) {
			// An exception thrown by the condition fails the test as an AssertionError.
			throw new AssertionError(e);
		}
	}

	/** As in a new app process: the shared (static) HTTP client sends no earlier test's session cookie. */
	public static void newProcess() {
		cn.melvotra.td.net.RequestManager.getHttpClient().addHeader("COOKIE", "");
	}

	/** The next screen of this class the app starts (waits; other starts are passed over), set up. */
	public static <T extends Activity> T next(Class<T> screen) {
		final Intent[] found = new Intent[1];
		if (!waitFor(() -> {
			// Drains the application's queue of started activities, dropping starts of other
			// classes, until a match is held in found[0]; the one-element array lets the lambda
			// write to it.
			for (Intent i; found[0] == null
					&& (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
				if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
			return found[0] != null;
		}, 15000)) {
			throw new AssertionError(screen.getSimpleName() + " started");
		}
		// setup() takes the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(screen, found[0]).setup().get();
	}

	/**
	 * Confirms the "logged in elsewhere" dialog (B0010) when it shows, as the user would: a crash
	 * report stored by a timer an earlier test left running resets pref isLogin to "0".
	 */
	public static void confirmForceLogin() {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		android.view.View confirm = dialog == null || !dialog.isShowing() ? null
				: dialog.findViewById(R.id.public_dialog_offline_bt_confirm);
		if (confirm != null) {
			confirm.performClick();
		}
	}

	/** Waits until the stand-in server (started by Maven beside the tests) listens. */
	public static void awaitServer() {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try {
				// Both ports must accept: the tests make their HTTP calls on 8070, and 5222 is the
				// standard XMPP client port.
				new Socket("127.0.0.1", 8070).close();
				new Socket("127.0.0.1", 5222).close();
				return;
			} catch (Exception e) {
				// Retries every 200 ms for up to 60 s after the first attempt.
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("stand-in server not up", e);
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException ignored) {
				}
			}
		}
	}
}
