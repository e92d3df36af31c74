/*
 * Base activity: onCreate delegates to onCreateDefault, which calls the platform onCreate and then
 * inflates getLayoutId(), so a subclass's findViewById calls only work after super.onCreate or
 * onCreateDefault has returned.
 */
package com.drabetro.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the app's screens: each names its layout in getLayoutId(), which onCreate sets as the
 * content view.
 */
public abstract class DrabeTroAbscractActivity extends Activity {

	// 界面布局id
	protected abstract int getLayoutId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreateDefault(savedInstanceState);
	}

	/**
	 * Creates the activity and sets the layout; window features must be requested before this.
	 */
	protected void onCreateDefault(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
	}
}
