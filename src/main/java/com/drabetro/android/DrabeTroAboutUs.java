/*
 * Shows one of three web pages in a WebView, chosen by the int extra aboutType: 0 is the about
 * page, 1 the disclaimer, and 2 a more-apps page whose query carries this app's version name and
 * the system name. Any other value sets no title and loads nothing. Links are followed inside the
 * same WebView.
 */
package com.drabetro.android;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.drabetro.rmlt.R;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;

public class DrabeTroAboutUs extends DrabeTroAbscractActivity implements
		View.OnClickListener {
	private WebView webView;
	private String needUrl;
	private int aboutType;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting_about;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with CloseMe here and removed again in onDestroy.
		CloseMe.add(this);
		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		Button send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setVisibility(View.GONE);
		cancel_btn.setOnClickListener(this);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		webView = (WebView) findViewById(R.id.news_content_webview);
		webView.setWebViewClient(new MyWebViewClient());
		aboutType = this.getIntent().getIntExtra("aboutType", 0);
		switch (aboutType) {
		case 0:
			title_tv.setText(getString(R.string.aboutUs));
			webView.loadUrl("http://www.forum-site.example/about/mobile/about.html");
			break;
		case 1:
			title_tv.setText(getString(R.string.disclaimer));
			webView.loadUrl("http://www.forum-site.example/about/mobile/duty.html");
			break;
		case 2:
			title_tv.setText(getString(R.string.moreApp));
			// Built at runtime because the version name comes from Tool.getAppVersionName.
			needUrl = "http://api.forum-site.example/mobile/index.php?"
					+ "app=mobile&controller=index&action=moreapp&app_version="
					+ Tool.getAppVersionName(this) + "&system_name="
					+ "Android";
			webView.loadUrl(needUrl);
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			DrabeTroAboutUs.this.finish();
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}

	/**
	 * Keeps navigation inside this activity and reveals the WebView when loading ends.
	 */
	class MyWebViewClient extends WebViewClient {

		private Timer timer;

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Only code 404 is logged; every error still reaches the default handling below.
			if (errorCode == 404) {// 404页面
				Tool.SystemOut("error");
			}
			super.onReceivedError(view, errorCode, description, failingUrl);

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the url here keeps the link from being handed to
			// another app.
			view.loadUrl(url);
			return true;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);

		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {

			return super.shouldOverrideKeyEvent(view, event);

		}

		public void onPageFinished(WebView view, String url) {

			// The WebView is made visible once a page has finished loading.
			webView.setVisibility(View.VISIBLE);

			super.onPageFinished(view, url);

		}
	}
}
