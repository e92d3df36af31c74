/*
 * Returns the running services from Robolectric's activity manager shadow, copied into a new
 * ArrayList, so code that casts the list to ArrayList works.
 */
package com.drabetro.host;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import android.app.ActivityManager;

/** Host shadow: running services come as an ArrayList, as on a device (DrabeTroSetting.isWorked casts). */
@Implements(ActivityManager.class)
public class RunningServicesShadow extends ShadowActivityManager {
	@Implementation
	protected List<ActivityManager.RunningServiceInfo> getRunningServices(int max) {
		return new ArrayList<ActivityManager.RunningServiceInfo>(super.getRunningServices(max));
	}
}
