/*
 * Stand-in for the company server, not the real one.
 * Chat rooms over HTTP: room names, members, history (recorded by the XMPP side), uploads,
 * the office list (selectWorkItemByAll) and read marks.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ApiChat {
	private ApiChat() {
	}

	static void register(HttpApi api, final Store store) {
		// getChatRoomName {} -> a bare, unused room name
		api.add("chat", "getChatRoomName", r -> {
			String name;
			do name = store.newId("td").toLowerCase(); while (store.room(name) != null);
			return name;
		});

		// createChatUserRel {compId, roomName, userIds "a,b", description[, flowId, version]}: adds the
		// members (room created if new). description names an unnamed room when userIds holds the
		// caller (creation; "add members" calls send only the new ids). chatType "0" for two users
		// unless the XMPP subject said otherwise. With flowId the room becomes a process room at once.
		api.add("chat", "createChatUserRel", r -> {
			List<String> ids = ids(r.s("userIds"));
			String owner = r.caller != null ? r.caller.id() : ids.isEmpty() ? null : ids.get(0);
			Store.Room room = store.ensureRoom(r.need("roomName"), owner);
			boolean naming = room.members.isEmpty() || r.caller != null && ids.contains(r.caller.id()); // not an "add members" call
			List<String> added = store.addMembers(room, ids);
			if (naming && room.description.isEmpty()) room.description = r.s("description");
			if (room.chatType.isEmpty()) room.chatType = room.members.size() == 2 && r.s("flowId").isEmpty() ? "0" : "1";
			Store.Flow f = store.flows.get(r.s("flowId"));
			if (f != null && owner != null) store.ensureCase(room, f, r.s("version"), store.user(owner));
			return new JSONObject().put("roomName", room.name).put("added", new JSONArray(added)).put("count", room.members.size());
		});

		// deleteChatUserRel {userIds, compId, roomName}: removes members (repeats are harmless)
		api.add("chat", "deleteChatUserRel", r -> {
			Store.Room room = room(store, r.need("roomName"));
			List<String> removed = new ArrayList<String>();
			for (String id : ids(r.s("userIds")))
				if (room.members.remove(id)) removed.add(id);
			return new JSONObject().put("roomName", room.name).put("removed", new JSONArray(removed)).put("count", room.members.size());
		});

		// selectChatHistory {roomName, pageCode, numbers, updateTime, ...}: page 0 = the newest `numbers`
		// messages, oldest first -> {inside "true"/"false" (caller is a member), list:[{body (JSON text),
		// userId, roomName, loginName, userCnName, time "yyyy-MM-dd HH:mm:ss", serverTime}]}
		api.add("chat", "selectChatHistory", r -> {
			Store.Room room = store.room(r.need("roomName"));
			JSONArray list = new JSONArray();
			List<Store.Msg> msgs = new ArrayList<Store.Msg>();
			for (Store.Msg m : room == null ? Collections.<Store.Msg>emptyList() : room.msgs)
				if (m.time > r.num("updateTime", 0)) msgs.add(m);
			int n = (int) Math.max(1, r.num("numbers", 15)), end = msgs.size() - n * (int) Math.max(0, r.num("pageCode", 0));
			for (int i = Math.max(0, end - n); i < end; i++) {
				Store.Msg m = msgs.get(i);
				Store.User u = store.user(m.senderId);
				JSONObject o = new JSONObject().put("body", m.body.toString()).put("userId", m.senderId).put("roomName", room.name);
				o.put("loginName", u == null ? "" : u.get("loginName")).put("userCnName", u == null ? "" : u.name());
				list.put(o.put("time", Store.date(m.time)).put("serverTime", m.body.optString("serverTime", String.valueOf(m.time))));
			}
			return new JSONObject().put("inside", String.valueOf(room != null && room.members.contains(r.me().id()))).put("list", list);
		});

		// upLoadRoomFile {str (Base64), type "img", format, compId} -> {path, thumbnailPath}, or the
		// multipart part "file" with {type "file", format, compId} -> {path, fileName, size}
		api.add("chat", "upLoadRoomFile", r -> {
			String comp = r.s("compId").isEmpty() ? store.compId : r.s("compId").replaceAll("[^A-Za-z0-9]", "");
			String format = r.s("format").replaceAll("[^A-Za-z0-9]", ""), id = store.newId("f");
			HttpApi.Upload up = r.files.get("file");
			if (up != null || "file".equals(r.s("type"))) {
				byte[] bytes = up != null ? up.bytes : ApiPeople.decode(r.need("str"));
				String name = up != null ? up.fileName.replaceAll(".*[/\\\\]", "") : "";
				if (format.isEmpty() && name.lastIndexOf('.') > 0) format = name.substring(name.lastIndexOf('.') + 1).replaceAll("[^A-Za-z0-9]", "");
				String path = "file/" + comp + "/" + id + (format.isEmpty() ? "" : "." + format); // ASCII: the app puts it in URLs as is
				ApiPeople.save(store, path, bytes);
				return new JSONObject().put("path", path).put("fileName", name).put("size", String.valueOf(bytes.length));
			}
			byte[] img = ApiPeople.decode(r.need("str"));
			String ext = format.isEmpty() ? "jpg" : format;
			String path = "chat/" + comp + "/" + id + "." + ext, thumb = "chat/" + comp + "/thumbnail/" + id + "." + ext;
			ApiPeople.save(store, path, img);
			ApiPeople.save(store, thumb, Images.thumbnail(img));
			return new JSONObject().put("path", path).put("thumbnailPath", thumb);
		});

		// selectRoomNameByUserId {userId1, userId2} -> {list:[{NAME}]}: their newest one-to-one room, "" if none
		api.add("chat", "selectRoomNameByUserId", r -> {
			List<String> pair = Arrays.asList(r.need("userId1"), r.need("userId2"));
			Store.Room found = null;
			for (Store.Room room : store.rooms.values())
				if ("0".equals(room.chatType) && room.flowCase == null && room.members.size() == 2 && room.members.containsAll(pair)
						&& (found == null || room.created > found.created)) found = room;
			return new JSONObject().put("list", new JSONArray().put(new JSONObject().put("NAME", found == null ? "" : found.name)));
		});

		// selectRoomUsers {compId, roomName, type} -> {description, list:[profile + isDele]}, owner (admin) first
		api.add("chat", "selectRoomUsers", r -> {
			Store.Room room = room(store, r.need("roomName"));
			List<String> order = new ArrayList<String>(room.members);
			if (order.remove(room.owner)) order.add(0, room.owner);
			JSONArray list = new JSONArray();
			for (String id : order) list.put(store.userJson(store.user(id)).put("isDele", room.fixed.contains(id) ? "1" : "0"));
			return new JSONObject().put("description", room.description).put("list", list);
		});

		// updateRoomDesc {roomName, description} -> {roomName, description}; the room counts as renamed (canChange 1)
		api.add("chat", "updateRoomDesc", r -> {
			Store.Room room = room(store, r.need("roomName"));
			room.description = r.need("description");
			room.canChange = 1;
			return new JSONObject().put("roomName", room.name).put("description", room.description);
		});

		// selectWorkItemByAll {compId, loginName, userId, start (page from 0), limit[, roomName]}: the
		// caller's rooms, newest activity first, as MessageList.parseMessages reads them
		api.add("flowWorkItem", "selectWorkItemByAll", r -> {
			Store.User me = r.me();
			List<Store.Room> mine = new ArrayList<Store.Room>();
			for (Store.Room room : store.rooms.values())
				if (room.members.contains(me.id()) && (r.s("roomName").isEmpty() || r.s("roomName").equals(room.name))) mine.add(room);
			Collections.sort(mine, (a, b) -> Long.compare(b.logTime, a.logTime));
			int limit = (int) r.num("limit", 10), from = limit <= 0 ? 0 : (int) Math.max(0, r.num("start", 0)) * limit;
			JSONArray rows = new JSONArray();
			for (int i = from; i < mine.size() && (limit <= 0 || i < from + limit); i++) rows.put(row(store, mine.get(i), me));
			return rows;
		});

		// updateReadStatus {roomName, type, loginName}: the caller has read the room up to now
		api.add("readStatus", "updateReadStatus", r -> {
			store.markRead(r.me().id(), r.need("roomName"));
			return new JSONObject().put("roomName", r.s("roomName")).put("state", "0");
		});
	}

	/** One office-list row: type "1" chat / "2" process (with flowId, version, caseId, id). */
	static JSONObject row(Store store, Store.Room room, Store.User me) throws JSONException {
		Store.Case c = room.flowCase;
		JSONObject o = new JSONObject().put("type", c == null ? "1" : "2").put("roomName", room.name).put("description", title(store, room, me));
		o.put("body", room.msgs.isEmpty() ? "" : room.msgs.get(room.msgs.size() - 1).body.toString());
		o.put("state", store.unread(me.id(), room) ? "1" : "0").put("chatType", room.chatType.isEmpty() ? "1" : room.chatType);
		o.put("logTime", String.valueOf(room.logTime)).put("canChange", room.canChange);
		JSONArray users = new JSONArray();
		for (String id : room.members) {
			Store.User u = store.user(id);
			users.put(new JSONObject().put("userCnName", u.name()).put("picture", u.get("picture")).put("sex", u.get("sex")).put("userId", id));
		}
		o.put("userList", users);
		if (c != null) o.put("flowId", c.flowId).put("version", c.version).put("caseId", c.caseId).put("id", c.caseId + "-" + c.workItem)
				.put("flowState", c.state).put("curNodeId", c.cur);
		return o;
	}

	/** The room's name; an unnamed room shows the other member (one-to-one) or the member names. */
	static String title(Store store, Store.Room room, Store.User me) {
		if (!room.description.isEmpty()) return room.description;
		StringBuilder b = new StringBuilder();
		for (String id : room.members)
			if (!id.equals(me.id()) || room.members.size() == 1) b.append(b.length() > 0 ? "、" : "").append(store.user(id).name());
		return b.toString();
	}

	static Store.Room room(Store store, String name) throws HttpApi.ApiError {
		Store.Room room = store.room(name);
		if (room == null) throw new HttpApi.ApiError("A0003", "no room " + name);
		return room;
	}

	static List<String> ids(String csv) {
		List<String> out = new ArrayList<String>();
		for (String s : csv.split(","))
			if (!s.trim().isEmpty() && !out.contains(s.trim())) out.add(s.trim());
		return out;
	}
}
