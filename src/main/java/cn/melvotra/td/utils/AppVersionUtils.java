/*
 * Reads the installed app's version name through the package manager of the shared application
 * object, and falls back to "1.0" when the lookup throws.
 */
package cn.melvotra.td.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.melvotra.td.application.BaseApplication;

public class AppVersionUtils {

	public static String getVersionName() {
		String version = "1.0";
		try {
			PackageManager pm = BaseApplication.app.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(BaseApplication.app.getPackageName(), 0);
			version = pinfo.versionName;
		} catch (Exception e) {
			
		}
		return version;
	}

}
