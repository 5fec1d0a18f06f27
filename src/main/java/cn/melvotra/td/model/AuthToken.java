package cn.melvotra.td.model;

/**
 * Only expireTime can be read back. account, password and token have setters but no getters.
 */
public class AuthToken {
	private String account;
	private String password;
	private String expireTime;
	private String token;

	public String getExpireTime() {
		return expireTime;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}
}
