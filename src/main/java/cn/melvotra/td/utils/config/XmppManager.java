package cn.melvotra.td.utils.config;

import android.util.Log;

import b.b.a.ac;
import b.b.a.ar;
import b.b.a.as;
import b.b.b.e.ai;
import b.b.b.e.al;
import b.b.b.e.ap;
import b.b.b.e.p;
import b.b.b.f.j;
import b.b.b.f.k;
import b.b.b.f.l;
import b.b.b.f.m;
import b.b.b.f.n;
import b.b.b.f.o;
import b.b.b.f.q;
import b.b.b.f.r;
import b.b.b.f.s;
import b.b.b.f.u;
import b.b.b.f_2;
import b.b.b.i;

import cn.melvotra.td.utils.log.DebugLog;

/**
 * Openfire资源管理
 * 
 * <br/>
 * xmpp连接的建立、关闭及Provider注册
 * 
 */
public class XmppManager {
	static XmppConnectionListener listener;
	
	private static long connectTime;

	public static ar connection = null;

	static {
		try {
			Class.forName("b.b.a.z");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static ar getConnection() {
		ar con = null;
		if (connection == null) {
			DebugLog.print("con == null");
			openConnection();
			con = connection;
		} else {
			DebugLog.print("con不为空，拿到原有的con");
			con = connection;
		}
		return con;
	}

	/**
	 * 注册各种Extension Provider<br/>
	 * 
	 * @param pm
	 */
	public static void registerProviders(b.b.a.f.d pm) {
		pm.a("query", "jabber:iq:private",
				new i());

		// Time
		try {
			pm.a("query", "jabber:iq:time",
					Class.forName("b.b.b.e.at"));
		} catch (ClassNotFoundException e) {
			Log.w("TestClient",
					"Can't load class for org.jivesoftware.smackx.packet.Time");
		}

		// Roster Exchange
		pm.b("x", "jabber:x:roster",
				new q());

		// Message Events
		pm.b("x", "jabber:x:event",
				new n());

		// Chat State
		pm.b("active", "http://jabber.org/protocol/chatstates",
				new b.b.b.e.d());
		pm.b("composing",
				"http://jabber.org/protocol/chatstates", new b.b.b.e.d());
		pm.b("paused", "http://jabber.org/protocol/chatstates",
				new b.b.b.e.d());
		pm.b("inactive", "http://jabber.org/protocol/chatstates",
				new b.b.b.e.d());
		pm.b("gone", "http://jabber.org/protocol/chatstates",
				new b.b.b.e.d());

		// XhtmlIm
		pm.b("html", "http://jabber.org/protocol/xhtml-im",
				new u());

		// Conference
		pm.b("x", "jabber:x:conference",
				new f_2());

		pm.a("query", "http://jabber.org/protocol/disco#items",
				new j());
		pm.a("query", "http://jabber.org/protocol/disco#info",
				new b.b.b.f.i());

		pm.b("x", "jabber:x:data",
				new b.b.b.f.g());

		pm.b("x", "http://jabber.org/protocol/muc#user",
				new m());
		pm.a("query", "http://jabber.org/protocol/muc#admin",
				new k());
		pm.a("query", "http://jabber.org/protocol/muc#owner",
				new l());

		pm.b("x", "jabber:x:delay", new b.b.b.f.h());

		// Version
		try {
			pm.a("query", "jabber:iq:version",
					Class.forName("b.b.b.e.bf"));
		} catch (ClassNotFoundException e) {
			// 加载失败时忽略
		}

		// VCard
		pm.a("vCard", "vcard-temp",
				new s());

		// Offline Message Requests
		pm.a("offline", "http://jabber.org/protocol/offline",
				new al());
		// Offline Message Indicator
		pm.b("offline", "http://jabber.org/protocol/offline",
				new ai());

		// Last Activity
		pm.a("query", "jabber:iq:last",
				new p());

		// User Search
		pm.a("query", "jabber:iq:search",
				new b.b.b.g.c());

		// SharedGroupsInfo
		pm.a("sharedgroup",
				"http://www.jivesoftware.org/protocol/sharedgroup",
				new ap());

		// JEP-33: Extended Stanza Addressing
		pm.b("addresses",
				"http://jabber.org/protocol/address",
				new o());
		pm.a("si", "http://jabber.org/protocol/si",
				new r());
		pm.a("query",
				"http://jabber.org/protocol/bytestreams",
				new b.b.b.a.a.b.a_2());
		// JEP-0016 jabber iq privacy
		pm.a("query", "jabber:iq:privacy",
				new b.b.a.f.c());
		// JEP-0050 ad_hoc
		pm.a("command", "http://jabber.org/protocol/commands",
				new b.b.b.f.a_2());
		// JEP-0050 ad_hoc error
		pm.b("malformed-action", "http://jabber.org/protocol/commands",
				new b.b.b.f.e());
		pm.b("bad-locale", "http://jabber.org/protocol/commands",
				new b.b.b.f.b_2());
		pm.b("bad-payload", "http://jabber.org/protocol/commands",
				new b.b.b.f.c());
		pm.b("bad-sessionid", "http://jabber.org/protocol/commands",
				new b.b.b.f.d());
		pm.b("session-expired", "http://jabber.org/protocol/commands",
				new b.b.b.f.f());

	}

	
	public static boolean isConnected() {
		boolean result = false;
		if(connection==null){
			DebugLog.print("连接为空");
		}else{
			if (!connection.g()) {
				disconnect();
				DebugLog.print("连接已经失效");
			}else{
				result = true;
			}
		}
		return result;
	}

	
	public static void disconnect() {
		DebugLog.print("手动关闭连接，disconnect");
		if (connection != null) {
			connection.o();
			connection = null;
		}
	}

	
	private static void openConnection() {
		DebugLog.print("openConnection");
		try {
			/* 建立和openfire服务器的连接 */
			connectTime = System.currentTimeMillis();
			b.b.a.k config = new b.b.a.k(
					"203.0.113.10", 5222, "xmpp.example");
			config.b(false);

			ac.a(b.b.a.ai.accept_all);
			config.c(true);
			config.d(true);

			config.b("/system/etc/security/cacerts.bks");
			config.d("changeit");
			config.c("bks");
			connection = new ar(config);
			connection.k();

			registerProviders(b.b.a.f.d.a());

			if (listener == null) {
				listener = new XmppConnectionListener();
			}
			connection.a(listener);

			long currentTimeMillis = System.currentTimeMillis();
			System.out.println("共用时间："+(currentTimeMillis-connectTime));

		} catch (as e) {
			DebugLog.print("连接异常");
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
	}
	
}
