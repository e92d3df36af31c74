/*
 * Shows a web page whose address arrives in the "content" intent extra, in a WebView under a fixed
 * title bar. onCreate sets up the views and WebView settings, then checks the address and the
 * network and posts a message code to the handler. The handler starts the load (code 1) or shows a
 * toast for a missing address (3) or no network (4). The two client classes then hide the spinner
 * when the page finishes and swap in the page's own title.
 */
package com.drabetro.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.rmlt.R;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

public class DrabeTroLinkErWeiMa extends DrabeTroAbscractActivity implements View.OnClickListener {
    private Activity activity;

    DrabeTro app;

    private WebView webView;
    private WebSettings ws;

    private ProgressBar progressBar_up;

    private TextView title_tv;

    String content = "";

    /**
     * Created with no Looper while the activity is constructed on the main thread, so it runs on
     * the UI thread; messages posted from onCreate are handled only after onCreate returns, when
     * every view field is already set.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                progressBar_up.setVisibility(View.VISIBLE);
                // The extra is used directly as the URL; the spinner shown here stays up until
                // onPageFinished hides it.
                webView.loadUrl(content);
                break;
            case 3:
                Tool.ShowToast(activity, activity.getString(R.string.wrong_data_null));
                break;
            case 4:
                Tool.ShowToast(activity, activity.getString(R.string.net_isnot_response));
                break;
            default:
                break;
            }
        };
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_erweima_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so the two calls must stay paired.
        CloseMe.add(this);
        activity = this;
        Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
        Button send_btn = (Button) findViewById(R.id.send_btn);
        send_btn.setVisibility(View.GONE);
        progressBar_up = (ProgressBar) findViewById(R.id.progressBar_up);
        cancel_btn.setOnClickListener(this);
        title_tv = (TextView) findViewById(R.id.title_tv);
        // Placeholder title; onReceivedTitle replaces it once the page reports a non-empty title.
        title_tv.setText(getString(R.string.detail));
        
        content = getIntent().getStringExtra("content");

        webView = (WebView) findViewById(R.id.news_content_webview);
        webView.setVisibility(View.VISIBLE);
        webView.setOnClickListener(this);
        // 加载webView里的内容

        ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(false);
        ws.setTextSize(WebSettings.TextSize.NORMAL);
        // Serves a cached copy when one exists, even if it has expired, and goes to the network
        // only otherwise.
        ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());

        // Checks run in order: an empty or null address gives code 3 regardless of network; a
        // present address with no connection gives code 4.
        if (!Tool.isStringDataNull(content)) {
            if (Tool.isInternet(activity)) {
                Tool.SendMessage(handler, 1);
            } else {
                Tool.SendMessage(handler, 4);
            }
        } else {
            Tool.SendMessage(handler, 3);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cancel_btn:
            activity.finish();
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
    
    class MyWebViewClient extends WebViewClient {
        // 在webView中点击链接跳转
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in this same view and returning true keeps followed links inside the
            // activity rather than handing them to another app.
            view.loadUrl(url);
            return true;
        }

        // 加载完成后执行的动作
        public void onPageFinished(WebView view, String url) {
            // INVISIBLE rather than GONE keeps the bar's space in the layout, so the page does not
            // shift when loading ends.
            progressBar_up.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }
    }

    class MyWebChromeClient extends WebChromeClient {

        public void onReceivedTitle(WebView view, String title) {
            if (!Tool.isStringDataNull(title)) {
                title_tv.setText(title);
            }
            super.onReceivedTitle(view, title);
        }

    }

}
