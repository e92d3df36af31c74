/*
 * Shows a linked article identified by the "contentid" intent extra, with a toolbar for back,
 * favorite, comment and share. onCreate wires the WebView, comment badge, toolbar and share popup,
 * sets the favorite icon from the favorites database and, for a non-zero id, records the article
 * as read and starts RequestNewsContentTask. That thread fetches the article into the shared
 * linkToNews field and posts code 1 or 2; code 1 updates the badge and loads the article's link,
 * while codes 2 and 4 show the no-response toast. Click handlers read linkToNews, which stays null
 * until the fetch succeeds, so they check it or guard against it.
 */
package com.drabetro.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.drabetro.db.FavDBHelper;
import com.drabetro.db.NewsDealDBHelper;
import com.drabetro.model.Favdata;
import com.drabetro.model.LinkToNews;
import com.drabetro.model.NewsDealInfo;
import com.drabetro.model.SplashData;
import com.drabetro.rmlt.R;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.TimeUtil;
import com.drabetro.tool.Tool;
import com.drabetro.view.BadgeView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class DrabeTroLinktoDetail extends DrabeTroAbscractActivity implements View.OnClickListener {
    private Activity activity;

    private LayoutInflater inflater;
    private View layout;
    private PopupWindow pop;

    private WebView webView;
    private WebSettings ws;

    private ProgressBar loading_progressBar;

    private BadgeView badgeText;

    private int contentid;
    /**
     * Written by the worker thread and read on the UI thread; null before the fetch returns or
     * when it fails.
     */
    LinkToNews linkToNews;

    private ImageView tool_free_imgBtn;

    ImageView tool_favorite_imgBtn;

    /**
     * One toast reused for every message, so a new text replaces the one on screen instead of
     * stacking toasts.
     */
    Toast toast;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // 更新评论数
                if (linkToNews.getComments() > 0) {
                    // A count of 5 shows "5" on the badge; zero or fewer hides it.
                    badgeText.setText(String.valueOf(linkToNews.getComments()));
                    badgeText.show();
                } else {
                    badgeText.hide();
                }
                // Only now, after the fetch, does the WebView get an address.
                webView.loadUrl(linkToNews.getLinkto());
                break;
            case 2:
            case 4:
                toast.setText(R.string.net_isnot_response);
                toast.show();
                break;
            default:
                break;
            }
        };
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CloseMe.add(this);
        activity = this;

        toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 获取传递过来的ContentID
        if (getIntent().getIntExtra("contentid", 0) != 0) {
            contentid = getIntent().getIntExtra("contentid", 0);
        }

        // 加载webView里的内容
        webView = (WebView) findViewById(R.id.news_content_webview);
        webView.setVisibility(View.VISIBLE);
        webView.setOnClickListener(this);
        loading_progressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
        loading_progressBar.setVisibility(View.GONE);
        ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(false);
        ws.setTextSize(WebSettings.TextSize.NORMAL);
        ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setWebViewClient(new MyWebViewClient());

        // 评论
        ImageView tool_comment_imgBtn = (ImageView) findViewById(R.id.tool_comment_imgBtn);
        tool_comment_imgBtn.setOnClickListener(this);

        ImageView tool_comment_imgBtn_layout = (ImageView) findViewById(R.id.tool_comment_imgBtn_layout);

        badgeText = new BadgeView(activity, tool_comment_imgBtn_layout);
        badgeText.setText("0");
        badgeText.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        badgeText.setTextSize(12);
        badgeText.hide();

        // 返回
        ImageView tool_back_imgBtn = (ImageView) findViewById(R.id.tool_back_imgBtn);
        tool_back_imgBtn.setOnClickListener(this);
        // 收藏
        tool_favorite_imgBtn = (ImageView) findViewById(R.id.tool_favorite_imgBtn);
        tool_favorite_imgBtn.setOnClickListener(this);
        // 分享
        tool_free_imgBtn = (ImageView) findViewById(R.id.tool_free_imgBtn);
        tool_free_imgBtn.setOnClickListener(this);

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.share_pop_layout, null);
        // Popup is full screen width and a fixed 350 pixels high.
        pop = new PopupWindow(layout, dm.widthPixels, 350);
        Button share_sina_btn = (Button) layout.findViewById(R.id.share_sina_btn);
        Button share_qq_btn = (Button) layout.findViewById(R.id.share_qq_btn);
        Button share_sms_btn = (Button) layout.findViewById(R.id.share_sms_btn);
        Button share_email_btn = (Button) layout.findViewById(R.id.share_email_btn);
        share_sina_btn.setOnClickListener(this);
        share_qq_btn.setOnClickListener(this);
        share_sms_btn.setOnClickListener(this);
        share_email_btn.setOnClickListener(this);

        // 收藏按钮状态
        FavDBHelper favDB = new FavDBHelper(activity);
        // Icon reflects whether this id is already a favorite before any data is fetched.
        if (favDB.Exist(contentid)) {
            tool_favorite_imgBtn.setBackgroundResource(R.drawable.tool_favorite_press);
        } else {
            tool_favorite_imgBtn.setBackgroundResource(R.drawable.tool_favorite_normal);
        }
        favDB.Close();

        // 子线程
        if (contentid != 0) {
            NewsDealInfo newsDealInfo = new NewsDealInfo();
            newsDealInfo.setContentid(contentid);
            newsDealInfo.setDealSuccess(0);
            newsDealInfo.setIsRead(1);
            NewsDealDBHelper newsDealDBHelper = new NewsDealDBHelper(this);
            // Inserts a read record only once per id, so reopening an article keeps its existing
            // record.
            if (!newsDealDBHelper.Exist(contentid)) {
                newsDealDBHelper.SynchronyData2DB(newsDealInfo);
            }
            newsDealDBHelper.Close();

            runQuest(contentid);
        } else {
            // No id means nothing to fetch, so the no-response toast is shown at once.
            Tool.SendMessage(handler, 2);
        }
    }

    @Override
    public void onClick(View v) {
        // Reuses the activity's own intent, so extras it already holds, such as "contentid",
        // travel along to the comment and share screens.
        Intent intent = getIntent();
        String defaultContent = "";
        try {
            // Gives "@" + app name + "#" + title + "#" + share URL; if linkToNews is still null
            // the call throws and the catch falls back to "@" + app name + "#".
            defaultContent = "@" + getString(R.string.app_name) + "#" + linkToNews.getTitle() + "#"
                    + linkToNews.getShareurl();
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
        case R.id.tool_favorite_imgBtn:
            if (pop.isShowing()) {
                pop.dismiss();
            }
            // Needs both an id and fetched data; otherwise the toast says the function cannot be
            // used.
            if (contentid != 0 && !Tool.isObjectDataNull(linkToNews)) {
                Favdata favdata = new Favdata();
                favdata.setContentId(linkToNews.getContentid());
                favdata.setModelid(3);
                favdata.setComments(linkToNews.getComments());
                favdata.setDescription(linkToNews.getDescription());
                favdata.setThumb(linkToNews.getThumb());
                favdata.setLocalImagePath(linkToNews.getLocalImagePath());
                favdata.setTitle(linkToNews.getTitle());
                try {
                    // Time is built from the current epoch seconds as a string; if conversion
                    // fails the time is left unset and the favorite is still saved.
                    favdata.setTime(TimeUtil.GetServiceTime(String.valueOf(System
                            .currentTimeMillis() / 1000)));
                } catch (Exception e) {
                    
                }

                FavDBHelper favDB = new FavDBHelper(activity);
                // Toggles: an existing favorite is deleted and the icon reset, otherwise the
                // record is inserted and the icon pressed; if the database call returns false the
                // icon stays as it was.
                if (favDB.Exist(linkToNews.getContentid())) {
                    if (favDB.Delete(linkToNews.getContentid())) {
                        toast.setText(R.string.UnFav);
                        tool_favorite_imgBtn.setBackgroundResource(R.drawable.tool_favorite_normal);
                    }
                } else {
                    if (favDB.SynchronyData2DB(favdata)) {
                        toast.setText(R.string.ToFav);
                        tool_favorite_imgBtn.setBackgroundResource(R.drawable.tool_favorite_press);
                    }
                }
                favDB.Close();
                toast.show();

            } else {
                toast.setText(R.string.FuntionCantBeUsed);
                toast.show();
            }
            break;
        case R.id.tool_free_imgBtn:
            if (pop.isShowing()) {
                pop.dismiss();
            } else {
                // Button acts as a toggle for the share popup, dropped below it and shifted 20
                // pixels right.
                pop.showAsDropDown(tool_free_imgBtn, 20, 0);
            }
            break;
        case R.id.tool_comment_imgBtn:
            if (pop.isShowing()) {
                pop.dismiss();
            }
            if (contentid != 0 && !Tool.isObjectDataNull(linkToNews)) {
                SplashData splashData = Tool.fetchSplashData(activity);
                // Commenting is refused with a dialog if the article disallows it, the splash
                // settings have it closed, or there is no topic id; any one zero is enough.
                if (linkToNews.getAllowcomment() == 0 || splashData.getIsOpen() == 0
                        || linkToNews.getTopicid() == 0) {
                    Tool.showSureDialog(activity, getString(R.string.WenXinTip),
                            activity.getString(R.string.CantComment));
                } else {
                    intent.setClass(activity, DrabeTroComment.class);
                    intent.putExtra("topicid", linkToNews.getTopicid());
                    activity.startActivity(intent);
                }

            } else {
                toast.setText(R.string.FuntionCantBeUsed);
                toast.show();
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
            try {
                // "smsto:" with no recipient opens a composer where the user picks one, with the
                // share text as body; if no app can handle it the catch shows the toast instead.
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
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            String[] tos = { "user@mail.example" };
            String[] ccs = { "user@mail.example" };
            emailIntent.putExtra(Intent.EXTRA_EMAIL, tos);
            emailIntent.putExtra(Intent.EXTRA_CC, ccs);
            emailIntent.putExtra(Intent.EXTRA_TEXT, defaultContent);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.ShareArticalLink));
            // This MIME type limits the chooser to email-capable apps.
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.Send)));
            pop.dismiss();
            break;
        }
    }

    /**
     * Fetches the article off the main thread. Results reach the UI only through the handler; a
     * failed request shows the toast of code 4.
     */
    public class RequestNewsContentTask extends Thread {
        int contentId;

        public RequestNewsContentTask(int contentId) {
            this.contentId = contentId;
        }

        @Override
        public void run() {
            try {
                // The network call runs here, off the UI thread; results reach the views only
                // through the handler.
                linkToNews = DrabeTro.getApi().requestLinkToNewsContent(contentid);
                // Empty result posts code 2, success code 1 and an exception code 4; codes 2 and 4
                // show the same toast.
                if (Tool.isObjectDataNull(linkToNews)) {
                    Tool.SendMessage(handler, 2);
                } else {
                    Tool.SendMessage(handler, 1);
                }

            } catch (Exception e) {
                Tool.SendMessage(handler, 4);
            }
        }
    }

    class MyWebViewClient extends WebViewClient {
        public void onProgressChanged(WebView view, int newProgress) {
            activity.setProgress(newProgress * 100);
        }

        // 在webView中点击链接跳转
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Same in-view navigation as the other WebView screen: returning true keeps links from
            // opening another app.
            view.loadUrl(url);
            return true;
        }
    }

    public void runQuest(int contentId) {
        // Without a connection no thread starts and code 4 is posted directly.
        if (contentId != 0 && Tool.isInternet(activity)) {
            RequestNewsContentTask task = new RequestNewsContentTask(contentId);
            task.start();
        } else {
            Tool.SendMessage(handler, 4);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = false;
        // Back first steps through the WebView's history; only when there is no page to return to
        // does it close the activity. Any other key returns false, reporting it unhandled.
        if ((webView.canGoBack()) && keyCode == KeyEvent.KEYCODE_BACK) {
            if (pop.isShowing()) {
                pop.dismiss();
            }
            webView.goBack();
            returnValue = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pop.isShowing()) {
                pop.dismiss();
            }
            activity.finish();
            returnValue = true;
        }
        return returnValue;
    }

    private int clearCacheFolder(File dir, long numDays) {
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
        // Matches the CloseMe.add call in onCreate.
        CloseMe.remove(this);
        System.gc();
        super.onDestroy();
    }

}
