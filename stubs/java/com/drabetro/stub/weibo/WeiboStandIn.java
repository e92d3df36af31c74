package com.drabetro.stub.weibo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Stand-in for the Sina Weibo and QQ (Tencent) Weibo sign-in platforms, one instance per platform
 * ("sina" or "qq"). Sign-in always succeeds and hands out a token; follows and posts are kept in
 * sent; reposts and comments go on to the stub news server (controller=weibo), which lists them
 * under the post. Every call but authorize needs a token.
 */
public class WeiboStandIn {

	private static final String SERVER = "http://api.news.example/mobile/index.php?app=mobile&controller=weibo";
	public static final long EXPIRES_IN = 30L * 24 * 3600;

	// What the platforms were sent, one line each, e.g. "sina post 你好".
	public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

	private final String platform;
	private String token;

	public WeiboStandIn(String platform) {
		this.platform = platform;
	}

	/**
	 * Signs the user in and returns the access token; getUid() is then the signed-in user.
	 */
	public String authorize() {
		sent.add(platform + " authorize");
		return platform + "-token-" + System.currentTimeMillis();
	}

	public String getUid() {
		return platform + "-user";
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Follows the account; replies {"msg":"ok","data":{account:true}}.
	 */
	public String follow(String account) {
		JSONObject reply = new JSONObject();
		try {
			if (signedIn("follow", account)) {
				reply.put("msg", "ok");
				reply.put("data", new JSONObject().put(account, true));
			} else
				reply.put("msg", "unauthorized");
		} catch (Exception e) {
			// put only fails on a null key
		}
		return reply.toString();
	}

	public boolean post(String text) {
		return signedIn("post", text);
	}

	public boolean repost(String id, String text) {
		return signedIn("repost " + id, text) && send("repost", id, text);
	}

	public boolean comment(String id, String text) {
		return signedIn("comment " + id, text) && send("comment", id, text);
	}

	private boolean signedIn(String what, String text) {
		if (token == null || token.length() == 0)
			return false;
		sent.add(platform + " " + what + " " + text);
		return true;
	}

	// Passes a repost or comment to the news server; true when it answers state true.
	private boolean send(String action, String id, String text) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(SERVER + "&action=" + action + "&id="
					+ URLEncoder.encode(id, "UTF-8") + "&content=" + URLEncoder.encode(text, "UTF-8")).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
				return new JSONObject(scanner.hasNext() ? scanner.next() : "").optBoolean("state");
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			return false;
		}
	}
}
