/*
 * Shows a pull-to-refresh list of video news, first from a cached first page and then from page 1
 * of the API. Worker threads fill the shared vediosList through Tool.fillList and then post
 * numeric codes to a Handler, which makes every view change on the main thread: 1 redraws, 3
 * handles failure, 4 means no network, 5 binds a new adapter, 6 shows the reload tip, 7 shows the
 * list and 11 starts an automatic refresh. A network result replaces the list only when its first
 * item's last refresh time differs from the one already held. Pulling the header reloads the first
 * page, and pulling the footer appends the next page through the adapter.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.adapter.VideoNewsListAdapter;
import com.drabetro.exception.ApiException;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.VideoNews;
import com.drabetro.rmlt.R;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.drabetro.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrabeTroVideos extends DrabeTroAbscractActivity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Kept so the anonymous listeners, threads and handler can reach the activity without
	 * qualifying this.
	 */
	private Activity activity;
	private ProgressBar loading_progressBar;
	private ListView vedios_listview;
	private ImageView reload_imageView;
	/**
	 * Shared by the worker threads and the adapter; case 5 builds the adapter on this same list,
	 * so it is filled in place and never reassigned.
	 */
	List<DrabetroItem> vediosList;
	VideoNewsListAdapter videoNewsListAdapter;
	PullToRefreshView mPullToRefreshView;
	/**
	 * Created in a field initializer on the main thread, so handleMessage runs there even when a
	 * background thread sends the code.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loading_progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:// refresh succeeded, redraw the list
				mPullToRefreshView.HoldToRefresh();
				videoNewsListAdapter.notifyDataSetChanged();
				mPullToRefreshView.releaseToRefresh();
				break;

			// Example: if a request fails while 20 cached items are shown, this forwards to code 7
			// and the list stays visible; with no items it forwards to 6.
			case 3:// request failed: keep showing existing data or show the reload tip
				if (vediosList.size() > 0)
					Tool.SendMessage(handler, 7);
				else
					Tool.SendMessage(handler, 6);
				break;

			case 4:// no network
				// After the toast the flow continues through code 3, so having no network always
				// ends in either the list or the reload tip.
				Tool.ShowToast(
						activity,
						activity.getString(R.string.net_isnot_response));
				Tool.SendMessage(handler, 3);
				break;
			case 5:// bind a new adapter to the list
				mPullToRefreshView.setVisibility(View.VISIBLE);
				loading_progressBar.setVisibility(View.GONE);
				reload_imageView.setVisibility(View.GONE);
				// The only assignment of the adapter, so refreshHead and the footer load rely on a
				// code 5 having been handled first.
				videoNewsListAdapter = new VideoNewsListAdapter(activity,
						vediosList);
				mPullToRefreshView.HoldToRefresh();
				vedios_listview.setAdapter(videoNewsListAdapter);
				videoNewsListAdapter.notifyDataSetChanged();
				mPullToRefreshView.releaseToRefresh();
				break;
			case 6:// nothing to show, offer reload
				loading_progressBar.setVisibility(View.GONE);
				mPullToRefreshView.setVisibility(View.GONE);
				reload_imageView.setVisibility(View.VISIBLE);
				break;

			case 7:// show the existing list
				mPullToRefreshView.setVisibility(View.VISIBLE);
				reload_imageView.setVisibility(View.GONE);
				break;
			case 11:// automatic refresh after a long pause, once case 5 has made the adapter
				// The adapter stays null when only code 6 ever ran, for example with an empty
				// cache and a failed request, so the automatic refresh is skipped.
				if (videoNewsListAdapter != null)
					refreshHead();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreateDefault because a window feature has to be requested before
		// content is added, and the views are looked up right after that call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreateDefault(savedInstanceState);
		CloseMe.add(this);
		activity = this;
		try {
			// Tab mode hides the title bar and also changes the back key into the double-press
			// exit; if reading the extra fails, the title bar is shown.
			isTab = getIntent().getBooleanExtra("isTab", false);
			if (isTab)
				findViewById(R.id.titleBar).setVisibility(View.GONE);
			else
				findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
		}

		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		Button send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setVisibility(View.GONE);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		});
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getString(R.string.newsVideos));
		vediosList = new ArrayList<DrabetroItem>();
		vedios_listview = (ListView) findViewById(R.id.news_listview);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		// The list stays hidden behind the progress bar until a code 5 or 7 shows it.
		mPullToRefreshView.setVisibility(View.GONE); 
		mPullToRefreshView.releaseToRefresh();
		loading_progressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
		loading_progressBar.setVisibility(View.VISIBLE);
		reload_imageView = (ImageView) findViewById(R.id.reload_imageView);
		reload_imageView.setVisibility(View.GONE);
		reload_imageView.setOnClickListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		vedios_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {// open the video detail and mark the item as read
				// Reuses this activity's own intent, so its extras such as isTab go along to the
				// detail screen together with contentid.
				Intent intent = activity.getIntent();
				intent.putExtra("contentid",
						((VideoNews) vediosList.get(position)).getContentid());
				intent.setClass(activity, DrabeTroVideosDetail.class);
				ColorStateList text_secondtext_color = activity
						.getBaseContext().getResources()
						.getColorStateList(R.color.text_secondtext_color);

				// Greys only this row's title view as a read marker; nothing here stores that
				// state.
				TextView tv = (TextView) v.findViewById(R.id.news_list_item_title);
				tv.setTextColor(text_secondtext_color);
				activity.startActivity(intent);
			}
		});

		try {
			// The cache is read first so something appears before the network answers; cached
			// items post 5, an empty cache posts 6, and the request below can still replace either
			// result.
			List<DrabetroItem> localPageVideos = getFirstPageVideos();
			if (localPageVideos.size() > 0) {
				vediosList.clear();
				vediosList.addAll(localPageVideos);
				Tool.SendMessage(handler, 5);
			} else {
				Tool.SendMessage(handler, 6);
			}
		} catch (Exception e) {
			Tool.SendMessage(handler, 3);
		}
		if (Tool.isInternet(activity)) {
			loading_progressBar.setVisibility(View.VISIBLE);
			RequestVideoListTask requestTask = new RequestVideoListTask();
			requestTask.start();
		} else {
			Tool.SendMessage(handler, 4);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_videos;
	}

	@Override
	public void onClick(View v) {
		// Retry hides the list and reload tip again and starts the same request task as onCreate.
		switch (v.getId()) {
		case R.id.reload_imageView:// retry loading
			if (Tool.isInternet(activity)) {
				mPullToRefreshView.setVisibility(View.GONE);
				loading_progressBar.setVisibility(View.VISIBLE);
				reload_imageView.setVisibility(View.GONE);
				RequestVideoListTask requestTask = new RequestVideoListTask();
				requestTask.start();
			} else {
				Tool.SendMessage(handler, 4);
			}
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Runs one second later, and only when onFooterRefreshComplete returns true. The load then
		// runs on a new thread because refreshFooter may hit the network.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mPullToRefreshView.onFooterRefreshComplete()) {
					new Thread() {
						public void run() {
							try {
								List<DrabetroItem> vediosListRefreshFoot = videoNewsListAdapter
										.refreshFooter(null);
								// A null or empty next page leaves the list as it is and posts
								// nothing; the items are appended (flag false) and code 1 redraws.
								if (!Tool.isObjectDataNull(vediosListRefreshFoot)) {
									Tool.fillList(handler, videoNewsListAdapter, vediosList, vediosListRefreshFoot, false);
									Tool.SendMessage(handler, 1);
								}
							} catch (ApiException e) {
								Tool.SendMessage(handler, 3);
							}
						};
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
				if (mPullToRefreshView.onHeaderRefreshComplete()) {
					refreshHead();
				}
			}
		}, 1000);
	}

	/**
	 * Compares the fresh first page with the cached first page, not with the list on screen.
	 * Example: cache time T and server time T means no change; server time U replaces the list
	 * (flag true). With no cache, any non-empty result replaces the list.
	 */
	private void refreshHead() {
		new Thread() {
			public void run() {
				try {
					List<DrabetroItem> vediosLocalList = getFirstPageVideos();
					List<DrabetroItem> vediosListRefreshHead = videoNewsListAdapter
							.refreshHeader(null);
					int vediosListRefreshHeadSize = vediosListRefreshHead
							.size();

					if (!Tool.isObjectDataNull(vediosListRefreshHead)
							&& vediosListRefreshHeadSize > 0) {
						if (vediosLocalList.size() > 0) {
							VideoNews news = (VideoNews) vediosListRefreshHead
									.get(0), newsLocal = (VideoNews) vediosLocalList
									.get(0);
							if (!news.getLastRefreshTime().equals(
									newsLocal.getLastRefreshTime())) {
								// The fresh first page replaces the whole list.
								Tool.fillList(handler, videoNewsListAdapter, vediosList, vediosListRefreshHead, true);
								Tool.SendMessage(handler, 1);
								// Page 1 has just been loaded, so the next footer pull asks for
								// page 2.
								videoNewsListAdapter.setPage(2);
							}
						} else {
							Tool.fillList(handler, videoNewsListAdapter, vediosList, vediosListRefreshHead, true);
							Tool.SendMessage(handler, 1);
							videoNewsListAdapter.setPage(2);
						}
					}
				} catch (ApiException e) {
					Tool.SendMessage(handler, 3);
				}
			};
		}.start();
	}

	/**
	 * Compares page 1 from the API with the first item already in vediosList. isDataSame picks
	 * code 7, which keeps the current adapter, or code 5, which rebinds a new adapter to the
	 * refilled list.
	 */
	public class RequestVideoListTask extends Thread {
		private boolean isDataSame = false;

		public void run() {
			try {
				Tool.fetchLastRequestTime(activity,
						"last_request_video_news_time");
				List<DrabetroItem> netVediosList = DrabeTro.getApi()
						.requestVideoList(activity, 1, "");
				int netVediosListSize = netVediosList.size(), vediosListSize = vediosList
						.size();
				if (netVediosListSize > 0) {
					if (vediosListSize > 0) {
						VideoNews news = (VideoNews) netVediosList.get(0), newsLocal = (VideoNews) vediosList
								.get(0);
						if (!news.getLastRefreshTime().equals(
								newsLocal.getLastRefreshTime())) {
							isDataSame = false;
							Tool.fillList(handler, videoNewsListAdapter, vediosList, netVediosList, true);
						} else
							isDataSame = true;
					} else {
						isDataSame = false;
						Tool.fillList(handler, videoNewsListAdapter, vediosList, netVediosList, true);
					}
					if (!isDataSame) {
						if (netVediosListSize > 0)
							Tool.SendMessage(handler, 5);
						else
							Tool.SendMessage(handler, 6);
					} else
						Tool.SendMessage(handler, 7);
				} else {
					// An empty server page is treated like a failure: existing items stay visible,
					// otherwise the reload tip is shown.
					if (vediosList.size() > 0)
						Tool.SendMessage(handler, 7);
					else
						Tool.SendMessage(handler, 6);
				}
			} catch (Exception e) {
				Tool.SendMessage(handler, 3);
			}
		};
	};

	/**
	 * Expects a cached JSON object holding a "time" string and a "data" array, and gives every
	 * item the same "time" value as its last refresh time, which the comparisons use. A null or
	 * empty string gives an empty list. A parse error posts 3 and returns whatever items were
	 * added before it.
	 */
	public List<DrabetroItem> getFirstPageVideos() {
		List<DrabetroItem> vediosList = new ArrayList<DrabetroItem>();
		try {
			String localVideoData = Tool.fetchVideoAndGroupInfo(activity,
					"first_page_video_info");
			if (!Tool.isStringDataNull(localVideoData)) {
				JSONObject jsonObject = new JSONObject(localVideoData);
				String lastRefreshTime = jsonObject.getString("time");
				JSONArray jarray = jsonObject.getJSONArray("data");
				int length = jarray.length();
				for (int i = 0; i < length; i++)
					vediosList.add(new VideoNews(
							jarray.getJSONObject(i), lastRefreshTime));
				return vediosList;
			}
		} catch (Exception e) {
			Tool.SendMessage(handler, 3);
		}
		return vediosList;
	}

	/**
	 * Seconds at the last onPause; 0 means no pause is pending.
	 */
	private long currentTime = 0;

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		currentTime = System.currentTimeMillis() / 1000;
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		// Example: paused at 1000 s and resumed at 1400 s gives 400 > 300, so code 11 is posted;
		// resuming at 1200 s gives 200 and no refresh. The reset stops a later resume without a
		// pause from refreshing again.
		if (currentTime != 0) {
			// refresh when the page was left for more than five minutes
			if ((System.currentTimeMillis() / 1000 - currentTime) > 300)
				Tool.SendMessage(handler, 11);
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

	/**
	 * Milliseconds of the last back press in tab mode, used by ExitApp.
	 */
	private long exitTime = 0;
	boolean isTab = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isTab) {
				ExitApp();
			} else {
				activity.finish();
			}
			// Back is always consumed here, so the superclass never handles it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// press back twice within two seconds to exit
	public void ExitApp() {
		// Example: on the first press exitTime is 0, so the gap exceeds 2000, a toast shows and
		// the time is stored. A second press 1500 ms later finishes the activity, while one 2500
		// ms later shows the toast again.
		if (System.currentTimeMillis() - exitTime > 2000) {
			Toast.makeText(activity, activity.getString(R.string.AgainToExit),
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else
			finish();
	}
}
