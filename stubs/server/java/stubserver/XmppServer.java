/*
 * Stand-in for the company server's XMPP service, not the real one.
 *
 * A deliberately small XMPP server (client-to-server only, no TLS, no SASL, no federation)
 * that gives the app what its Smack 3.2.1 client uses:
 *   - stream open and features, non-SASL log-in (XEP-0078 jabber:iq:auth) with
 *     user = userId and password = that user's current HTTP session id (XmppBackend.checkLogin);
 *     a second log-in of the same full JID replaces the older stream (conflict stream error);
 *   - empty roster, initial presence, disco/ping/version/vCard answers, an error for every
 *     other iq get/set (an iq is never left unanswered);
 *   - multi-user rooms (XEP-0045 subset) at conference.<domain>: create (status 201), the
 *     owner configuration form, instant rooms, join, leave, subject change, mediated invites;
 *   - each groupchat message with a JSON body: "serverTime" added, recorded through
 *     XmppBackend.roomMessage and relayed as a type "chat" message from
 *     <senderId>@<domain>/<roomName> to every member of the room (the sender included);
 *     members without an available session get it queued and delivered, in order, after
 *     their next initial presence.
 * State lives in memory. Threads: one accept thread, and per connection one reader and one
 * writer thread, all daemons. XmppBackend is called from the reader threads.
 */
