/*
 * Stand-in for the company server, not the real one.
 * Colleagues and the "Me" area: colleague sync, avatar, profile fields, password, feedback.
 */
package stubserver;

import java.io.IOException;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

final class ApiPeople {
	private ApiPeople() {
	}

	static void register(HttpApi api, final Store store) {
		// searchColleague {compId, updateTime (ms, "0" = all)} -> {serverTime (the next updateTime),
		// isUpdate "1"/"0", userInfo:[profiles changed after updateTime]}
		api.add("contacts", "searchColleague", r -> {
			String comp = r.s("compId").isEmpty() && r.caller != null ? r.caller.get("compId") : r.s("compId");
			long since = r.num("updateTime", 0);
			JSONArray list = new JSONArray();
			for (Store.User u : store.users.values())
				if (u.get("compId").equals(comp) && u.updateTime > since) list.put(store.userJson(u));
			JSONObject o = new JSONObject().put("serverTime", String.valueOf(store.tick()));
			return o.put("isUpdate", list.length() > 0 ? "1" : "0").put("userInfo", list);
		});

		// updateUserPicture {loginName, str (Base64 image), type, format, compId} -> {path}
		api.add("user", "updateUserPicture", r -> {
			Store.User u = r.me();
			String format = r.s("format").replaceAll("[^A-Za-z0-9]", "");
			String path = "picture/" + u.id() + "_" + store.tick() + "." + (format.isEmpty() ? "jpg" : format);
			save(store, path, decode(r.need("str")));
			store.update(u, "picture", path);
			return new JSONObject().put("path", path);
		});

		// updateUserInfo {loginName, any of userCnName, userEnName, phoneNum, sex ("1"/"0"), signature} -> profile
		api.add("user", "updateUserInfo", r -> {
			Store.User u = r.me();
			if (r.data.has("sex") && !r.s("sex").matches("[01]")) throw new HttpApi.ApiError("A0003", "sex must be 1 or 0");
			for (String k : new String[] { "userCnName", "userEnName", "phoneNum", "sex", "signature" })
				if (r.data.has(k)) store.update(u, k, r.s(k));
			return store.userJson(u);
		});

		// updatePwd {loginName, loginPwd (old, MD5 hex), newPwd (MD5 hex)}: B0001 when the old one is
		// wrong; success ends the session (the app logs in again).
		api.add("user", "updatePwd", r -> {
			Store.User u = r.me();
			if (!u.pwd.equalsIgnoreCase(r.s("loginPwd").trim())) throw new HttpApi.ApiError("B0001", "old password wrong");
			u.pwd = r.need("newPwd");
			store.closeSession(u);
			r.replySid = "";
			return new JSONObject().put("loginName", u.get("loginName"));
		});

		// addFeedBack {loginName, feedBack, clientTime}: stored.
		api.add("user", "addFeedBack", r -> {
			if (r.s("feedBack").trim().isEmpty()) throw new HttpApi.ApiError("A0001", "empty feedback");
			store.feedback.add(new JSONObject(r.data.toString()).put("serverTime", String.valueOf(store.tick())));
			return new JSONObject().put("count", store.feedback.size());
		});
	}

	static byte[] decode(String base64) throws HttpApi.ApiError {
		try {
			return Base64.getMimeDecoder().decode(base64.replace('-', '+').replace('_', '/'));
		} catch (IllegalArgumentException e) {
			throw new HttpApi.ApiError("A0003", "bad Base64");
		}
	}

	static void save(Store store, String path, byte[] bytes) throws HttpApi.ApiError {
		try {
			store.saveFile(path, bytes);
		} catch (IOException e) {
			throw new HttpApi.ApiError("Z9999", "cannot store " + path);
		}
	}
}
