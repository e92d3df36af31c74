/*
 * Two entry points for QQ weibo: one opens the QqSignInStandIn activity to sign in, and the other
 * follows an account using the token stored in AppConfig.
 */
package com.drabetro.share.qq;

import android.app.Activity;
import android.content.Intent;

import com.drabetro.share.AppConfig;
import com.drabetro.stub.weibo.QqSignInStandIn;
import com.drabetro.stub.weibo.WeiboStandIn;

/**
 * 腾讯微博：授权、收听
 */
public class QqShare {

	/**
	 * 腾讯微博授权：打开授权界面，token 由它存入 AppConfig，返回时调用者 onResume
	 */
	public static void qqWeibo(Activity activity) {
		activity.startActivity(new Intent(activity, QqSignInStandIn.class));
	}

	/**
	 * 收听账号，返回平台的 JSON 应答 {"msg":"ok","data":{账号:true}}
	 */
	public static String ListenQqWeibo(Activity activity, String accountName) {
		// A new instance on each call, carrying whatever token is stored, which may be empty.
		WeiboStandIn weibo = new WeiboStandIn("qq");
		weibo.setToken(AppConfig.getAppConfig(activity).getQqToken());
		return weibo.follow(accountName);
	}
}
