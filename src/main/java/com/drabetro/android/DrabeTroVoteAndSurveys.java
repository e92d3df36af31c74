/*
 * Shows a pull-to-refresh list of vote or survey items, picked by the "isVote" intent extra (0
 * survey, 1 vote). On create it fills the list from a locally cached first page, then starts
 * RequestNewsTask to fetch page 1 from the API. Header and footer pulls reload the first page or
 * append the next page through the adapter. Worker threads report back by posting message codes to
 * the handler, which switches between the progress bar, the list and the reload image and notifies
 * the adapter. newsList is shared by those threads, the adapter and the item click listener.
 */
package com.drabetro.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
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
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.adapter.VoteAndSurveyNewsListAdapter;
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

public class DrabeTroVoteAndSurveys extends DrabeTroAbscractActivity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private ListView news_listview;
	PullToRefreshView mPullToRefreshView;
	private ProgressBar loading_progressBar;
	private ImageView reload_imageView;
	private Activity activity;
	List<DrabetroItem> newsList;
	VoteAndSurveyNewsListAdapter voteAndSurveyNewsListAdapter;
	/**
	 * Codes: 0 redraws after a refresh; 3 shows the list (7) if newsList has items, otherwise the
	 * reload image (6); 4 toasts that the network is unavailable, then falls back to 3; 5 shows
	 * and redraws the filled list; 6 shows only the reload image; 7 shows the list without
	 * redrawing; 11 starts a header refresh.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// The adapter redraw is bracketed by the pull view's hold and release calls, the
				// same way as in code 5.
				mPullToRefreshView.HoldToRefresh();
				voteAndSurveyNewsListAdapter.notifyDataSetChanged();
				mPullToRefreshView.releaseToRefresh();
				break;
			case 3:
				if (newsList.size() > 0)
					Tool.SendMessage(handler, 7);
				else
					Tool.SendMessage(handler, 6);
				break;
			case 4:
				Tool.ShowToast(activity,
						getString(R.string.net_isnot_response));
				Tool.SendMessage(handler, 3);
				break;
			case 5:
				mPullToRefreshView.setVisibility(View.VISIBLE);
				loading_progressBar.setVisibility(View.GONE);
				reload_imageView.setVisibility(View.GONE);
				mPullToRefreshView.HoldToRefresh();
				voteAndSurveyNewsListAdapter.notifyDataSetChanged();
				mPullToRefreshView.releaseToRefresh();
				break;
			case 6:
				loading_progressBar.setVisibility(View.GONE);
				mPullToRefreshView.setVisibility(View.GONE);
				reload_imageView.setVisibility(View.VISIBLE);
				break;
			case 7:
				loading_progressBar.setVisibility(View.GONE);
				mPullToRefreshView.setVisibility(View.VISIBLE);
				reload_imageView.setVisibility(View.GONE);
				break;
			case 11:
				refreshHead();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 0 selects survey and 1 selects vote for the title, the cache key, the request and the detail
	 * screen. Any other value leaves those unset.
	 */
	private int isVote;

	/**
	 * Pause time in seconds. 0 means no pause is pending, which onResume relies on.
	 */
	private long currentTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreateDefault(savedInstanceState);
		CloseMe.add(this);
		activity = this;

		View view = super.findViewById(R.id.titleBar);
		view.setVisibility(View.VISIBLE);
		super.findViewById(R.id.cancel_btn).setOnClickListener(this);
		super.findViewById(R.id.send_btn).setVisibility(View.GONE);

		TextView title_tv = (TextView) super.findViewById(R.id.title_tv);
		// Defaults to vote mode when the extra is absent.
		isVote = getIntent().getIntExtra("isVote", 1);
		switch (isVote) {
		case 0:
			title_tv.setText(getString(R.string.SurveyApp));
			break;
		case 1:
			title_tv.setText(getString(R.string.TouPiaoApp));
			break;
		default:
			break;
		}

		// 非最顶层 用TAB方式打开的，是不需要这个头的标题，
		try {
			// isTab also changes what the back key does in onKeyDown.
			isTab = getIntent().getBooleanExtra("isTab", false);
			if (isTab) {
				view = super.findViewById(R.id.titleBar);
				view.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			view.setVisibility(View.VISIBLE);
		}
		newsList = new ArrayList<DrabetroItem>();
		news_listview = (ListView) findViewById(R.id.news_listview);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setVisibility(View.GONE);
		mPullToRefreshView.releaseToRefresh();

		loading_progressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
		loading_progressBar.setVisibility(View.VISIBLE);

		reload_imageView = (ImageView) findViewById(R.id.reload_imageView);
		reload_imageView.setVisibility(View.GONE);
		reload_imageView.setOnClickListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		news_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View itemView, int index,
					long id) {
				// Reuses this activity's own launching intent, so extras such as isVote and isTab
				// go to the detail screen along with contentid.
				Intent intent = activity.getIntent();
				intent.putExtra("contentid",
						((News) newsList.get(index)).getContentid());
				switch (isVote) {
				case 0:
					intent.setClass(activity, DrabeTroSurveyDetail.class);
					break;
				case 1:
					intent.setClass(activity, DrabeTroVoteDetail.class);
					break;
				default:
					break;
				}
				// Recolors the tapped row's title with the secondary text color before starting
				// the detail screen.
				ColorStateList textColorSecond = activity.getBaseContext()
						.getResources()
						.getColorStateList(R.color.text_secondtext_color);
				TextView newsListTitle = (TextView) itemView
						.findViewById(R.id.news_list_item_title);
				newsListTitle.setTextColor(textColorSecond);
				activity.startActivity(intent);
			}

		});
		voteAndSurveyNewsListAdapter = new VoteAndSurveyNewsListAdapter(
				activity, newsList, isVote);
		news_listview.setAdapter(voteAndSurveyNewsListAdapter);
		// Cache first, so stored items can show before or without the network: a non-empty cache
		// posts 5, an empty one posts 6, and a parse failure posts 3.
		try {
			List<DrabetroItem> localList = getFirstPageNews();
			if (localList.size() > 0) {
				newsList.clear();
				newsList.addAll(localList);
				Tool.SendMessage(handler, 5);
			} else {
				Tool.SendMessage(handler, 6);
			}
		} catch (Exception e) {
			Tool.SendMessage(handler, 3);
		}
		// The network fetch runs even after a cache hit. Offline, code 4 toasts and code 3 then
		// settles which view is shown.
		if (Tool.isInternet(activity)) {
			loading_progressBar.setVisibility(View.VISIBLE);
			RequestNewsTask requestTask = new RequestNewsTask();
			requestTask.start();
		} else {
			Tool.SendMessage(handler, 4);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_videos;
	}

	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.cancel_btn:
			activity.finish();
			break;
		case R.id.reload_imageView:
			if (Tool.isInternet(activity)) {
				mPullToRefreshView.setVisibility(View.GONE);
				loading_progressBar.setVisibility(View.VISIBLE);
				reload_imageView.setVisibility(View.GONE);
				RequestNewsTask requestTask = new RequestNewsTask();
				requestTask.start();
			} else
				Tool.SendMessage(handler, 4);
			break;
		default:
			break;
		}
	}

	public void onFooterRefresh(PullToRefreshView view) {
		// After a 1000 ms delay, and only when onFooterRefreshComplete returns true, a thread asks
		// the adapter for the next page. Results are appended (false flag) and code 0 redraws. A
		// null or empty result leaves the list as is, and an ApiException posts 3.
		mPullToRefreshView.postDelayed(new Runnable() {
			public void run() {
				if (mPullToRefreshView.onFooterRefreshComplete()) {
					new Thread() {
						public void run() {
							try {
								List<DrabetroItem> list = voteAndSurveyNewsListAdapter
										.refreshFooter(null);
								if (!Tool.isObjectDataNull(list)) {
									Tool.fillList(handler, voteAndSurveyNewsListAdapter, newsList, list, false);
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

	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			public void run() {
				// Reached from a header pull after 1000 ms, and also directly through handler code
				// 11 on a long resume.
				if (mPullToRefreshView.onHeaderRefreshComplete()) {
					refreshHead();
				}
			}
		}, 1000);
	}

	/**
	 * Compares the first fetched item's last refresh time with the first cached item, not with
	 * newsList. The list is replaced only when the times differ or the cache is empty. The adapter
	 * page is then set to 2, so the next footer pull continues after the first page.
	 */
	private void refreshHead() {
		new Thread() {
			public void run() {

				try {
					List<DrabetroItem> localList = getFirstPageNews();
					List<DrabetroItem> newsListRefreshHead = voteAndSurveyNewsListAdapter
							.refreshHeader(null);
					int size = newsListRefreshHead.size();
					if (!Tool.isObjectDataNull(newsListRefreshHead) && size > 0)	{
						if(localList.size()>0)	{
							News news = (News) newsListRefreshHead.get(0);
							News newsold = (News) localList.get(0);
							if (!news.getLastFreshTime().equals(
									newsold.getLastFreshTime())) {
								Tool.fillList(handler, voteAndSurveyNewsListAdapter, newsList, newsListRefreshHead, true);
								Tool.SendMessage(handler, 0);
								voteAndSurveyNewsListAdapter.setPage(2);
							}
						}	else	{
							Tool.fillList(handler, voteAndSurveyNewsListAdapter, newsList, newsListRefreshHead, true);
							Tool.SendMessage(handler, 0);
							voteAndSurveyNewsListAdapter.setPage(2);
						}
					}
				} catch (ApiException e) {
					Tool.SendMessage(handler, 3);
				}
			}
		}.start();

	}

	/**
	 * Expects cached JSON shaped like {"time": ..., "data": [...]}, and each array element becomes
	 * a News stamped with that time. An empty cache, an unknown mode or a parse failure yields an
	 * empty list, and a failure also posts 3. The local newsList shadows the field, so the field
	 * is untouched.
	 */
	public List<DrabetroItem> getFirstPageNews() {
		List<DrabetroItem> newsList = new ArrayList<DrabetroItem>();
		String data = "";
		try {
			// 先读取本地的
			switch (isVote) {
			case 0:
				data = Tool.fetchVideoAndGroupInfo(activity,
						"first_page_survey_info");
				break;
			case 1:
				data = Tool.fetchVideoAndGroupInfo(activity,
						"first_page_vote_info");
				break;
			default:
				break;
			}
			if (!Tool.isStringDataNull(data)) 	{
				JSONObject json = new JSONObject(data);
				String time = json.getString("time");
				JSONArray array = json.getJSONArray("data");
				int length = array.length();
				for (int i = 0; i < length; i++) {
					newsList.add(new News(array.getJSONObject(i), time));
				}
				return newsList;
			}
		} catch (Exception e) {
			Tool.SendMessage(handler, 3);
		}
		return newsList;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		Tool.SystemOut("保存");
		// Whole seconds, to match the comparison in onResume.
		currentTime = System.currentTimeMillis() / 1000;
	}

	@Override
	protected void onResume() {

		MobclickAgent.onResume(this);
		// Example: paused at 1000 s and resumed at 1301 s gives 301 > 300, so code 11 refreshes.
		// Resuming at 1300 s does not. Resetting to 0 stops later resumes without a pause from
		// triggering again.
		if (currentTime != 0) {
			long nowTime = System.currentTimeMillis() / 1000;
			// 当前时间大于上次记录的时间五分钟的时候 调用头上的刷新方法
			if ((nowTime - currentTime) > 5 * 60) {
				Tool.SendMessage(handler, 11);
			}
			currentTime = 0;
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is always consumed here: tab mode needs a double press to exit, otherwise the
		// screen just finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isTab)
				ExitApp();
			else
				activity.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	boolean isTab = false;
	private long exitTime = 0;

	/**
	 * A press more than 2000 ms after the last recorded one only toasts and records the time. A
	 * second press within 2000 ms finishes. exitTime starts at 0, so the first press always
	 * toasts.
	 */
	public void ExitApp() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(activity, activity.getString(R.string.AgainToExit),
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	/**
	 * Fetches page 1 with an empty string argument, then compares the first item's last refresh
	 * time with the first item in newsList. Different times or an empty list replace the list and
	 * post 5, matching times post 7, and an empty response or any exception posts 3.
	 */
	public class RequestNewsTask extends Thread {
		/**
		 * Set fresh on each run, before it is read, and decides between codes 5 and 7.
		 */
		private boolean isDataSame = false;
		public void run() {
			try {
				switch (isVote) {
				case 0:
					Tool.fetchLastRequestTime(activity,
							"last_request_survey_news_time");
					break;
				case 1:
					Tool.fetchLastRequestTime(activity,
							"last_request_vote_news_time");
					break;
				default:
					break;
				}
				List<DrabetroItem> netnewsList = DrabeTro.getApi()
						.requestVoteAndSurveyList(activity, 1, "", isVote);
				int size = netnewsList.size();
				int listSize = newsList.size();
				if (size > 0) {
					if (listSize > 0) {
						News api = (News) netnewsList.get(0);
						News local = (News) newsList.get(0);
						if (!api.getLastFreshTime().equals(
								local.getLastFreshTime())) {
							isDataSame = false;
							Tool.fillList(handler, voteAndSurveyNewsListAdapter, newsList, netnewsList, true);
						} else {
							isDataSame = true;
						}
					} else {
						isDataSame = false;
						Tool.fillList(handler, voteAndSurveyNewsListAdapter, newsList, netnewsList, true);
					}
					if (!isDataSame) {
						if (size > 0)
							Tool.SendMessage(handler, 5);
						else
							Tool.SendMessage(handler, 6);
					} else {
						Tool.SendMessage(handler, 7); // 更新完成、无最新信息
					}
				} else
					Tool.SendMessage(handler, 3);
			} catch (Exception e) {
				Tool.SendMessage(handler, 3);
			}
		}
	}
}
