/*
 * Stand-in for the company server, not the real one.
 * Flows and approvals: flow versions and nodes, approvers, forms per room, and the case of each
 * process room (current node, done nodes, holder, state, log) moved by approve / returnFlow /
 * terminateFlow / endFlow. A case opens (event 发起) on the first flow operate naming the room
 * and a flowId, or at createChatUserRel with flowId.
 */
package stubserver;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ApiFlow {
	private ApiFlow() {
	}

	static void register(HttpApi api, final Store store) {
		// selectFlowViewVersionList {compId, flag, id} -> {id, name, version (latest), versions:[...]}
		api.add("flowView", "selectFlowViewVersionList", r -> {
			Store.Flow f = flow(store, r.s("id").isEmpty() ? r.s("flowId") : r.s("id"));
			return new JSONObject().put("id", f.id).put("name", f.name).put("version", f.latest).put("versions", new JSONArray(f.versions.keySet()));
		});

		// selectFlowViewNodes {compId, flowId, version} -> [{id, px, py (grid column/row), title, toIds:[...]}]
		api.add("flowView", "selectFlowViewNodes", r -> {
			JSONArray out = new JSONArray();
			for (Store.Node n : flow(store, r.need("flowId")).nodes(r.s("version")))
				out.put(new JSONObject().put("id", n.id).put("px", String.valueOf(n.px)).put("py", String.valueOf(n.py))
						.put("title", n.title).put("toIds", new JSONArray(n.toIds)));
			return out;
		});

		// selectNodeUserCount {compId, flowId, version, nodeId} -> {selectUser "true" when more than one
		// approver, list:[profiles]}; an empty list is the app's "暂无审批人"
		api.add("workflow", "selectNodeUserCount", r -> {
			Store.Node n = Store.node(flow(store, r.need("flowId")).nodes(r.s("version")), r.need("nodeId"));
			if (n == null) throw new HttpApi.ApiError("A0003", "no node " + r.s("nodeId"));
			JSONArray list = new JSONArray();
			for (String id : n.approvers)
				if (store.user(id) != null) list.put(store.userJson(store.user(id)));
			return new JSONObject().put("selectUser", String.valueOf(list.length() > 1)).put("list", list).put("nodeId", n.id);
		});

		// insertFlowTable {roomName, flowId, flowTableType, createUser, ...form fields} -> {formId, caseId};
		// B0009 once the case has ended
		api.add("workflow", "insertFlowTable", r -> {
			Store.Case c = running(openCase(store, r));
			Store.Room room = store.room(c.roomName);
			JSONArray fields = new JSONArray();
			for (Iterator<String> it = r.data.keys(); it.hasNext();) {
				String k = it.next();
				if (!k.matches("roomName|flowId|flowTableType|createUser")) fields.put(new JSONObject().put("FIELDNAME", k).put("FIELDVALUE", r.s(k)));
			}
			JSONObject form = new JSONObject().put("formId", c.caseId + "-F" + (room.forms.size() + 1)).put("submitTime", Store.date(store.tick()));
			form.put("createUser", r.s("createUser").isEmpty() ? r.me().name() : r.s("createUser")).put("flowTableType", r.s("flowTableType"));
			room.forms.add(form.put("flowId", c.flowId).put("userId", r.me().id()).put("formData", fields));
			return new JSONObject().put("formId", form.getString("formId")).put("caseId", c.caseId);
		});

		// selectFlowTable {roomName} -> [{submitTime "yyyy-MM-dd HH:mm:ss", createUser, flowTableType,
		// formData:[{FIELDNAME, FIELDVALUE}]}], newest first
		api.add("workflow", "selectFlowTable", r -> {
			Store.Room room = store.room(r.need("roomName"));
			JSONArray out = new JSONArray();
			for (int i = room == null ? -1 : room.forms.size() - 1; i >= 0; i--) out.put(room.forms.get(i));
			return out;
		});

		// getFlowTaskNodeInfo {roomName, flowId, version} -> case (curNodeId, doneNodes:[...], state, ...)
		api.add("workflow", "getFlowTaskNodeInfo", r -> caseJson(store, openCase(store, r)));

		// approve {loginName, roomName, compId, flowId, version, fromNodeId, toNodeId, approver (userId or
		// loginName), suggest, sendee, initiator}: the case moves to toNodeId (a successor of the current
		// node), the approver (one of that node's approvers) joins the room; event 提交
		api.add("workflow", "approve", r -> {
			Store.Case c = running(openCase(store, r));
			if (!store.room(c.roomName).members.contains(r.me().id())) throw new HttpApi.ApiError("A0003", "not a member of " + c.roomName);
			List<Store.Node> nodes = store.flows.get(c.flowId).nodes(c.version);
			String from = r.s("fromNodeId"), to = r.need("toNodeId");
			if (!from.isEmpty() && !from.equals(c.cur)) throw new HttpApi.ApiError("B0009", "case is at node " + c.cur);
			if (!Store.node(nodes, c.cur).toIds.contains(to)) throw new HttpApi.ApiError("A0003", "node " + to + " does not follow " + c.cur);
			Store.User ap = store.user(r.need("approver")) != null ? store.user(r.s("approver")) : store.byLogin(r.s("approver"));
			if (ap == null) throw new HttpApi.ApiError("A0003", "unknown approver " + r.s("approver"));
			Store.Node target = Store.node(nodes, to);
			if (!target.approvers.isEmpty() && !target.approvers.contains(ap.id()))
				throw new HttpApi.ApiError("A0003", ap.name() + " is no approver of " + target.title);
			c.back.push(new String[] { c.cur, c.holder });
			if (!c.done.contains(c.cur)) c.done.add(c.cur);
			c.cur = to;
			c.holder = ap.id();
			c.workItem++;
			Store.Room room = store.room(c.roomName);
			store.addMembers(room, Collections.singletonList(ap.id()));
			room.fixed.add(ap.id());
			store.logEvent(c, "提交", r.s("initiator").isEmpty() ? r.me().name() : r.s("initiator"), ap.name());
			return caseJson(store, c).put("approver", ap.id());
		});

		// selectFlowLog {roomName} -> [{EVENTTIME (ms), INITIATOR, EVENT (发起/提交/退回/结案/终止), FLOWID, SENDEE}], oldest first
		api.add("flowView", "selectFlowLog", r -> {
			Store.Room room = store.room(r.need("roomName"));
			return new JSONArray(room == null || room.flowCase == null ? Collections.emptyList() : room.flowCase.log);
		});

		// returnFlow {roomName[, caseId, flowId, loginName]}: back to the node before the last submit,
		// to whoever held it; event 退回. B0009 at the start node or once ended.
		api.add("workflow", "returnFlow", r -> {
			Store.Case c = running(existingCase(store, r));
			if (c.back.isEmpty()) throw new HttpApi.ApiError("B0009", "nothing to roll back");
			String[] prev = c.back.pop();
			c.done.remove(prev[0]);
			c.cur = prev[0];
			c.holder = prev[1];
			c.workItem++;
			store.logEvent(c, "退回", r.me().name(), store.user(prev[1]) == null ? "" : store.user(prev[1]).name());
			return caseJson(store, c);
		});

		// terminateFlow {roomName[, caseId, ...]}: the case stops for good (终止)
		api.add("workflow", "terminateFlow", r -> finish(store, r, "terminated", "终止"));
		// endFlow {roomName[, caseId, ...]}: the case is closed (结案)
		api.add("workflow", "endFlow", r -> finish(store, r, "closed", "结案"));
	}

	private static Object finish(Store store, HttpApi.Req r, String state, String event) throws HttpApi.ApiError, JSONException {
		Store.Case c = running(existingCase(store, r));
		if (!c.done.contains(c.cur)) c.done.add(c.cur);
		c.state = state;
		store.logEvent(c, event, r.me().name(), "");
		return caseJson(store, c);
	}

	private static Store.Case running(Store.Case c) throws HttpApi.ApiError {
		if (!c.state.equals("running")) throw new HttpApi.ApiError("B0009", "process " + c.state);
		return c;
	}

	private static Store.Flow flow(Store store, String id) throws HttpApi.ApiError {
		Store.Flow f = store.flows.get(id);
		if (f == null) throw new HttpApi.ApiError("A0003", "no flow " + id);
		return f;
	}

	/** The room's case; opens one (and the room) when there is none and flowId names a flow. */
	private static Store.Case openCase(Store store, HttpApi.Req r) throws HttpApi.ApiError, JSONException {
		Store.Room room = store.room(r.need("roomName"));
		if (room != null && room.flowCase != null) return room.flowCase;
		Store.Flow f = flow(store, r.need("flowId"));
		return store.ensureCase(store.ensureRoom(r.s("roomName"), r.me().id()), f, r.s("version"), r.me());
	}

	/** The room's case for returnFlow/terminateFlow/endFlow; the caller must be a member. */
	private static Store.Case existingCase(Store store, HttpApi.Req r) throws HttpApi.ApiError {
		Store.Room room = ApiChat.room(store, r.need("roomName"));
		if (room.flowCase == null) throw new HttpApi.ApiError("A0003", "no process in room " + room.name);
		if (!room.members.contains(r.me().id())) throw new HttpApi.ApiError("A0003", "not a member of " + room.name);
		if (!r.s("caseId").isEmpty() && !r.s("caseId").equals(room.flowCase.caseId))
			throw new HttpApi.ApiError("A0003", "room holds case " + room.flowCase.caseId);
		return room.flowCase;
	}

	static JSONObject caseJson(Store store, Store.Case c) throws JSONException {
		Store.User h = store.user(c.holder);
		return new JSONObject().put("caseId", c.caseId).put("flowId", c.flowId).put("version", c.version).put("roomName", c.roomName)
				.put("curNodeId", c.cur).put("doneNodes", new JSONArray(c.done)).put("state", c.state).put("curUserId", c.holder)
				.put("curUserName", h == null ? "" : h.name()).put("workItemId", c.caseId + "-" + c.workItem);
	}
}
