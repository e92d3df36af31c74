/*
 * Shows a scrollable list of activity items, first from a locally cached copy of page one and then
 * from a background request for page 1. Worker threads never touch views: they post integer codes
 * to the handler, which switches between the progress bar, the pull-to-refresh list and the reload
 * image. The shared state is newsList, which backs the adapter and is changed through
 * Tool.fillList from the request task and from the header and footer refresh threads. A head
 * refresh also runs when the screen resumes after more than 300 seconds paused. When hosted as a
 * tab, the back key asks for a second press within 2 seconds before finishing.
 */
package com.drabetro.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.adapter.ActionNewsListAdapter;
import com.drabetro.exception.ApiException;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.News;
import com.drabetro.rmlt.R;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.drabetro.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动
 */
public class DrabeTroActions extends DrabeTroAbscractActivity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Holds this activity so anonymous classes and worker threads can use it as the Context.
	 */
	private Activity activity;
	
	private ListView news_listview;

	private ImageView reload_imageView;

	private ProgressBar loading_progressBar;

	PullToRefreshView mPullToRefreshView;

	ActionNewsListAdapter actionNewsListAdapter;
	/**
	 * Backing list shared with actionNewsListAdapter; the item click handler casts each entry to
	 * News, so every element placed here must be a News.
	 */
	List<DrabetroItem> newsList;

	/**
	 * Built during construction on the main thread, so handleMessage runs there; codes are 0
	 * refresh, 3 load failed, 4 no network, 5 data shown, 6 no data, 7 server data unchanged, 11
	 * automatic head refresh.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message message) {

			switch (message.what) {
			// 刷新列表
			case 0:
				// The adapter is notified between HoldToRefresh and releaseToRefresh, the same
				// sequence case 5 uses.
				mPullToRefreshView.HoldToRefresh();
				actionNewsListAdapter.notifyDataSetChanged();
				mPullToRefreshView.releaseToRefresh();
				break;
			// 加载失败，有数据时显示列表，否则显示重新加载
			case 3:
				// On a failure, any items already in the list, such as cached ones, stay visible;
				// the reload image appears only when the list is empty.
				if (newsList.size() > 0) {
					loading_progressBar.setVisibility(View.GONE);
					mPullToRefreshView.setVisibility(View.VISIBLE);
					reload_imageView.setVisibility(View.GONE);
				} else {
					loading_progressBar.setVisibility(View.GONE);
					mPullToRefreshView.setVisibility(View.GONE);
					reload_imageView.setVisibility(View.VISIBLE);
				}
				break;
			case 4:
				Tool.ShowToast(activity, activity.getString(R.string.net_isnot_response));
				// After the toast, code 3 picks the layout, so a screen with cached items keeps
				// showing them.
				Tool.SendMessage(handler, 3);
				break;
			// 有数据，显示列表
			case 5:
				mPullToRefreshView.setVisibility(View.VISIBLE);
				loading_progressBar.setVisibility(View.GONE);
				reload_imageView.setVisibility(View.GONE);
				mPullToRefreshView.HoldToRefresh();
				actionNewsListAdapter.notifyDataSetChanged();
				mPullToRefreshView.releaseToRefresh();
				break;
			// 无数据
			case 6:
				loading_progressBar.setVisibility(View.GONE);
				mPullToRefreshView.setVisibility(View.GONE);
				reload_imageView.setVisibility(View.VISIBLE);
				break;
			// The server's first item has the same refresh time as the displayed one, so only
			// visibility changes and the adapter is not notified.
			case 7:
				loading_progressBar.setVisibility(View.GONE);
				mPullToRefreshView.setVisibility(View.VISIBLE);
				reload_imageView.setVisibility(View.GONE);
				break;

			case 11:
				//使用刷新头部自动刷新内容
				refreshHead();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * currentTime is the pause time in seconds, with 0 meaning no pause is pending; exitTime is
	 * the millisecond time of the last back press in tab mode.
	 */
	private long currentTime = 0;
	private long exitTime = 0;

	/**
	 * 获取布局ID
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_videos;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The window feature must be requested before any content view is set, so it has to come
		// before onCreateDefault.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreateDefault(savedInstanceState);

		CloseMe.add(this);
		
		activity = this;

		View titleBar = findViewById(R.id.titleBar);
		titleBar.setVisibility(View.VISIBLE);
		try {
			// DrabeTroActivity sets isTab to true for every tab it hosts, so the title bar is
			// hidden there; any failure leaves the bar visible.
			isTab = getIntent().getBooleanExtra("isTab", false);
			if (isTab == true) {
				findViewById(R.id.titleBar).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
		}
		/***************** 设置数据 *****************/
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		findViewById(R.id.send_btn).setVisibility(View.GONE);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getString(R.string.ActionApp));
		
		// 初始化数据
		newsList = new ArrayList<DrabetroItem>();

		news_listview = (ListView) findViewById(R.id.news_listview);
		news_listview.setDivider(null);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		// The list stays hidden and the progress bar visible until the first handler message
		// decides what to show.
		mPullToRefreshView.setVisibility(View.GONE);
		mPullToRefreshView.releaseToRefresh();
		// 初始化控件

		loading_progressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
		loading_progressBar.setVisibility(View.VISIBLE);
		reload_imageView = (ImageView) findViewById(R.id.reload_imageView);
		reload_imageView.setOnClickListener(this);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPullToRefreshView
				.getLayoutParams();
		// The pull-to-refresh container is forced to the device width that DrabeTro keeps.
		lp.width = DrabeTro.mDeviceWidth;
		mPullToRefreshView.setLayoutParams(lp);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		news_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This activity's own intent is reused, so its extras, including isTab, are passed
				// along to the detail screen together with contentid.
				Intent intent = activity.getIntent();
				intent.putExtra("contentid", ((News) newsList.get(position)).getContentid());
				intent.setClass(activity, DrabeTroActionDetail.class);
				activity.startActivity(intent);
			}
		});

		actionNewsListAdapter = new ActionNewsListAdapter(activity, newsList);
		news_listview.setAdapter(actionNewsListAdapter);

		// 判断是否有本地数据
		try {
			// The cache is read first so something is shown at once: code 5 if it held items,
			// otherwise 6; the network request below may replace them later.
			List<DrabetroItem> localPageActions = getFirstPageActions();
			if (localPageActions.size() > 0) {
				newsList.clear();
				newsList.addAll(localPageActions);
				Tool.SendMessage(handler, 5);
			} else {
				Tool.SendMessage(handler, 6);
			}
		} catch (Exception ex) {
			Tool.SendMessage(handler, 3);
		}

		// 测试网络是否可以连接并分别进行处理
		if (Tool.isInternet(activity)) {
			loading_progressBar.setVisibility(View.VISIBLE);
			RequestNewsListTask requestTask = new RequestNewsListTask();
			requestTask.start();
		}else {
			Tool.SendMessage(handler, 4);
		}

	}

	/*
	 * 点击方法
	 */

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cancel_btn:
			activity.finish();
			break;

		case R.id.reload_imageView:
			// A reload hides both the list and the reload image and shows the progress bar until
			// the request task posts its result.
			if (Tool.isInternet(activity)) {
				mPullToRefreshView.setVisibility(View.GONE);
				loading_progressBar.setVisibility(View.VISIBLE);
				reload_imageView.setVisibility(View.GONE);
				RequestNewsListTask requestTask = new RequestNewsListTask();
				requestTask.start();
			} else {
				Tool.SendMessage(handler, 4);
			}
			break;
		default:
			break;
		}
	}
	
	
	/*
	 * 	刷新底部
	 */
	@Override
	public void onFooterRefresh(final PullToRefreshView view) {

		// The load starts one second later, and only when onFooterRefreshComplete returns true;
		// results are passed to Tool.fillList with false, then code 0 redraws the list, while an
		// ApiException posts 3.
		mPullToRefreshView.postDelayed(new Runnable() {
			public void run() {
				if (mPullToRefreshView.onFooterRefreshComplete()) {
					new Thread() {
						public void run() {
							try {
								List<DrabetroItem> newsListRefreshFoot = actionNewsListAdapter
										.refreshFooter(null);
								if (!Tool.isObjectDataNull(newsListRefreshFoot)) {
									Tool.fillList(handler, actionNewsListAdapter, newsList, newsListRefreshFoot, false);
									Tool.SendMessage(handler, 0);
								}
							} catch (ApiException e) {
								Tool.SendMessage(handler, 3);
							}

						}

					}.start();
				}

			}
		}, 1000);
	}

	/*
	 * 	刷新顶部
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		mPullToRefreshView.postDelayed(new Runnable() {
			public void run() {

				if (mPullToRefreshView.onHeaderRefreshComplete()) {
					refreshHead();
				}
			}
		}, 1000);
	}
	
	/**
	 * 	开启线程，刷新顶部数据
	 */
	private void refreshHead(){
		
		// Page one is fetched again through the adapter and compared by the first item's refresh
		// time with the cached copy, not with the displayed list; it is applied only when the
		// times differ or the cache is empty, and the adapter's page is then set to 2.
		new Thread() {

			public void run() {
				try {
					List<DrabetroItem> LocalList = getFirstPageActions();
					List<DrabetroItem> newsListRefreshHead = actionNewsListAdapter
							.refreshHeader(null);
					if (!Tool.isObjectDataNull(newsListRefreshHead)
							&& newsListRefreshHead.size() > 0) {
						// 本地数据不为空
						if (LocalList.size() > 0) {
							News news = (News) newsListRefreshHead.get(0);
							News newsLocal = (News) LocalList.get(0);
							// Example: server time equal to cached time means nothing is filled,
							// no message is sent, and the page number is left as it was.
							if (!news.getLastFreshTime().equals(newsLocal.getLastFreshTime())) {
								Tool.fillList(handler, actionNewsListAdapter, newsList, newsListRefreshHead, true);
								Tool.SendMessage(handler, 0);
								actionNewsListAdapter.setPage(2);
							}
						} else {
							// 本地数据为空
							Tool.fillList(handler, actionNewsListAdapter, newsList, newsListRefreshHead, true);
							Tool.SendMessage(handler, 0);
							actionNewsListAdapter.setPage(2);
						}
					}
				} catch (ApiException e) {
					Tool.SendMessage(handler, 3);
				}

			}
		}.start();
	}

	/**
	 * Expects the stored string to be a JSON object with a "time" string and a "data" array, and
	 * wraps each element in a News tagged with that time; an empty store gives an empty list, and
	 * a parse error posts 3 and returns the items read up to that point.
	 */
	public List<DrabetroItem> getFirstPageActions() {
		List<DrabetroItem> newsList = new ArrayList<DrabetroItem>();
		String lastRefreshTime = "";
		try {
			String localData = Tool.fetchVideoAndGroupInfo(activity,
					"first_page_action_info");
			if (!Tool.isStringDataNull(localData)) {
				JSONObject jsonObject = new JSONObject(localData);
				lastRefreshTime = jsonObject.getString("time");
				JSONArray jarray = jsonObject.getJSONArray("data");
				int length = jarray.length();
				for (int i = 0; i < length; i++) {
					JSONObject jo = jarray.getJSONObject(i);
					newsList.add(new News(jo, lastRefreshTime));
				}
				return newsList;
			}
		} catch (Exception e) {
			Tool.SendMessage(handler, 3);
		}
		return newsList;
	}

	/**
	 * 子线程获取活动列表
	 */
	public class RequestNewsListTask extends Thread {
		private boolean isDataSame = false;

		public void run() {

			new Thread() {
				public void run() {

					try {
						// The list size is read before the request, so a non-empty list is
						// compared with the server result instead of being overwritten.
						int newslistLength = newsList.size();
						List<DrabetroItem> netnewsList = DrabeTro.getApi()
								.requestActionsList(activity, 1,"");
						int netnewsListLength = netnewsList.size();
						if (netnewsListLength > 0) {
							if (newslistLength > 0) {
								News news = (News) netnewsList.get(0);
								News newsLocal = (News) newsList.get(0);
								// Example: the first items carry equal refresh times, so the list
								// is kept and code 7 is sent; if the times differ, the list is
								// refilled and code 5 is sent.
								if (!news.getLastFreshTime().equals(newsLocal.getLastFreshTime())) {
									isDataSame = false;
									Tool.fillList(handler, actionNewsListAdapter, newsList, netnewsList, true);
								}else {
									isDataSame = true;
								}
							} else {
								isDataSame = false;
								Tool.fillList(handler, actionNewsListAdapter, newsList, netnewsList, true);
							}
							if (!isDataSame) {
								if (netnewsList.size() > 0) {
									Tool.SendMessage(handler, 5);
								} else {
									Tool.SendMessage(handler, 6);
								}
							} else {
								Tool.SendMessage(handler, 7);
							}
						} else {
							// An empty server result is treated like a failure, so any cached
							// items remain visible.
							Tool.SendMessage(handler, 3);
						}
					} catch (Exception e) {
						Tool.SendMessage(handler, 3);
					}
				}
			}.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// 获得当前时间
		currentTime = System.currentTimeMillis() / 1000;
	}

	/**
	 * 设置友盟统计分析
	 */
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		// 判断是否需要刷新
		if (currentTime != 0) {
			// Example: paused at 1000 s and resumed at 1301 s gives 301 > 300, so code 11 runs
			// refreshHead; after exactly 300 seconds nothing happens.
			if (System.currentTimeMillis() / 1000 - currentTime > 300) {
				Tool.SendMessage(handler, 11);
			}
			// Resetting to 0 stops a later resume that follows no pause from triggering another
			// refresh.
			currentTime = 0;
		}
		super.onResume();
		
	}

	@Override
	protected void onDestroy() {
		// Matches the CloseMe.add call made in onCreate.
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * 是否作为tab出现的标识
	 */
	boolean isTab = false;

	/** 按下返回键的事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is always consumed: a tab instance goes through the double-press exit,
			// and a standalone one simply finishes.
			if (isTab)
				ExitApp();
			else {
				activity.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void ExitApp() {
		// Example: the first press shows the toast and records the time; a second press 1500 ms
		// later finishes, but one 2500 ms later shows the toast again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Tool.ShowToast(activity, activity.getString(R.string.AgainToExit));
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}
}
