/*
 * Wraps every call to the news server in one blocking HTTP request and turns the JSON reply into
 * model objects. Public methods name a controller and an action, pass their parameters as
 * alternating name and value varargs, and go through get or post, which both end in send. List
 * methods then go through array and items, detail methods through detail, and the paged list
 * screens through firstPage, which also caches page 1 through Tool. Every call blocks on the
 * network, so callers run them off the main thread, as the detail screens do.
 */
package com.drabetro.api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;

import com.drabetro.android.DrabeTro;
import com.drabetro.db.DbUsingHelp;
import com.drabetro.exception.ApiException;
import com.drabetro.exception.DataInvalidException;
import com.drabetro.exception.UpdateException;
import com.drabetro.exception.VerifyErrorException;
import com.drabetro.model.ActionContent;
import com.drabetro.model.ActionSignUpField;
import com.drabetro.model.ApiBackDataStatus;
import com.drabetro.model.AppsModel;
import com.drabetro.model.Article;
import com.drabetro.model.CityInfo;
import com.drabetro.model.CmsWeibo;
import com.drabetro.model.CmsWeiboCommentData;
import com.drabetro.model.Column;
import com.drabetro.model.Comment;
import com.drabetro.model.CommentReportBack;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.FiledsParam;
import com.drabetro.model.GroupPic;
import com.drabetro.model.GroupPicItem;
import com.drabetro.model.LinkToNews;
import com.drabetro.model.News;
import com.drabetro.model.NewslistPublishInfo;
import com.drabetro.model.SlidePicArray;
import com.drabetro.model.SpecialNews;
import com.drabetro.model.SplashData;
import com.drabetro.model.SurveyContent;
import com.drabetro.model.User;
import com.drabetro.model.VideoNews;
import com.drabetro.model.VoteContent;
import com.drabetro.model.Weather_Info;
import com.drabetro.model.WeiboData;
import com.drabetro.tool.Tool;

/**
 * 新闻服务器接口：每个请求发往 index.php?app=mobile&controller=<c>&action=<a>，应答为
 * {"state":bool,"data":...,"message":"..."}。列表从不为 null；只有网络或服务器出错才抛 ApiException，
 * 服务器拒绝时详情返回 null、表单返回 state 为 false 的结果。
 */
public class Api {
	/**
	 * The base url already carries its first query parameter, so get and post add controller and
	 * action with '&'.
	 */
	private static final String URL = "http://api.news.example/mobile/index.php?app=mobile";
	/**
	 * Separates the multipart parts; it must not occur in any field value or file bytes, or the
	 * body would be split there.
	 */
	private static final String BOUNDARY = "----DrabeTroBoundary7d93b2";
	// Item kinds built from list replies.
	private static final int NEWS = 0, VIDEO = 1, SPECIAL = 2, COMMENT = 3;

	/**
	 * The reply's state is not checked, so only an HTTP or parse failure in send reaches the
	 * caller.
	 */
	public void requestPushData(String deviceId, Activity activity) throws ApiException {
		get("push", "register", "deviceid", deviceId);
	}

	/** News pushed to this device since the last call; each is handed out once. */
	public List<DrabetroItem> requestPushNews(String deviceId) throws ApiException {
		return items(get("push", "news", "deviceid", deviceId), NEWS);
	}

	public SplashData requestSplashData(int width, int height) throws ApiException {
		JSONObject reply = get("index", "splash", "width", width, "height", height);
		// A refused splash gives null. On success, the data object goes to SplashData, and
		// optJSONObject gives null when data is missing.
		return ok(reply) ? new SplashData(reply.optJSONObject("data")) : null;
	}

	public List<Column> requestLanMuSort() throws ApiException {
		List<Column> columns = new ArrayList<Column>();
		// array yields an empty array on a refused reply, so no columns gives an empty list.
		JSONArray array = array(get("content", "category"));
		for (int i = 0; i < array.length(); i++) {
			columns.add(new Column(array.optJSONObject(i)));
		}
		return columns;
	}

