package cn.melvotra.td.application;

import android.app.Application;

import cn.melvotra.td.model.ApprovalItem;

/**
 * Base application holding the logged-in user's profile fields. The values live only in memory and
 * are null until set.
 */
public class UserSessionApplication extends Application {
	/**
	 * Set in onCreate; the click listeners read getCurrentUserId from it to find the current user.
	 */
	public static UserSessionApplication appInstance;

	private String sid;
	private String sex;
	private String loginName;
	private String userId;
	private String picture;
	private String compId;
	private String email;
	private String userDisplayName;
	private ApprovalItem userInfo;
	private String phoneNum;
	private String depPostName;
	  

	public String getSid() {
		return this.sid;
	}

	public String getSex() {
		return this.sex;
	}

	public String getLoginName() {
		return this.loginName;
	}

	public String getUserDisplayName() {
		return this.userDisplayName;
	}

	public String getCurrentUserId() {
		return this.userId;
	}

	public String getCompId() {
		return this.compId;
	}

	public String getPicture() {
		return this.picture;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public void setDepPostName(String depPostName) {
		this.depPostName = depPostName;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setUserDisplayName(String userDisplayName) {
		this.userDisplayName = userDisplayName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setCurrentUserId(String userId) {
		this.userId = userId;
	}

	public void setCompId(String compId) {
		this.compId = compId;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public void onCreate() {
		super.onCreate();
		// Assigned through this, but the field is static and holds the latest created instance.
		this.appInstance = this;
	}

	/**
	 * Builds a new ApprovalItem from the current fields on every call and keeps it in userInfo.
	 * Unset fields are passed as null and the remaining slots as empty strings. phoneNum and
	 * depPostName are not included.
	 */
	public ApprovalItem buildUserInfo() {
		this.userInfo = new ApprovalItem(this.userId, this.loginName,
				this.userDisplayName,
				this.sex, this.compId, "", "", "", "", "", "",
				this.email, this.picture, "", "");
		return this.userInfo;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

}
