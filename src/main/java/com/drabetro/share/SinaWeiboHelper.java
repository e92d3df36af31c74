/*
 * Owns one shared WeiboStandIn for "sina", created by initWeibo and reused by this class and by
 * ShareUsingHelp. signIn obtains a token, saves it through AppConfig and sets it on that instance.
 * checkFriends follows an account and reads the reply. authorize chains these steps on a new
 * thread and records the outcome in authorySuccess, which the handler's side reads through
 * isAuthorySucccess after message 20.
 */
package com.drabetro.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import com.drabetro.stub.weibo.WeiboStandIn;
import com.drabetro.tool.Tool;

import org.json.JSONObject;

/**
 * 新浪微博：授权、收听
 */
public class SinaWeiboHelper {

	// Shown by the caller while checkFriends runs; checkFriends dismisses it.
	public static ProgressDialog progressDialog;
	static WeiboStandIn weibo;
	private static boolean authorySuccess = false;

	public static boolean isWeiboNull() {
		return weibo == null;
	}

	public static void initWeibo(Activity activity) {
		weibo = new WeiboStandIn("sina");
	}

	public static void setAccessToken(String token, String secret, long expiresIn) {
		weibo.setToken(token);
	}

	/**
	 * 收听该账号，已收听或收听成功返回true
	 */
	public static boolean checkFriends(Activity activity, String userId) {
		boolean followed = false;
		try {
			JSONObject reply = new JSONObject(weibo.follow(userId));
			// Succeeds only when msg is "ok" and data maps userId to true. A reply without data
			// throws inside the try, and the result stays false.
			followed = "ok".equals(reply.optString("msg")) && reply.getJSONObject("data").optBoolean(userId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The dialog is dismissed whether the follow succeeded or not.
		if (progressDialog != null)
			progressDialog.dismiss();
		return followed;
	}

	/**
	 * 授权后按 type 接着做：10 收听 userId；content 不为空时发出这条微博。完成后向 handler 发 20
	 */
	public static void authorize(final Activity activity, final String content, final int type, final String userId,
			final Handler handler) {
		new Thread() {
			public void run() {
				if (isWeiboNull())
					initWeibo(activity);
				authorySuccess = signIn(activity);
				// Each step runs only if the previous one succeeded, so authorySuccess ends false
				// at the first step that fails.
				if (authorySuccess && type == 10)
					authorySuccess = checkFriends(activity, userId);
				if (authorySuccess && !Tool.isStringDataNull(content))
					authorySuccess = weibo.post(content);
				// Message 20 is sent whatever the outcome, so the receiver must check
				// isAuthorySucccess.
				Tool.SendMessage(handler, 20);
			}
		}.start();
	}

	public static boolean isAuthorySucccess() {
		return authorySuccess;
	}

	// Signs in and keeps the token for later runs; weibo must exist.
	static boolean signIn(Activity activity) {
		String token = weibo.authorize();
		// If no token comes back, signIn returns false and nothing is stored.
		if (Tool.isStringDataNull(token))
			return false;
		AppConfig.getAppConfig(activity).setAccessInfo(new AccessInfo(weibo.getUid(), token, "", WeiboStandIn.EXPIRES_IN));
		weibo.setToken(token);
		return true;
	}
}