	/** Never null: no slides gives a total of 0. */
	public SlidePicArray requestSlidePicArray(int catid, String catName, String time) throws ApiException {
		JSONObject reply = get("content", "slide", "catid", catid, "time", time);
		return ok(reply) ? new SlidePicArray(reply.optJSONObject("data"), catid) : new SlidePicArray();
	}

	/** Also records the column's paging row (page and whether more remain) for the list's footer. */
	public List<DrabetroItem> requestNewsList(Activity activity, int catid, int page, String keywords, String time,
			boolean isRefresh) throws ApiException {
		JSONObject reply = get("content", "list", "catid", catid, "page", page, "keywords", keywords, "time", time);
		// The paging row is stored only for accepted replies. optBoolean reads a missing "more" as
		// false.
		if (ok(reply)) {
			NewslistPublishInfo info = new NewslistPublishInfo();
			info.setCurrentPage(page);
			info.setMoreNews(reply.optBoolean("more"));
			DbUsingHelp.dealUpDateOrInsert(activity, catid, info);
		}
		// items is called even when the reply was refused, and then returns an empty list.
		return items(reply, NEWS);
	}

	public List<DrabetroItem> requestSearchNewsList(Activity activity, int catid, int page, String keywords,
			String time) throws ApiException {
		return items(get("content", "search", "catid", catid, "page", page, "keywords", keywords, "time", time), NEWS);
	}

	/** Keeps the reply for the app square's offline use (Tool.fetchAllApp). */
	public ArrayList<AppsModel> requestAppModelArray(Activity activity) throws ApiException {
		JSONObject reply = get("index", "apps");
		ArrayList<AppsModel> apps = new ArrayList<AppsModel>();
		JSONArray array = array(reply);
		for (int i = 0; i < array.length(); i++) {
			apps.add(new AppsModel(array.optJSONObject(i)));
		}
		// The list is built first and the raw reply is stored only when accepted, so a refused
		// call leaves the stored apps untouched.
		if (ok(reply)) {
			Tool.storeAllApp(activity, reply.toString());
		}
		return apps;
	}

	/** Keeps the reply (and so the refresh time) and the city it was asked for. */
	public Weather_Info requestWeatherData(Activity activity, String weatherid, String cityName) throws ApiException {
		JSONObject reply = get("weather", "weather", "weatherid", weatherid);
		// A refused reply stores nothing and returns null, so the previously stored weather and
		// city remain.
		if (!ok(reply)) {
			return null;
		}
		Tool.storeWeatherInfo(activity, reply.toString());
		Tool.storeCity(activity, new CityInfo.City(cityName, weatherid));
		return new Weather_Info(reply.optJSONObject("data"));
	}

	/** Keeps the reply for DrabeTroChooseCity and clears the weather-change flag. */
	public ArrayList<CityInfo> requestCityData(Activity activity) throws ApiException {
		JSONObject reply = get("weather", "city");
		ArrayList<CityInfo> cities = new ArrayList<CityInfo>();
		JSONArray array = array(reply);
		// One malformed city aborts the whole call as ApiException before anything is stored.
		try {
			for (int i = 0; i < array.length(); i++) {
				cities.add(new CityInfo(array.optJSONObject(i)));
			}
		} catch (DataInvalidException e) {
			throw new ApiException(e);
		}
		if (ok(reply)) {
			Tool.storeAllCity(activity, reply.toString());
			Tool.storeIsWeatherChange(activity, false);
		}
		return cities;
	}

	public GroupPicItem requestGroupPicsContent(int contentid) throws ApiException {
		JSONObject data = detail("picture", contentid);
		try {
			// DataInvalidException from the model is wrapped as ApiException, so callers handle a
			// single exception type.
			return data == null ? null : new GroupPicItem(data, "");
		} catch (DataInvalidException e) {
			throw new ApiException(e);
		}
	}

