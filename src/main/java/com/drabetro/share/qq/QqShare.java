package com.drabetro.share.qq;

import android.app.Activity;

import com.drabetro.share.AppConfig;
import com.drabetro.stub.weibo.WeiboStandIn;

/**
 * 腾讯微博：授权、收听
 */
public class QqShare {

	/**
	 * 腾讯微博授权，token 存入 AppConfig
	 */
	public static void qqWeibo(Activity activity) {
		AppConfig.getAppConfig(activity).setQqToken(new WeiboStandIn("qq").authorize());
	}

	/**
	 * 收听账号，返回平台的 JSON 应答 {"msg":"ok","data":{账号:true}}
	 */
	public static String ListenQqWeibo(Activity activity, String accountName) {
		WeiboStandIn weibo = new WeiboStandIn("qq");
		weibo.setToken(AppConfig.getAppConfig(activity).getQqToken());
		return weibo.follow(accountName);
	}
}
