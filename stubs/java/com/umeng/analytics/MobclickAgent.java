package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), which no package
 * registry serves. It records nothing and sends nothing; each call does nothing.
 */
public class MobclickAgent {

	/**
	 * Umeng's SDK records the start of a page session here and the end of it in onPause.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onError(Context context) {
	}
}