	public List<GroupPic> requestGroupPics(Activity activity, int page, String time)
			throws VerifyErrorException, ApiException, UpdateException {
		// Groups cache page 1 but keep no request time, since timeKey is null. Each GroupPic gets
		// the reply's time.
		JSONObject reply = firstPage(activity, "picture", page, time, "first_page_group_info", null);
		List<GroupPic> pics = new ArrayList<GroupPic>();
		JSONArray array = array(reply);
		for (int i = 0; i < array.length(); i++) {
			pics.add(new GroupPic(array.optJSONObject(i), reply.optString("time")));
		}
		return pics;
	}

	public List<DrabetroItem> requestVideoList(Activity activity, int page, String time) throws ApiException {
		// Video, vote and survey store the page-1 time; groups, activities and specials pass null.
		return items(firstPage(activity, "video", page, time, "first_page_video_info", "last_request_video_news_time"),
				VIDEO);
	}

	public List<DrabetroItem> requestActionsList(Activity activity, int page, String time) throws ApiException {
		return items(firstPage(activity, "activity", page, time, "first_page_action_info", null), NEWS);
	}

	/** isVote: 1 votes, 0 surveys. */
	public List<DrabetroItem> requestVoteAndSurveyList(Activity activity, int page, String time, int isVote)
			throws ApiException {
		// Any isVote other than 1 means survey. kind names both the controller and the keys:
		// isVote 1 gives first_page_vote_info and last_request_vote_news_time.
		String kind = isVote == 1 ? "vote" : "survey";
		return items(firstPage(activity, kind, page, time, "first_page_" + kind + "_info", "last_request_" + kind
				+ "_news_time"), NEWS);
	}

	public List<DrabetroItem> requestSpecialSlideList(String time) throws ApiException {
		// Plain get, not firstPage, so the special slides are never cached.
		return items(get("special", "slide", "time", time), SPECIAL);
	}

	public List<DrabetroItem> requestSpecialList(Activity activity, int page, String time) throws ApiException {
		return items(firstPage(activity, "special", page, time, "first_page_special_info", null), SPECIAL);
	}

	public SpecialNews requestSpecialContent(int contentid) throws ApiException {
		JSONObject data = detail("special", contentid);
		return data == null ? null : new SpecialNews(data, "");
	}

	public VideoNews requestVideoContent(int contentid) throws ApiException {
		JSONObject data = detail("video", contentid);
		return data == null ? null : new VideoNews(data, "");
	}

	public Article requestArticalContent(int contentid) throws ApiException {
		JSONObject data = detail("article", contentid);
		try {
			return data == null ? null : new Article(data, "");
		} catch (DataInvalidException e) {
			throw new ApiException(e);
		}
	}

	public LinkToNews requestLinkToNewsContent(int contentid) throws ApiException {
		JSONObject data = detail("link", contentid);
		return data == null ? null : new LinkToNews(data);
	}

	public ActionContent requestActionNewsDetail(int contentid) throws ApiException {
		JSONObject data = detail("activity", contentid);
		return data == null ? null : new ActionContent(data);
	}

	public ArrayList<ActionSignUpField> requestActionSignUpFields(int contentid) throws ApiException {
		ArrayList<ActionSignUpField> fields = new ArrayList<ActionSignUpField>();
		JSONArray array = array(get("activity", "fields", "contentid", contentid));
		for (int i = 0; i < array.length(); i++) {
			fields.add(new ActionSignUpField(array.optJSONObject(i)));
		}
		return fields;
	}

	public ApiBackDataStatus requestToActionSignUp(int contentid, String userauth, ArrayList<FiledsParam> params)
			throws ApiException {
		// fields is sent as one JSON string inside the form, not as separate form fields.
		return new ApiBackDataStatus(post("activity", "signup", null, "contentid", contentid, "userauth", userauth,
				"fields", fields(params)));
	}

	public VoteContent requestVoteNewsDetail(int contentid) throws ApiException {
		JSONObject data = detail("vote", contentid);
		try {
			return data == null ? null : new VoteContent(data);
		} catch (DataInvalidException e) {
			throw new ApiException(e);
		}
	}

