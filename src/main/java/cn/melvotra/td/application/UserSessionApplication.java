package cn.melvotra.td.application;

import android.app.Application;

import cn.melvotra.td.model.ApprovalItem;

/**
 * Base application holding the logged-in user's profile fields. The values live only in memory and
 * are null until set.
 */
public class UserSessionApplication extends Application {
	/**
	 * Set in onCreate; the click listeners read getOrgId from it to find the current user.
	 */
	public static UserSessionApplication appInstance;

	private String accountName;
	private String departmentId;
	private String deptName;
	private String orgId;
	private String phoneNumber;
	private String roleName;
	private String tenantId;
	private String userDisplayName;
	private ApprovalItem userInfo;
	private String sessionKey;
	private String jobTitle;
	  

	public String getAccountName() {
		return this.accountName;
	}

	public String getDepartmentId() {
		return this.departmentId;
	}

	public String getDeptName() {
		return this.deptName;
	}

	public String getUserDisplayName() {
		return this.userDisplayName;
	}

	public String getOrgId() {
		return this.orgId;
	}

	public String getRoleName() {
		return this.roleName;
	}

	public String getPhoneNumber() {
		return this.phoneNumber;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public void setUserDisplayName(String userDisplayName) {
		this.userDisplayName = userDisplayName;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void onCreate() {
		super.onCreate();
		// Assigned through this, but the field is static and holds the latest created instance.
		this.appInstance = this;
	}

	/**
	 * Builds a new ApprovalItem from the current fields on every call and keeps it in userInfo.
	 * Unset fields are passed as null and the remaining slots as empty strings. sessionKey and
	 * jobTitle are not included.
	 */
	public ApprovalItem buildUserInfo() {
		this.userInfo = new ApprovalItem(this.orgId, this.deptName,
				this.userDisplayName,
				this.departmentId, this.roleName, "", "", "", "", "", "",
				this.tenantId, this.phoneNumber, "", "");
		return this.userInfo;
	}

	public String getSessionKey() {
		return sessionKey;
	}

}