package stubserver;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class XmppServer {

	private static final String NS_STREAM = "http://etherx.jabber.org/streams";
	private static final String NS_STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";
	private static final String NS_STREAMS = "urn:ietf:params:xml:ns:xmpp-streams";
	private static final String NS_AUTH = "jabber:iq:auth";
	private static final String NS_ROSTER = "jabber:iq:roster";
	private static final String NS_BIND = "urn:ietf:params:xml:ns:xmpp-bind";
	private static final String NS_SESSION = "urn:ietf:params:xml:ns:xmpp-session";
	private static final String NS_DISCO_INFO = "http://jabber.org/protocol/disco#info";
	private static final String NS_DISCO_ITEMS = "http://jabber.org/protocol/disco#items";
	private static final String NS_PING = "urn:xmpp:ping";
	private static final String NS_VERSION = "jabber:iq:version";
	private static final String NS_VCARD = "vcard-temp";
	private static final String NS_MUC = "http://jabber.org/protocol/muc";
	private static final String NS_MUC_USER = NS_MUC + "#user";
	private static final String NS_MUC_OWNER = NS_MUC + "#owner";
	private static final String NS_MUC_ADMIN = NS_MUC + "#admin";
	private static final String NS_DATA = "jabber:x:data";
	private static final String NS_ROOMCONFIG = NS_MUC + "#roomconfig";

	/** A connection that sends nothing (not even Smack's 30 s whitespace keep-alive) is dropped. */
	private static final int READ_TIMEOUT_MS = 10 * 60 * 1000;
	/**
	 * Delay between a session's initial presence and the first delivery to it. Smack sends that
	 * presence inside login(), and the app adds its ChatManagerListener only after login()
	 * returns: a message delivered earlier would reach a chat with no listener. Messages that
	 * arrive meanwhile are queued behind the stored ones, so the order is kept.
	 */
	private static final long DELIVERY_DELAY_MS = 1000;

	private final String host;
	private final int port;
	private final String domain;
	private final String mucDomain;
	private final XmppBackend backend;

	/** Guards every field below and all Session/Room state. */
	private final Object lock = new Object();
	private final Set<Session> allSessions = new LinkedHashSet<>();
	private final Map<String, List<Session>> sessionsByUser = new HashMap<>();
	private final Map<String, Deque<String>> offline = new HashMap<>();
	private final Map<String, Room> rooms = new HashMap<>();
	private long lastServerTime;

	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(
			new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "xmpp-timer");
					t.setDaemon(true);
					return t;
				}
			});
	private final AtomicInteger connectionCount = new AtomicInteger();
	private final AtomicLong idCount = new AtomicLong();
	private volatile ServerSocket serverSocket;

	public XmppServer(String host, int port, String domain, XmppBackend backend) {
		if (domain == null || domain.isEmpty()) {
			throw new IllegalArgumentException("domain");
		}
		if (backend == null) {
			throw new IllegalArgumentException("backend");
		}
		this.host = host;
		this.port = port;
		this.domain = domain.toLowerCase(Locale.ROOT);
		this.mucDomain = "conference." + this.domain;
		this.backend = backend;
	}

	/** Binds host:port, then serves in daemon threads and returns. */
	public void start() throws IOException {
		final ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		try {
			ss.bind(new InetSocketAddress(InetAddress.getByName(host), port), 50);
		} catch (IOException e) {
			ss.close();
			throw e;
		}
		serverSocket = ss;
		Thread t = new Thread(new Runnable() {
			public void run() {
				acceptLoop(ss);
			}
		}, "xmpp-accept");
		t.setDaemon(true);
		t.start();
		log("listening on " + host + ":" + ss.getLocalPort() + ", domain " + domain + ", rooms at "
				+ mucDomain);
	}

	/** The bound port (useful when started with port 0), or -1 before start(). */
	public int getLocalPort() {
		ServerSocket ss = serverSocket;
		return ss == null ? -1 : ss.getLocalPort();
	}

	/** Stops listening and ends every connection (with a system-shutdown stream error). */
	public void stop() {
		ServerSocket ss = serverSocket;
		if (ss != null) {
			try {
				ss.close();
			} catch (IOException ignored) {
				// already closed
			}
		}
		synchronized (lock) {
			for (Session s : new ArrayList<>(allSessions)) {
				if (s.headerSent) {
					s.send(streamError("system-shutdown"));
				}
				removeSessionLocked(s);
			}
		}
		timer.shutdownNow();
	}

	private void acceptLoop(ServerSocket ss) {
		while (!ss.isClosed()) {
			Socket socket;
			try {
				socket = ss.accept();
			} catch (IOException e) {
				if (ss.isClosed()) {
					return;
				}
				log("accept failed: " + e);
				sleepQuietly(100);
				continue;
			}
			try {
				Session s = new Session(socket, connectionCount.incrementAndGet());
				synchronized (lock) {
					allSessions.add(s);
				}
				s.start();
			} catch (Throwable e) {
				log("could not start a connection: " + e);
				closeQuietly(socket);
			}
		}
	}

	// ------------------------------------------------------------------------------------
	// Connections

	/** The marker that tells a writer thread to close its socket. */
	private static final String CLOSE = new String("<close/>");

	private final class Session {
		final Socket socket;
		final int no;
		final String streamId;
		final LinkedBlockingQueue<String> out = new LinkedBlockingQueue<>();

		// Under lock:
		String user;
		String resource;
		String fullJid;
		boolean authenticated;
		boolean available;
		/** Messages are sent to it (DELIVERY_DELAY_MS after its initial presence). */
		boolean deliverable;
		boolean gone;
		volatile boolean headerSent;
		final Set<Room> rooms = new LinkedHashSet<>();

		Session(Socket socket, int no) {
			this.socket = socket;
			this.no = no;
			this.streamId = Long.toHexString(Double.doubleToLongBits(Math.random()) ^ System.nanoTime())
					+ Integer.toHexString(no);
		}

		void start() {
			Thread reader = new Thread(new Runnable() {
				public void run() {
					readLoop();
				}
			}, "xmpp-in-" + no);
			Thread writer = new Thread(new Runnable() {
				public void run() {
					writeLoop();
				}
			}, "xmpp-out-" + no);
			reader.setDaemon(true);
			writer.setDaemon(true);
			writer.start();
			reader.start();
		}

		void send(String xml) {
			out.add(xml);
		}

		/** Sends xml (may be null), then closes the socket once everything before it is written. */
		void closeWith(String xml) {
			if (xml != null) {
				out.add(xml);
			}
			out.add(CLOSE);
		}

		String who() {
			return fullJid != null ? fullJid : "#" + no;
		}

		private void writeLoop() {
			try {
				Writer w = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				while (true) {
					String item = out.take();
					if (item == CLOSE) {
						try {
							w.flush();
						} catch (IOException ignored) {
							// the peer may be gone already
						}
						break;
					}
					w.write(item);
					if (out.isEmpty()) {
						w.flush();
					}
				}
			} catch (IOException e) {
				// the reader notices the dead socket and cleans up
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} finally {
				closeQuietly(socket);
			}
		}

		private void readLoop() {
			String endReason = "closed";
			try {
				socket.setSoTimeout(READ_TIMEOUT_MS);
				socket.setTcpNoDelay(true);
				Reader r = new BufferedReader(new InputStreamReader(socket.getInputStream(),
						StandardCharsets.UTF_8));
				XmlIn in = new XmlIn(r);
				Element open = in.readStreamOpen();
				headerSent = true;
				send(streamHeader());
				// The 'to' domain in the client's stream header is never checked, so a stream
				// opened for any host is accepted and answered as this server's domain. An RFC
				// 6120 server would answer a domain it does not serve with a host-unknown stream
				// error.
				if (!"stream".equals(open.local) || !NS_STREAM.equals(open.ns)) {
					closeWith(streamError("invalid-namespace"));
					endReason = "bad stream header";
					return;
				}
				// Only the legacy iq-auth feature is advertised, with no STARTTLS or SASL
				// mechanisms. An RFC 6120 server offers SASL here, so a client that insists on
				// SASL finds no way to log in.
				send("<stream:features><auth xmlns='http://jabber.org/features/iq-auth'/></stream:features>");
				while (true) {
					Element stanza = in.readStanza();
					if (stanza == null) {
						endReason = "stream closed by client";
						closeWith("</stream:stream>");
						return;
					}
					try {
						dispatch(this, stanza);
					} catch (RuntimeException e) {
						log(who() + ": error handling <" + stanza.name + ">: " + e);
						e.printStackTrace();
						String type = stanza.attr("type");
						if ("iq".equals(stanza.name) && ("get".equals(type) || "set".equals(type))) {
							send(iqError(stanza, null, "wait", "internal-server-error"));
						}
					}
				}
			} catch (XmlException e) {
				endReason = "not well-formed: " + e.getMessage();
				if (!headerSent) {
					send(streamHeader());
				}
				closeWith(streamError("not-well-formed"));
			} catch (SocketTimeoutException e) {
				endReason = "idle timeout";
				closeWith(headerSent ? streamError("connection-timeout") : null);
			} catch (EOFException | SocketException e) {
				endReason = "connection ended";
				closeWith(null);
			} catch (IOException e) {
				endReason = "i/o error: " + e.getMessage();
				closeWith(null);
			} catch (RuntimeException e) {
				endReason = "internal error: " + e;
				e.printStackTrace();
				closeWith(headerSent ? streamError("internal-server-error") : null);
			} finally {
				synchronized (lock) {
					if (!gone) {
						log(who() + ": " + endReason);
					}
					removeSessionLocked(this);
				}
			}
		}

		private String streamHeader() {
			return "<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client'"
					+ " xmlns:stream='http://etherx.jabber.org/streams' from='" + escAttr(domain)
					+ "' id='" + escAttr(streamId) + "' version='1.0'>";
		}
	}

	private static String streamError(String condition) {
		return "<stream:error><" + condition + " xmlns='" + NS_STREAMS + "'/></stream:error></stream:stream>";
	}

	/** Takes a session out of every table and every room. Idempotent. */
	private void removeSessionLocked(Session s) {
		if (s.gone) {
			return;
		}
		s.gone = true;
		allSessions.remove(s);
		s.available = false;
		s.deliverable = false;
		if (s.authenticated) {
			List<Session> list = sessionsByUser.get(s.user);
			if (list != null) {
				list.remove(s);
				if (list.isEmpty()) {
					sessionsByUser.remove(s.user);
				}
			}
		}
		for (Room room : new ArrayList<>(s.rooms)) {
			leaveRoomLocked(room, s, false);
		}
		s.closeWith(null);
	}

	// ------------------------------------------------------------------------------------
	// Stanza dispatch

	private void dispatch(Session s, Element st) {
		boolean authed;
		synchronized (lock) {
			if (s.gone) {
				return;
			}
			authed = s.authenticated;
		}
		if (!authed) {
			if ("iq".equals(st.name) && st.child("query", NS_AUTH) != null) {
				handleAuth(s, st);
			} else if ("iq".equals(st.name) && isRequest(st)) {
				s.send(iqError(st, null, "auth", "not-authorized"));
			}
			// anything else before log-in is ignored
			return;
		}
		if ("iq".equals(st.name)) {
			handleIq(s, st);
		} else if ("message".equals(st.name)) {
			handleMessage(s, st);
		} else if ("presence".equals(st.name)) {
			handlePresence(s, st);
		}
		// other top-level elements are ignored
	}

	private static boolean isRequest(Element iq) {
		String type = iq.attr("type");
		return "get".equals(type) || "set".equals(type);
	}

	// ------------------------------------------------------------------------------------
	// Log-in (XEP-0078)

	private void handleAuth(Session s, Element iq) {
		String type = iq.attr("type");
		Element q = iq.child("query", NS_AUTH);
		String username = trimToNull(q.childText("username"));
		if ("get".equals(type)) {
			StringBuilder sb = new StringBuilder();
			sb.append("<iq type='result'");
			attr(sb, "id", iq.attr("id"));
			sb.append("><query xmlns='").append(NS_AUTH).append("'>");
			if (username != null) {
				sb.append("<username>").append(escText(username)).append("</username>");
			} else {
				sb.append("<username/>");
			}
			// Plain password only: checkLogin needs the clear session id.
			sb.append("<password/><resource/></query></iq>");
			s.send(sb.toString());
			return;
		}
		if (!"set".equals(type)) {
			return;
		}
		String password = q.childText("password");
		String resource = trimToNull(q.childText("resource"));
		if (username == null || resource == null) {
			s.send(iqError(iq, null, "modify", "not-acceptable"));
			return;
		}
		if (password == null) {
			// e.g. digest: cannot be checked against the backend
			s.send(iqError(iq, null, "modify", "not-acceptable"));
			return;
		}
		boolean ok;
		try {
			ok = backend.checkLogin(username, password);
		} catch (RuntimeException e) {
			log("checkLogin failed for " + username + ": " + e);
			ok = false;
		}
		if (!ok) {
			log(s.who() + ": log-in refused for " + username);
			s.send(iqError(iq, null, "auth", "not-authorized"));
			return;
		}
		synchronized (lock) {
			if (s.gone) {
				return;
			}
			if (s.authenticated) {
				s.send(iqError(iq, null, "cancel", "not-allowed"));
				return;
			}
			List<Session> list = sessionsByUser.get(username);
			if (list != null) {
				for (Session old : new ArrayList<>(list)) {
					if (resource.equals(old.resource)) {
						log(old.who() + ": replaced by a new log-in (conflict)");
						old.send(streamError("conflict"));
						removeSessionLocked(old);
					}
				}
			}
			s.user = username;
			s.resource = resource;
			s.fullJid = username + "@" + domain + "/" + resource;
			s.authenticated = true;
			list = sessionsByUser.get(username);
			if (list == null) {
				list = new ArrayList<>();
				sessionsByUser.put(username, list);
			}
			list.add(s);
			StringBuilder sb = new StringBuilder("<iq type='result'");
			attr(sb, "id", iq.attr("id"));
			attr(sb, "to", s.fullJid);
			sb.append("/>");
			s.send(sb.toString());
			log(s.who() + ": logged in (connection #" + s.no + ")");
		}
	}

	// ------------------------------------------------------------------------------------
	// iq

	private void handleIq(Session s, Element iq) {
		String type = iq.attr("type");
		boolean request = "get".equals(type) || "set".equals(type);
		if (!request && !"result".equals(type) && !"error".equals(type)) {
			return; // no valid type: nothing sensible to answer
		}
		Jid to = Jid.parse(iq.attr("to"));
		if (to == null && iq.attr("to") != null) {
			if (request) {
				s.send(iqError(iq, null, "modify", "jid-malformed"));
			}
			return;
		}
		Element q = iq.firstChild();
		if (to == null || (to.domain.equals(domain) && (to.node == null
				|| (to.node.equals(s.user) && to.resource == null)))) {
			if (request) {
				serverIq(s, iq, q, to == null ? null : to.toString());
			}
			return;
		}
		if (to.domain.equals(domain)) {
			routeIqToUser(s, iq, to);
			return;
		}
		if (to.domain.equals(mucDomain)) {
			if (request) {
				mucIq(s, iq, q, to);
			}
			return;
		}
		if (request) {
			s.send(iqError(iq, to.toString(), "cancel", "remote-server-not-found"));
		}
	}

	private void serverIq(Session s, Element iq, Element q, String from) {
		boolean get = "get".equals(iq.attr("type"));
		String ns = q == null ? null : q.ns;
		if (q == null) {
			s.send(iqError(iq, from, "modify", "bad-request"));
		} else if (NS_ROSTER.equals(ns)) {
			// A roster set is acknowledged, but nothing is stored and no roster push is sent, so
			// every later get still returns an empty roster. Under RFC 6121 the item would be kept
			// and pushed to the user's sessions.
			s.send(get ? iqResult(iq, from, "<query xmlns='" + NS_ROSTER + "'/>") : iqResult(iq, from, null));
		} else if (NS_SESSION.equals(ns)) {
			s.send(iqResult(iq, from, null));
		} else if (NS_BIND.equals(ns)) {
			// The JID returned is always the one fixed at iq:auth log-in, and any resource named
			// in the bind request is ignored. RFC 6120 binding would assign or confirm a resource
			// from the request.
			s.send(iqResult(iq, from, "<bind xmlns='" + NS_BIND + "'><jid>" + escText(s.fullJid)
					+ "</jid></bind>"));
		} else if (NS_PING.equals(ns)) {
			s.send(iqResult(iq, from, null));
		} else if (NS_DISCO_INFO.equals(ns) && get) {
			s.send(iqResult(iq, from, "<query xmlns='" + NS_DISCO_INFO + "'>"
					+ "<identity category='server' type='im' name='stand-in'/>"
					+ "<feature var='" + NS_DISCO_INFO + "'/><feature var='" + NS_DISCO_ITEMS + "'/>"
					+ "<feature var='" + NS_AUTH + "'/><feature var='" + NS_ROSTER + "'/>"
					+ "<feature var='" + NS_PING + "'/><feature var='" + NS_VERSION + "'/>"
					+ "</query>"));
		} else if (NS_DISCO_ITEMS.equals(ns) && get) {
			s.send(iqResult(iq, from, "<query xmlns='" + NS_DISCO_ITEMS + "'><item jid='"
					+ escAttr(mucDomain) + "' name='rooms'/></query>"));
		} else if (NS_VERSION.equals(ns) && get) {
			s.send(iqResult(iq, from, "<query xmlns='" + NS_VERSION
					+ "'><name>stand-in xmpp</name><version>1</version></query>"));
		} else if (NS_VCARD.equals(ns)) {
			// A vCard set is acknowledged and discarded, and every get returns an empty vCard, so
			// unlike XEP-0054 a profile that was published never comes back.
			s.send(get ? iqResult(iq, from, "<vCard xmlns='" + NS_VCARD + "'/>") : iqResult(iq, from, null));
		} else {
			s.send(iqError(iq, from, "cancel", "service-unavailable"));
		}
	}

	private void routeIqToUser(Session s, Element iq, Jid to) {
		boolean request = isRequest(iq);
		Session target = null;
		if (to.resource != null) {
			synchronized (lock) {
				List<Session> list = sessionsByUser.get(to.node);
				if (list != null) {
					for (Session t : list) {
						if (to.resource.equals(t.resource)) {
							target = t;
						}
					}
				}
				if (target != null) {
					iq.attrs.put("from", s.fullJid);
					target.send(iq.toXml());
					return;
				}
			}
		}
		if (request) {
			s.send(iqError(iq, to.toString(), "cancel", "service-unavailable"));
		}
	}

	// ------------------------------------------------------------------------------------
	// presence

	private void handlePresence(Session s, Element p) {
		String type = p.attr("type");
		Jid to = Jid.parse(p.attr("to"));
		if (p.attr("to") == null) {
			synchronized (lock) {
				if (type == null) {
					if (!s.available) {
						s.available = true;
						scheduleDelivery(s);
					}
				} else if ("unavailable".equals(type)) {
					s.available = false;
					s.deliverable = false;
					for (Room room : new ArrayList<>(s.rooms)) {
						leaveRoomLocked(room, s, true);
					}
				}
				// subscription handling: the roster is always empty, nothing to do
			}
			return;
		}
		if (to != null && to.domain.equals(mucDomain) && to.node != null) {
			mucPresence(s, p, to);
		}
		// directed presence to users or elsewhere is dropped
	}

	private void scheduleDelivery(final Session s) {
		timer.schedule(new Runnable() {
			public void run() {
				synchronized (lock) {
					if (!s.gone && s.available && !s.deliverable) {
						s.deliverable = true;
						flushOfflineLocked(s);
					}
				}
			}
		}, DELIVERY_DELAY_MS, TimeUnit.MILLISECONDS);
	}

	private void flushOfflineLocked(Session s) {
		Deque<String> q = offline.remove(s.user);
		if (q == null) {
			return;
		}
		log(s.who() + ": delivering " + q.size() + " stored stanza(s)");
		for (String xml : q) {
			s.send(xml);
		}
	}

	/** Delivers to every deliverable session of user, or stores it for the next log-in. */
	private void deliverLocked(String user, String xml) {
		List<Session> list = sessionsByUser.get(user);
		boolean sent = false;
		if (list != null) {
			for (Session t : list) {
				if (t.deliverable && !t.gone) {
					t.send(xml);
					sent = true;
				}
			}
		}
		if (!sent) {
			Deque<String> q = offline.get(user);
			if (q == null) {
				q = new ArrayDeque<>();
				offline.put(user, q);
			}
			// Queued stanzas have no size limit or expiry, and a queue is kept for any user name,
			// whether or not such an account exists. RFC 6121 stores offline messages only for
			// existing accounts and bounces a message to an unknown one.
			q.addLast(xml);
		}
	}

	// ------------------------------------------------------------------------------------
	// message

	private void handleMessage(Session s, Element m) {
		Jid to = Jid.parse(m.attr("to"));
		String type = m.attr("type");
		if (to == null) {
			return; // to the server itself, or malformed: nothing to do
		}
		if (to.domain.equals(mucDomain)) {
			if (to.node == null) {
				return;
			}
			if (to.resource != null) {
				// private messages inside a room are not offered
				if (!"error".equals(type)) {
					s.send(messageError(m, to.toString(), "cancel", "feature-not-implemented", s.fullJid, false));
				}
				return;
			}
			roomMessage(s, m, to);
			return;
		}
		if (to.domain.equals(domain) && to.node != null) {
			m.attrs.put("from", s.fullJid);
			String xml = m.toXml();
			synchronized (lock) {
				if (to.resource != null) {
					List<Session> list = sessionsByUser.get(to.node);
					if (list != null) {
						for (Session t : list) {
							if (to.resource.equals(t.resource)) {
								t.send(xml);
								return;
							}
						}
					}
				}
				if ("error".equals(type) || "headline".equals(type) || "groupchat".equals(type)) {
					List<Session> list = sessionsByUser.get(to.node);
					if (list != null) {
						for (Session t : list) {
							if (t.deliverable) {
								t.send(xml);
							}
						}
					}
					return; // not stored
				}
				deliverLocked(to.node, xml);
			}
			return;
		}
		if (!to.domain.equals(domain) && !"error".equals(type)) {
			s.send(messageError(m, to.toString(), "cancel", "remote-server-not-found", s.fullJid, false));
		}
	}

	// ------------------------------------------------------------------------------------
	// Rooms (XEP-0045 subset)

	private final class Room {
		final String name;
		String subject;
		String subjectNick;
		final Set<String> owners = new LinkedHashSet<>();
		final Map<Session, Occupant> occupants = new LinkedHashMap<>();
		final Map<String, List<String>> config = new LinkedHashMap<>();

		Room(String name) {
			this.name = name;
			config.put("muc#roomconfig_roomname", list(name));
			config.put("muc#roomconfig_roomdesc", list(""));
			config.put("muc#roomconfig_changesubject", list("1"));
			config.put("muc#roomconfig_publicroom", list("1"));
			config.put("muc#roomconfig_persistentroom", list("1"));
			config.put("muc#roomconfig_moderatedroom", list("0"));
			config.put("muc#roomconfig_membersonly", list("0"));
			config.put("muc#roomconfig_allowinvites", list("1"));
			config.put("muc#roomconfig_passwordprotectedroom", list("0"));
			config.put("muc#roomconfig_roomsecret", list(""));
			config.put("muc#roomconfig_enablelogging", list("1"));
			config.put("x-muc#roomconfig_reservednick", list("0"));
			config.put("x-muc#roomconfig_canchangenick", list("1"));
			config.put("x-muc#roomconfig_registration", list("1"));
			config.put("muc#roomconfig_whois", list("anyone"));
			config.put("muc#roomconfig_maxusers", list("0"));
			config.put("muc#roomconfig_presencebroadcast", list("moderator", "participant", "visitor"));
			config.put("muc#roomconfig_roomadmins", new ArrayList<String>());
			config.put("muc#roomconfig_roomowners", new ArrayList<String>());
		}

		String jid() {
			return name + "@" + mucDomain;
		}

		String first(String var) {
			List<String> v = config.get(var);
			return v == null || v.isEmpty() ? "" : v.get(0);
		}

		Occupant byNick(String nick) {
			for (Occupant o : occupants.values()) {
				if (o.nick.equals(nick)) {
					return o;
				}
			}
			return null;
		}
	}

	private static final class Occupant {
		final Session session;
		String nick;
		final String affiliation;
		final String role;

		Occupant(Session session, String nick, boolean owner) {
			this.session = session;
			this.nick = nick;
			this.affiliation = owner ? "owner" : "none";
			this.role = owner ? "moderator" : "participant";
		}
	}

	private static List<String> list(String... values) {
		List<String> l = new ArrayList<>();
		Collections.addAll(l, values);
		return l;
	}

	private void mucPresence(Session s, Element p, Jid to) {
		String type = p.attr("type");
		if ("unavailable".equals(type) || "error".equals(type)) {
			synchronized (lock) {
				Room room = rooms.get(to.node);
				if (room != null) {
					leaveRoomLocked(room, s, "unavailable".equals(type));
				} else if ("unavailable".equals(type)) {
					s.send(presenceXml(to.bare() + (to.resource == null ? "" : "/" + to.resource), s.fullJid,
							"unavailable", "none", "none", s.fullJid, null, "110"));
				}
			}
			return;
		}
		if (type != null) {
			return; // subscribe/probe etc. to a room: ignored
		}
		if (to.resource == null || to.resource.isEmpty()) {
			s.send(presenceError(p, to.toString(), s.fullJid, "modify", "jid-malformed"));
			return;
		}
		String nick = to.resource;
		boolean created = false;
		String roomName = to.node;
		synchronized (lock) {
			if (s.gone) {
				return;
			}
			Room room = rooms.get(roomName);
			if (room == null) {
				room = new Room(roomName);
				room.owners.add(s.user);
				rooms.put(roomName, room);
				created = true;
				// the backend first, so it knows the room once Smack's create() returns
				try {
					backend.roomCreated(roomName, s.user);
				} catch (RuntimeException e) {
					log("roomCreated(" + roomName + ") failed: " + e);
				}
			}
			Occupant taken = room.byNick(nick);
			if (taken != null && taken.session != s && !taken.session.user.equals(s.user)) {
				s.send(presenceError(p, room.jid() + "/" + nick, s.fullJid, "cancel", "conflict"));
				return;
			}
			Occupant me = room.occupants.get(s);
			if (me != null && !me.nick.equals(nick)) {
				// nick change: tell everyone, then announce the new nick
				String old = me.nick;
				for (Occupant o : room.occupants.values()) {
					String self = o.session == s ? "110" : null;
					o.session.send(presenceXml(room.jid() + "/" + old, o.session.fullJid, "unavailable",
							me.affiliation, me.role, s.fullJid, nick, "303", self));
				}
				me.nick = nick;
				for (Occupant o : room.occupants.values()) {
					o.session.send(presenceXml(room.jid() + "/" + nick, o.session.fullJid, null,
							me.affiliation, me.role, s.fullJid, null, o.session == s ? "110" : null));
				}
				return;
			}
			boolean fresh = me == null;
			if (fresh) {
				// The room creator's user is the only owner a room ever has, and everyone else
				// joins as a participant. The roomowners and roomadmins form fields are stored but
				// never become affiliations, as they would in a XEP-0045 room.
				me = new Occupant(s, nick, room.owners.contains(s.user));
			}
			// the occupants already there, to the one joining
			for (Occupant o : room.occupants.values()) {
				if (o.session != s) {
					s.send(presenceXml(room.jid() + "/" + o.nick, s.fullJid, null, o.affiliation, o.role,
							o.session.fullJid, null));
				}
			}
			if (fresh) {
				room.occupants.put(s, me);
				s.rooms.add(room);
				for (Occupant o : room.occupants.values()) {
					if (o.session != s) {
						o.session.send(presenceXml(room.jid() + "/" + nick, o.session.fullJid, null,
								me.affiliation, me.role, s.fullJid, null));
					}
				}
			}
			// self-presence last; Smack 3.2.1 keeps only the last <status/>, so 201 goes last
			if (created) {
				s.send(presenceXml(room.jid() + "/" + nick, s.fullJid, null, me.affiliation, me.role,
						s.fullJid, null, "100", "110", "201"));
			} else {
				s.send(presenceXml(room.jid() + "/" + nick, s.fullJid, null, me.affiliation, me.role,
						s.fullJid, null, "100", "110"));
			}
			if (room.subject != null) {
				s.send(subjectXml(room, s.fullJid));
			}
			if (created) {
				log(s.who() + ": created room " + room.jid());
			} else if (fresh) {
				log(s.who() + ": joined room " + room.jid() + " as " + nick);
			}
		}
	}

	private void leaveRoomLocked(Room room, Session s, boolean tellSelf) {
		Occupant me = room.occupants.remove(s);
		s.rooms.remove(room);
		String from = room.jid() + "/" + (me != null ? me.nick : (s.user == null ? "" : s.user));
		if (me != null) {
			for (Occupant o : room.occupants.values()) {
				o.session.send(presenceXml(from, o.session.fullJid, "unavailable", me.affiliation, "none",
						s.fullJid, null));
			}
		}
		if (tellSelf) {
			s.send(presenceXml(from, s.fullJid, "unavailable", me != null ? me.affiliation : "none", "none",
					s.fullJid, null, "110"));
		}
	}

	private String subjectXml(Room room, String to) {
		StringBuilder sb = new StringBuilder("<message type='groupchat'");
		attr(sb, "from", room.subjectNick != null ? room.jid() + "/" + room.subjectNick : room.jid());
		attr(sb, "to", to);
		attr(sb, "id", nextId());
		sb.append("><subject>").append(escText(room.subject)).append("</subject></message>");
		return sb.toString();
	}

	private void roomMessage(Session s, Element m, Jid to) {
		String type = m.attr("type");
		String roomName = to.node;
		if ("groupchat".equals(type)) {
			Element subject = m.child("subject", null);
			Element body = m.child("body", null);
			if (subject != null) {
				changeSubject(s, m, roomName, subject.text());
			}
			if (body != null) {
				relay(s, m, roomName, body.text());
			}
			return;
		}
		if ("error".equals(type)) {
			return;
		}
		Element x = m.child("x", NS_MUC_USER);
		if (x != null) {
			for (Element inv : x.children("invite")) {
				invite(s, roomName, inv);
			}
			// declines and other muc#user payloads are dropped
			return;
		}
		s.send(messageError(m, to.toString(), "modify", "bad-request", s.fullJid, false));
	}

	private void changeSubject(Session s, Element m, String roomName, String subject) {
		synchronized (lock) {
			Room room = rooms.get(roomName);
			Occupant me = room == null ? null : room.occupants.get(s);
			if (me == null) {
				s.send(messageError(m, roomName + "@" + mucDomain, "auth", "forbidden", s.fullJid, true));
				return;
			}
			room.subject = subject;
			room.subjectNick = me.nick;
			// the backend first, so it knows the subject once Smack's changeSubject returns
			try {
				backend.roomSubject(roomName, subject);
			} catch (RuntimeException e) {
				log("roomSubject(" + roomName + ") failed: " + e);
			}
			for (Occupant o : room.occupants.values()) {
				o.session.send(subjectXml(room, o.session.fullJid));
			}
			log(s.who() + ": subject of " + room.jid() + " = " + subject);
		}
	}

	private void invite(Session s, String roomName, Element inv) {
		String target = inv.attr("to");
		if (target == null) {
			return;
		}
		int slash = target.indexOf('/');
		if (slash >= 0) {
			target = target.substring(0, slash);
		}
		int at = target.indexOf('@');
		String user = (at >= 0 ? target.substring(0, at) : target).trim();
		if (user.isEmpty()) {
			return;
		}
		String reason = inv.childText("reason");
		String roomJid = roomName + "@" + mucDomain;
		StringBuilder sb = new StringBuilder("<message");
		attr(sb, "from", roomJid);
		attr(sb, "to", user + "@" + domain);
		attr(sb, "id", nextId());
		sb.append("><x xmlns='").append(NS_MUC_USER).append("'><invite");
		attr(sb, "from", s.fullJid);
		sb.append(">");
		if (reason != null) {
			sb.append("<reason>").append(escText(reason)).append("</reason>");
		}
		sb.append("</invite></x></message>");
		synchronized (lock) {
			deliverLocked(user, sb.toString());
		}
		log(s.who() + ": invites " + user + " to " + roomJid);
	}

	/**
	 * A groupchat body: JSON given serverTime, recorded, and sent as type "chat" from
	 * sender@domain/room to every member (or, with no members registered, every occupant) and
	 * the sender.
	 */
	private void relay(Session s, Element m, String roomName, String bodyText) {
		String roomJid = roomName + "@" + mucDomain;
		JSONObject json;
		try {
			json = new JSONObject(bodyText);
		} catch (Exception e) { // JSONException is checked on Android, unchecked in org.json
			log(s.who() + ": groupchat to " + roomJid + " is not a JSON object, refused");
			s.send(messageError(m, roomJid, "modify", "not-acceptable", s.fullJid, false));
			return;
		}
		synchronized (lock) {
			if (s.gone) {
				return;
			}
			Set<String> recipients = new LinkedHashSet<>();
			try {
				Collection<String> members = backend.roomMembers(roomName);
				if (members != null) {
					for (String id : members) {
						if (id != null && !id.trim().isEmpty()) {
							recipients.add(id.trim());
						}
					}
				}
			} catch (RuntimeException e) {
				log("roomMembers(" + roomName + ") failed: " + e);
				s.send(messageError(m, roomJid, "wait", "internal-server-error", s.fullJid, false));
				return;
			}
			if (!recipients.isEmpty()) {
				if (!recipients.contains(s.user)) {
					log(s.who() + ": not a member of " + roomJid + ", message refused");
					s.send(messageError(m, roomJid, "cancel", "forbidden", s.fullJid, false));
					return;
				}
			} else {
				Room room = rooms.get(roomName);
				if (room != null) {
					for (Occupant o : room.occupants.values()) {
						recipients.add(o.session.user);
					}
				}
			}
			recipients.add(s.user);
			long now = System.currentTimeMillis();
			lastServerTime = now > lastServerTime ? now : lastServerTime + 1;
			try {
				json.put("serverTime", String.valueOf(lastServerTime));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			try {
				backend.roomMessage(roomName, s.user, json);
			} catch (RuntimeException e) {
				log("roomMessage(" + roomName + ") failed: " + e);
			}
			String from = s.user + "@" + domain + "/" + roomName;
			String bodyXml = escText(json.toString());
			for (String r : recipients) {
				// A new thread each time: Smack's ChatManager then opens a new Chat (and calls the
				// app's ChatManagerListener) for every message, so one chat that was opened
				// without a listener cannot swallow the later messages from the same sender.
				String id = nextId();
				// Unlike XEP-0045, which reflects a groupchat message to each occupant as type
				// groupchat from room@service/nick, each copy here is a one-to-one chat from the
				// sender's own JID with the room name as resource. It goes to the backend's member
				// list rather than to the current occupants, and members who are offline get it
				// queued.
				StringBuilder sb = new StringBuilder("<message type='chat'");
				attr(sb, "from", from);
				attr(sb, "to", r + "@" + domain);
				attr(sb, "id", id);
				sb.append("><body>").append(bodyXml).append("</body><thread>").append(id)
						.append("</thread></message>");
				deliverLocked(r, sb.toString());
			}
			log(s.who() + ": message in " + roomName + " relayed to " + recipients.size() + " member(s)");
		}
	}

	private void mucIq(Session s, Element iq, Element q, Jid to) {
		String ns = q == null ? null : q.ns;
		boolean get = "get".equals(iq.attr("type"));
		String from = to.toString();
		if (q == null) {
			s.send(iqError(iq, from, "modify", "bad-request"));
			return;
		}
		if (to.node == null) {
			// the room service itself
			if (NS_DISCO_INFO.equals(ns) && get) {
				s.send(iqResult(iq, from, "<query xmlns='" + NS_DISCO_INFO + "'>"
						+ "<identity category='conference' type='text' name='rooms'/>"
						+ "<feature var='" + NS_MUC + "'/><feature var='" + NS_DISCO_INFO + "'/>"
						+ "<feature var='" + NS_DISCO_ITEMS + "'/></query>"));
			} else if (NS_DISCO_ITEMS.equals(ns) && get) {
				StringBuilder sb = new StringBuilder("<query xmlns='" + NS_DISCO_ITEMS + "'>");
				synchronized (lock) {
					for (Room room : rooms.values()) {
						sb.append("<item");
						attr(sb, "jid", room.jid());
						attr(sb, "name", room.first("muc#roomconfig_roomname"));
						sb.append("/>");
					}
				}
				sb.append("</query>");
				s.send(iqResult(iq, from, sb.toString()));
			} else if (NS_PING.equals(ns)) {
				s.send(iqResult(iq, from, null));
			} else {
				s.send(iqError(iq, from, "cancel", "service-unavailable"));
			}
			return;
		}
		if (to.resource != null) {
			// iq to an occupant: not offered
			s.send(iqError(iq, from, "cancel", "service-unavailable"));
			return;
		}
		synchronized (lock) {
			Room room = rooms.get(to.node);
			if (room == null) {
				s.send(iqError(iq, from, "cancel", "item-not-found"));
				return;
			}
			if (NS_MUC_OWNER.equals(ns)) {
				if (!room.owners.contains(s.user)) {
					s.send(iqError(iq, from, "auth", "forbidden"));
					return;
				}
				if (get) {
					s.send(iqResult(iq, from, "<query xmlns='" + NS_MUC_OWNER + "'>" + configForm(room)
							+ "</query>"));
					return;
				}
				Element x = q.child("x", NS_DATA);
				Element destroy = q.child("destroy", null);
				if (x != null) {
					String formType = x.attr("type");
					if ("submit".equals(formType)) {
						applyConfig(room, x);
					}
					s.send(iqResult(iq, from, null));
				} else if (destroy != null) {
					destroyRoomLocked(room);
					s.send(iqResult(iq, from, null));
				} else {
					s.send(iqError(iq, from, "modify", "bad-request"));
				}
				return;
			}
			if (NS_MUC_ADMIN.equals(ns)) {
				if (get) {
					// An admin get always returns an empty list, and every admin set is refused.
					// XEP-0045 kick, ban, voice and affiliation changes are therefore unavailable,
					// and occupants keep the role they were given on joining.
					s.send(iqResult(iq, from, "<query xmlns='" + NS_MUC_ADMIN + "'/>"));
				} else {
					s.send(iqError(iq, from, "cancel", "feature-not-implemented"));
				}
				return;
			}
			if (NS_DISCO_INFO.equals(ns) && get) {
				s.send(iqResult(iq, from, "<query xmlns='" + NS_DISCO_INFO + "'><identity category='conference'"
						+ " type='text' name='" + escAttr(room.first("muc#roomconfig_roomname")) + "'/>"
						+ "<feature var='" + NS_MUC + "'/><feature var='muc_persistent'/>"
						+ "<feature var='muc_public'/><feature var='muc_open'/><feature var='muc_unmoderated'/>"
						+ "<feature var='muc_nonanonymous'/><feature var='muc_unsecured'/></query>"));
				return;
			}
			if (NS_DISCO_ITEMS.equals(ns) && get) {
				s.send(iqResult(iq, from, "<query xmlns='" + NS_DISCO_ITEMS + "'/>"));
				return;
			}
			if (NS_PING.equals(ns)) {
				s.send(iqResult(iq, from, null));
				return;
			}
		}
		s.send(iqError(iq, from, "cancel", "service-unavailable"));
	}

	private void applyConfig(Room room, Element x) {
		for (Element f : x.children("field")) {
			String var = f.attr("var");
			if (var == null || "FORM_TYPE".equals(var)) {
				continue;
			}
			List<String> values = new ArrayList<>();
			for (Element v : f.children("value")) {
				values.add(v.text());
			}
			// Submitted values are only kept so that configForm can echo them back; joining never
			// consults them. A password, members-only or maximum-occupants setting therefore does
			// not restrict entry as it would in a XEP-0045 room.
			room.config.put(var, values);
		}
	}

	private void destroyRoomLocked(Room room) {
		for (Occupant o : new ArrayList<>(room.occupants.values())) {
			StringBuilder sb = new StringBuilder("<presence type='unavailable'");
			attr(sb, "from", room.jid() + "/" + o.nick);
			attr(sb, "to", o.session.fullJid);
			// Any reason or alternate venue in the owner's destroy request is dropped, and
			// occupants receive an empty destroy element, whereas XEP-0045 forwards both to the
			// occupants.
			sb.append("><x xmlns='").append(NS_MUC_USER).append("'><item affiliation='none' role='none'/>")
					.append("<destroy/></x></presence>");
			o.session.send(sb.toString());
			o.session.rooms.remove(room);
		}
		room.occupants.clear();
		rooms.remove(room.name);
		log("room " + room.jid() + " destroyed");
	}

	/** The owner configuration form; it holds every field the app's CreateRoomThread sets. */
	private String configForm(Room room) {
		StringBuilder sb = new StringBuilder();
		sb.append("<x xmlns='").append(NS_DATA).append("' type='form'>");
		sb.append("<title>Configuration for room ").append(escText(room.jid())).append("</title>");
		sb.append("<instructions>Complete this form to configure the room.</instructions>");
		sb.append("<field var='FORM_TYPE' type='hidden'><value>").append(NS_ROOMCONFIG).append("</value></field>");
		field(sb, room, "text-single", "muc#roomconfig_roomname", "Room name");
		field(sb, room, "text-single", "muc#roomconfig_roomdesc", "Description");
		field(sb, room, "boolean", "muc#roomconfig_changesubject", "Occupants may change the subject");
		field(sb, room, "list-single", "muc#roomconfig_maxusers", "Maximum occupants",
				"10", "20", "30", "40", "50", "100", "0");
		field(sb, room, "list-multi", "muc#roomconfig_presencebroadcast", "Roles whose presence is broadcast",
				"moderator", "participant", "visitor");
		field(sb, room, "boolean", "muc#roomconfig_publicroom", "List the room in the directory");
		field(sb, room, "boolean", "muc#roomconfig_persistentroom", "Room is persistent");
		field(sb, room, "boolean", "muc#roomconfig_moderatedroom", "Room is moderated");
		field(sb, room, "boolean", "muc#roomconfig_membersonly", "Room is members-only");
		field(sb, room, "boolean", "muc#roomconfig_allowinvites", "Occupants may invite others");
		field(sb, room, "boolean", "muc#roomconfig_passwordprotectedroom", "Password required to enter");
		field(sb, room, "text-private", "muc#roomconfig_roomsecret", "Password");
		field(sb, room, "list-single", "muc#roomconfig_whois", "Real JIDs are visible to",
				"moderators", "anyone");
		field(sb, room, "boolean", "muc#roomconfig_enablelogging", "Log room conversations");
		field(sb, room, "boolean", "x-muc#roomconfig_reservednick", "Log in with the registered nickname only");
		field(sb, room, "boolean", "x-muc#roomconfig_canchangenick", "Occupants may change their nickname");
		field(sb, room, "boolean", "x-muc#roomconfig_registration", "Users may register with the room");
		field(sb, room, "jid-multi", "muc#roomconfig_roomadmins", "Room admins");
		field(sb, room, "jid-multi", "muc#roomconfig_roomowners", "Room owners");
		sb.append("</x>");
		return sb.toString();
	}

	private static void field(StringBuilder sb, Room room, String type, String var, String label, String... options) {
		sb.append("<field");
		attr(sb, "type", type);
		attr(sb, "var", var);
		attr(sb, "label", label);
		sb.append(">");
		List<String> values = room.config.get(var);
		if (values != null) {
			for (String v : values) {
				if ("boolean".equals(type)) {
					v = ("1".equals(v) || "true".equals(v)) ? "1" : "0";
				}
				sb.append("<value>").append(escText(v)).append("</value>");
			}
		}
		for (String o : options) {
			sb.append("<option");
			attr(sb, "label", "0".equals(o) && "muc#roomconfig_maxusers".equals(var) ? "no limit" : o);
			sb.append("><value>").append(escText(o)).append("</value></option>");
		}
		sb.append("</field>");
	}

	// ------------------------------------------------------------------------------------
	// Stanza builders

	private String nextId() {
		return "s" + Long.toString(idCount.incrementAndGet(), 36);
	}

	private static String presenceXml(String from, String to, String type, String affiliation, String role,
			String realJid, String newNick, String... statuses) {
		StringBuilder sb = new StringBuilder("<presence");
		attr(sb, "from", from);
		attr(sb, "to", to);
		attr(sb, "type", type);
		sb.append("><x xmlns='").append(NS_MUC_USER).append("'><item");
		attr(sb, "affiliation", affiliation);
		attr(sb, "role", role);
		attr(sb, "jid", realJid);
		attr(sb, "nick", newNick);
		sb.append("/>");
		if (statuses != null) {
			for (String code : statuses) {
				if (code != null) {
					sb.append("<status code='").append(code).append("'/>");
				}
			}
		}
		sb.append("</x></presence>");
		return sb.toString();
	}

	private static String iqResult(Element iq, String from, String payload) {
		StringBuilder sb = new StringBuilder("<iq type='result'");
		attr(sb, "id", iq.attr("id"));
		attr(sb, "from", from);
		if (payload == null) {
			sb.append("/>");
		} else {
			sb.append(">").append(payload).append("</iq>");
		}
		return sb.toString();
	}

	private static String iqError(Element iq, String from, String type, String condition) {
		StringBuilder sb = new StringBuilder("<iq type='error'");
		attr(sb, "id", iq.attr("id"));
		attr(sb, "from", from);
		sb.append(">");
		errorXml(sb, type, condition);
		sb.append("</iq>");
		return sb.toString();
	}

	/** A message error; the original body is left out, so the app's chat listener ignores it. */
	private static String messageError(Element m, String from, String type, String condition, String to,
			boolean keepSubject) {
		StringBuilder sb = new StringBuilder("<message type='error'");
		attr(sb, "id", m.attr("id"));
		attr(sb, "from", from);
		attr(sb, "to", to);
		sb.append(">");
		if (keepSubject) {
			Element subject = m.child("subject", null);
			if (subject != null) {
				sb.append("<subject>").append(escText(subject.text())).append("</subject>");
			}
		}
		errorXml(sb, type, condition);
		sb.append("</message>");
		return sb.toString();
	}

	private static String presenceError(Element p, String from, String to, String type, String condition) {
		StringBuilder sb = new StringBuilder("<presence type='error'");
		attr(sb, "id", p.attr("id"));
		attr(sb, "from", from);
		attr(sb, "to", to);
		sb.append("><x xmlns='").append(NS_MUC).append("'/>");
		errorXml(sb, type, condition);
		sb.append("</presence>");
		return sb.toString();
	}

	private static void errorXml(StringBuilder sb, String type, String condition) {
		sb.append("<error code='").append(legacyCode(condition)).append("' type='").append(type).append("'><")
				.append(condition).append(" xmlns='").append(NS_STANZAS).append("'/></error>");
	}

	private static int legacyCode(String condition) {
		switch (condition) {
		case "bad-request":
		case "jid-malformed":
			return 400;
		case "not-authorized":
			return 401;
		case "forbidden":
			return 403;
		case "item-not-found":
		case "remote-server-not-found":
			return 404;
		case "not-allowed":
			return 405;
		case "not-acceptable":
			return 406;
		case "conflict":
			return 409;
		case "feature-not-implemented":
			return 501;
		case "service-unavailable":
			return 503;
		case "internal-server-error":
			return 500;
		default:
			return 500;
		}
	}

	// ------------------------------------------------------------------------------------
	// XML output helpers

	private static void attr(StringBuilder sb, String name, String value) {
		if (value != null) {
			sb.append(' ').append(name).append("='").append(escAttr(value)).append('\'');
		}
	}

	static String escText(String s) {
		return escape(s, false);
	}

	static String escAttr(String s) {
		return escape(s, true);
	}

	private static String escape(String s, boolean attribute) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = null;
		int len = s.length();
		for (int i = 0; i < len; i++) {
			char c = s.charAt(i);
			String rep = null;
			switch (c) {
			case '&':
				rep = "&amp;";
				break;
			case '<':
				rep = "&lt;";
				break;
			case '>':
				rep = "&gt;";
				break;
			case '"':
				rep = attribute ? "&quot;" : null;
				break;
			case '\'':
				rep = attribute ? "&apos;" : null;
				break;
			case '\t':
			case '\n':
			case '\r':
				rep = attribute ? "&#" + (int) c + ";" : null;
				break;
			default:
				if (c < 0x20 || c == 0xFFFE || c == 0xFFFF) {
					rep = ""; // not allowed in XML 1.0
				}
			}
			if (rep != null) {
				if (sb == null) {
					sb = new StringBuilder(len + 16);
					sb.append(s, 0, i);
				}
				sb.append(rep);
			} else if (sb != null) {
				sb.append(c);
			}
		}
		return sb == null ? s : sb.toString();
	}

	// ------------------------------------------------------------------------------------
	// JIDs

	private static final class Jid {
		final String node;
		final String domain;
		final String resource;

		Jid(String node, String domain, String resource) {
			this.node = node;
			this.domain = domain;
			this.resource = resource;
		}

		/** null for null, empty or malformed text. The domain is lower-cased. */
		static Jid parse(String s) {
			if (s == null) {
				return null;
			}
			s = s.trim();
			if (s.isEmpty()) {
				return null;
			}
			String resource = null;
			int slash = s.indexOf('/');
			if (slash >= 0) {
				resource = s.substring(slash + 1);
				s = s.substring(0, slash);
				if (resource.isEmpty()) {
					resource = null;
				}
			}
			String node = null;
			int at = s.indexOf('@');
			if (at >= 0) {
				node = s.substring(0, at);
				s = s.substring(at + 1);
				if (node.isEmpty()) {
					return null;
				}
			}
			if (s.isEmpty() || s.indexOf('@') >= 0) {
				return null;
			}
			// Only the domain is case-folded, and node and resource are compared exactly as
			// written. RFC 7622 preparation would make the localpart case-insensitive, but here
			// "Alice" and "alice" get separate sessions, room memberships and offline queues.
			return new Jid(node, s.toLowerCase(Locale.ROOT), resource);
		}

		String bare() {
			return node == null ? domain : node + "@" + domain;
		}

		@Override
		public String toString() {
			return resource == null ? bare() : bare() + "/" + resource;
		}
	}

	// ------------------------------------------------------------------------------------
	// A small incremental XML reader for one XMPP stream

	static final class XmlException extends Exception {
		private static final long serialVersionUID = 1L;

		XmlException(String message) {
			super(message);
		}
	}

	/** An element of a stanza: name as written, resolved namespace, attributes, children and text. */
	static final class Element {
		final String name;
		final String local;
		final String prefix;
		String ns;
		Map<String, String> scope;
		final LinkedHashMap<String, String> attrs = new LinkedHashMap<>();
		final List<Object> content = new ArrayList<>();
		boolean empty;

		Element(String name) {
			this.name = name;
			int colon = name.indexOf(':');
			this.prefix = colon >= 0 ? name.substring(0, colon) : "";
			this.local = colon >= 0 ? name.substring(colon + 1) : name;
		}

		String attr(String n) {
			return attrs.get(n);
		}

		Element firstChild() {
			for (Object o : content) {
				if (o instanceof Element) {
					return (Element) o;
				}
			}
			return null;
		}

		/** First child with this local name and namespace (any namespace when ns is null). */
		Element child(String localName, String namespace) {
			for (Object o : content) {
				if (o instanceof Element) {
					Element e = (Element) o;
					if (e.local.equals(localName) && (namespace == null || namespace.equals(e.ns))) {
						return e;
					}
				}
			}
			return null;
		}

		List<Element> children(String localName) {
			List<Element> l = new ArrayList<>();
			for (Object o : content) {
				if (o instanceof Element && ((Element) o).local.equals(localName)) {
					l.add((Element) o);
				}
			}
			return l;
		}

		String text() {
			StringBuilder sb = new StringBuilder();
			for (Object o : content) {
				if (o instanceof String) {
					sb.append((String) o);
				}
			}
			return sb.toString();
		}

		/** Text of the first child with this local name, or null when there is no such child. */
		String childText(String localName) {
			Element e = child(localName, null);
			return e == null ? null : e.text();
		}

		String toXml() {
			StringBuilder sb = new StringBuilder();
			write(sb);
			return sb.toString();
		}

		void write(StringBuilder sb) {
			sb.append('<').append(name);
			for (Map.Entry<String, String> a : attrs.entrySet()) {
				XmppServer.attr(sb, a.getKey(), a.getValue());
			}
			if (content.isEmpty()) {
				sb.append("/>");
				return;
			}
			sb.append('>');
			for (Object o : content) {
				if (o instanceof Element) {
					((Element) o).write(sb);
				} else {
					sb.append(escText((String) o));
				}
			}
			sb.append("</").append(name).append('>');
		}
	}

	/**
	 * Reads the stream header, then one top-level element (stanza) at a time. Blocking; one per
	 * connection. No DTDs, no external entities.
	 */
	static final class XmlIn {
		private final Reader in;
		private int pushed = -1;
		private Map<String, String> streamScope;

		XmlIn(Reader in) {
			this.in = in;
		}

		private int read() throws IOException, XmlException {
			int c;
			if (pushed >= 0) {
				c = pushed;
				pushed = -1;
			} else {
				c = in.read();
			}
			if (c < 0) {
				throw new EOFException();
			}
			return c;
		}

		private void unread(int c) {
			pushed = c;
		}

		private static boolean isSpace(int c) {
			return c == ' ' || c == '\t' || c == '\n' || c == '\r';
		}

		private int skipSpace() throws IOException, XmlException {
			int c;
			do {
				c = read();
			} while (isSpace(c));
			return c;
		}

		private void expect(int want) throws IOException, XmlException {
			int c = read();
			if (c != want) {
				throw new XmlException("expected '" + (char) want + "' but found '" + (char) c + "'");
			}
		}

		/** Reads the opening <stream:stream ...> tag (skipping the XML declaration and comments). */
		Element readStreamOpen() throws IOException, XmlException {
			Map<String, String> base = new HashMap<>();
			base.put("xml", "http://www.w3.org/XML/1998/namespace");
			while (true) {
				int c = skipSpace();
				if (c != '<') {
					throw new XmlException("text before the stream header");
				}
				c = read();
				if (c == '?') {
					skipPi();
				} else if (c == '!') {
					skipBang(null);
				} else if (c == '/') {
					throw new XmlException("end tag before the stream header");
				} else {
					Element e = readStartTag(c, base);
					if (e.empty) {
						throw new XmlException("empty stream element");
					}
					streamScope = e.scope;
					return e;
				}
			}
		}

		/** The next complete top-level element, or null when the stream's end tag arrives. */
		Element readStanza() throws IOException, XmlException {
			while (true) {
				int c = skipSpace();
				if (c != '<') {
					throw new XmlException("text at stream level");
				}
				c = read();
				if (c == '/') {
					readName(read());
					int e = skipSpace();
					if (e != '>') {
						throw new XmlException("bad end tag");
					}
					return null;
				} else if (c == '?') {
					skipPi();
				} else if (c == '!') {
					skipBang(null);
				} else {
					Element e = readStartTag(c, streamScope);
					if (!e.empty) {
						readContent(e, 1);
					}
					return e;
				}
			}
		}

		private String readName(int first) throws IOException, XmlException {
			if (first == '>' || first == '/' || first == '=' || first == '<' || isSpace(first) || first == '"'
					|| first == '\'') {
				throw new XmlException("name expected");
			}
			StringBuilder sb = new StringBuilder();
			sb.append((char) first);
			while (true) {
				int c = read();
				if (isSpace(c) || c == '>' || c == '/' || c == '=') {
					unread(c);
					return sb.toString();
				}
				if (c == '<' || c == '"' || c == '\'' || c == '&') {
					throw new XmlException("bad character in name");
				}
				sb.append((char) c);
				if (sb.length() > 1024) {
					throw new XmlException("name too long");
				}
			}
		}

		private Element readStartTag(int first, Map<String, String> parentScope) throws IOException, XmlException {
			Element e = new Element(readName(first));
			while (true) {
				int c = skipSpace();
				if (c == '/') {
					expect('>');
					e.empty = true;
					break;
				}
				if (c == '>') {
					break;
				}
				String an = readName(c);
				c = skipSpace();
				if (c != '=') {
					throw new XmlException("'=' expected after attribute " + an);
				}
				int q = skipSpace();
				if (q != '"' && q != '\'') {
					throw new XmlException("quoted value expected for attribute " + an);
				}
				String value = readAttrValue(q);
				if (e.attrs.containsKey(an)) {
					throw new XmlException("duplicate attribute " + an);
				}
				e.attrs.put(an, value);
			}
			Map<String, String> scope = parentScope;
			for (Map.Entry<String, String> a : e.attrs.entrySet()) {
				String k = a.getKey();
				if (k.equals("xmlns") || k.startsWith("xmlns:")) {
					if (scope == parentScope) {
						scope = new HashMap<>(parentScope);
					}
					scope.put(k.equals("xmlns") ? "" : k.substring(6), a.getValue());
				}
			}
			e.scope = scope;
			e.ns = scope.get(e.prefix);
			return e;
		}

		private String readAttrValue(int quote) throws IOException, XmlException {
			StringBuilder sb = new StringBuilder();
			while (true) {
				int c = read();
				if (c == quote) {
					return sb.toString();
				}
				if (c == '<') {
					throw new XmlException("'<' in attribute value");
				}
				if (c == '&') {
					readEntity(sb);
				} else {
					sb.append((char) c);
				}
			}
		}

		private void readEntity(StringBuilder sb) throws IOException, XmlException {
			StringBuilder name = new StringBuilder();
			while (true) {
				int c = read();
				if (c == ';') {
					break;
				}
				name.append((char) c);
				if (name.length() > 12) {
					throw new XmlException("bad entity");
				}
			}
			String n = name.toString();
			switch (n) {
			case "lt":
				sb.append('<');
				return;
			case "gt":
				sb.append('>');
				return;
			case "amp":
				sb.append('&');
				return;
			case "quot":
				sb.append('"');
				return;
			case "apos":
				sb.append('\'');
				return;
			default:
				break;
			}
			if (n.startsWith("#")) {
				try {
					int cp = n.startsWith("#x") || n.startsWith("#X") ? Integer.parseInt(n.substring(2), 16)
							: Integer.parseInt(n.substring(1));
					if (cp < 0 || cp > 0x10FFFF) {
						throw new XmlException("bad character reference");
					}
					sb.appendCodePoint(cp);
					return;
				} catch (NumberFormatException ex) {
					throw new XmlException("bad character reference");
				}
			}
			throw new XmlException("unknown entity &" + n + ";");
		}

		private void readContent(Element e, int depth) throws IOException, XmlException {
			StringBuilder text = new StringBuilder();
			while (true) {
				int c = read();
				if (c == '<') {
					int c2 = read();
					if (c2 == '/') {
						String n = readName(read());
						int g = skipSpace();
						if (g != '>' || !n.equals(e.name)) {
							throw new XmlException("mismatched end tag </" + n + "> for <" + e.name + ">");
						}
						if (text.length() > 0) {
							e.content.add(text.toString());
						}
						return;
					} else if (c2 == '!') {
						skipBang(text);
					} else if (c2 == '?') {
						skipPi();
					} else {
						if (text.length() > 0) {
							e.content.add(text.toString());
							text.setLength(0);
						}
						Element child = readStartTag(c2, e.scope);
						e.content.add(child);
						if (!child.empty) {
							readContent(child, depth + 1);
						}
					}
				} else if (c == '&') {
					readEntity(text);
				} else {
					text.append((char) c);
				}
			}
		}

		/** After "<!": a comment (skipped) or a CDATA section (appended to text when allowed). */
		private void skipBang(StringBuilder text) throws IOException, XmlException {
			int c = read();
			if (c == '-') {
				expect('-');
				int a = 0;
				int b = 0;
				while (true) {
					int d = read();
					if (a == '-' && b == '-' && d == '>') {
						return;
					}
					a = b;
					b = d;
				}
			}
			if (c == '[') {
				for (char want : "CDATA[".toCharArray()) {
					expect(want);
				}
				int a = 0;
				int b = 0;
				StringBuilder sb = new StringBuilder();
				while (true) {
					int d = read();
					if (a == ']' && b == ']' && d == '>') {
						sb.setLength(sb.length() - 2);
						if (text != null) {
							text.append(sb);
						}
						return;
					}
					sb.append((char) d);
					a = b;
					b = d;
				}
			}
			throw new XmlException("DOCTYPE and declarations are not allowed");
		}

		private void skipPi() throws IOException, XmlException {
			int a = 0;
			while (true) {
				int d = read();
				if (a == '?' && d == '>') {
					return;
				}
				a = d;
			}
		}
	}

	// ------------------------------------------------------------------------------------

	private static String trimToNull(String s) {
		if (s == null) {
			return null;
		}
		s = s.trim();
		return s.isEmpty() ? null : s;
	}

	private static void closeQuietly(Socket s) {
		try {
			s.close();
		} catch (IOException ignored) {
			// nothing to do
		}
	}

	private static void sleepQuietly(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void log(String msg) {
		System.err.println("[xmpp] " + msg);
	}
}