	/** optionIds like "[3,7,9]". The reply as it came: "data" is the updated vote, or "message" why not. */
	public JSONObject requestToVote(int contentid, String optionIds, String userauth) throws ApiException {
		return post("vote", "vote", null, "contentid", contentid, "optionid", optionIds, "userauth", userauth);
	}

	public SurveyContent requestSurveyNewsDetail(int contentid) throws ApiException {
		JSONObject data = detail("survey", contentid);
		return data == null ? null : new SurveyContent(data);
	}

	public ApiBackDataStatus requestToSurvey(int contentid, String userauth, ArrayList<FiledsParam> params)
			throws ApiException {
		return new ApiBackDataStatus(post("survey", "answer", null, "contentid", contentid, "userauth", userauth,
				"fields", fields(params)));
	}

	public List<DrabetroItem> requestCommentsList(Activity activity, int topicid, int page, String time)
			throws ApiException {
		return items(get("comment", "list", "topicid", topicid, "page", page, "time", time), COMMENT);
	}

	/** false when refused; the server's reason goes to DrabeTro.setCommentBack. */
	public boolean requestToComment(Activity activity, int topicid, String userauth, int followCommentId,
			String content, int isAnonymous) throws ApiException {
		JSONObject reply = post("comment", "add", null, "topicid", topicid, "userauth", userauth, "followid",
				followCommentId, "content", content, "anonymous", isAnonymous);
		// The message is stored only on refusal. Both ok calls read the same reply, so they always
		// agree.
		if (!ok(reply)) {
			DrabeTro.setCommentBack(reply.optString("message"));
		}
		return ok(reply);
	}

	/** "顶": null when refused (reason in DrabeTro.setCommentBack); state false when already done. */
	public CommentReportBack requestSurportComment(Activity activity, int commentid, String userauth)
			throws ApiException {
		// Support and report share commentBack, so both give null on refusal and leave the message
		// with DrabeTro.
		return commentBack(get("comment", "support", "commentid", commentid, "userauth", userauth));
	}

	public CommentReportBack requestReportComment(Activity activity, int commentid, String userauth)
			throws ApiException {
		return commentBack(get("comment", "report", "commentid", commentid, "userauth", userauth));
	}

	/** The reply as it came: "data" is the user as a JSON string, or "message" why not. */
	public JSONObject requestToRegister(String name, String email, String password) throws ApiException {
		return post("member", "register", null, "username", name, "email", email, "password", password);
	}

	public JSONObject requestToLogin(String name, String password) throws ApiException {
		return post("member", "login", null, "username", name, "password", password);
	}

	public ApiBackDataStatus requestToChangePassword(String name, String email) throws ApiException {
		return new ApiBackDataStatus(post("member", "password", null, "username", name, "email", email));
	}

	public ApiBackDataStatus requestToFeedBack(String userauth, String content, String email, String contact)
			throws ApiException {
		return new ApiBackDataStatus(post("feedback", "add", null, "userauth", userauth, "content", content, "email",
				email, "contact", contact));
	}

	/** A missing image file is left out and the text still goes. */
	public ApiBackDataStatus requestToFeedBackWithImage(String userauth, String content, String email,
			String contact, File image) throws ApiException, VerifyErrorException, UpdateException {
		// post falls back to a plain form when image is null or is not a file, so a missing file
		// never raises an IOException.
		return new ApiBackDataStatus(post("feedback", "add", image, "userauth", userauth, "content", content, "email",
				email, "contact", contact));
	}

	public ApiBackDataStatus requestToBaoLiao(String userauth, String title, String content, File media)
			throws ApiException {
		return new ApiBackDataStatus(post("baoliao", "add", media, "userauth", userauth, "title", title, "content",
				content));
	}

