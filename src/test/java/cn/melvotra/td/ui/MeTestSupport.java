/*
 * Holds shared setup for the colleague and Me tests. mainOnTab logs in, lands on a tab and wires
 * that tab's activity to its parent. network switches both real socket traffic and the Android
 * connectivity state together. colleague fetches a colleague's record from the server as a second
 * device. The proxy swap is process-wide, so a test that calls network(false) must call
 * network(true) before it ends, or later connections in the same JVM keep failing.
 */
package cn.melvotra.td.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;


import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.melvotra.td.application.PreferenceUtil;

/** Helpers of the colleague and "Me" tests. */
final class MeTestSupport {

	/**
	 * Captured when the class loads, before any test swaps it, so network(true) can put the
	 * original selector back.
	 */
	private static final ProxySelector DIRECT = ProxySelector.getDefault();

	private MeTestSupport() {
	}

	/** Logs in through the login screen and opens the main screen on the given tab. */
	static MainActivity mainOnTab(String email, int tab) {
		Intent intent = SessionSupport.logIn(email);
		// Marks the main screen's guide as already seen, so no guide popup covers the tabs during
		// the test.
		PreferenceUtil.saveString("isFirstMainActivity", "false");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		main.findViewById(tab).performClick();
		// Runs the work posted by the tab switch before the tab's activity is read below.
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric answers getParent() from its shadow, which LocalActivityManager leaves empty.
		shadowOf(main.getLocalActivityManager().getCurrentActivity()).setParent(main);
		return main;
	}

	/**
	 * Takes the device off the network (no active network, and connections fail as with no
	 * route) or back on, announcing the change as the system does.
	 */
	static void network(boolean on) {
		// While off, every connection is sent through an HTTP proxy at a local address, so
		// requests fail without any real network being reached.
		ProxySelector.setDefault(on ? DIRECT : new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, on, on);
		// Off means no active network at all (null), while the Wi-Fi entry stays registered as
		// DISCONNECTED; on makes the same entry both active and connected.
		shadowOf(cm).setActiveNetworkInfo(on ? wifi : null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// Idling the main looper delivers the broadcast to the app's receivers before the method
		// returns, so callers can assert at once.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A colleague's record as the server now gives it to the logged-in app (searchColleague). */
	static JSONObject colleague(String userId) throws Exception {
		// Sends the sid stored by the logged-in app, so the call runs under that session; with no
		// sid stored, the empty string is sent.
		JSONObject reply = SessionSupport.otherDevice("searchColleague",
				new JSONObject().put("compId", "100002").put("updateTime", "0"), PreferenceUtil.loadString("sid", ""));
		JSONArray users = reply.getJSONObject("resultData").getJSONArray("userInfo");
		// Linear search of the returned users by userId; the method returns null when the id is
		// not in the reply.
		for (int i = 0; i < users.length(); i++)
			if (users.getJSONObject(i).getString("userId").equals(userId)) return users.getJSONObject(i);
		return null;
	}
}
