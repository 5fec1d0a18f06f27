/*
 * Gives the group-chat tests two sides: the app under test, logged in through its own screens, and
 * a colleague's separate device that talks to the server directly. `login` drives LoginActivity
 * and MainActivity, then polls until the app's shared static `XmppManager.connection` is
 * authenticated. `post` is the one HTTP path. It sends an operate name and JSON data as a
 * URL-encoded form, with a session id as cookie, and parses the whole reply. `members` and
 * `Device` build on it. A `Device` must finish its constructor (HTTP login, then XMPP connect and
 * login) before `gets`, `say` or `members` are used, and `close` ends its XMPP connection.
 */
package cn.melvotra.td.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.melvotra.td.AppTestSupport;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.model.ApprovalItem;
import cn.melvotra.td.utils.config.XmppManager;

/** Logging in through the app, and a colleague's own device (plain HTTP + XMPP) for the group tests. */
final class GroupTestSupport {

	static final String PWD_MD5 = "e10adc3949ba59abbe56e057f20f883e"; // "123456", every seed account

	private GroupTestSupport() {
	}

	/**
	 * Logs in through LoginActivity and opens MainActivity, which logs in to XMPP.
	 */
	static void login(String email) {
		// Stored before MainActivity starts, so it starts as on a later run. MainActivityTest
		// shows the app storing this same value once its first-run guide closes.
		PreferenceUtil.saveString("isFirstMainActivity", "false");
		Intent main = SessionSupport.logIn(email);
		// Fails early if the log-in went somewhere other than the main screen, instead of timing
		// out later on the XMPP wait.
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// `setup` runs the full activity lifecycle. The XMPP login then completes off the test
		// thread, so the assertion below polls for up to 15 s.
		Robolectric.buildActivity(MainActivity.class, main).setup(); // logs in to XMPP, syncs the chat list
		// (XmppManager.isConnected() would drop a connection that is still being opened)
		assertTrue("XMPP up", AppTestSupport.waitFor(() -> XmppManager.connection != null
				&& XmppManager.connection.isAuthenticated(), 15000));
	}

	/** The colleague as the contact list gives it (userCode, name, login name, picture). */
	static ApprovalItem colleague(String userId, String name, String loginName) {
		// Fills `ApprovalItem` the way the contact list uses it for a person: position holds the
		// display name, `userName` the login name, and comment the picture path. For example,
		// userId 10003 gives "picture/10003.png".
		ApprovalItem item = new ApprovalItem();
		item.setUserCode(userId);
		item.setPosition(name);
		item.setUserName(loginName);
		item.setComment("picture/" + userId + ".png");
		item.setDepartment("1");
		item.setApproverName("");
		item.setFullName("0");
		return item;
	}

