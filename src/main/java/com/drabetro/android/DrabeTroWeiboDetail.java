/*
 * Shows one microblog post, the post it reposts, and a pull-to-refresh list of its comments.
 * onCreate binds the views, reads the post id and two follower counts from the launch intent, and
 * starts RequestWeiBoDetailTask. Background threads store their results in shared fields
 * (cmsWeibo, cmsWeiboCommentData, cmsWeiboCommentList) and then post a numbered message to the
 * handler, which makes every view change on the main thread. Message 1 fills the header and starts
 * the comment request, whose result arrives as message 2. Header and footer pulls, and onResume
 * once needFresh is set, fetch further pages through the adapter.
 */
package com.drabetro.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.adapter.WeiboCommentListAdapter;
import com.drabetro.adapter.WeiboGridViewAdapter;
import com.drabetro.model.CmsWeibo;
import com.drabetro.model.CmsWeiboComment;
import com.drabetro.model.CmsWeiboCommentData;
import com.drabetro.model.DrabetroItem;
import com.drabetro.rmlt.R;
import com.drabetro.share.ShareUsingHelp;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.DownLoadUtil;
import com.drabetro.tool.Tool;
import com.drabetro.view.PullToRefreshView;
import com.drabetro.view.PullToRefreshView.OnFooterRefreshListener;
import com.drabetro.view.PullToRefreshView.OnHeaderRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own click listener for the three buttons and the reload image, and as both the
 * header and footer listener of the pull-to-refresh view.
 */
