/*
 * Shadows TabHost and TabSpec without overriding anything, so the real code runs and tab content
 * is started.
 */
package com.drabetro.host;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import android.widget.TabHost;

/** Host shadow: lets the real TabHost (and TabSpec) run, so tab content is started. */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpecShadow {
	}
}