	/** One operate on the stand-in server as the given session; returns the whole reply. */
	static JSONObject post(String area, String operate, JSONObject data, String sid) throws Exception {
		// Each call opens a fresh connection, and area picks the action. For example, area "chat"
		// posts to `chat.action`.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8070/tdoa/" + area + ".action?").openConnection();
		c.setDoOutput(true);
		// The session id is sent as the whole cookie header. It is null only for the login
		// request, which has no session yet.
		if (sid != null) c.setRequestProperty("COOKIE", sid);
		// Only data is URL-encoded, so its braces, quotes and ampersands survive the form. Operate
		// goes in unencoded and must be a plain word.
		String form = "operate=" + operate + "&data=" + URLEncoder.encode(data.toString(), "UTF-8");
		// `setDoOutput(true)` plus writing a body makes this a POST.
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		// The "\\A" delimiter makes the Scanner return the entire reply as one token. An empty
		// reply makes `next()` throw, and an HTTP error status makes `getInputStream` throw.
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return new JSONObject(s.next());
		}
	}

	/** The room's members as the server has them ("a,b,"), asked with the app's session. */
	static String members(String roomId) throws Exception {
		// Uses the app's current session, so this is only meaningful after `login`.
		return members(roomId, UserSessionApplication.appInstance.getSid());
	}

	/** The room's members as the server gives them to that session. */
	static String members(String roomId, String sid) throws Exception {
		JSONObject reply = post("chat", "selectRoomUsers", new JSONObject().put("roomName", roomId), sid);
		StringBuilder b = new StringBuilder();
		// A reply without `resultData` means this session is not in the room, so it reads as no
		// members.
		if (reply.optJSONObject("resultData") == null) {
			return ""; // not a member (yet)
		}
		org.json.JSONArray list = reply.getJSONObject("resultData").getJSONArray("list");
		// Every userId is followed by a comma, including the last. Members 10001 and 10002 give
		// "10001,10002,", and callers compare against that exact form.
		for (int i = 0; i < list.length(); i++) b.append(list.getJSONObject(i).getString("userId")).append(',');
		return b.toString();
	}

	/** A colleague's own phone: logged in over HTTP and XMPP, collecting the chat messages it gets. */
	static final class Device {
		final String userId;
		final String sid;
		final XMPPConnection xmpp;
		/**
		 * Smack's reader thread adds to this list while `gets` iterates it on the test thread. A
		 * copy-on-write list lets the iteration run over a snapshot without a
		 * `ConcurrentModificationException`.
		 */
		final List<Message> received = new CopyOnWriteArrayList<Message>();

		Device(String userId, String email) throws Exception {
			this.userId = userId;
			// The login reply's `sessionId` becomes both the HTTP cookie and the XMPP password.
			// `getString` throws if the login failed and the reply has no `sessionId`.
			sid = post("user", "login", new JSONObject().put("loginName", email).put("loginPwd", PWD_MD5)
					.put("isLogin", "1"), null).getString("sessionId");
			ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "xmpp.example");
			// Authentication uses the non-SASL path. Reconnection is off, so a dropped connection
			// stays down rather than quietly returning mid-test.
			config.setSASLAuthenticationEnabled(false);
			config.setReconnectionAllowed(false);
			xmpp = new XMPPConnection(config);
			// The listener is registered before `connect`, so no message arriving right after
			// login is missed.
			xmpp.addPacketListener(new PacketListener() {
				public void processPacket(Packet p) {
					// The cast holds because the `PacketTypeFilter` passes only Message packets.
					received.add((Message) p);
				}
			}, new PacketTypeFilter(Message.class));
			xmpp.connect();
			// Logs in with the user id as name, the HTTP session id as password, and "phone" as
			// resource.
			xmpp.login(userId, sid, "phone");
		}

		/** Waits for a relayed message of the room whose body text contains the given words. */
		boolean gets(String roomId, String words) {
			// Default wait of 15 s.
			return gets(roomId, words, 15000);
		}

		boolean gets(final String roomId, final String words, long timeoutMs) {
			return AppTestSupport.waitFor(() -> {
				// A message counts when its sender address ends in "/" plus the room id and its
				// JSON body's `contentChat` contains the words. `optString` gives "" when
				// `contentChat` is absent, so such bodies never match non-empty words. A non-JSON
				// body makes the JSONObject constructor throw.
				for (Message m : received)
					if (m.getFrom() != null && m.getFrom().endsWith("/" + roomId) && m.getBody() != null
							&& new JSONObject(m.getBody()).optString("contentChat").contains(words))
						return true;
				return false;
			}, timeoutMs);
		}

		/** Sends a groupchat message into the room. */
		void say(String roomId, JSONObject body) {
			// Addressed to the room on the conference domain as groupchat. The body is the JSON
			// string whose `contentChat` `gets` reads on the receiving side.
			Message m = new Message(roomId + "@conference.xmpp.example", Message.Type.groupchat);
			m.setBody(body.toString());
			xmpp.sendPacket(m);
		}

		/** The room's members as the server gives them to this device. */
		String members(String roomId) throws Exception {
			// Uses this device's own session, so the answer is what the server gives this
			// colleague.
			return GroupTestSupport.members(roomId, sid);
		}

		void close() {
			// Reconnection is disabled, so after this the device receives nothing more.
			xmpp.disconnect();
		}
	}
}
