/*
 * Replaces one static platform check with a fixed false, so that any activity start in these
 * Robolectric tests that consults it is handled as an ordinary app intent.
 */
package cn.melvotra.td.ui;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18.1 on SDK 35 cannot answer the SDK-sandbox question ActivityThread asks when
 * LocalActivityManager (MainActivity's tabs) starts an activity; no intent of this app is one.
 * Applied to every test in robolectric.properties.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
