/*
 * Parses the login reply into fields and then, only if every key was read, publishes the user's
 * identity to the application session and to saved preferences. The session then holds the current
 * user id, login name, display name and session id that other parsers compare against, so this
 * parse has to succeed before they run. The reply must carry every key read; one missing key makes
 * the whole login count as failed.
 */
package cn.melvotra.td.data;

import org.json.JSONException;

import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.utils.log.DebugLog;

/**
 * 登陆后返回的用户信息
 */
public class LoginInfo extends BaseModel {

	/**
	 * Starts empty and is the only parsed field with a public getter; callers read it after
	 * parseLogin.
	 */
	private String loginStatus = "";

	public String getLoginStatus() {
		return loginStatus;
	}

	private String loginName = "";

	private String compId = "";

	private String depName = "";

	private String postName = "";

	private String sex = "";

	private String phoneNum = "";

	private String signature = "";

	private String userEnName = "";

	private String userCnName = "";

	private String depId = "";

	private String createDate = "";

	private String loginType = "";

	private String picture = "";

	private String sessionId = "";

	private String email = "";

	private String userId = "";

	private String userStatus = "";

	private String posId = "";

	private String loginPwd = "";

	private String logNum = "";

	/**
	 * On a JSONException nothing is written: the session and preferences keep their earlier values
	 * and false tells the caller the reply was unusable.
	 */
	public boolean parseLogin(String resultJson) {
		try {

			TypedJsonObject object = new TypedJsonObject(resultJson);
			// Fields are assigned one at a time, so a failure part way leaves this object's
			// earlier fields overwritten even though nothing is published.
			loginStatus = object.getString("loginStatus");
			sessionId = object.getString("sessionId");
			loginName = object.getString("loginName");
			compId = object.getString("compId");
			depName = object.getString("depName");
			postName = object.getString("postName");
			sex = object.getString("sex");
			phoneNum = object.getString("phoneNum");
			signature = object.getString("signature");
			userEnName = object.getString("userEnName");
			userCnName = object.getString("userCnName");
			depId = object.getString("depId");
			createDate = object.getString("createDate");
			loginType = object.getString("loginType");
			picture = object.getString("picture");
			email = object.getString("email");
			userId = object.getString("userId");
			userStatus = object.getString("userStatus");
			posId = object.getString("posId");
			loginPwd = object.getString("loginPwd");
			logNum = object.getString("logNum");

			DebugLog.print("==============" + logNum);

		} catch (JSONException e) {
			DebugLog.print("登陆数据模型解析异常");
			e.printStackTrace();
			return false;
		}
		// Reached only after every key parsed; the session is updated before preferences are
		// written.
		UserSessionApplication.appInstance.setPicture(picture);
		UserSessionApplication.appInstance.setCompId(compId);
		UserSessionApplication.appInstance.setEmail(email);
		UserSessionApplication.appInstance.setLoginName(loginName);
		UserSessionApplication.appInstance.setCurrentUserId(userId);
		UserSessionApplication.appInstance.setUserDisplayName(userCnName);
		UserSessionApplication.appInstance.setSid(sessionId);
		// Example: userCnName "name", depName "dept" and postName "post" give "name(dept - post)",
		// stored both in the session and in preferences.
		String depPostName = userCnName + "(" + depName + " - " + postName
				+ ")";
		UserSessionApplication.appInstance.setDepPostName(depPostName);
		PreferenceUtil.saveString("loginName", loginName);
		// isFirstLogin becomes "false" on every parsed reply.
		PreferenceUtil.saveString("isFirstLogin", "false");
		PreferenceUtil.saveString("username", userCnName);

		// "1" maps to 男, "0" to 女, and any other value, including empty, also maps to 男.
		if (sex.equals("1")) {
			PreferenceUtil.saveString("sex", "男");
		} else if (sex.equals("0")) {
			PreferenceUtil.saveString("sex", "女");
		} else {
			PreferenceUtil.saveString("sex", "男");
		}
		// The session takes the mapped text back from preferences, not the raw code from the
		// reply.
		UserSessionApplication.appInstance.setSex(PreferenceUtil.loadString("sex", ""));
		UserSessionApplication.appInstance.setPhoneNum(phoneNum);
		PreferenceUtil.saveString("phoneNum", phoneNum);
		PreferenceUtil.saveString("picture", picture);
		PreferenceUtil.saveString("signature", signature);
		PreferenceUtil.saveString("userId", userId);
		PreferenceUtil.saveString("depPostName", depPostName);
		PreferenceUtil.saveString("compId", compId);
		// The session id is also kept in preferences under sid, beside the session copy set above.
		PreferenceUtil.saveString("sid", sessionId);
		return true;
	}

}
