package cn.melvotra.td.utils.config;

import android.util.Log;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;
import org.jivesoftware.smackx.packet.OfflineMessageRequest;
import org.jivesoftware.smackx.packet.SharedGroupsInfo;
import org.jivesoftware.smackx.packet.LastActivity;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.MUCAdminProvider;
import org.jivesoftware.smackx.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;
import org.jivesoftware.smackx.provider.MessageEventProvider;
import org.jivesoftware.smackx.provider.MultipleAddressesProvider;
import org.jivesoftware.smackx.provider.RosterExchangeProvider;
import org.jivesoftware.smackx.provider.StreamInitiationProvider;
import org.jivesoftware.smackx.provider.VCardProvider;
import org.jivesoftware.smackx.provider.XHTMLExtensionProvider;
import org.jivesoftware.smackx.GroupChatInvitation;
import org.jivesoftware.smackx.PrivateDataManager;

import cn.melvotra.td.R;
import cn.melvotra.td.application.BaseApplication;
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

	/** True while disconnect() closes the connection itself, so connectionClosed does not log in again. */
	static volatile boolean closing;

	/** The chat listener LoginTask added; a log-in again after connectionClosed adds it too. */
	static LoginSessionListener sessionListener;

	public static XMPPConnection connection = null;

	static {
		try {
			Class.forName("org.jivesoftware.smack.ReconnectionManager");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static XMPPConnection getConnection() {
		XMPPConnection con = null;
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
	public static void registerProviders(org.jivesoftware.smack.provider.ProviderManager pm) {
		pm.addIQProvider("query", "jabber:iq:private",
				new PrivateDataManager.PrivateDataIQProvider());

		// Time
		try {
			pm.addIQProvider("query", "jabber:iq:time",
					Class.forName("org.jivesoftware.smackx.packet.Time"));
		} catch (ClassNotFoundException e) {
			Log.w("TestClient",
					"Can't load class for org.jivesoftware.smackx.packet.Time");
		}

		// Roster Exchange
		pm.addExtensionProvider("x", "jabber:x:roster",
				new RosterExchangeProvider());

		// Message Events
		pm.addExtensionProvider("x", "jabber:x:event",
				new MessageEventProvider());

		// Chat State
		pm.addExtensionProvider("active", "http://jabber.org/protocol/chatstates",
				new org.jivesoftware.smackx.packet.ChatStateExtension.Provider());
		pm.addExtensionProvider("composing",
				"http://jabber.org/protocol/chatstates", new org.jivesoftware.smackx.packet.ChatStateExtension.Provider());
		pm.addExtensionProvider("paused", "http://jabber.org/protocol/chatstates",
				new org.jivesoftware.smackx.packet.ChatStateExtension.Provider());
		pm.addExtensionProvider("inactive", "http://jabber.org/protocol/chatstates",
				new org.jivesoftware.smackx.packet.ChatStateExtension.Provider());
		pm.addExtensionProvider("gone", "http://jabber.org/protocol/chatstates",
				new org.jivesoftware.smackx.packet.ChatStateExtension.Provider());

		// XhtmlIm
		pm.addExtensionProvider("html", "http://jabber.org/protocol/xhtml-im",
				new XHTMLExtensionProvider());

		// Conference
		pm.addExtensionProvider("x", "jabber:x:conference",
				new GroupChatInvitation.Provider());

		pm.addIQProvider("query", "http://jabber.org/protocol/disco#items",
				new DiscoverItemsProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#info",
				new org.jivesoftware.smackx.provider.DiscoverInfoProvider());

		pm.addExtensionProvider("x", "jabber:x:data",
				new org.jivesoftware.smackx.provider.DataFormProvider());

		pm.addExtensionProvider("x", "http://jabber.org/protocol/muc#user",
				new MUCUserProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#admin",
				new MUCAdminProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#owner",
				new MUCOwnerProvider());

		pm.addExtensionProvider("x", "jabber:x:delay", new org.jivesoftware.smackx.provider.DelayInformationProvider());

		// Version
		try {
			pm.addIQProvider("query", "jabber:iq:version",
					Class.forName("org.jivesoftware.smackx.packet.Version"));
		} catch (ClassNotFoundException e) {
			// 加载失败时忽略
		}

		// VCard
		pm.addIQProvider("vCard", "vcard-temp",
				new VCardProvider());

		// Offline Message Requests
		pm.addIQProvider("offline", "http://jabber.org/protocol/offline",
				new OfflineMessageRequest.Provider());
		// Offline Message Indicator
		pm.addExtensionProvider("offline", "http://jabber.org/protocol/offline",
				new OfflineMessageInfo.Provider());

		// Last Activity
		pm.addIQProvider("query", "jabber:iq:last",
				new LastActivity.Provider());

		// User Search
		pm.addIQProvider("query", "jabber:iq:search",
				new org.jivesoftware.smackx.search.UserSearch.Provider());

		// SharedGroupsInfo
		pm.addIQProvider("sharedgroup",
				"http://www.jivesoftware.org/protocol/sharedgroup",
				new SharedGroupsInfo.Provider());

		// JEP-33: Extended Stanza Addressing
		pm.addExtensionProvider("addresses",
				"http://jabber.org/protocol/address",
				new MultipleAddressesProvider());
		pm.addIQProvider("si", "http://jabber.org/protocol/si",
				new StreamInitiationProvider());
		pm.addIQProvider("query",
				"http://jabber.org/protocol/bytestreams",
				new org.jivesoftware.smackx.bytestreams.socks5.provider.BytestreamsProvider());
		// JEP-0016 jabber iq privacy
		pm.addIQProvider("query", "jabber:iq:privacy",
				new org.jivesoftware.smack.provider.PrivacyProvider());
		// JEP-0050 ad_hoc
		pm.addIQProvider("command", "http://jabber.org/protocol/commands",
				new org.jivesoftware.smackx.provider.AdHocCommandDataProvider());
		// JEP-0050 ad_hoc error
		pm.addExtensionProvider("malformed-action", "http://jabber.org/protocol/commands",
				new org.jivesoftware.smackx.provider.AdHocCommandDataProvider.MalformedActionError());
		pm.addExtensionProvider("bad-locale", "http://jabber.org/protocol/commands",
				new org.jivesoftware.smackx.provider.AdHocCommandDataProvider.BadLocaleError());
		pm.addExtensionProvider("bad-payload", "http://jabber.org/protocol/commands",
				new org.jivesoftware.smackx.provider.AdHocCommandDataProvider.BadPayloadError());
		pm.addExtensionProvider("bad-sessionid", "http://jabber.org/protocol/commands",
				new org.jivesoftware.smackx.provider.AdHocCommandDataProvider.BadSessionIDError());
		pm.addExtensionProvider("session-expired", "http://jabber.org/protocol/commands",
				new org.jivesoftware.smackx.provider.AdHocCommandDataProvider.SessionExpiredError());

	}

	
	public static boolean isConnected() {
		boolean result = false;
		if(connection==null){
			DebugLog.print("连接为空");
		}else{
			if (!connection.isConnected()) {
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
			closing = true;
			connection.disconnect();
			closing = false;
			connection = null;
		}
	}

	
	private static void openConnection() {
		DebugLog.print("openConnection");
		try {
			/* 建立和openfire服务器的连接 */
			connectTime = System.currentTimeMillis();
			org.jivesoftware.smack.ConnectionConfiguration config = new org.jivesoftware.smack.ConnectionConfiguration(
					BaseApplication.app.getString(R.string.server_host), 5222, "xmpp.example");
			config.setSASLAuthenticationEnabled(false);

			Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);
			config.setReconnectionAllowed(true);
			config.setSendPresence(true);

			config.setTruststorePath("/system/etc/security/cacerts.bks");
			config.setTruststorePassword("changeit");
			config.setTruststoreType("bks");
			connection = new XMPPConnection(config);
			connection.connect();

			registerProviders(org.jivesoftware.smack.provider.ProviderManager.getInstance());

			if (listener == null) {
				listener = new XmppConnectionListener();
			}
			connection.addConnectionListener(listener);

			long currentTimeMillis = System.currentTimeMillis();
			System.out.println("共用时间："+(currentTimeMillis-connectTime));

		} catch (XMPPException e) {
			DebugLog.print("连接异常");
			e.printStackTrace();
			connection = null;
			throw new IllegalStateException(e);
		}
	}
	
}
