/*
 * Chooses the platform from the splash settings and sends posting through signedIn, which returns
 * a WeiboStandIn with its token set for "sina" or "qq". share, repost and comment all take that
 * path and differ only in the call they make on the result. A null from signedIn makes them return
 * false. Sign-in state comes from AppConfig, and follow state comes from the DrabeTro preferences.
 */
package com.drabetro.share;

import android.app.Activity;
import android.content.Context;

import com.drabetro.stub.weibo.QqSignInStandIn;
import com.drabetro.stub.weibo.WeiboStandIn;
import com.drabetro.tool.Tool;

/**
 * 微博分享：平台类型、授权和收听状态，发微博、转发、评论
 */
public class ShareUsingHelp {

	/**
	 * "sina" or "qq", the platform the server's splash settings name.
	 */
	public static String getShareType(Activity activity) {
		return Tool.fetchSplashData(activity).getWeiboPlatform();
	}

	// true when there is no QQ sign-in yet
	public static boolean oauthQQNull(Activity activity) {
		return Tool.isStringDataNull(AppConfig.getAppConfig(activity).getQqToken());
	}

	/**
	 * Whether the official account is already followed on this platform, as
	 * Tool.storeListenerStatus recorded it ("qqWeibo" / "sinaWeibo" in Tool's preferences).
	 */
	public static boolean getIsListened(Activity activity) {
		return activity.getSharedPreferences("DrabeTro", Context.MODE_PRIVATE)
				.getBoolean(getShareType(activity) + "Weibo", false);
	}

	/**
	 * The methods below do network work, so they run on a worker thread. Each signs in first when
	 * no token is stored and returns whether the platform took the post.
	 */
	public static boolean share(Activity activity, String shareType, String text) {
		WeiboStandIn weibo = signedIn(activity, shareType);
		return weibo != null && weibo.post(text);
	}

	public static boolean repost(Activity activity, String shareType, String weiboid, String text) {
		WeiboStandIn weibo = signedIn(activity, shareType);
		return weibo != null && weibo.repost(weiboid, text);
	}

	public static boolean comment(Activity activity, String shareType, String weiboid, String text) {
		WeiboStandIn weibo = signedIn(activity, shareType);
		return weibo != null && weibo.comment(weiboid, text);
	}

	// The platform with its token set, or null for an unknown platform or a failed sign-in.
	private static WeiboStandIn signedIn(Activity activity, String shareType) {
		AppConfig config = AppConfig.getAppConfig(activity);
		if ("sina".equals(shareType)) {
			// The shared SinaWeiboHelper.weibo is created once and reused across calls.
			if (SinaWeiboHelper.isWeiboNull())
				SinaWeiboHelper.initWeibo(activity);
			AccessInfo access = config.getAccessInfo();
			// With no stored sign-in, this signs in now, and signing in also stores the token for
			// later calls.
			if (access == null)
				return SinaWeiboHelper.signIn(activity) ? SinaWeiboHelper.weibo : null;
			SinaWeiboHelper.setAccessToken(access.getAccessToken(), access.getAccessSecret(), access.getExpiresIn());
			return SinaWeiboHelper.weibo;
		} else if ("qq".equals(shareType)) {
			// The token is read after this step, so a token stored by the sign-in is the one used.
			if (oauthQQNull(activity))
				QqSignInStandIn.signIn(activity);
			// A new QQ instance is made on every call, unlike the shared Sina one.
			WeiboStandIn weibo = new WeiboStandIn("qq");
			weibo.setToken(config.getQqToken());
			return weibo;
		}
		return null;
	}
}
