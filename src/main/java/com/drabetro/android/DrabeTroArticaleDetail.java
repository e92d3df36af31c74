/*
 * Shows one article in a WebView and lets the user share it, save it as a favorite or open its
 * comments. onCreate reads the content id and offline flag from the launching intent, records the
 * read state, then calls runQuest. runQuest either starts a background thread that fetches the
 * article or, with no network, posts message 4 at once. Every view change goes through the
 * handler: 1 renders the article HTML, 3 shows the WebView once the page has finished, and 4 falls
 * back to the offline file or the stored copy and then posts 1 again. The fetch thread and the
 * handler both write articale and offlineData, and onClick reads them.
 */
package com.drabetro.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.drabetro.db.ArticleDBHelper;
import com.drabetro.db.FavDBHelper;
import com.drabetro.db.NewsDealDBHelper;
import com.drabetro.db.OfflineDBHelper;
import com.drabetro.exception.DataInvalidException;
import com.drabetro.model.AppSettingConfig;
import com.drabetro.model.Article;
import com.drabetro.model.Favdata;
import com.drabetro.model.NewsDealInfo;
import com.drabetro.model.OfflineDataInfo;
import com.drabetro.model.SplashData;
import com.drabetro.rmlt.R;
import com.drabetro.tool.ActivityTool;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.TimeUtil;
import com.drabetro.tool.Tool;
import com.drabetro.view.BadgeView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class DrabeTroArticaleDetail extends DrabeTroAbscractActivity implements
		View.OnClickListener {
	private WebView webView;
	private WebSettings ws;
	private LayoutInflater inflater;
	private View layout;
	private PopupWindow pop;
	/**
	 * One Toast is reused for every message; its text is replaced before each show, so a new
	 * message replaces the old one instead of queuing behind it.
	 */
	Toast toast;
	private ArticleDBHelper articleDBHelper;
	private ImageView news_content_BigImageView;
	private ProgressBar loading_progressBar;
	private long timeout = 15000;
	private Activity activity;
	/**
	 * Zero means no article id was passed; onCreate, the comment button and the favorite button
	 * all check for it.
	 */
	private int contentid = 0;
	/**
	 * Stays null until the fetch thread or the case 4 fallback sets it; onClick checks it before
	 * sharing, commenting or saving a favorite.
	 */
	Article articale = null;
	/**
	 * Chooses both the image-path rewriting in case 1 and the offline-file source in case 4.
	 */
	boolean offline = false;
	/**
	 * Set only in the offline branch of case 4; case 1 rewrites image paths only when this is
	 * non-null.
	 */
	private OfflineDataInfo offlineData;
	ImageView tool_favorite_imgBtn;
	private ImageView tool_free_imgBtn;
	private BadgeView badgeText;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_article_detail;
	}

	/**
	 * 用于更新组件的处理器
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 1 renders articale, 2 reports a missing content id, 3 hides the
			// spinner once the page is finished, and 4 reports a failed request and loads a local
			// copy.
			switch (msg.what) {
			case 1:
				if (!Tool.isObjectDataNull(articale)) {
					// A count of 5 shows the badge with "5"; a count of 0 or less hides it.
					if (articale.getComments() > 0) {
						badgeText.setText(articale.getComments()+"");
						badgeText.show();
					}else {
						badgeText.hide();
					}
					if (offline && !Tool.isObjectDataNull(offlineData)) {
						// 先替换offline 请求内容
						String offlineContent = articale
								.getContent()
								.replace("url(image/",
										"url(file://"
												+ offlineData.getImagePath()
												+ "/image/");
						offlineContent = offlineContent
								.replace("img src=\"image/",
										"img src=\"file://"
												+ offlineData.getImagePath()
												+ "/image/");
						offlineContent = offlineContent.replace("src=\"image/", "src=\"file://"
								+ offlineData.getImagePath() + "/image/");
						offlineContent = offlineContent.replace("offline://image/",
								"file://" + offlineData.getImagePath()
										+ "/image/");
						// The spinner stays up until onPageFinished posts message 3. A null base
						// URL with about:blank as history URL loads the HTML string directly.
						webView.setVisibility(View.GONE);
						loading_progressBar.setVisibility(View.VISIBLE);
						webView.loadDataWithBaseURL(null, offlineContent, "text/html",
								"UTF-8", "about:blank");
					} else {
						webView.setVisibility(View.GONE);
						loading_progressBar.setVisibility(View.VISIBLE);
							webView.loadDataWithBaseURL(null, articale.getContent(),
									"text/html", "UTF-8", "about:blank");
					}
				}
				break;
				case 2:				
					toast.setText(R.string.wrong_data_null);
					toast.show();
					break;
				// Posted from MyWebViewClient.onPageFinished after the font-size script has run.
				case 3:
					loading_progressBar.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					break;
					// The network toast shows both when the fetch fails and when runQuest finds no
					// connection.
					case 4:
						loading_progressBar.setVisibility(View.GONE);
						webView.setVisibility(View.VISIBLE);
						toast.setText(R.string.net_isnot_response);
						toast.show();
						// Rereads the offline record for contentid and parses its cached JSON
						// file. Only "state" true together with modelid 1 builds an Article; other
						// model ids leave the screen empty.
						if (offline) {
							OfflineDBHelper helper = new OfflineDBHelper(activity);
							offlineData = helper.GetFavEntity(contentid);
							helper.Close();
							try {
								if (!Tool.isObjectDataNull(offlineData)) {
									String jsonData = Tool.readText(offlineData
											.getContentFilePath());// 读取缓存文件

									JSONObject jsonObject = new JSONObject(
											jsonData);
									// getBoolean and getJSONObject throw JSONException when a key
									// is missing. That exception is caught below and only printed,
									// so nothing is rendered.
									Boolean stateBoolean = jsonObject
											.getBoolean("state");
									if (stateBoolean) {
										JSONObject jsonDataJsonObject = jsonObject
												.getJSONObject("data");
										int modelid = jsonDataJsonObject
												.getInt("modelid");
										switch (modelid) {
										case 1:
											articale = new Article(
													jsonObject
															.getJSONObject("data"),
													offlineData.getImagePath());
											if (!Tool.isObjectDataNull(articale)) {
												ArticleDBHelper articleDbHelper = new ArticleDBHelper(
														activity);
												// Stores the offline article in the article table,
												// so the online fallback branch can find it later.
												articleDbHelper
														.SynchronyData2DB(articale);
												articleDbHelper.Close();

											}
											// Re-posts message 1, so the same rendering code runs;
											// offline and offlineData are now set, so the image
											// paths get rewritten.
											Tool.SendMessage(handler,
													1);
											break;

										default:
											break;
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (DataInvalidException e) {
								e.printStackTrace();
							}

						}else {
							// Online fallback: if the article table already holds this id, that
							// stored copy is rendered; otherwise only the toast is shown.
							articleDBHelper = new ArticleDBHelper(activity);
							if (articleDBHelper.Exist(contentid)) {
								articale = articleDBHelper
										.GetArticleItemEntity(contentid);
								articleDBHelper.Close();
								Tool.SendMessage(handler, 1);
							}else {
								articleDBHelper.Close();
							}
						}

					default:
					break;
				}
			}
	};

	@SuppressLint("ShowToast") @Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloseMe.add(this);
		activity = DrabeTroArticaleDetail.this;
		toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Both extras fall back to 0 or false when absent, so a missing id leaves contentid at 0
		// and leads to message 2 below.
		if (getIntent().getIntExtra("contentid", 0) != 0) {
			this.contentid = getIntent().getIntExtra("contentid", 0);
		}
		// The extra key is read exactly as spelled here; a sender must use the same key for
		// offline mode to take effect.
		if (getIntent().getBooleanExtra("offlilne", false)) {
			this.offline = getIntent().getBooleanExtra("offlilne", false);
		}
		
		// 实例化控件
		this.webView = (WebView) findViewById(R.id.news_content_webview);
		this.webView.setOnClickListener(this);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());
		this.news_content_BigImageView = (ImageView) findViewById(R.id.news_content_BigImageView);
		this.loading_progressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
		this.loading_progressBar.setVisibility(View.GONE);
		news_content_BigImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				news_content_BigImageView.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}
		});
		// 实例化WebSetting对象
        ws = webView.getSettings();
        // 通过反射禁止 file URL 页面跨源访问
    	try{
         // getMethod throws NoSuchMethodException rather than returning null, so a missing setter
         // lands in the catch. Every reflective failure is only printed, and setup goes on.
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
           Class<?> clazz = webView.getSettings().getClass();
           Method method = clazz.getMethod( "setAllowUniversalAccessFromFileURLs", boolean.class);
          if(method != null) {
          method.invoke(webView.getSettings(), false);
          }
          }
          } catch (IllegalArgumentException e){
           e.printStackTrace();
          } catch(NoSuchMethodException e){
           e.printStackTrace();
          } catch(IllegalAccessException e){
           e.printStackTrace();
          } catch(InvocationTargetException e){
           e.printStackTrace();
          }	
		// 让JavaScript可用
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(false);
		ws.setTextSize(WebSettings.TextSize.NORMAL);
		// 缓存原则
		ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// 设置支持外部访问文件
		ws.setAllowFileAccess(true);
		
		ImageView tool_comment_imgBtn = (ImageView) findViewById(R.id.tool_comment_imgBtn);
		ImageView tool_comment_imgBtn_layout = (ImageView) findViewById(R.id.tool_comment_imgBtn_layout);
		
		// The badge hangs on the layout image rather than on the clickable comment button; it
		// stays hidden until case 1 sees a positive comment count.
		badgeText = new BadgeView(activity, tool_comment_imgBtn_layout);
		
			badgeText.setText("0");
			badgeText.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			badgeText.setTextSize(12);
			badgeText.hide();
		
		tool_comment_imgBtn.setOnClickListener(this);
		ImageView tool_back_imgBtn = (ImageView) findViewById(R.id.tool_back_imgBtn);
		tool_back_imgBtn.setOnClickListener(this);
		tool_favorite_imgBtn = (ImageView) findViewById(R.id.tool_favorite_imgBtn);
		tool_favorite_imgBtn.setOnClickListener(this);
		tool_free_imgBtn = (ImageView) findViewById(R.id.tool_free_imgBtn);
		tool_free_imgBtn.setOnClickListener(this);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.share_pop_layout, null);
		// The share popup is as wide as the screen and 350 pixels high.
		pop = new PopupWindow(layout, dm.widthPixels, 350);
		Button share_sina_btn = (Button) layout.findViewById(R.id.share_sina_btn);
	
		Button share_qq_btn = (Button) layout.findViewById(R.id.share_qq_btn);

		Button share_sms_btn = (Button) layout.findViewById(R.id.share_sms_btn);
	
		Button share_email_btn = (Button) layout
				.findViewById(R.id.share_email_btn);

		share_sina_btn.setOnClickListener(this);
	
		share_qq_btn.setOnClickListener(this);

		share_sms_btn.setOnClickListener(this);
	
		share_email_btn.setOnClickListener(this);
		

		// Sets the starting favorite icon from the favorites table; the click handler toggles the
		// same icon.
		FavDBHelper favDB = new FavDBHelper(activity);
		if (favDB.Exist(contentid)) {
			tool_favorite_imgBtn
					.setBackgroundResource(R.drawable.tool_favorite_press);
		} else {
			tool_favorite_imgBtn
					.setBackgroundResource(R.drawable.tool_favorite_normal);
		}
		favDB.Close();

		// The read record is written only when no row exists for this id, so an existing row keeps
		// its dealSuccess value.
		if (contentid != 0) {
			// 记录已读状态
			NewsDealInfo newsDeal = new NewsDealInfo();
			newsDeal.setContentid(contentid);
			newsDeal.setDealSuccess(0);
			newsDeal.setIsRead(1);
			NewsDealDBHelper helper = new NewsDealDBHelper(activity);
			if (!helper.Exist(contentid)) {
				helper.SynchronyData2DB(newsDeal);
			}
			helper.Close();
			
			this.webView.setVisibility(View.GONE);
			this.loading_progressBar.setVisibility(View.VISIBLE);
			runQuest(contentid);
		} else {
			// With no id the spinner stays hidden and no fetch runs; only the error toast appears.
			Tool.SendMessage(handler, 2);
		}
		

	}

	@Override
	public void onClick(View v) {
		// Reuses the launching intent, so its extras, including contentid, travel on to the share
		// and comment screens.
		Intent intent = getIntent();
		String defaultContent = "";
		// Share text is "@appname#title#shareurl". When articale is still null, the
		// NullPointerException is caught and the text falls back to "@appname#".
		try {
			 defaultContent = "@" + getString(R.string.app_name) + "#"
					+ articale.getTitle() + "#"+ articale.getShareurl();
		} catch (Exception e) {
			defaultContent = "@" + getString(R.string.app_name) + "#";
		}
		switch (v.getId()) {
		case R.id.news_content_webview:
			if (pop.isShowing()) {
				pop.dismiss();
			}
			break;
		case R.id.tool_back_imgBtn:
			if (pop.isShowing()) {
				pop.dismiss();
			}
			finish();
			break;
		case R.id.tool_free_imgBtn:
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				// Toggles the share popup, placed below the tool button and shifted 20 pixels to
				// the right.
				pop.showAsDropDown(tool_free_imgBtn, 20, 0);
			}
			break;
		case R.id.share_sina_btn:
			intent.setClass(activity, DrabeTroShare.class);
			intent.putExtra("transmitOrComent", 0);
			intent.putExtra("shareType", "sina");
			intent.putExtra("defaultContent", defaultContent);
			activity.startActivity(intent);
			pop.dismiss();
			break;
		case R.id.share_qq_btn:
			intent.setClass(activity, DrabeTroShare.class);
			intent.putExtra("transmitOrComent", 0);
			intent.putExtra("shareType", "qq");
			intent.putExtra("defaultContent", defaultContent);
			activity.startActivity(intent);
			pop.dismiss();
			break;
		case R.id.share_sms_btn:
			
			pop.dismiss();
			// smsto with no number opens an SMS composer with the body filled in; if no app can
			// handle it, the exception turns into a toast.
			try { 
                  Uri smsToUri = Uri.parse("smsto:");
                  Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsToUri); 
                  smsIntent.putExtra("sms_body", defaultContent); 
                  activity.startActivity(smsIntent); 
        
            } catch (Exception e) {
            	toast.setText(R.string.FuntionCantBeUsed);
    			toast.show();
            }		
			
			
			break;
		case R.id.share_email_btn:
			pop.dismiss();
			// The message/rfc822 type together with a chooser limits the targets to email apps;
			// the share text becomes the body.
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			String[] tos = { "editor@newsapp.example" };  
			String[] ccs = { "editor@newsapp.example" };
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);  
			emailIntent.putExtra(android.content.Intent.EXTRA_CC, ccs); 
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, defaultContent);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,activity.getString(R.string.ShareArticalLink)); 
			emailIntent.setType("message/rfc822");
			startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.Send)));
			break;
		case R.id.tool_comment_imgBtn:
			if (pop.isShowing()) {
				pop.dismiss();
			}
			// 跳转之前先判断是否能跳转
			if (contentid != 0 && !Tool.isObjectDataNull(articale)) {
				SplashData splashData = Tool
						.fetchSplashData(DrabeTroArticaleDetail.this);
				if (!(articale.getAllowcomment() != 0
						&& splashData.getIsOpen() != 0 && articale.getTopicid() != 0)) {
					Tool.showSureDialog(
							DrabeTroArticaleDetail.this,
							getString(R.string.WenXinTip),
							DrabeTroArticaleDetail.this
									.getString(R.string.CantComment));
					break;
				}
				intent.setClass(DrabeTroArticaleDetail.this, DrabeTroComment.class);
				intent.putExtra("topicid", articale.getTopicid());
				DrabeTroArticaleDetail.this.startActivity(intent);
			} else {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
			}
			break;
		case R.id.tool_favorite_imgBtn:
			if (pop.isShowing()) {
				pop.dismiss();
			}
			if (contentid != 0 && !Tool.isObjectDataNull(articale)) {

				// Builds the favorite record from the loaded article with model id 1. If TimeUtil
				// fails, the time stays unset and the record is still saved.
				Favdata favdata = new Favdata();
				favdata.setContentId(articale.getContentid());
				favdata.setModelid(1);// 是文章详情
				favdata.setComments(articale.getComments());
				favdata.setDescription(articale.getDescription());
				favdata.setThumb(articale.getThumb());
				favdata.setLocalImagePath(articale.getLocalImagePath());
				favdata.setTitle(articale.getTitle());

				try {
					favdata.setTime(TimeUtil.GetServiceTime(String
							.valueOf(System.currentTimeMillis() / 1000)));
				} catch (Exception e) {
				}
				FavDBHelper favDB = new FavDBHelper(activity);
				// Toggles the favorite: an existing row is deleted, otherwise the record is
				// inserted. The toast text changes only when the database call succeeds, so a
				// failed call shows whatever text the toast last held.
				if (favDB.Exist(articale.getContentid())) {

					if (favDB.Delete(articale.getContentid())) {
						toast.setText(R.string.UnFav);
						tool_favorite_imgBtn
								.setBackgroundResource(R.drawable.tool_favorite_normal);
					}
				} else {
					if (favDB.SynchronyData2DB(favdata)) {
						toast.setText(R.string.ToFav);
						tool_favorite_imgBtn
								.setBackgroundResource(R.drawable.tool_favorite_press);
					}
				}
				favDB.Close();
				toast.show();
			} else {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Without internet no thread starts; message 4 goes straight to the local fallback.
	 */
	public void runQuest(int contentId) {
		if (Tool.isInternet(activity)) {
			RequestNewsContentTask requestNewsContentTask = new RequestNewsContentTask(
					contentId);
			requestNewsContentTask.start();
		} else {
			Tool.SendMessage(handler, 4);
		}
	}

	/**
	 * 请求新闻正文内容
	 */
	public class RequestNewsContentTask extends Thread {
		int contentId;

		public RequestNewsContentTask(int contentId) {
			this.contentId = contentId;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			try {
				// Runs off the main thread; the UI is only touched through the handler. A failed
				// or refused request goes to case 4: the network toast, then the offline or stored
				// copy.
				articale = DrabeTro.getApi().requestArticalContent(contentid);
				// A fetched article is stored only when the table has no row for the id, so an
				// existing stored copy is not overwritten.
				articleDBHelper = new ArticleDBHelper(activity);
				if (!articleDBHelper.Exist(contentid)) {
					articleDBHelper.SynchronyData2DB(articale);
				}
				articleDBHelper.Close();
				Tool.SendMessage(handler, Tool.isObjectDataNull(articale) ? 4 : 1);
			} catch (Exception e) {
				Tool.SendMessage(handler, 4);
			}

		}
	}

	// 清空缓存方法
	private int clearCacheFolder(File dir, long numDays) {
		// Deletes, depth first, every file whose lastModified is below numDays and returns how
		// many deletions succeeded. numDays is compared directly with a millisecond timestamp, so
		// it acts as a cutoff instant. A directory is deleted only after its contents are gone,
		// because File.delete fails on a non-empty directory. If listFiles returns null, the
		// exception is caught and the count so far is returned.
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, numDays);
					}
					if (child.lastModified() < numDays) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}

	// 补充界面自定义事件
	class MyWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			if (errorCode == 404) {
				Tool.SystemOut("error");
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}



		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading any link itself; every navigation is
			// routed through jumpActivity.
			jumpActivity(url);
			
			return true;
		}

		private String jumpActivity(String url) {
			Intent intent = getIntent();
			if (Tool.checkProtocol(url) && url.contains("://")) {
					String[] splitProtocol = url.split("//", 2);
					String[] splitUrl = splitProtocol[1].split(",", 2);
					intent.putExtra("contentid", Integer.valueOf(splitUrl[0]));
					ActivityTool.JumpActivity(DrabeTroArticaleDetail.this.activity,
							intent, Integer.valueOf(splitUrl[1]));
			} else if (url.contains("pic:")) {
				url = url.replace("pic:", "");
				if (!Tool.isStringDataNull(url)) {
					intent.setClass(DrabeTroArticaleDetail.this.activity,
							DrabeTroSingleImageShow.class);
					url = url.replace("file://", "");
					intent.putExtra("url", url);
					DrabeTroArticaleDetail.this.activity.startActivity(intent);
				}
			} else if (url.contains(".mp4")) {// 视频
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it.setType("video/*");
				it.setDataAndType(uri, "video/*");
				DrabeTroArticaleDetail.this.activity.startActivity(it);
			}

			else {
				// Any other URL opens in the in-app link screen, passed under the "vedioUrl"
				// extra.
				intent.setClass(activity, DrabeTroWeiboLinkDetail.class);
				intent.putExtra("vedioUrl", url);
				intent.putExtra("title", "内部跳转");
				activity.startActivity(intent);
			}
			return url;
		}
		

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
		}
		
		@Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event)
        {

            return super.shouldOverrideKeyEvent(view, event);
        }
		@Override
		public void onPageFinished(WebView view, String url) {
			// Text-size positions 0, 1 and 2 call the page's small, normal and big functions; any
			// other value leaves the page's own size. Message 3 is posted afterwards in every
			// case.
			AppSettingConfig config = Tool.fetchSettingConfig(activity);
			switch (config.getTextSizePositon()) {
			case 0:
				webView.loadUrl("javascript:$.controlFontSize.small()");
				break;
			case 1:
				webView.loadUrl("javascript:$.controlFontSize.normal()");
				break;
			case 2:
				webView.loadUrl("javascript:$.controlFontSize.big()");
				break;
			default:
				break;
			}

			Tool.SendMessage(handler, 3);
			super.onPageFinished(view, url);
		}

	}

	// 进度条
	class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			setTitle("页面加载中，请稍候..." + newProgress + "%");
			Tool.SystemOut("进度" + newProgress + "%");
			// The window progress bar runs from 0 to 10000, so the WebView percentage is scaled by
			// 100; for example, 45% becomes 4500.
			setProgress(newProgress * 100);
			if (newProgress == 100) {
				setTitle(R.string.app_name);
			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			new AlertDialog.Builder(DrabeTroArticaleDetail.this.activity)
					.setTitle("提示")
					.setMessage(message)
					.setPositiveButton("确定",
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									Tool.SystemOut("test");
								}
							}).create().show();
			// The alert result is confirmed at once, not when the button is tapped, so the page's
			// script carries on while the dialog is still open.
			result.confirm();
			return true;

		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			// The page sees the button the user taps.
			new AlertDialog.Builder(DrabeTroArticaleDetail.this.activity)
					.setTitle("提示")
					.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("确定",
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									result.confirm();
								}
							})
					.setNegativeButton("取消",
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									result.cancel();
								}
							}).create().show();
			// Returning true tells the WebView the app handles the dialog, so the page waits for
			// confirm or cancel; setCancelable(false) stops the dialog from being dismissed
			// without a choice.
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			new AlertDialog.Builder(DrabeTroArticaleDetail.this.activity)
					.setTitle("提示" + defaultValue)
					.setMessage(message)
					.setPositiveButton("确定",
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									Tool.SystemOut("test");
								}
							}).create().show();
			// Like the alert, the prompt is confirmed immediately and the dialog only displays the
			// message; the title is the prefix followed by the default value.
			result.confirm();
			return true;
		}

		@Override
		public void onRequestFocus(WebView view) {

			super.onRequestFocus(view);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// The analytics pause and resume calls pair up on every lifecycle transition so that
		// session time is tracked.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView history and finishes the activity only when there
		// is no history left; any other key returns false.
		boolean isHandle = true;
		if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			if (pop.isShowing()) {
				pop.dismiss();
			}
			webView.goBack();

		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (pop.isShowing()) {
				pop.dismiss();
			}
			this.activity.finish();
		} else {
			isHandle = false;
		}
		return isHandle;
	}

	@Override
	protected void onDestroy() {
		// Pairs with CloseMe.add in onCreate, so the finished activity is dropped from that
		// registry.
		CloseMe.remove(this);
		
		System.gc();
		super.onDestroy();
	}
}
