/*
 * Wraps the DrabeTroShare preferences. Each getAppConfig call builds a new wrapper, but all
 * wrappers read and write the same keys. Writes use commit, so the data is on disk when a setter
 * returns.
 */
package com.drabetro.share;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 微博授权的本地保存：新浪的授权信息和QQ的token
 */
public class AppConfig {
	private SharedPreferences prefs;

	private AppConfig(Context context) {
		prefs = context.getSharedPreferences("DrabeTroShare", Context.MODE_PRIVATE);
	}

	public static AppConfig getAppConfig(Context context) {
		return new AppConfig(context);
	}

	/**
	 * The stored Sina sign-in, or null when the user has not signed in.
	 */
	public AccessInfo getAccessInfo() {
		String token = prefs.getString("sina_token", "");
		// An empty token means no sign-in, whatever the other keys hold.
		if (token.length() == 0)
			return null;
		return new AccessInfo(prefs.getString("sina_uid", ""), token, prefs.getString("sina_secret", ""),
				prefs.getLong("sina_expires", 0));
	}

	public void setAccessInfo(AccessInfo access) {
		prefs.edit().putString("sina_uid", access.getUserID()).putString("sina_token", access.getAccessToken())
				.putString("sina_secret", access.getAccessSecret()).putLong("sina_expires", access.getExpiresIn())
				.commit();
	}

	public String getQqToken() {
		// Returns an empty string when there has been no sign-in; ShareUsingHelp.oauthQQNull
		// checks for that.
		return prefs.getString("qq_token", "");
	}

	public void setQqToken(String token) {
		prefs.edit().putString("qq_token", token).commit();
	}
}
