/*
 * Stubs the platform's SDK-sandbox intent check to return false for every intent, so activity
 * starts under Robolectric take the ordinary path.
 */
package com.drabetro.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.content.Context;
import android.content.Intent;

/** Host shadow: under Robolectric on SDK 35 no activity is an SDK-sandbox activity. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class SandboxAuthorityShadow {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
