/*
 * Stand-in for the app's news server and the other hosts the app talks to. It answers
 * api.news.example (the mobile API at /mobile/index.php, offline zips, share pages),
 * api.portal.example (the splash screen's network probe), www.forum-site.example and
 * api.forum-site.example (about, disclaimer and more-apps pages) and img.news.example (generated
 * images, videos and the update APK). Seed data comes from data.json beside this file; what users
 * do (comments, votes, answers, sign-ups, accounts, uploads, pushes) is kept in memory while it runs.
 * HTTP is spoken over a plain ServerSocket: com.sun.net.httpserver rewrites header names
 * ("Content-disposition"), and the JDK's HttpURLConnection looks headers up case-sensitively.
 */
package stubs.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsServer {
	static final int PAGE_SIZE = 10;
	static final String IMG = "http://img.news.example/";
	/** An article page defines what the app calls once it is loaded: text size small, normal, big (12 / 14 / 16 px). */
	static final String FONT_SIZE_SCRIPT = "<script>var $={controlFontSize:{small:function(){document.body.style.fontSize='12px'},"
			+ "normal:function(){document.body.style.fontSize='14px'},big:function(){document.body.style.fontSize='16px'}}};</script>";
	/** Data keys holding times: offsets in seconds from server start in data.json. */
	static final String[] TIME_KEYS = { "starttime", "endtime", "signstart", "signend", "published", "createdtime" };
	/** Model id each detail controller serves. */
	static final Map<String, Integer> MODELS = new HashMap<String, Integer>();
	static {
		String[] names = { "article", "picture", "link", "video", "", "", "activity", "vote", "survey", "special" };
		for (int i = 0; i < names.length; i++) {
			MODELS.put(names[i], i + 1);
		}
	}

	private final ServerSocket socket = new ServerSocket();
	private final long start = System.currentTimeMillis() / 1000;
	private final JSONObject data;
	private final Map<Integer, JSONObject> contents = new LinkedHashMap<Integer, JSONObject>();
	private final List<JSONObject> comments = new ArrayList<JSONObject>();
	private final List<JSONObject> users = new ArrayList<JSONObject>();
	private final List<JSONObject> weiboComments = new ArrayList<JSONObject>();
	/** Done once per user: "vote:<contentid>:<user>", "support:<commentid>:<user>", "report:...". */
	private final Set<String> done = new HashSet<String>();
	/** Feedback, tip-offs, survey answers and sign-ups as received. */
	private final List<JSONObject> received = new ArrayList<JSONObject>();
	/** Uploaded files served back by img.news.example, by path. */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, List<Integer>> pushes = new HashMap<String, List<Integer>>();

	private NewsServer(int port) throws IOException, JSONException {
		String path = System.getProperty("newsserver.data", "stubs/server/data.json");
		data = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
		List<JSONObject> all = new ArrayList<JSONObject>();
		addAll(all, data.getJSONArray("contents"));
		// Newest first, as every list shows them.
		all.sort((x, y) -> Long.compare(y.optLong("published"), x.optLong("published")));
		for (JSONObject c : all) {
			contents.put(c.getInt("contentid"), c);
		}
		addAll(comments, data.getJSONArray("comments"));
		addAll(users, data.getJSONArray("users"));
		addAll(weiboComments, data.getJSONObject("weibo").getJSONArray("comments"));
		socket.setReuseAddress(true);
		// Listens where the hosts file points the app's server names (127.0.0.1 in stubs/hosts).
		socket.bind(new InetSocketAddress(InetAddress.getByName("api.news.example"), port));
		Thread accept = new Thread(() -> {
			while (!socket.isClosed()) {
				try {
					Socket client = socket.accept();
					new Thread(() -> serve(client)).start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "news-server");
		accept.setDaemon(true);
		accept.start();
	}

	public static NewsServer start(int port) {
		try {
			return new NewsServer(port);
		} catch (Exception e) {
			throw new IllegalStateException("news server not started on port " + port, e);
		}
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The last feedback, tip-off, answer or sign-up received, as the server keeps it (for tests). */
	public JSONObject lastReceived() {
		return received.get(received.size() - 1);
	}

	public static void main(String[] args) throws InterruptedException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		Thread.currentThread().join();
	}

	private void addAll(List<JSONObject> list, JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			list.add(times(array.getJSONObject(i)));
		}
	}

	private JSONObject times(JSONObject o) throws JSONException {
		for (String key : TIME_KEYS) {
			if (o.has(key)) {
				o.put(key, start + o.getLong(key));
			}
		}
		return o;
	}

	private long now() {
		return System.currentTimeMillis() / 1000;
	}

	// ---- HTTP plumbing ----

	/** A reply: status, content type, body and, for a download, its file name. */
	static class Reply {
		int code;
		String type;
		byte[] body;
		String filename;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	/** Reads one request (body by Content-Length), answers it and closes the connection. */
	private void serve(Socket client) {
		try (Socket c = client) {
			InputStream in = new BufferedInputStream(c.getInputStream());
			String[] request = line(in).split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			for (String h = line(in); h.length() > 0; h = line(in)) {
				int colon = h.indexOf(':');
				headers.put(h.substring(0, Math.max(colon, 0)).trim().toLowerCase(), h.substring(colon + 1).trim());
			}
			if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
				c.getOutputStream().write("HTTP/1.1 100 Continue\r\n\r\n".getBytes());
			}
			// Only a body announced by Content-Length is read; a chunked request body, which
			// HTTP/1.1 servers decode, counts as empty here.
			byte[] body = in.readNBytes(num(headers.containsKey("content-length") ? headers.get("content-length") : "0"));
			Reply r;
			synchronized (this) {
				// The method in request[0] is never looked at, so every method gets the same
				// answer; a HEAD request gets the body too, where HTTP sends headers only.
				r = handle(request[1], headers, body, c.getInetAddress().getHostAddress());
			}
			// One request per connection: every reply closes it, whereas HTTP/1.1 keeps a
			// connection open unless told otherwise.
			String head = "HTTP/1.1 " + r.code + (r.code == 200 ? " OK" : " Error") + "\r\nContent-Type: " + r.type
					+ "\r\nContent-Length: " + r.body.length + "\r\nConnection: close\r\n"
					+ (r.filename == null ? "" : "Content-Disposition: attachment; filename=\"" + r.filename + "\"\r\n") + "\r\n";
			c.getOutputStream().write(head.getBytes(StandardCharsets.UTF_8));
			c.getOutputStream().write(r.body);
		} catch (Exception e) {
			// the client went away
		}
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int ch = in.read(); ch != -1 && ch != '\n'; ch = in.read()) {
			if (ch != '\r') {
				b.write(ch);
			}
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	private Reply handle(String target, Map<String, String> headers, byte[] body, String remote) {
		try {
			String host = headers.containsKey("host") ? headers.get("host").replaceAll(":\\d+$", "").toLowerCase() : "";
			int q = target.indexOf('?');
			String path = q < 0 ? target : target.substring(0, q);
			Map<String, String> p = new HashMap<String, String>();
			Map<String, byte[]> upload = new HashMap<String, byte[]>();
			form(p, q < 0 ? null : target.substring(q + 1));
			body(headers.get("content-type"), body, p, upload);
			if (host.startsWith("img.")) {
				return file(path);
			} else if (host.equals("api.portal.example")) {
				return new Reply(200, "text/plain", "ok".getBytes());
			} else if (host.equals("www.forum-site.example")) {
				if (path.endsWith("/about.html")) {
					return html("关于我们", "<p>新闻客户端为您提供及时、权威的新闻资讯。</p><p>联系我们：editor@newsapp.example</p>");
				} else if (path.endsWith("/duty.html")) {
					return html("免责声明", "<p>本客户端转载的内容仅供参考，不代表本站观点。</p>");
				}
				return new Reply(404, "text/plain", "not found".getBytes());
			} else if (host.equals("api.forum-site.example")) {
				StringBuilder sb = new StringBuilder("<ul>");
				JSONArray apps = data.getJSONArray("apps");
				for (int i = 0; i < apps.length(); i++) {
					sb.append("<li>").append(apps.getJSONObject(i).getString("name")).append("</li>");
				}
				return html("更多应用", sb.append("</ul><p>版本 ").append(p.get("app_version")).append(" (")
						.append(p.get("system_name")).append(")</p>").toString());
			} else if (path.startsWith("/share/")) {
				JSONObject c = contents.get(num(path.replaceAll("\\D", "")));
				if (c == null) {
					return new Reply(404, "text/plain", "not found".getBytes());
				}
				return html(c.getString("title"), "<p>" + c.optString("description") + "</p>" + c.optString("content"));
			} else if ("offline".equals(p.get("action"))) {
				return offline(num(p.get("catid")));
			}
			JSONObject reply = api(p, upload, remote);
			return new Reply(200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			return new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Reply html(String title, String body) {
		String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3>" + body + "</body></html>";
		return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static void form(Map<String, String> p, String raw) throws IOException {
		if (raw == null) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** Reads a url-encoded or multipart body: fields into p, files into upload. */
	private static void body(String type, byte[] b, Map<String, String> p, Map<String, byte[]> upload) throws IOException {
		if (b.length == 0 || type == null) {
			return;
		}
		if (!type.startsWith("multipart/")) {
			form(p, new String(b, StandardCharsets.ISO_8859_1));
			return;
		}
		byte[] boundary = ("--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(b, boundary, 0);
		while (at >= 0) {
			int headStart = at + boundary.length + 2;
			int headEnd = indexOf(b, "\r\n\r\n".getBytes(), headStart);
			int next = indexOf(b, boundary, headStart);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(b, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			byte[] value = java.util.Arrays.copyOfRange(b, headEnd + 4, next - 2);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (name.find()) {
				if (head.contains("filename=")) {
					upload.put(name.group(1), value);
				} else {
					p.put(name.group(1), new String(value, StandardCharsets.UTF_8));
				}
			}
			at = next;
		}
	}

	private static int indexOf(byte[] b, byte[] what, int from) {
		outer: for (int i = from; i <= b.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (b[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static JSONObject ok(Object data, String message) throws JSONException {
		return new JSONObject().put("state", true).put("data", data).put("message", message);
	}

	private static JSONObject fail(String message) throws JSONException {
		return new JSONObject().put("state", false).put("data", "").put("message", message);
	}

	/** One page of a list, with the list's time stamp and whether more pages remain. */
	private JSONObject page(List<JSONObject> items, String page) throws JSONException {
		int n = Math.max(1, num(page));
		JSONArray array = new JSONArray();
		for (int i = (n - 1) * PAGE_SIZE; i < items.size() && i < n * PAGE_SIZE; i++) {
			array.put(items.get(i));
		}
		return ok(array, "").put("time", String.valueOf(start)).put("more", n * PAGE_SIZE < items.size());
	}

	// ---- the mobile API ----

	private JSONObject api(Map<String, String> p, Map<String, byte[]> upload, String remote) throws Exception {
		String c = p.get("controller"), a = p.get("action");
		int id = num(p.get("contentid"));
		JSONObject user = user(p.get("userauth"));
		String who = user != null ? "user" + user.getInt("userid") : "ip" + remote;
		switch (c + "." + a) {
		case "index.splash":
			return ok(data.getJSONObject("splash"), "");
		case "index.apps":
			return ok(data.getJSONArray("apps"), "");
		case "content.category":
			return ok(data.getJSONArray("columns"), "");
		case "content.list":
		case "content.search": {
			int catid = num(p.get("catid"));
			String words = p.containsKey("keywords") ? p.get("keywords") : "";
			if (a.equals("search") && words.trim().length() == 0) {
				return fail("请输入搜索关键词");
			}
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject o : contents.values()) {
				if (o.optInt("catid") > 0 && (catid == 0 || o.optInt("catid") == catid) && o.getString("title").contains(words)) {
					items.add(view(o, false));
				}
			}
			return page(items, p.get("page"));
		}
		case "content.slide": {
			int catid = num(p.get("catid"));
			JSONArray slides = new JSONArray();
			for (JSONObject o : contents.values()) {
				if (o.optInt("slide") == 1 && o.optInt("catid") > 0 && (catid == 0 || o.optInt("catid") == catid)) {
					slides.put(view(o, false));
				}
			}
			return ok(new JSONObject().put("total", slides.length()).put("slidePic", slides), "");
		}
		case "picture.list":
		case "video.list":
		case "activity.list":
		case "vote.list":
		case "survey.list":
		case "special.list":
		case "special.slide": {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject o : contents.values()) {
				if (o.getInt("modelid") == MODELS.get(c) && (a.equals("list") || o.optInt("slide") == 1)) {
					items.add(view(o, false));
				}
			}
			return page(items, p.get("page"));
		}
		case "article.content":
		case "picture.content":
		case "link.content":
		case "video.content":
		case "activity.content":
		case "vote.content":
		case "survey.content":
		case "special.content":
		case "activity.fields": {
			JSONObject o = contents.get(id);
			if (o == null || o.getInt("modelid") != MODELS.get(c)) {
				return fail("内容不存在");
			}
			return a.equals("fields") ? ok(o.optJSONArray("actionSignUpField"), "") : ok(view(o, true), "");
		}
		case "vote.vote":
			return vote(contents.get(id), p.get("optionid"), who);
		case "survey.answer":
		case "activity.signup":
			return answer(contents.get(id), c.equals("survey") ? 9 : 7, p.get("fields"), user);
		case "comment.list": {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (int i = comments.size() - 1; i >= 0; i--) {
				JSONObject o = comments.get(i);
				if (o.getInt("topicid") == num(p.get("topicid"))) {
					items.add(new JSONObject(o.toString()).put("date", date("yyyy-MM-dd HH:mm", o.getLong("createdtime"))));
				}
			}
			return page(items, p.get("page"));
		}
		case "comment.add":
			return comment(p, user);
		case "comment.support":
		case "comment.report": {
			JSONObject o = null;
			for (JSONObject m : comments) {
				if (m.getInt("commentid") == num(p.get("commentid"))) {
					o = m;
				}
			}
			if (o == null) {
				return fail("评论不存在");
			}
			String key = a.equals("support") ? "supports" : "reports";
			boolean first = done.add(a + ":" + o.getInt("commentid") + ":" + who);
			if (first) {
				o.put(key, o.optInt(key) + 1);
			}
			return ok(new JSONObject().put("state", first).put(key, o.optInt(key)), first ? "操作成功" : "您已经操作过了");
		}
		case "member.register":
		case "member.login":
		case "member.password":
			return member(a, p);
		case "member.avatar": {
			if (user == null) {
				return fail("请先登录");
			}
			byte[] image = upload.get("image");
			if (image == null || image.length == 0) {
				return fail("请选择头像图片");
			}
			String name = "avatar-" + user.getInt("userid") + "-" + now() + ".png";
			files.put("/" + name, image);
			user.put("avatar", IMG + name);
			return ok(account(user), "头像上传成功");
		}
		case "feedback.add":
		case "baoliao.add": {
			if (p.containsKey("title") && p.get("title").trim().length() == 0 || !p.containsKey("content")
					|| p.get("content").trim().length() == 0) {
				return fail(c.equals("feedback") ? "请填写反馈内容" : "请填写爆料标题和内容");
			}
			JSONObject r = new JSONObject(p).put("userid", user == null ? 0 : user.getInt("userid"));
			for (Map.Entry<String, byte[]> f : upload.entrySet()) {
				String name = c + "-" + received.size() + "-" + f.getKey();
				files.put("/" + name, f.getValue());
				r.put(f.getKey(), IMG + name);
			}
			received.add(r);
			return ok("", c.equals("feedback") ? "感谢您的反馈" : "爆料已提交，感谢您的参与");
		}
		case "weather.city":
			return ok(data.getJSONArray("cities"), "");
		case "weather.weather":
			return weather(p.get("weatherid"));
		case "weibo.list":
		case "weibo.content":
		case "weibo.comments":
		case "weibo.comment":
		case "weibo.repost":
			return weibo(a, p);
		case "push.register":
			return ok("", "");
		case "push.queuepush": {
			if (!contents.containsKey(id)) {
				return fail("内容不存在");
			}
			List<Integer> queue = pushes.get(p.get("deviceid"));
			if (queue == null) {
				pushes.put(p.get("deviceid"), queue = new ArrayList<Integer>());
			}
			queue.add(id);
			return ok("", "");
		}
		case "push.news": {
			JSONArray items = new JSONArray();
			List<Integer> queue = pushes.remove(p.get("deviceid"));
			if (queue != null) {
				for (int q : queue) {
					items.put(view(contents.get(q), false));
				}
			}
			return ok(items, "");
		}
		default:
			return fail("未知请求");
		}
	}

	/** A content as the app sees it: counts worked out, detail parts only when full. */
	private JSONObject view(JSONObject o, boolean full) throws JSONException {
		JSONObject v = new JSONObject(o.toString());
		int id = o.getInt("contentid");
		int count = 0;
		for (JSONObject m : comments) {
			if (m.getInt("topicid") == id) {
				count++;
			}
		}
		v.put("comments", count).put("topicid", id).put("allowcomment", o.optInt("allowcomment", 1))
				.put("shareurl", "http://api.news.example/share/" + id + ".html");
		JSONArray options = o.optJSONArray("options");
		if (options != null) {
			int total = 0;
			for (int i = 0; i < options.length(); i++) {
				total += options.getJSONObject(i).optInt("votes");
			}
			v.put("total", total);
		} else {
			v.put("total", o.optInt("total"));
		}
		JSONArray items = o.optJSONArray("items");
		if (full && items != null) {
			JSONArray news = new JSONArray();
			for (int i = 0; i < items.length(); i++) {
				news.put(view(contents.get(items.getInt(i)), false));
			}
			v.put("items", news);
		}
		if (full && o.optInt("modelid") == 1) {
			v.put("content", FONT_SIZE_SCRIPT + o.optString("content"));
		}
		if (!full) {
			for (String key : new String[] { "content", "images", "options", "actionSignUpField", "items" }) {
				v.remove(key);
			}
		}
		return v;
	}

	private JSONObject vote(JSONObject o, String optionids, String who) throws JSONException {
		if (o == null || o.getInt("modelid") != 8) {
			return fail("投票不存在");
		}
		if (now() < o.getLong("starttime")) {
			return fail("投票尚未开始");
		}
		if (now() > o.getLong("endtime")) {
			return fail("投票已经结束");
		}
		if (done.contains("vote:" + o.getInt("contentid") + ":" + who)) {
			return fail("您已经投过票了");
		}
		JSONArray chosen = new JSONArray(optionids == null || optionids.length() == 0 ? "[]" : optionids);
		int max = o.optInt("maxoptions");
		if (chosen.length() == 0) {
			return fail("请选择投票选项");
		}
		if (max > 0 && chosen.length() > max) {
			return fail("最多只能选择" + max + "项");
		}
		JSONArray options = o.getJSONArray("options");
		List<JSONObject> picked = new ArrayList<JSONObject>();
		for (int i = 0; i < chosen.length(); i++) {
			for (int j = 0; j < options.length(); j++) {
				if (options.getJSONObject(j).getInt("optionid") == chosen.getInt(i)) {
					picked.add(options.getJSONObject(j));
				}
			}
		}
		if (picked.size() != chosen.length()) {
			return fail("投票选项无效");
		}
		for (JSONObject option : picked) {
			option.put("votes", option.optInt("votes") + 1);
		}
		done.add("vote:" + o.getInt("contentid") + ":" + who);
		return ok(view(o, true), "投票成功");
	}

	/** A survey answer or an event sign-up: fields is a JSON array of {fieldid, value, expendValue}. */
	private JSONObject answer(JSONObject o, int modelid, String fields, JSONObject user) throws JSONException {
		String what = modelid == 9 ? "调查" : "报名";
		if (o == null || o.getInt("modelid") != modelid) {
			return fail("内容不存在");
		}
		long from = o.getLong(modelid == 9 ? "starttime" : "signstart"), to = o.getLong(modelid == 9 ? "endtime" : "signend");
		if (now() < from) {
			return fail(what + "尚未开始");
		}
		if (now() > to) {
			return fail(what + "已经结束");
		}
		JSONArray given = new JSONArray(fields == null || fields.length() == 0 ? "[]" : fields);
		JSONArray asked = o.getJSONArray("actionSignUpField");
		for (int i = 0; i < asked.length(); i++) {
			JSONObject field = asked.getJSONObject(i);
			boolean filled = false;
			for (int j = 0; j < given.length(); j++) {
				JSONObject g = given.getJSONObject(j);
				if (g.optString("fieldid").equals(field.optString("fieldid"))
						&& (g.optString("value").trim().length() > 0 || g.optString("expendValue").trim().length() > 0)) {
					filled = true;
				}
			}
			if (field.optInt("isNeed") == 1 && !filled) {
				return fail("请填写" + field.getString("name"));
			}
		}
		received.add(new JSONObject().put("contentid", o.getInt("contentid")).put("fields", given)
				.put("userid", user == null ? 0 : user.getInt("userid")));
		o.put("total", o.optInt("total") + 1);
		return ok(view(o, true), modelid == 9 ? "提交成功，感谢您的参与" : "报名成功");
	}

	private JSONObject comment(Map<String, String> p, JSONObject user) throws JSONException {
		JSONObject o = contents.get(num(p.get("topicid")));
		String text = p.containsKey("content") ? p.get("content").trim() : "";
		if (o == null) {
			return fail("评论的内容不存在");
		}
		if (o.optInt("allowcomment", 1) == 0 || data.getJSONObject("splash").optInt("isOpen") == 0) {
			return fail("该内容暂不允许评论");
		}
		if (user == null && data.getJSONObject("splash").optInt("isCommentLogin") == 1) {
			return fail("请先登录再发表评论");
		}
		if (text.length() == 0) {
			return fail("评论内容不能为空");
		}
		int anonymous = num(p.get("anonymous"));
		int max = 0;
		for (JSONObject m : comments) {
			max = Math.max(max, m.getInt("commentid"));
		}
		JSONObject m = new JSONObject().put("commentid", max + 1).put("topicid", o.getInt("contentid"))
				.put("nickname", user != null && anonymous == 0 ? user.getString("userName") : "手机用户")
				.put("content", text).put("createdtime", now()).put("supports", 0).put("anonymous", anonymous)
				.put("followid", num(p.get("followid"))).put("createdby", user == null ? 0 : user.getInt("userid"));
		comments.add(m);
		return ok(m, "评论成功");
	}

	private JSONObject user(String userauth) throws JSONException {
		for (JSONObject u : users) {
			if (userauth != null && userauth.length() > 0 && userauth.equals(u.optString("userauth"))) {
				return u;
			}
		}
		return null;
	}

	/** A user as the app gets it (no password); gives the user a token on first use. */
	private JSONObject account(JSONObject u) throws JSONException {
		if (!u.has("userauth")) {
			u.put("userauth", Long.toHexString(Double.doubleToLongBits(Math.random())) + u.getInt("userid"));
		}
		JSONObject a = new JSONObject(u.toString());
		a.remove("password");
		return a;
	}

	private JSONObject member(String a, Map<String, String> p) throws JSONException {
		String name = p.containsKey("username") ? p.get("username").trim() : "";
		String email = p.containsKey("email") ? p.get("email").trim() : "";
		String password = p.containsKey("password") ? p.get("password") : "";
		JSONObject found = null;
		for (JSONObject u : users) {
			if (u.getString("userName").equalsIgnoreCase(name)) {
				found = u;
			}
		}
		if (a.equals("login")) {
			if (found == null || !found.getString("password").equals(password)) {
				return fail("用户名或密码错误");
			}
			return ok(account(found).toString(), "登录成功");
		}
		if (a.equals("password")) {
			if (found == null || !found.getString("email").equalsIgnoreCase(email)) {
				return fail("用户名与邮箱不匹配");
			}
			return ok("", "重设密码的邮件已发送到" + email);
		}
		if (name.length() == 0 || password.length() == 0) {
			return fail("用户名和密码不能为空");
		}
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return fail("邮箱格式不正确");
		}
		if (found != null) {
			return fail("用户名已被注册");
		}
		int id = users.get(users.size() - 1).getInt("userid") + 1;
		JSONObject u = new JSONObject().put("userid", id).put("userName", name).put("password", password)
				.put("email", email).put("avatar", IMG + "avatar-" + id + ".png");
		users.add(u);
		return ok(account(u).toString(), "注册成功");
	}

	private JSONObject weather(String weatherid) throws JSONException {
		JSONArray days = data.getJSONObject("weather").optJSONArray(weatherid);
		String city = null;
		JSONArray provinces = data.getJSONArray("cities");
		for (int i = 0; i < provinces.length(); i++) {
			JSONArray list = provinces.getJSONObject(i).getJSONArray("cityList");
			for (int j = 0; j < list.length(); j++) {
				if (list.getJSONObject(j).getString("weatherid").equals(weatherid)) {
					city = list.getJSONObject(j).getString("name");
				}
			}
		}
		if (days == null || city == null) {
			return fail("没有该城市的天气");
		}
		String[] week = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		Calendar cal = Calendar.getInstance();
		JSONObject w = new JSONObject().put("city", city).put("images1", days.getJSONArray(0).getString(0))
				.put("data_now", date("yyyy年M月d日", now())).put("data_y", week[cal.get(Calendar.DAY_OF_WEEK) - 1])
				.put("refreshTime", date("HH:mm", now()));
		for (int i = 0; i < 4; i++) {
			w.put("week" + (i + 1), i == 0 ? "今天" : week[cal.get(Calendar.DAY_OF_WEEK) - 1])
					.put("weather" + (i + 1), days.getJSONArray(i).getString(1)).put("temp" + (i + 1), days.getJSONArray(i).getString(2));
			cal.add(Calendar.DATE, 1);
		}
		return ok(w, "");
	}

	private static String date(String format, long seconds) {
		return new SimpleDateFormat(format).format(new Date(seconds * 1000));
	}

	private JSONObject weibo(String a, Map<String, String> p) throws JSONException {
		JSONObject weibo = data.getJSONObject("weibo");
		String id = p.containsKey("id") ? p.get("id") : "";
		JSONObject post = null;
		List<JSONObject> posts = new ArrayList<JSONObject>();
		JSONArray all = weibo.getJSONArray("posts");
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			int count = 0;
			for (JSONObject m : weiboComments) {
				count += m.getString("weiboid").equals(o.getString("id")) ? 1 : 0;
			}
			JSONObject v = new JSONObject(o.toString()).put("comments", count).put("user", weibo.getJSONObject("user"));
			if (o.getString("id").equals(id)) {
				post = o;
				if (a.equals("content")) {
					return ok(v, "");
				}
			}
			if (after(o.getString("id"), p.get("since_id"), p.get("max_id"))) {
				posts.add(v);
			}
		}
		if (a.equals("list")) {
			return ok(new JSONObject().put("user", weibo.getJSONObject("user")).put("weiboArray", first(posts)), "");
		}
		if (post == null) {
			return fail("微博不存在");
		}
		String text = p.containsKey("content") ? p.get("content").trim() : "";
		if (a.equals("repost")) {
			post.put("reposts", post.optInt("reposts") + 1);
			return ok("", "转发成功");
		}
		if (a.equals("comment")) {
			if (text.length() == 0) {
				return fail("评论内容不能为空");
			}
			weiboComments.add(new JSONObject().put("weiboid", id).put("text", text).put("createdtime", now())
					.put("user", new JSONObject().put("nickname", "网友").put("photo", IMG + "weibo-me.png")));
			return ok("", "评论成功");
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = weiboComments.size() - 1; i >= 0; i--) {
			JSONObject m = weiboComments.get(i);
			if (m.getString("weiboid").equals(id) && after(String.valueOf(i + 1), p.get("since_id"), p.get("max_id"))) {
				list.add(new JSONObject(m.toString()).put("id", String.valueOf(i + 1))
						.put("time", date("MM-dd HH:mm", m.getLong("createdtime"))));
			}
		}
		return ok(new JSONObject().put("cmsWeiboCommentArray", first(list)), "");
	}

	/** Whether an id is newer than since_id and older than max_id (either may be empty). */
	private static boolean after(String id, String since, String max) {
		long n = Long.parseLong(id);
		return (since == null || since.length() == 0 || n > Long.parseLong(since))
				&& (max == null || max.length() == 0 || n < Long.parseLong(max));
	}

	private static JSONArray first(List<JSONObject> items) {
		JSONArray array = new JSONArray();
		for (int i = 0; i < items.size() && i < PAGE_SIZE; i++) {
			array.put(items.get(i));
		}
		return array;
	}

	// ---- files: images, videos, the APK, offline zips ----

	private Reply file(String path) throws IOException {
		if (files.containsKey(path)) {
			return new Reply(200, "image/png", files.get(path));
		} else if (path.endsWith(".png")) {
			return new Reply(200, "image/png", png(path));
		} else if (path.endsWith(".mp4")) {
			// An MP4 file-type box: enough for a player to take the URL, there is no picture.
			byte[] box = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1' };
			return new Reply(200, "video/mp4", box);
		} else if (path.endsWith(".apk")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write("<manifest package=\"com.drabetro.rmlt\"/>".getBytes());
			zip.closeEntry();
			zip.close();
			return new Reply(200, "application/vnd.android.package-archive", out.toByteArray());
		}
		return new Reply(404, "text/plain", "not found".getBytes());
	}

	/** A PNG of one colour taken from the name, sized by a "-WxH" in it (120x90 otherwise). */
	static byte[] png(String name) throws IOException {
		Matcher m = Pattern.compile("(\\d+)x(\\d+)\\.png$").matcher(name);
		boolean sized = m.find();
		int w = sized ? Integer.parseInt(m.group(1)) : 120, h = sized ? Integer.parseInt(m.group(2)) : 90;
		int rgb = name.hashCode() | 0x808080;
		byte[] raw = new byte[(w * 3 + 1) * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int at = y * (w * 3 + 1) + 1 + x * 3;
				raw[at] = (byte) (rgb >> 16);
				raw[at + 1] = (byte) (rgb >> 8);
				raw[at + 2] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished()) {
			idat.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 137, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(out, "IHDR", new byte[] { (byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w, (byte) (h >> 24),
				(byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(new byte[] { (byte) (body.length >> 24), (byte) (body.length >> 16), (byte) (body.length >> 8), (byte) body.length });
		out.write(t);
		out.write(body);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		long v = crc.getValue();
		out.write(new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v });
	}

	/**
	 * A column's first page for offline reading (catid 0 = the home page): list.json, a
	 * content/<id>.json for each article and picture set, and every image under image/, named
	 * relative to the zip root.
	 */
	private Reply offline(int catid) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		Set<String> images = new HashSet<String>();
		JSONArray list = new JSONArray();
		for (JSONObject o : contents.values()) {
			if (list.length() == PAGE_SIZE || o.optInt("catid") == 0 || catid != 0 && o.optInt("catid") != catid) {
				continue;
			}
			JSONObject v = view(o, true);
			String thumb = v.optString("thumb");
			if (thumb.startsWith(IMG)) {
				images.add(thumb.substring(IMG.length()));
				v.put("thumb", "image/" + thumb.substring(IMG.length()));
			}
			int model = v.getInt("modelid");
			if (model == 1 || model == 2) {
				// Only the pictures are packed; their links become offline://image/<name>, which the app rewrites.
				Matcher m = Pattern.compile(Pattern.quote(IMG) + "([\\w-]+\\.png)").matcher(v.optString("content"));
				while (m.find()) {
					images.add(m.group(1));
				}
				v.put("content", m.replaceAll("offline://image/$1"));
				JSONArray pics = v.optJSONArray("images");
				for (int i = 0; pics != null && i < pics.length(); i++) {
					String image = pics.getJSONObject(i).getString("image");
					images.add(image.substring(IMG.length()));
					pics.getJSONObject(i).put("image", "image/" + image.substring(IMG.length()));
				}
				entry(zip, "content/" + o.getInt("contentid") + ".json", ok(v, "").toString().getBytes(StandardCharsets.UTF_8));
			}
			list.put(view(new JSONObject(v.toString()), false));
		}
		entry(zip, "list.json", ok(list, "").toString().getBytes(StandardCharsets.UTF_8));
		for (String image : images) {
			entry(zip, "image/" + image, png(image));
		}
		zip.close();
		Reply r = new Reply(200, "application/zip", out.toByteArray());
		r.filename = "offline_" + catid + ".zip";
		return r;
	}

	private static void entry(ZipOutputStream zip, String name, byte[] body) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(body);
		zip.closeEntry();
	}
}
