package cn.melvotra.td.utils.config;

public interface LoginCallback {

	void onLoginSuccess();

	void onLoginFailed();
}
