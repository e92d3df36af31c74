/*
 * Keeps a static list of open activities, guarded by the class lock that add and remove share.
 */
package com.drabetro.tool;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的Activity：onCreate里add，onDestroy里remove。
 */
public class CloseMe {
	/**
	 * Holds strong references, so an activity stays reachable until it is removed; one added twice
	 * needs two removes.
	 */
	private static final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized void add(Activity activity) {
		activities.add(activity);
	}

	/**
	 * An activity that was never added is simply not found.
	 */
	public static synchronized void remove(Activity activity) {
		activities.remove(activity);
	}
}
