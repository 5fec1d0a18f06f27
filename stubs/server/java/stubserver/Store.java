/*
 * Stand-in for the company server, not the real one.
 * In-memory state, seeded from seed.json: users, sessions, rooms with history, read marks,
 * uploaded files, flows, process cases, forms, feedback, crash reports. Public methods are
 * synchronized; HTTP operates also run under the store lock.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store implements XmppBackend {

	/** Profile keys as the app reads them (login, colleague list, member lists). */
	static final String[] PROFILE = { "userId", "loginName", "compId", "userCnName", "userEnName", "sex", "phoneNum",
			"picture", "signature", "email", "depId", "depName", "posId", "postId", "posName", "postName" };

	public static class User {
		final JSONObject info = new JSONObject();
		String pwd, status, createDate;
		long updateTime;
		int logNum;

		String get(String key) {
			return info.optString(key, "");
		}

		String id() {
			return get("userId");
		}

		String name() {
			return get("userCnName");
		}
	}

	public static class Msg {
		String senderId;
		JSONObject body;
		long time;
	}

	public static class Room {
		String name, description = "", chatType = "", owner;
		int canChange;
		long created, logTime;
		final List<String> members = new ArrayList<String>();
		final Set<String> fixed = new HashSet<String>(); // isDele "1": process members
		final List<Msg> msgs = new ArrayList<Msg>();
		final List<JSONObject> forms = new ArrayList<JSONObject>();
		Case flowCase;
	}

	public static class Node {
		String id, title;
		int px, py;
		final List<String> toIds = new ArrayList<String>(), approvers = new ArrayList<String>();
	}

	public static class Flow {
		String id, name, latest;
		final LinkedHashMap<String, List<Node>> versions = new LinkedHashMap<String, List<Node>>();

		List<Node> nodes(String version) {
			return versions.containsKey(version) ? versions.get(version) : versions.get(latest);
		}
	}

	public static class Case {
		String caseId, flowId, version, roomName, cur, holder, state = "running";
		int workItem = 1;
		final List<String> done = new ArrayList<String>();
		final Deque<String[]> back = new ArrayDeque<String[]>(); // {node, holder} before each submit
		final List<JSONObject> log = new ArrayList<JSONObject>();
	}

	final String compId;
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, String> sessionOf = new HashMap<String, String>(), userOfSid = new HashMap<String, String>();
	final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
	final Map<String, Long> readAt = new HashMap<String, Long>(); // userId + "\n" + room
	final Map<String, Flow> flows = new LinkedHashMap<String, Flow>();
	final List<JSONObject> feedback = new ArrayList<JSONObject>(), crashes = new ArrayList<JSONObject>();
	final JSONObject version;
	final Path fileDir;
	private final SecureRandom random = new SecureRandom();
	private long lastTick;
	private int caseSeq = 1000;

	public Store(JSONObject seed, Path fileDir) throws JSONException, IOException {
		this.fileDir = fileDir;
		compId = seed.getJSONObject("company").getString("compId");
		Map<String, String> deps = new HashMap<String, String>();
		JSONArray ds = seed.getJSONArray("departments");
		for (int i = 0; i < ds.length(); i++) deps.put(ds.getJSONObject(i).getString("depId"), ds.getJSONObject(i).getString("depName"));
		JSONArray us = seed.getJSONArray("users");
		for (int i = 0; i < us.length(); i++) {
			JSONObject o = us.getJSONObject(i);
			o.put("compId", compId).put("depName", deps.get(o.optString("depId"))).put("email", o.optString("email", o.getString("loginName")));
			o.put("postId", o.optString("posId")).put("posName", o.optString("postName"));
			User u = new User();
			for (String k : PROFILE) u.info.put(k, o.optString(k, ""));
			u.pwd = o.has("loginPwd") ? o.getString("loginPwd") : md5(o.getString("password"));
			u.status = o.optString("userStatus", "1");
			u.createDate = o.optString("createDate", "2014-03-01 09:00:00");
			u.updateTime = tick();
			users.put(u.id(), u);
			if (!u.get("picture").isEmpty()) saveFile(u.get("picture"), Images.avatar(u.id().hashCode()));
		}
		JSONArray fs = seed.getJSONArray("flows");
		for (int i = 0; i < fs.length(); i++) {
			JSONObject o = fs.getJSONObject(i);
			Flow f = new Flow();
			f.id = o.getString("id");
			f.name = o.getString("name");
			JSONArray vs = o.getJSONArray("versions");
			for (int j = 0; j < vs.length(); j++) {
				List<Node> nodes = new ArrayList<Node>();
				JSONArray ns = vs.getJSONObject(j).getJSONArray("nodes");
				for (int k = 0; k < ns.length(); k++) {
					JSONObject n = ns.getJSONObject(k);
					Node node = new Node();
					node.id = n.getString("id");
					node.title = n.getString("title");
					node.px = n.getInt("px");
					node.py = n.getInt("py");
					strings(n.optJSONArray("toIds"), node.toIds);
					strings(n.optJSONArray("approvers"), node.approvers);
					nodes.add(node);
				}
				f.versions.put(f.latest = vs.getJSONObject(j).getString("version"), nodes);
			}
			flows.put(f.id, f);
		}
		version = seed.getJSONObject("version");
		JSONObject files = seed.optJSONObject("files");
		for (Iterator<String> it = files == null ? null : files.keys(); it != null && it.hasNext();) {
			String p = it.next();
			saveFile(p, files.getString(p).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void strings(JSONArray a, List<String> into) throws JSONException {
		for (int i = 0; a != null && i < a.length(); i++) into.add(a.getString(i));
	}

	/** Strictly increasing milliseconds, so "changed after serverTime" never misses an update. */
	synchronized long tick() {
		return lastTick = Math.max(System.currentTimeMillis(), lastTick + 1);
	}

	synchronized String newId(String prefix) {
		return prefix + Long.toString(tick(), 36) + (1000 + random.nextInt(9000));
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String date(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	// ---- users and sessions

	synchronized User user(String userId) {
		return userId == null ? null : users.get(userId);
	}

	synchronized User byLogin(String loginName) {
		for (User u : users.values())
			if (u.get("loginName").equalsIgnoreCase(loginName.trim())) return u;
		return null;
	}

	/** A fresh session for u; an earlier one becomes stale (B0012 on its next request). */
	synchronized String openSession(User u) {
		closeSession(u);
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sid = new StringBuilder();
		for (byte x : b) sid.append(String.format("%02X", x));
		sessionOf.put(u.id(), sid.toString());
		userOfSid.put(sid.toString(), u.id());
		u.logNum++;
		return sid.toString();
	}

	synchronized void closeSession(User u) {
		userOfSid.remove(sessionOf.remove(u.id()));
	}

	synchronized User userOfSession(String sid) {
		return users.get(userOfSid.get(sid));
	}

	/** The profile plus updateTime and isDele "0" (a copy). */
	synchronized JSONObject userJson(User u) throws JSONException {
		return new JSONObject(u.info.toString()).put("updateTime", String.valueOf(u.updateTime)).put("isDele", "0");
	}

	synchronized void update(User u, String key, String value) throws JSONException {
		u.info.put(key, value);
		u.updateTime = tick();
	}

	// ---- rooms and files

	synchronized Room room(String name) {
		return name == null ? null : rooms.get(name);
	}

	synchronized Room ensureRoom(String name, String ownerId) {
		Room r = rooms.get(name);
		if (r == null) {
			rooms.put(name, r = new Room());
			r.name = name;
			r.created = r.logTime = tick();
		}
		if (r.owner == null) r.owner = ownerId;
		return r;
	}

	/** Adds known users not yet in the room; returns the ids added. */
	synchronized List<String> addMembers(Room r, Collection<String> ids) {
		List<String> added = new ArrayList<String>();
		for (String id : ids)
			if (users.containsKey(id) && !r.members.contains(id) && r.members.add(id)) added.add(id);
		return added;
	}

	synchronized void markRead(String userId, String room) {
		readAt.put(userId + "\n" + room, tick());
	}

	synchronized boolean unread(String userId, Room r) {
		if (r.msgs.isEmpty()) return false;
		Msg last = r.msgs.get(r.msgs.size() - 1);
		Long seen = readAt.get(userId + "\n" + r.name);
		return !last.senderId.equals(userId) && (seen == null || last.time > seen);
	}

	synchronized void saveFile(String rel, byte[] bytes) throws IOException {
		Path p = resolveFile(rel);
		if (p == null) throw new IOException("bad path " + rel);
		Files.createDirectories(p.getParent());
		Files.write(p, bytes);
	}

	/** The stored file for a relative path, or null when the path leaves the file folder. */
	Path resolveFile(String rel) {
		Path p = fileDir.resolve(rel).normalize();
		return p.startsWith(fileDir) && !p.equals(fileDir) ? p : null;
	}

	// ---- flows and cases

	static Node node(List<Node> nodes, String id) {
		for (Node n : nodes)
			if (n.id.equals(id)) return n;
		return null;
	}

	/** The room's case, opened (event 发起, at the node no other node points to) when it has none. */
	synchronized Case ensureCase(Room r, Flow f, String version, User initiator) throws JSONException {
		if (r.flowCase != null) return r.flowCase;
		Case c = r.flowCase = new Case();
		c.caseId = "C" + (++caseSeq);
		c.flowId = f.id;
		c.version = f.versions.containsKey(version) ? version : f.latest;
		c.roomName = r.name;
		Set<String> targets = new HashSet<String>();
		for (Node n : f.nodes(c.version)) targets.addAll(n.toIds);
		for (Node n : f.nodes(c.version))
			if (c.cur == null && !targets.contains(n.id)) c.cur = n.id;
		c.holder = initiator.id();
		if (r.chatType.isEmpty()) r.chatType = "1";
		r.fixed.add(initiator.id());
		addMembers(r, Collections.singletonList(initiator.id()));
		logEvent(c, "发起", initiator.name(), "");
		return c;
	}

	synchronized void logEvent(Case c, String event, String initiator, String sendee) throws JSONException {
		long now = tick();
		c.log.add(new JSONObject().put("EVENTTIME", String.valueOf(now)).put("INITIATOR", initiator).put("EVENT", event)
				.put("FLOWID", c.flowId).put("SENDEE", sendee).put("CASEID", c.caseId));
		rooms.get(c.roomName).logTime = now;
	}

	// ---- XmppBackend

	@Override
	public synchronized boolean checkLogin(String userId, String password) {
		String sid = sessionOf.get(userId);
		return sid != null && sid.equals(password);
	}

	@Override
	public synchronized Collection<String> roomMembers(String roomName) {
		Room r = rooms.get(roomName);
		return r == null ? Collections.<String>emptyList() : new ArrayList<String>(r.members);
	}

	@Override
	public synchronized void roomCreated(String roomName, String ownerId) {
		addMembers(ensureRoom(roomName, ownerId), Collections.singletonList(ownerId));
	}

	@Override
	public synchronized void roomSubject(String roomName, String subject) {
		if ("0".equals(subject) || "1".equals(subject)) ensureRoom(roomName, null).chatType = subject;
	}

	@Override
	public synchronized void roomMessage(String roomName, String senderId, JSONObject body) {
		Room r = ensureRoom(roomName, senderId);
		Msg m = new Msg();
		m.senderId = senderId;
		m.body = body;
		r.logTime = m.time = tick();
		r.msgs.add(m);
	}
}
