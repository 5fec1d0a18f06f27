/*
 * Plain bean for one error report, with five string fields, each with a getter and a setter. The
 * setters store the value as given and the getters return it unchanged, with no checks. Any field
 * that is never set reads as null, and empty strings pass through untouched to whoever reads the
 * report.
 */
package cn.melvotra.td.model;

/**
 * Holds one client error report. All values, including the times and the version, are kept as
 * strings and never parsed here.
 */
public class ExceptionInfo {
	private String phoneModel;
	private String loginName;
	private String version;
	private String abnormalInfo;
	private String clientTime;

	public String getPhoneModel() {
		return phoneModel;
	}

	public void setPhoneModel(String phoneModel) {
		this.phoneModel = phoneModel;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getAbnormalInfo() {
		return abnormalInfo;
	}

	public void setAbnormalInfo(String abnormalInfo) {
		this.abnormalInfo = abnormalInfo;
	}

	public String getClientTime() {
		return clientTime;
	}

	public void setClientTime(String clientTime) {
		this.clientTime = clientTime;
	}

}
