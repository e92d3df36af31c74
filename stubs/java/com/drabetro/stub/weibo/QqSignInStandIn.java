package com.drabetro.stub.weibo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.drabetro.share.AppConfig;

/**
 * Stand-in for the QQ weibo sign-in screen: signs the user in through WeiboStandIn at once, stores
 * the token in AppConfig as the app's QQ token and finishes, so the screen that opened it resumes.
 */
public class QqSignInStandIn extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		signIn(this);
		finish();
	}

	/** The sign-in itself, also for a caller that signs in without the screen. */
	public static void signIn(Context context) {
		AppConfig.getAppConfig(context).setQqToken(new WeiboStandIn("qq").authorize());
	}
}