	/** The user with the new avatar URL, or null when refused. */
	public User uploadPicForHead(File image, String userauth) throws VerifyErrorException, ApiException,
			UpdateException {
		// Sent as multipart only when image is an existing file; otherwise only userauth goes, as
		// a plain form.
		JSONObject reply = post("member", "avatar", image, "userauth", userauth);
		try {
			return ok(reply) ? new User(reply.optJSONObject("data")) : null;
		} catch (DataInvalidException e) {
			throw new ApiException(e);
		}
	}

	/** The official account and its posts: newer than sinceId, older than maxId (either may be ""). */
	public WeiboData requestWeiboData(String sinceId, String maxId) throws ApiException {
		// Both ids always go in the query; an empty one is sent as an empty value.
		JSONObject reply = get("weibo", "list", "since_id", sinceId, "max_id", maxId);
		return ok(reply) ? new WeiboData(reply.optJSONObject("data")) : null;
	}

	public CmsWeibo requestWeiboDataDetail(String id) throws ApiException {
		JSONObject reply = get("weibo", "content", "id", id);
		return ok(reply) ? new CmsWeibo(reply.optJSONObject("data")) : null;
	}

	public CmsWeiboCommentData requestCmsWeiboCommentData(String id, String sinceId, String maxId)
			throws ApiException {
		JSONObject reply = get("weibo", "comments", "id", id, "since_id", sinceId, "max_id", maxId);
		return ok(reply) ? new CmsWeiboCommentData(reply.optJSONObject("data")) : null;
	}

	// ---- helpers ----

	private static boolean ok(JSONObject reply) {
		// optBoolean reads a missing state as false, so a reply without it counts as refused.
		return reply.optBoolean("state");
	}

	private static JSONArray array(JSONObject reply) {
		// A refusal, a missing data field, or data that is not an array all give an empty array,
		// never null.
		JSONArray array = ok(reply) ? reply.optJSONArray("data") : null;
		return array == null ? new JSONArray() : array;
	}

	/** The "data" of a content's detail, or null when the server has none. */
	private JSONObject detail(String controller, int contentid) throws ApiException {
		JSONObject reply = get(controller, "content", "contentid", contentid);
		// Every detail uses the content action with a contentid; a refusal or missing data gives
		// null.
		return ok(reply) ? reply.optJSONObject("data") : null;
	}

	/**
	 * A page of a list screen. Page 1 is kept as {"time":..,"data":[..]} under cacheKey for
	 * Tool.fetchVideoAndGroupInfo, and its time under timeKey when the screen asks for one.
	 */
	private JSONObject firstPage(Activity activity, String controller, int page, String time, String cacheKey,
			String timeKey) throws ApiException {
		JSONObject reply = get(controller, "list", "page", page, "time", time);
		// Only page 1 of an accepted reply is cached; later pages and refusals leave the cache as
		// it was.
		if (page == 1 && ok(reply)) {
			try {
				// The cache holds only time and the data array; array turns a missing data field
				// into [], so the stored data is always an array.
				Tool.storeVideoAndGroupInfo(activity, cacheKey,
						new JSONObject().put("time", reply.optString("time")).put("data", array(reply)).toString());
			} catch (JSONException e) {
				throw new ApiException(e);
			}
			if (timeKey != null) {
				// Stored only when the screen passed a key.
				Tool.storeLastRequestTime(activity, timeKey, reply.optString("time"));
			}
		}
		return reply;
	}

