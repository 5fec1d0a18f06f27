/*
 * Stand-in for the company server, not the real one.
 * Version check, log-in, forced log-in, log-out and crash reports.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ApiSession {
	private ApiSession() {
	}

	static void register(HttpApi api, final Store store) {
		// getNewVersion {app_Phone} -> [{APP_VERSION (int string), APP_OUTVERSION, EXPLAIN, PATH (below /tdoaFile/)}]
		api.add("tdVersion", "getNewVersion", r -> new JSONArray().put(new JSONObject(store.version.toString())));

		// login {loginName, loginPwd (MD5 hex), isLogin}: B0001 unknown name or wrong password, B0010
		// when isLogin is "0" and another device holds a live session, D0003 disabled account.
		api.add("user", "login", r -> logIn(store, r, false));
		// forceLogin {loginName, loginPwd}: replaces any live session (that one then gets B0012).
		api.add("user", "forceLogin", r -> logIn(store, r, true));

		// exitLogin {loginName, sessionId}: ends that session when it is the user's current one.
		api.add("user", "exitLogin", r -> {
			Store.User u = r.caller != null ? r.caller : store.byLogin(r.need("loginName"));
			if (u == null) throw new HttpApi.ApiError("B0001", "unknown user");
			String sid = r.s("sessionId").isEmpty() ? r.sid : r.s("sessionId");
			boolean ended = sid.equals(store.sessionOf.get(u.id()));
			if (ended) store.closeSession(u);
			r.replySid = "";
			return new JSONObject().put("loginName", u.get("loginName")).put("exit", String.valueOf(ended));
		});

		// SysExceptionInfo {phoneModel, version, abnormalInfo, loginName, clientTime}: stored.
		api.add("user", "SysExceptionInfo", r -> {
			store.crashes.add(new JSONObject(r.data.toString()).put("receivedAt", Store.date(store.tick())));
			return new JSONObject().put("count", store.crashes.size());
		});
	}

	private static Object logIn(Store store, HttpApi.Req r, boolean force) throws HttpApi.ApiError, JSONException {
		Store.User u = store.byLogin(r.need("loginName"));
		if (u == null || !u.pwd.equalsIgnoreCase(r.s("loginPwd").trim())) throw new HttpApi.ApiError("B0001", "wrong login name or password");
		if (!"1".equals(u.status)) throw new HttpApi.ApiError("D0003", "account disabled");
		String live = store.sessionOf.get(u.id());
		if (!force && live != null && !live.equals(r.sid) && !"1".equals(r.s("isLogin")))
			throw new HttpApi.ApiError("B0010", "account already logged in elsewhere");
		r.caller = u;
		r.replySid = store.openSession(u);
		JSONObject o = store.userJson(u).put("loginStatus", "1").put("sessionId", r.replySid).put("createDate", u.createDate);
		return o.put("loginType", force ? "2" : "1").put("userStatus", u.status).put("loginPwd", "").put("logNum", String.valueOf(u.logNum));
	}
}
