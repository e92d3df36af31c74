/*
 * Searches news by keyword and shows the results in a pull-to-refresh list; tapping a row opens
 * that item. The search button, the send button and the Enter or Search key each copy the edit
 * text into curSearchContent and start a RequestNewsTask thread. That thread queries the API,
 * replaces news, builds a new adapter, and hands a code to handler. The handler then acts on the
 * main thread: it attaches the adapter, or it shows an empty-result or no-network toast. A footer
 * pull fetches more rows through the adapter, while a header pull only redraws the current rows.
 * The news and newsAdapter fields are written by worker threads and read by the handler and the
 * click listener.
 */
package com.drabetro.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.adapter.SearchNewsListAdapter;
import com.drabetro.exception.ApiException;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.News;
import com.drabetro.rmlt.R;
import com.drabetro.tool.ActivityTool;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.drabetro.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class DrabeTroSearchNews extends DrabeTroAbscractActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {
    private InputMethodManager imm;

    private EditText mSearchEditer;

    private Button mSearchBtn;

    PullToRefreshView mPullToRefreshView;

    /**
     * Rows behind the list; the click listener casts each entry to News, so every element must be
     * a News when a row is tapped.
     */
    List<DrabetroItem> news;

    private Activity activity;

    private ListView news_listview;

    private TextView title_tv;

    /**
     * Overwritten with the edit text on every submit, whichever control triggers it.
     */
    private String curSearchContent = "";
    /**
     * Null until a search returns rows; it is built on a worker thread and attached to the list
     * only by handler code 1.
     */
    private SearchNewsListAdapter newsAdapter;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_news_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this call precedes
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        this.activity = this;

        this.findViewById(R.id.cancel_btn).setOnClickListener(this);

        Button send_btn = (Button) this.findViewById(R.id.send_btn);

        title_tv = (TextView) findViewById(R.id.title_tv);

        send_btn.setBackgroundResource(R.drawable.btn_blue_status);
        title_tv.setText(getString(R.string.SearchNews));

        send_btn.setText(getString(R.string.SearchNews));

        send_btn.setOnClickListener(this);

        news_listview = (ListView) findViewById(R.id.news_listview);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.releaseToRefresh();

        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        news_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // Reuses the activity's own launch intent, so each tap overwrites the same
                // contentid extra on it.
                Intent intent = activity.getIntent();

                // The tapped position is used directly as an index into news, which is the list
                // the adapter was built from.
                News news = (News) DrabeTroSearchNews.this.news.get(position);

                intent.putExtra("contentid", news.getContentid());

                // Recolors the tapped row's title to the secondary color before the network check,
                // so the row is marked even when nothing opens.
                ColorStateList csl = activity.getBaseContext().getResources()
                        .getColorStateList(R.color.text_secondtext_color);
                TextView tv = (TextView) item.findViewById(R.id.news_list_item_title);
                tv.setTextColor(csl);

                if (Tool.isInternet(activity)) {
                    ActivityTool.JumpActivity(activity, intent, news.getModelid());
                } else {
                    Tool.ShowToast(activity, activity.getString(R.string.net_isnot_response));
                }
            }
        });

        initSearchView();

    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views. Code 0 redraws, 1 attaches a new adapter, 2 shows the empty-data toast
     * and 4 the no-network toast; any other code is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:// 刷新ListView
                    mPullToRefreshView.HoldToRefresh();
                    // Before the first search there is no adapter; the pull is only released.
                    if (newsAdapter != null)
                        newsAdapter.notifyDataSetChanged();
                    mPullToRefreshView.releaseToRefresh();
                    break;

                case 1:// 重新设置新闻适配器
                    mPullToRefreshView.HoldToRefresh();
                    // Each successful search swaps in the adapter built for that search, rather
                    // than refilling the old one.
                    news_listview.setAdapter(newsAdapter);
                    newsAdapter.notifyDataSetChanged();
                    mPullToRefreshView.releaseToRefresh();
                    break;
                case 2:// 显示数据为空
                    Tool.ShowToast(activity, activity.getString(R.string.data_is_null));
                    break;
                case 4:// 显示网络为空
                    Tool.ShowToast(activity, activity.getString(R.string.net_isnot_response));
                    break;
            }
        }
    };

    /**
     * Uses findViewById, so it must run after the layout is set; onCreate calls it last.
     */
    public void initSearchView() {

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        mSearchBtn = (Button) findViewById(R.id.search_btn);

        mSearchEditer = (EditText) findViewById(R.id.search_editer);

        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing focus fires the focus listener below, which hides the soft keyboard
                // before the query starts.
                mSearchEditer.clearFocus();
                curSearchContent = mSearchEditer.getText().toString();
                // Each submit starts its own thread, and earlier ones keep running, so results are
                // applied in the order the requests finish.
                RequestNewsTask requestTask = new RequestNewsTask(curSearchContent);
                requestTask.start();
            }
        });

        mSearchEditer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    imm.showSoftInput(v, 0);
                } else {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        mSearchEditer.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The listener sees both the key-down and the key-up of one press, and the event
                // action is not checked. For example, on down the tag is null, so it is set to 1
                // and a search starts; on up the tag is 1, so it is cleared. One press therefore
                // gives one search.
                boolean handled = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_SEARCH:
                        handled = true;
                        if (v.getTag() == null) {
                            v.setTag(1);
                            mSearchEditer.clearFocus();
                            curSearchContent = mSearchEditer.getText().toString();
                            RequestNewsTask requestTask = new RequestNewsTask(curSearchContent);
                            requestTask.start();
                        } else {
                            v.setTag(null);
                        }
                        break;
                }
                // Returning true for Enter stops the EditText from handling that key itself.
                return handled;
            }
        });
    }

    @Override
    public void onClick(View v) {


        // Handles only cancel and send; the search button has its own listener in initSearchView.
        switch (v.getId()) {
            case R.id.cancel_btn:

                activity.finish();
                break;

            case R.id.send_btn:

                mSearchEditer.clearFocus();
                curSearchContent = mSearchEditer.getText().toString();
                RequestNewsTask requestTask = new RequestNewsTask(curSearchContent);
                requestTask.start();
                break;

        }

    }

    /**
     * Runs one keyword search off the main thread and reports the outcome to handler as a code.
     */
    public class RequestNewsTask extends Thread {
        String keyWords;

        /**
         * Leaves keyWords null, and that null value is then passed to the API.
         */
        public RequestNewsTask() {
        }

        public RequestNewsTask(String keyWords) {
            this.keyWords = keyWords;

        }

        public void run() {

            try {

                if (!Tool.isInternet(activity)) {
                    Tool.SendMessage(handler, 4);
                } else {
                    // The rows on screen stay in news until a search finds new ones.
                    List<DrabetroItem> result = DrabeTro.getApi().requestSearchNewsList(activity, 0, 1, keyWords, "");
                    // A result counts only if Tool.isObjectDataNull rejects it and it has at least
                    // one entry. Otherwise code 2 shows the empty toast and the previous list and
                    // adapter stay.
                    if (!Tool.isObjectDataNull(result) && result.size() != 0) {
                        news = result;
                        newsAdapter = new SearchNewsListAdapter(activity, activity, news, 0,
                                "", keyWords);
                        Tool.SendMessage(handler, 1);
                    } else {
                        Tool.SendMessage(handler, 2);
                    }
                }
            } catch (ApiException e) {
                // An API failure is only printed; no code is sent, so the user sees no toast.
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Waits 1000 ms, then fetches only if onFooterRefreshComplete returns true.
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mPullToRefreshView.onFooterRefreshComplete()) {

                    Thread thead = new Thread() {
                        public void run() {

                            try {

                                if (!Tool.isInternet(activity)) {
                                    Tool.SendMessage(handler, 4);
                                } else if (newsAdapter != null) {
                                    // New rows are appended to news on the main thread and then
                                    // redrawn with code 0. An empty or null page posts nothing;
                                    // before the first search there is nothing to page.
                                    List<DrabetroItem> refreshNewData = newsAdapter.refreshFooter(null);

                                    if (!Tool.isObjectDataNull(refreshNewData)
                                            && refreshNewData.size() > 0) {

                                        Tool.fillList(handler, newsAdapter, news, refreshNewData, false);
                                        Tool.SendMessage(handler, 0);
                                    }

                                }
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    thead.start();
                }
            }
        }, 1000);

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // A header pull fetches nothing new; after 100 ms it redraws the current rows,
                // provided onHeaderRefreshComplete returns true.
                if (mPullToRefreshView.onHeaderRefreshComplete()) {
                    Tool.SendMessage(handler, 0);
                }
            }
        }, 100);
    }

    public void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume so the analytics library can time this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Takes this activity out of the CloseMe registry before it is destroyed.
        CloseMe.remove(this);
        // Only a request to the runtime; collection may or may not run.
        System.gc();
        super.onDestroy();
    }

}