public class DrabeTroWeiboDetail extends DrabeTroAbscractActivity implements OnClickListener, OnHeaderRefreshListener,
        OnFooterRefreshListener {

    /**
     * Holds the same object as this and is set in onCreate; the inner classes, threads and spans
     * use it as their Context.
     */
    private Activity activity;
    /* 微博Model */
    CmsWeibo cmsWeibo;

    /**
     * Its first row is the inflated header view that holds every post widget, so comment rows
     * always come after the post itself.
     */
    private ListView weiboComents_listview;
    /**
     * Wraps the list. Each handler case that changes the adapter calls HoldToRefresh before the
     * change and releaseToRefresh after it.
     */
    PullToRefreshView mPullToRefreshView;

    // 进行标题 Textview;
    private TextView title_tv;

    private ProgressBar loading_progressBar;
    /**
     * Clicking it reruns the detail request through onClick.
     */
    private ImageView reload_imageView;

    /* 进行微博详情传递过来的id */
    private String id = "";
    /**
     * Rebuilt by messages 1 and 2. The refresh threads call its refreshHeader and refreshFooter to
     * fetch more comment pages.
     */
    WeiboCommentListAdapter weiboCommentListAdapter;
    /**
     * The last comment page received. It is passed as the argument to the adapter's refreshHeader
     * and refreshFooter, and is replaced by each non-empty page they return.
     */
    CmsWeiboCommentData cmsWeiboCommentData = null;
    /**
     * Starts as an empty list in onCreate. The first comment request replaces it with the fetched
     * list, and later Tool.fillList refills it in place. Each adapter is built over whichever list
     * object this field holds at that moment.
     */
    List<CmsWeiboComment> cmsWeiboCommentList;

    /* ****** 进行微博HearView UI 的加载 */
    private TextView username_tv;// 用户昵称
    private TextView user_audience_tv;// 听众
    private TextView user_listen_tv;// 收听

    /**
     * Stays 0 unless the intent carries a nonzero "Followers" extra. The header shows this number,
     * not a count from the loaded post.
     */
    private int followers = 0;// 听众
    private int following = 0;// 收听
    private ImageView weibo_header_image;// 头部用户
    /**
     * Set to a badge drawable only when the user's isvip equals 1.
     */
    private ImageView weibo_header_flag;// 微博标志图片

    private TextView weibo_content;// 内容
    private TextView weibo_from;// 来自哪里
    private ImageView vedio_show;// 显示视频
    private RelativeLayout vedio_show_layout;// 显示的父布局
    /**
     * Sized in code rather than by the layout: one 120-px column per image.
     */
    private GridView gridview;// 显示加载的图片
    private TextView weibo_report_count; // 转发

    private TextView weibo_comment_count;// 评论

    /* 转发微博的内容 */
    private LinearLayout weibo_report_content_layout;// 布局的转发微博当其下部
    private TextView weibo_report_content;// 内容
    private RelativeLayout weibo_report_vedio_show_layout;// 显示的父布局
    private ImageView weibo_report_vedio_show;// 转发微博视频截图
    private GridView weibo_report_gridview;// 转发的微博显示加载的图片
    private TextView weibo_report__from;// 转发的微博来自哪里
    private TextView weibo_report__comment_count;// 转发微博评论
    private TextView weibo_report__report_count;// 转发微博转发

    /**
     * Created during the activity's construction on the main thread, so the no-argument Handler
     * binds to the main looper and its cases may touch views. Codes: 1 post loaded, 2 comment list
     * to bind, 3 rows appended, 4 no network or no id, 6 empty or missing result. Any other code
     * is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent only after RequestWeiBoDetailTask stored a non-null cmsWeibo. It fills
                // every header widget and then starts loading the comments.
                case 1:
                    /* 进行微博详情 */
                    Tool.showBitmap(Tool.getImageLoader(), cmsWeibo.getUser().getPhoto(), weibo_header_image,
                            Tool.getOptions(R.drawable.tx));
                    username_tv.setText(cmsWeibo.getUser().getNickname());// 设置微博用户昵称
                    user_audience_tv.setText("" + followers + "听众");
                    user_listen_tv.setText("" + following + "收听");

                    if (cmsWeibo.getUser().getIsvip() == 1) {
                        weibo_header_flag.setBackgroundResource(R.drawable.weibo_v_yellow);
                    } else {
                        // Resource 0 removes the background, so no badge stays from an earlier
                        // setting.
                        weibo_header_flag.setBackgroundResource(0);
                    }
                    /* 加载微博详情 */
                    try {
                        Pattern pattern = Pattern
                                .compile("((http://|https://){1}[\\w\\.\\-/:]+)|(#(.+?)#)|(@[\\u4e00-\\u9fa5\\w\\-]+)");
                        Matcher matcher = pattern.matcher(cmsWeibo.getText());
                        SpannableString ss = new SpannableString(cmsWeibo.getText());
                        while (matcher.find()) {
                            // The SpannableString holds the same text the matcher scans, so this
                            // substring equals the matched group.
                            String matched = ss.toString().substring(matcher.start(), matcher.end());
                            // The branch tests the matched text, not which alternative matched. A
                            // topic or mention that contains "http" also gets the clickable link
                            // span.
                            if (matched.contains("http")) {
                                MyURLSpan span = new MyURLSpan(matched, activity);
                                ss.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            } else {
                                // Topics and mentions get only a color, the same RGB 54,108,142
                                // that MyURLSpan draws, and no click handler.
                                ForegroundColorSpan span = new ForegroundColorSpan(Color.argb(255, 54, 108, 142));
                                ss.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            }

                        }
                        weibo_content.setText(ss);
                        // Runs after setText, so the platform's web-URL detection works on text
                        // that already carries the spans.
                        Linkify.addLinks(weibo_content, Linkify.WEB_URLS);
                    } catch (Exception e) {
                        // Any exception while styling leaves the raw text unstyled.
                        weibo_content.setText(cmsWeibo.getText());
                    }
                    // A post with empty text that has a source post shows a fixed repost label in
                    // place of its text.
                    if (Tool.isStringDataNull(cmsWeibo.getText()) && !Tool.isObjectDataNull(cmsWeibo.getSource())) {
                        weibo_content.setText("转发微博");
                    } else {
                        weibo_content.setVisibility(View.VISIBLE);
                    }
                    // A video thumbnail makes the video box visible. Tapping the box opens
                    // DrabeTroWeiboLinkDetail with the video URL and the post text as its title.
                    // The listener reads cmsWeibo when tapped, not when it is set.
                    if (!Tool.isStringDataNull(cmsWeibo.getVideoThumb())) {
                        vedio_show_layout.setVisibility(View.VISIBLE);
                        vedio_show_layout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(activity, DrabeTroWeiboLinkDetail.class);
                                intent.putExtra("vedioUrl", cmsWeibo.getVideoUrl());
                                intent.putExtra("title", cmsWeibo.getText());
                                activity.startActivity(intent);
                            }
                        });
                        Tool.showBitmap(Tool.getImageLoader(), cmsWeibo.getVideoThumb(), vedio_show,
                                Tool.getOptions(R.drawable.weibo_default_pic));
                    } else {
                        vedio_show_layout.setVisibility(View.GONE);
                    }
                    // The try also covers getWeiboImages returning null: size() then throws, and
                    // the grid is hidden.
                    try {
                        if (cmsWeibo.getWeiboImages().size() > 0) {
                            gridview.setVisibility(View.VISIBLE);
                            gridview.setStretchMode(GridView.NO_STRETCH);
                            // The width is images × 126 px, a 120-px column plus 6 px of spacing.
                            // For 3 images that gives 378 px, more than the 372 px that 3 columns
                            // and 2 gaps need. NO_STRETCH keeps the columns at 120 px.
                            LayoutParams params = new LinearLayout.LayoutParams(cmsWeibo.getWeiboImages().size() * 126,
                                    LayoutParams.WRAP_CONTENT);
                            gridview.setLayoutParams(params);
                            gridview.setColumnWidth(120);
                            gridview.setHorizontalSpacing(6);
                            // One column per image, so all images sit in a single row.
                            gridview.setNumColumns(cmsWeibo.getWeiboImages().size());
                            gridview.setAdapter(new WeiboGridViewAdapter(activity, cmsWeibo.getWeiboImages()));
                        } else {
                            gridview.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        gridview.setVisibility(View.GONE);
                    }
                    /* 显示转发的原微博 */
                    if (!Tool.isObjectDataNull(cmsWeibo.getSource())
                            && !Tool.isStringDataNull(cmsWeibo.getSource().getText())) {
                        // The block shows only when the post has a source post whose text is
                        // non-empty. A source with empty text hides the whole block.
                        weibo_report_content_layout.setVisibility(View.VISIBLE);

                        // The "@nickname:" prefix lets the mention rule color the author. Nickname
                        // "ab" with text "hi" gives "@ab:hi", where "@ab" is colored; ':' is
                        // outside the mention's character class, so the mention stops there.
                        String sourceText = "@" + cmsWeibo.getSource().getUser().getNickname() + ":"
                                + cmsWeibo.getSource().getText();
                        try {
                            // Same pattern and the same span rules as the main post text.
                            Pattern pattern = Pattern
                                    .compile("((http://|https://){1}[\\w\\.\\-/:]+)|(#(.+?)#)|(@[\\u4e00-\\u9fa5\\w\\-]+)");
                            Matcher matcher = pattern.matcher(sourceText);
                            SpannableString ss = new SpannableString(sourceText);
                            while (matcher.find()) {
                                String matched = ss.toString().substring(matcher.start(), matcher.end());
                                if (matched.contains("http")) {
                                    MyURLSpan span = new MyURLSpan(matched, activity);
                                    ss.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else {
                                    ForegroundColorSpan span = new ForegroundColorSpan(Color.argb(255, 54, 108, 142));
                                    ss.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                            weibo_report_content.setText(ss);
                            Linkify.addLinks(weibo_report_content, Linkify.WEB_URLS);
                        } catch (Exception e) {
                            weibo_report_content.setText(sourceText);
                        }

                        // Same video-box behavior as the main post, but it opens the source post's
                        // video URL with the source text as the title.
                        if (!Tool.isStringDataNull(cmsWeibo.getSource().getVideoThumb())) {
                            weibo_report_vedio_show_layout.setVisibility(View.VISIBLE);
                            weibo_report_vedio_show_layout.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent();
                                    intent.setClass(activity, DrabeTroWeiboLinkDetail.class);
                                    intent.putExtra("vedioUrl", cmsWeibo.getSource().getVideoUrl());
                                    intent.putExtra("title", cmsWeibo.getSource().getText());
                                    activity.startActivity(intent);
                                }
                            });
                            Tool.showBitmap(Tool.getImageLoader(), cmsWeibo.getSource().getVideoThumb(),
                                    weibo_report_vedio_show, Tool.getOptions(R.drawable.weibo_default_pic));
                        } else {
                            weibo_report_vedio_show_layout.setVisibility(View.GONE);
                        }

                        try {
                            // Same one-row sizing as the main grid: source images × 126 px, with
                            // 120-px columns.
                            if (cmsWeibo.getSource().getWeiboImages().size() > 0) {
                                weibo_report_gridview.setVisibility(View.VISIBLE);
                                weibo_report_gridview.setStretchMode(GridView.NO_STRETCH);
                                LayoutParams params = new LinearLayout.LayoutParams(cmsWeibo.getSource()
                                        .getWeiboImages().size() * 126, LayoutParams.WRAP_CONTENT);
                                weibo_report_gridview.setLayoutParams(params);
                                weibo_report_gridview.setColumnWidth(120);
                                weibo_report_gridview.setHorizontalSpacing(6);
                                weibo_report_gridview.setNumColumns(cmsWeibo.getSource().getWeiboImages().size());
                                weibo_report_gridview.setAdapter(new WeiboGridViewAdapter(activity, cmsWeibo.getSource()
                                        .getWeiboImages()));
                            } else {
                                weibo_report_gridview.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            weibo_report_gridview.setVisibility(View.GONE);
                        }
                        weibo_report__from.setText("来自" + cmsWeibo.getSource().getFrom());
                        weibo_report__comment_count.setText("" + cmsWeibo.getSource().getComments());
                        weibo_report__report_count.setText("" + cmsWeibo.getSource().getReposts());
                    } else {
                        weibo_report_content_layout.setVisibility(View.GONE);
                    }
                    // Set after the source block, whichever branch that block took.
                    weibo_from.setText("来自" + cmsWeibo.getFrom());// 微博来自哪里
                    weibo_report_count.setText("" + cmsWeibo.getReposts());// 微博转发次数
                    weibo_comment_count.setText("" + cmsWeibo.getComments());// 微博评论次数

                    /* 进行微博评论的加载 */
                    if (Tool.isInternet(activity)) {
                        // Hidden again when the comment thread reports message 2 or 6.
                        loading_progressBar.setVisibility(View.VISIBLE);
                        // This thread only starts a second thread, RequestWeiboCommentsListTask,
                        // so the request runs off the main thread either way.
                        new Thread(new Runnable() {
                            public void run() {
                                /* 进行微博的Weibo的评论 */
                                RequestWeiboCommentsListTask requestTask = new RequestWeiboCommentsListTask();
                                requestTask.start();
                            }
                        }).start();
                    }
                    // Binds whatever list the field holds now, so the header shows before any
                    // comments arrive. Message 2 binds a new adapter once comments are fetched.
                    weiboCommentListAdapter = new WeiboCommentListAdapter(cmsWeibo.getId(), activity,
                            cmsWeiboCommentList);
                    mPullToRefreshView.HoldToRefresh();
                    weiboComents_listview.setAdapter(weiboCommentListAdapter);
                    weiboCommentListAdapter.notifyDataSetChanged();
                    mPullToRefreshView.releaseToRefresh();
                    break;
                // Sets needFresh, so every later onResume starts a header refresh. A new adapter
                // is built because the first comment request gave the field a new list object.
                case 2:// 微博评论列表

                    needFresh = true;

                    loading_progressBar.setVisibility(View.GONE);

                    weiboCommentListAdapter = new WeiboCommentListAdapter(cmsWeibo.getId(), activity,
                            cmsWeiboCommentList);
                    mPullToRefreshView.HoldToRefresh();
                    weiboComents_listview.setAdapter(weiboCommentListAdapter);
                    weiboCommentListAdapter.notifyDataSetChanged();
                    mPullToRefreshView.releaseToRefresh();

                    break;
                // The rows were already appended, on the main thread, into the list the adapter
                // was built over, so notifying is enough.
                case 3:// 后期拉动刷新
                    loading_progressBar.setVisibility(View.GONE);
                    mPullToRefreshView.HoldToRefresh();
                    weiboCommentListAdapter.notifyDataSetChanged();
                    mPullToRefreshView.releaseToRefresh();
                    break;
                // Sent when there is no network, or when onCreate found no post id. It only hides
                // the spinner and shows a toast.
                case 4:
                    loading_progressBar.setVisibility(View.GONE);
                    Toast.makeText(activity, getString(R.string.net_isnot_response), Toast.LENGTH_SHORT).show();
                    break;
                // Empty or missing results still set needFresh, so the next onResume tries a
                // header refresh.
                case 6:
                    loading_progressBar.setVisibility(View.GONE);
                    needFresh = true;
                    break;
            }
        }
    };
    /**
     * Set to true only by messages 2 and 6 and read in onResume. Nothing in the class sets it back
     * to false.
     */
    private boolean needFresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this call comes
        // ahead of onCreateDefault and every findViewById.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreateDefault(savedInstanceState);
        // Paired with CloseMe.remove in onDestroy.
        CloseMe.add(this);
        activity = this;

        // While cmsWeibo is null, the repost and comment buttons do nothing.
        cmsWeibo = null;

        Button weibo_transmit_btn = (Button) findViewById(R.id.weibo_transmit_btn);
        weibo_transmit_btn.setOnClickListener(this);
        Button weibo_comment_btn = (Button) findViewById(R.id.weibo_comment_btn);
        weibo_comment_btn.setOnClickListener(this);
        Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(this);
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(getString(R.string.officWeibo));

        // 微博详情评论列表
        weiboComents_listview = (ListView) findViewById(R.id.weibos_listview);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.releaseToRefresh();

        loading_progressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
        loading_progressBar.setVisibility(View.GONE);
        reload_imageView = (ImageView) findViewById(R.id.reload_imageView);
        reload_imageView.setVisibility(View.GONE);
        reload_imageView.setOnClickListener(this);

        // 加载微博详情头部
        View headerView = LayoutInflater.from(this).inflate(R.layout.weibo_detail_header_view, null);
        // The post header is not clickable as a list row.
        headerView.setClickable(false);
        // Added before any adapter is set; the adapter is set later, in the handler. Older
        // ListView versions require this order.
        weiboComents_listview.addHeaderView(headerView);
        weibo_header_image = (ImageView) findViewById(R.id.weibo_header_image);
        weibo_header_flag = (ImageView) findViewById(R.id.weibo_header_flag);
        username_tv = (TextView) findViewById(R.id.username_tv);// 用户昵称
        user_audience_tv = (TextView) findViewById(R.id.user_audience_tv);// 用户听众
        user_listen_tv = (TextView) findViewById(R.id.user_listen_tv);// 用户收听

        weibo_content = (TextView) findViewById(R.id.weibo_content);// 微博内容
        weibo_from = (TextView) findViewById(R.id.weibo_from);//来自何处
        weibo_report_count = (TextView) findViewById(R.id.weibo_report_count);
        weibo_comment_count = (TextView) findViewById(R.id.weibo_comment_count);
        gridview = (GridView) findViewById(R.id.gridview);
        vedio_show = (ImageView) findViewById(R.id.vedio_show);// 视频
        vedio_show_layout = (RelativeLayout) findViewById(R.id.vedio_show_layout);

        // 转发微博的WeiboUI加载
        weibo_report_content_layout = (LinearLayout) findViewById(R.id.weibo_report_content_layout);
        weibo_report_content = (TextView) findViewById(R.id.weibo_report_content);
        weibo_report_vedio_show_layout = (RelativeLayout) findViewById(R.id.weibo_report_vedio_show_layout);
        weibo_report_vedio_show = (ImageView) findViewById(R.id.weibo_report_vedio_show);
        weibo_report_gridview = (GridView) findViewById(R.id.weibo_report_gridview);
        weibo_report__from = (TextView) findViewById(R.id.weibo_report__from);
        weibo_report__comment_count = (TextView) findViewById(R.id.weibo_report__comment_count);
        weibo_report__report_count = (TextView) findViewById(R.id.weibo_report__report_count);

        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        // This empty list is what message 1 first binds.
        cmsWeiboCommentList = new ArrayList<CmsWeiboComment>();

        /* 微博详情信息的加载 */
        if (!Tool.isStringDataNull(getIntent().getStringExtra("id"))) {
            // id keeps its empty default unless the extra passes Tool.isStringDataNull, and an
            // empty id stops the request below.
            id = getIntent().getStringExtra("id");
        }

        // A missing extra reads as 0, so it is treated the same as an explicit 0 and leaves the
        // default.
        if (getIntent().getIntExtra("Followers", 0) != 0) {
            this.followers = getIntent().getIntExtra("Followers", 0);
        }
        if (getIntent().getIntExtra("Following", 0) != 0) {
            this.following = getIntent().getIntExtra("Following", 0);
        }

        // The detail request needs both network and an id. Failing either check sends message 4.
        if (Tool.isInternet(activity) && !Tool.isStringDataNull(id)) {
            RequestWeiBoDetailTask requestTask = new RequestWeiBoDetailTask();
            requestTask.start();
        } else {
            Tool.SendMessage(handler, 4);
        }
    }

    /**
     * Returns the layout resource for this screen to the base activity.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_weibo_detail;
    }

    @Override
    public void onClick(View view) {
        // The activity's own launch intent is reused and retargeted to DrabeTroShare, so every extra
        // it arrived with (id, followers, following) travels along to the share screen. Extras
        // added here also stay on this activity's intent afterwards. The intent is built on every
        // click, including cancel and reload.
        Intent intent = getIntent();
        // The share type is written on every click, including cancel and reload.
        String type = ShareUsingHelp.getShareType(activity);
        intent.putExtra("shareType", type);
        // 微博详情可能尚未加载成功
        if (cmsWeibo != null) {
            // Added only once the post has loaded.
            intent.putExtra("weiboid", cmsWeibo.getId());
        }
        intent.setClass(activity, DrabeTroShare.class);
        switch (view.getId()) {
            case R.id.cancel_btn:
                activity.finish();
                break;
            // Extra value 1 marks a repost; the comment button below uses 2. Both buttons do
            // nothing before the post loads.
            case R.id.weibo_transmit_btn:
                if (cmsWeibo == null) {
                    break;
                }
                intent.putExtra("transmitOrComent", 1);
                intent.putExtra("defaultContent", getString(R.string.Weibo_repost));
                activity.startActivity(intent);
                break;
            case R.id.weibo_comment_btn:
                if (cmsWeibo == null) {
                    break;
                }
                intent.putExtra("transmitOrComent", 2);
                intent.putExtra("defaultContent", getString(R.string.Comment));
                activity.startActivity(intent);

                break;
            // Runs the detail request again on a new thread, with the same network check as
            // onCreate.
            case R.id.reload_imageView:

                if (Tool.isInternet(activity)) {
                    RequestWeiBoDetailTask requestTask = new RequestWeiBoDetailTask();
                    requestTask.start();

                } else {
                    Tool.SendMessage(handler, 4);
                }
                break;

            default:
                break;
        }
    }

    // 微博详情基本信息
    public class RequestWeiBoDetailTask extends Thread {

        /**
         * Writes cmsWeibo from this background thread before it posts message 1 or 6. An exception
         * is only printed, and no message is sent.
         */
        @Override
        public void run() {
            try {
                cmsWeibo = DrabeTro.getApi().requestWeiboDataDetail(id);
                if (!Tool.isObjectDataNull(cmsWeibo)) {
                    Tool.SendMessage(handler, 1);
                } else {
                    Tool.SendMessage(handler, 6);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the comment list for the post id with two empty string arguments. A null result, a
     * null array or an empty array sends message 6; a non-empty array replaces cmsWeiboCommentList
     * and sends message 2.
     */
    public class RequestWeiboCommentsListTask extends Thread {

        @Override
        public void run() {
            try {
                cmsWeiboCommentData = DrabeTro.getApi().requestCmsWeiboCommentData(id, "", "");
                if (Tool.isObjectDataNull(cmsWeiboCommentData)) {
                    Tool.SendMessage(handler, 6);
                } else {
                    cmsWeiboCommentList = cmsWeiboCommentData.getCmsWeiboCommentArray();
                    if (Tool.isObjectDataNull(cmsWeiboCommentList)) {
                        Tool.SendMessage(handler, 6);
                    } else {
                        if (cmsWeiboCommentList.size() > 0) {
                            Tool.SendMessage(handler, 2);
                        } else {
                            Tool.SendMessage(handler, 6);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the pause to the analytics library.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        // Runs only after message 2 or 6 has set needFresh. It fetches a header page through the
        // adapter and, when that page has comments, refills the list and posts message 2 to
        // rebind.
        if (needFresh) {
            new Thread(new Runnable() {
                public void run() {

                    try {

                        if (Tool.isInternet(activity)) {
                            List<DrabetroItem> listRefreshHead = weiboCommentListAdapter
                                    .refreshHeader(cmsWeiboCommentData);
                            if (!Tool.isObjectDataNull(listRefreshHead) && listRefreshHead.size() > 0) {
                                // Element 0 of the returned list is taken as the new page and cast
                                // to CmsWeiboCommentData.
                                CmsWeiboCommentData cmsWeiboCommentDataNew = (CmsWeiboCommentData) listRefreshHead
                                        .get(0);
                                if (cmsWeiboCommentDataNew.getCmsWeiboCommentArray().size() > 0) {
                                    // The list is cleared and refilled in place, on the main
                                    // thread, because the bound adapter holds this same list object.
                                    cmsWeiboCommentData = cmsWeiboCommentDataNew;
                                    Tool.fillList(handler, weiboCommentListAdapter, cmsWeiboCommentList,
                                            cmsWeiboCommentDataNew.getCmsWeiboCommentArray(), true);
                                    Tool.SendMessage(handler, 2);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            MobclickAgent.onResume(this);
        }
        super.onResume();
    }

    /* 加载头像图片 */
    public void LoadImage(ImageView imageView, DrabetroItem cmsWeibo, String source) {
        // 进行图片的网络加载
        if (source.contains("http") && Tool.isInternet(activity)) {
            // A source containing "http", with network available, is handed to DownLoadUtil.
            // Anything else gets the bundled default avatar decoded from its raw resource.
            DownLoadUtil.addDrabeTroItemHeader(activity, cmsWeibo, imageView, activity);
        } else {
            // 设置头部图片
            Bitmap bitmap = BitmapFactory.decodeStream(activity.getResources().openRawResource(R.drawable.tx));
            imageView.setImageBitmap(bitmap);
        }

    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Waits one second on the main thread. The fetch starts only if onFooterRefreshComplete
        // returns true.
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mPullToRefreshView.onFooterRefreshComplete()) {
                    // 后期刷新
                    new Thread() {
                        public void run() {
                            try {
                                // Without network, message 4 is sent. An empty or missing page
                                // sends nothing and leaves the list as it was.
                                if (Tool.isInternet(activity)) {
                                    // 后面刷新
                                    List<DrabetroItem> listRefreshFoot = weiboCommentListAdapter
                                            .refreshFooter(cmsWeiboCommentData);
                                    if (!Tool.isObjectDataNull(listRefreshFoot) && listRefreshFoot.size() > 0) {
                                        CmsWeiboCommentData cmsWeiboCommentDataNew = (CmsWeiboCommentData) listRefreshFoot
                                                .get(0);
                                        if (cmsWeiboCommentDataNew.getCmsWeiboCommentArray().size() > 0) {
                                            cmsWeiboCommentData = cmsWeiboCommentDataNew;
                                            // The page is added on the main thread before the
                                            // message. An empty list takes the message-2 path,
                                            // which binds a new adapter. Otherwise message 3 only
                                            // notifies the existing one.
                                            boolean listed = cmsWeiboCommentList.size() > 0;
                                            Tool.fillList(handler, weiboCommentListAdapter, cmsWeiboCommentList,
                                                    cmsWeiboCommentDataNew.getCmsWeiboCommentArray(), false);
                                            if (listed) {
                                                Tool.SendMessage(handler, 3);
                                            } else {
                                                Tool.SendMessage(handler, 2);
                                            }
                                        }
                                    }
                                } else {
                                    Tool.SendMessage(handler, 4);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Same one-second delay and the same completion check as the footer refresh.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPullToRefreshView.onHeaderRefreshComplete()) {
                    new Thread() {
                        public void run() {
                            try {
                                // Each new header page clears and refills the list, with
                                // fillList's flag set to true, then posts message 2 to rebind a
                                // new adapter. Without network, message 4 is sent.
                                if (Tool.isInternet(activity)) {
                                    // 头部刷新
                                    List<DrabetroItem> listRefreshHead = weiboCommentListAdapter
                                            .refreshHeader(cmsWeiboCommentData);
                                    if (!Tool.isObjectDataNull(listRefreshHead) && listRefreshHead.size() > 0) {
                                        CmsWeiboCommentData cmsWeiboCommentDataNew = (CmsWeiboCommentData) listRefreshHead
                                                .get(0);
                                        if (cmsWeiboCommentDataNew.getCmsWeiboCommentArray().size() > 0) {
                                            cmsWeiboCommentData = cmsWeiboCommentDataNew;
                                            Tool.fillList(handler, weiboCommentListAdapter, cmsWeiboCommentList,
                                                    cmsWeiboCommentDataNew.getCmsWeiboCommentArray(), true);
                                            Tool.SendMessage(handler, 2);
                                        }
                                    }
                                } else {
                                    Tool.SendMessage(handler, 4);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, matching CloseMe.add in onCreate. System.gc only
        // asks the runtime to collect.
        CloseMe.remove(this);
        System.gc();
        super.onDestroy();
    }

    /**
     * Static, so it holds no hidden outer reference; it keeps the activity only through the field
     * passed in.
     */
    public static class MyURLSpan extends ClickableSpan {
        private Activity activity;
        private String mUrl;

        MyURLSpan(String url, Activity activity) {
            mUrl = url;
            this.activity = activity;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws links in the same color as topics and mentions, and adds an underline.
            ds.setColor(Color.argb(255, 54, 108, 142));
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            // Opens the link screen with a fixed title, however the link text reads.
            Intent intent = new Intent();
            intent.setClass(activity, DrabeTroWeiboLinkDetail.class);
            // The link is passed under the "vedioUrl" key, the same key the video thumbnails use
            // to open DrabeTroWeiboLinkDetail.
            intent.putExtra("vedioUrl", mUrl);
            intent.putExtra("title", "微博内部链接");
            activity.startActivity(intent);
        }
    }

}