	private static List<DrabetroItem> items(JSONObject reply, int kind) {
		List<DrabetroItem> items = new ArrayList<DrabetroItem>();
		// One time value for the whole reply is given to each item, except comments, whose
		// constructor does not take it.
		String time = reply.optString("time");
		JSONArray array = array(reply);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			// NEWS, and any kind not listed, builds News.
			switch (kind) {
			case VIDEO:
				items.add(new VideoNews(o, time));
				break;
			case SPECIAL:
				items.add(new SpecialNews(o, time));
				break;
			case COMMENT:
				items.add(new Comment(o));
				break;
			default:
				items.add(new News(o, time));
			}
		}
		return items;
	}

	private static CommentReportBack commentBack(JSONObject reply) {
		if (!ok(reply)) {
			// The refusal message is stored before returning null, so callers read the reason from
			// DrabeTro, not from the return value.
			DrabeTro.setCommentBack(reply.optString("message"));
			return null;
		}
		return new CommentReportBack(reply.optJSONObject("data"));
	}

	/** Survey answers and sign-ups: [{"fieldid":..,"value":..,"expendValue":..},..]. */
	private static String fields(ArrayList<FiledsParam> params) throws ApiException {
		JSONArray array = new JSONArray();
		try {
			// Each param becomes one object, in list order.
			for (FiledsParam param : params) {
				array.put(new JSONObject().put("fieldid", param.getFieldid()).put("value", param.getValue())
						.put("expendValue", param.getExpendValue()));
			}
		} catch (JSONException e) {
			throw new ApiException(e);
		}
		return array.toString();
	}

	private JSONObject get(String controller, String action, Object... params) throws ApiException {
		// Parameters always travel in the query string, even for actions that change data, such as
		// comment support and report.
		return send(URL + "&controller=" + controller + "&action=" + action + "&" + encode(params), null, null);
	}

	/** A form; multipart with the file as "image" when there is one that exists. */
	private JSONObject post(String controller, String action, File file, Object... params) throws ApiException {
		String url = URL + "&controller=" + controller + "&action=" + action;
		// encode percent-escapes every value and the names are plain ASCII, so the platform
		// charset of getBytes does not change the body.
		if (file == null || !file.isFile()) {
			return send(url, "application/x-www-form-urlencoded", encode(params).getBytes());
		}
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Params are read as name and value pairs; with an odd count the last name is dropped,
			// because i + 1 must stay in range. Values are written raw as UTF-8, not url-encoded,
			// and a null value is sent empty.
			for (int i = 0; i + 1 < params.length; i += 2) {
				body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + params[i] + "\"\r\n\r\n"
						+ (params[i + 1] == null ? "" : params[i + 1]) + "\r\n").getBytes("UTF-8"));
			}
			// The file part always comes last and is always named image, whatever the action.
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			// The whole file is read into memory first, because send needs the body's exact
			// length.
			InputStream in = new FileInputStream(file);
			copy(in, body);
			in.close();
			// The closing boundary ends with two dashes after the last part.
			body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			return send(url, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray());
		} catch (IOException e) {
			throw new ApiException(e);
		}
	}

	private static String encode(Object... params) throws ApiException {
		StringBuilder sb = new StringBuilder();
		try {
			// Pairs work as in post: for params a, 1, b, null the result is a=1&b=. Names are not
			// encoded.
			for (int i = 0; i + 1 < params.length; i += 2) {
				sb.append(i == 0 ? "" : "&").append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1] == null ? "" : String.valueOf(params[i + 1]), "UTF-8"));
			}
		} catch (IOException e) {
			throw new ApiException(e);
		}
		return sb.toString();
	}

	private static JSONObject send(String url, String type, byte[] body) throws ApiException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows 10 s to connect and 20 s per read; a timeout is an IOException and so
			// surfaces as ApiException.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", type);
				// Fixed-length mode sends a Content-Length and streams the body without buffering
				// it again.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// Any status other than 200 throws before the body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new ApiException("HTTP " + conn.getResponseCode() + " " + url);
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			copy(in, reply);
			in.close();
			// The body is decoded as UTF-8 whatever the response headers say. An empty body, or
			// one that is not a JSON object, fails as JSONException and becomes ApiException.
			return new JSONObject(reply.toString("UTF-8"));
		} catch (IOException e) {
			throw new ApiException(e);
		} catch (JSONException e) {
			throw new ApiException(e);
		} finally {
			// disconnect runs on every path, including each throw above.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		// Copies in 4096-byte chunks until read returns -1; the caller closes both streams.
		for (int n = in.read(buf); n != -1; n = in.read(buf)) {
			out.write(buf, 0, n);
		}
	}
}
