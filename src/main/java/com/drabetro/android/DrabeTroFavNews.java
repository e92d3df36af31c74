/*
 * Shows the user's saved favourites from the local database in a pull-to-refresh list. onCreate
 * builds the adapter over favdataItems and synchronously loads the first page. onResume then
 * reloads from page 1 through the adapter's refreshHeader, and a footer pull loads the next page
 * on a worker thread. Each refresh path posts message 0 to the handler, which redraws the list on
 * the UI thread; message 2 shows a toast when the first query finds nothing. Tapping a row opens
 * its content through ActivityTool, using the row's content id and model id.
 */
package com.drabetro.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.adapter.NewsFavListAdapter;
import com.drabetro.adapter.VideoNewsListAdapter;
import com.drabetro.db.DbUsingHelp;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.Favdata;
import com.drabetro.rmlt.R;
import com.drabetro.tool.ActivityTool;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.drabetro.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏页面
 */
public class DrabeTroFavNews extends DrabeTroAbscractActivity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private Activity activity;
	private TextView title_tv;
	/**
	 * Page numbers start at 1. onResume resets page to 1, and each footer pull pre-increments it,
	 * so the first footer pull asks for page 2.
	 */
	private int page = 1;
	/**
	 * PAGESIZE and ORDER go only to the database query in onCreate; refreshHeader and
	 * refreshFooter are called without them.
	 */
	private int PAGESIZE = 20;
	private String ORDER = "id asc";

	/**
	 * favdataItems is the adapter's backing list. Message 0 calls notifyDataSetChanged after each
	 * in-place change, so the list must be mutated with clear and addAll, never reassigned.
	 */
	List<DrabetroItem> favdataItems;
	List<Favdata> favdataList;
	VideoNewsListAdapter videoNewsListAdapter;
	private ListView news_listview;
	private NewsFavListAdapter newsFavAdapter;
	PullToRefreshView mPullToRefreshView;
	private FrameLayout search_framlayout;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_news_search;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, which is why this runs
		// ahead of super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Registered with CloseMe here and removed again in onDestroy.
		CloseMe.add(this);
		activity = this;
		// Both lists exist before the adapter is built over favdataItems. Later loads add
		// into this same list instead of replacing it, so the adapter sees them.
		favdataItems = new ArrayList<DrabetroItem>();
		favdataList = new ArrayList<Favdata>();
		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		Button send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setVisibility(View.GONE);
		title_tv = ((TextView) findViewById(R.id.title_tv));
		send_btn.setBackgroundResource(R.drawable.btn_blue_status);
		search_framlayout = (FrameLayout) findViewById(R.id.search_framlayout);
		search_framlayout.setVisibility(View.GONE);
		send_btn.setText(getString(R.string.myFav));
		title_tv.setText(getString(R.string.myFav));
		search_framlayout.setVisibility(View.GONE);
		cancel_btn.setOnClickListener(this);
		send_btn.setOnClickListener(this);
		news_listview = (ListView) findViewById(R.id.news_listview);
		newsFavAdapter = new NewsFavListAdapter(activity, activity,
				favdataItems);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.releaseToRefresh();
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		news_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int location,
					long id) {
				// This reuses the activity's own launch intent, so its existing extras travel
				// along with the added contentid.
				Intent intent = activity.getIntent();
				Favdata favdata = (Favdata) favdataItems.get(location);
				intent.putExtra("contentid", favdata.getContentId());
				ColorStateList text_secondtext_color = activity
						.getBaseContext()
						.getResources()
						.getColorStateList(R.color.text_secondtext_color);
				TextView tv = (TextView) view
						.findViewById(R.id.news_list_item_title);
				// The tapped row's title is dimmed to the secondary text colour as soon as it is
				// touched, before the network check.
				tv.setTextColor(text_secondtext_color);
				// Without a connection, only a toast is shown and nothing is opened.
				if (Tool.isInternet(activity)) {
					ActivityTool.JumpActivity(activity, intent,
							favdata.getModelid());
				} else {
					Tool.ShowToast(activity,
							activity.getString(R.string.net_isnot_response));
				}
			}
		});
		// The first page is read on the UI thread. The adapter is attached only if this query
		// returns rows; otherwise message 2 shows the toast.
		favdataList = DbUsingHelp.getFavListByPageAndOrder(activity, page,
				PAGESIZE, ORDER);
		if (favdataList.size() > 0) {
			favdataItems.addAll(favdataList);
			news_listview.setAdapter(newsFavAdapter);
		} else {
			Tool.SendMessage(handler, 2);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn: {
			activity.finish();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Loading runs only once the footer reports completion, and it runs off the UI
				// thread. It asks for the page after the last one loaded.
				if (mPullToRefreshView.onFooterRefreshComplete()) {
					new Thread() {
						public void run() {
							try {
								// Because of ++page, the counter advances before refreshFooter
								// runs, so it stays advanced even if the load throws.
								Tool.fillList(handler, newsFavAdapter, favdataItems,
										newsFavAdapter.refreshFooter(++page), false);
								Tool.SendMessage(handler, 0);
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
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A header pull does not query anything; after 100 ms it only redraws the current
				// rows, once the header reports completion.
				if (mPullToRefreshView.onHeaderRefreshComplete()) {
					Tool.SendMessage(handler, 0);
				}
			}
		}, 100);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
		// onResume also runs right after onCreate, so the rows loaded there are cleared and
		// reloaded. Both lists are cleared only when favdataList is non-empty.
		if (favdataList.size() > 0) {
			favdataList.clear();
			favdataItems.clear();
		}
		page = 1;
		favdataList = newsFavAdapter.refreshHeader();
		if (favdataList.size() > 0) {
			favdataItems.addAll(favdataList);
		}
		Tool.SendMessage(handler, 0);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * handler处理
	 */
	private Handler handler = new Handler() {
		// The handler is created with the activity on the UI thread, so these cases run there even
		// when worker threads post to it.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: {
				Tool.ShowToast(activity, activity.getString(R.string.addFav));
				break;
			}
			case 0: {
				mPullToRefreshView.HoldToRefresh();
				newsFavAdapter.notifyDataSetChanged();
				mPullToRefreshView.releaseToRefresh();
				break;
			}
			}
		};
	};

	@Override
	protected void onDestroy() {
		CloseMe.remove(this);
		// System.gc is only a request to the runtime.
		System.gc();
		super.onDestroy();
	}
}
