/*
 * Static save and load helpers over the private SharedPreferences file "td", which is opened
 * through BaseApplication.app on every call.
 */
package cn.melvotra.td.application;

import android.content.Context;

/**
 * 
 * 保存和读取框架中的某些属性
 * 
 */
public class PreferenceUtil {

	/**
	 * commit writes synchronously, blocking the caller until the value is stored.
	 */
	public static void saveInt(String key, int value) {
		BaseApplication.app
				.getSharedPreferences("td", Context.MODE_PRIVATE)
				.edit().putInt(key, value).commit();
	}

	public static void saveString(String key, String value) {
		BaseApplication.app
				.getSharedPreferences("td", Context.MODE_PRIVATE)
				.edit().putString(key, value).commit();
	}

	/**
	 * The value argument is returned when the key is absent.
	 */
	public static int loadInt(String key, int value) {
		return BaseApplication.app.getSharedPreferences("td",
				Context.MODE_PRIVATE).getInt(key, value);
	}

	public static String loadString(String key, String value) {
		return BaseApplication.app.getSharedPreferences("td",
				Context.MODE_PRIVATE).getString(key, value);
	}

}
