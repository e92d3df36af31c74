/*
 * Shows a list of special topics with a swipeable image gallery as its header, filling the list
 * first from a locally cached first page and then from the network. Worker threads
 * (RequestSpecialTask and the header and footer refresh threads) fetch data, pass new rows to
 * Tool.fillList together with spTopics and the list adapter, and post numbered messages to the
 * handler. The handler switches between the progress bar, the pull-to-refresh list and the reload
 * image, and rebuilds the gallery adapter and its page dots. onCreate must find the views before
 * any message is handled, and initGallery in onStart must set guidGallery before onResume or
 * message 1 uses it. Coming back after more than 300 seconds away reloads the first page.
 */
package com.drabetro.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.adapter.SpecialNewsListAdapter;
import com.drabetro.adapter.SpecialPage_imagesAdapter;
import com.drabetro.exception.ApiException;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.SpecialNews;
import com.drabetro.rmlt.R;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.drabetro.view.PullToRefreshView;
import com.drabetro.view.TopicGallery;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrabeTroSpTopic extends DrabeTroAbscractActivity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	DrabeTro app;
	private Activity activity;
	public TopicGallery guidGallery;
	private RelativeLayout iamge_dec_layout;
	private ListView news_listview;
	private ProgressBar loading_progressBar;
	private ImageView reload_imageView;
	PullToRefreshView mPullToRefreshView;
	public boolean timeFlag = true;

	/**
	 * Rows behind the list adapter, shared with the worker threads; the list's item click reads it
	 * one index down because of the gallery header.
	 */
	List<DrabetroItem> spTopics;
	/**
	 * Starts empty so onResume and message 3 hide the gallery before the first fetch;
	 * RequestSpecialTask replaces the whole list rather than filling it.
	 */
	List<DrabetroItem> spTopicSlides = new ArrayList<DrabetroItem>();
	private SpecialNewsListAdapter specialNewsListAdapter;
	private LinearLayout pointLinear;
	// 上张图片的位置
	public int position = 0;
	// 图集的标题
	private TextView txt_gallerytitle;
	private View viewGallery;
	boolean isTab=false;
	/**
	 * Created with no looper argument, so it binds to the thread that builds the activity, and
	 * handleMessage runs there. Message codes: 0 rows added, 1 slides arrived, 3 no slides, 4 no
	 * network, 5 new data, 6 nothing to show, 7 data unchanged, 8 request failed, 11 stale reload.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 下拉更新
				mPullToRefreshView.HoldToRefresh();
				specialNewsListAdapter.notifyDataSetChanged();
				mPullToRefreshView.releaseToRefresh();
				break;
			// Builds a fresh gallery adapter each time from the current slide list and one dot per
			// slide. For example, 3 slides give three dots with dot 0 marked current; the position
			// field is not reset here.
			case 1: {
				final SpecialPage_imagesAdapter imageAdapter = new SpecialPage_imagesAdapter(activity, activity,
						spTopicSlides);
				guidGallery.setAdapter(imageAdapter);
				// 没有图集时隐藏图集区域
				if (spTopicSlides.size() > 0) {
					guidGallery.setVisibility(View.VISIBLE);
					iamge_dec_layout.setVisibility(View.VISIBLE);
				} else {
					guidGallery.setVisibility(View.GONE);
					iamge_dec_layout.setVisibility(View.GONE);
				}
				imageAdapter.notifyDataSetChanged();
				/**创建图集的点坐标*/
				pointLinear.removeAllViews();
				int spTopicSlidesSize = spTopicSlides.size();
				for (int i = 0; i < spTopicSlidesSize; i++) {
					ImageView pointView = new ImageView(activity);

					if (i == 0) {

						pointView.setBackgroundResource(R.drawable.feature_point_cur);
					} else {

						pointView.setBackgroundResource(R.drawable.feature_point);
					}

					pointLinear.addView(pointView);
				}
				break;
			}
			case 2:// 如果更新了新数据
				mPullToRefreshView.HoldToRefresh();
				news_listview.setAdapter(specialNewsListAdapter);
				specialNewsListAdapter.notifyDataSetChanged();
				mPullToRefreshView.releaseToRefresh();
				break;
			case 3:// 如果获取图集返回为空
				if (spTopicSlides.size() > 0) {
					guidGallery.setVisibility(View.VISIBLE);
					iamge_dec_layout.setVisibility(View.VISIBLE);
				} else {
					guidGallery.setVisibility(View.GONE);
					iamge_dec_layout.setVisibility(View.GONE);
				}
				break;
			case 4:// 如果网络异常
				// After the toast, message 8 decides whether the cached rows or the reload image
				// stay on screen.
				Tool.ShowToast(activity, activity.getString(R.string.net_isnot_response));
				Tool.SendMessage(handler, 8);
				break;
			case 5:// 如果数据更新了
				mPullToRefreshView.setVisibility(View.VISIBLE);
				loading_progressBar.setVisibility(View.GONE);
				reload_imageView.setVisibility(View.GONE);
				// A new adapter wraps the same spTopics list each time, replacing any adapter from
				// an earlier message 5.
				specialNewsListAdapter = new SpecialNewsListAdapter(activity,activity,spTopics,"");
				mPullToRefreshView.HoldToRefresh();
				news_listview.setAdapter(specialNewsListAdapter);
				specialNewsListAdapter.notifyDataSetChanged();
				mPullToRefreshView.releaseToRefresh();
				break;
			case 6:// 如果数据为空
				loading_progressBar.setVisibility(View.GONE);
				mPullToRefreshView.setVisibility(View.GONE);
				reload_imageView.setVisibility(View.VISIBLE);
				break;
			case 7:// 如果没有更新数据
				loading_progressBar.setVisibility(View.GONE);
				mPullToRefreshView.setVisibility(View.VISIBLE);
				reload_imageView.setVisibility(View.GONE);
				break;
			case 8:// 如果出现异常
				// With at least one row, the list stays visible (7); with none, only the reload
				// image is shown (6).
				if (spTopics.size() > 0) {
					Tool.SendMessage(handler, 7);
				} else {
					Tool.SendMessage(handler, 6);
				}
			

				break;	
			// Sent by onResume after more than 300 seconds paused. It reloads the first page once
			// case 5 has made the list adapter.
			case 11:
				if (specialNewsListAdapter != null) {
					refreshHeadNews();
				}
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateDefault(savedInstanceState);
		CloseMe.add(this);
		activity = this;
		try {
			// A missing or unreadable isTab extra falls back to showing the title bar.
			isTab=getIntent().getBooleanExtra("isTab", false);
			if(isTab){
				findViewById(R.id.titleBar).setVisibility(View.GONE);
			}else{
				findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		findViewById(R.id.send_btn).setVisibility(View.GONE);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getString(R.string.newsSpTopic));
		spTopics = new ArrayList<DrabetroItem>();
		news_listview = (ListView) findViewById(R.id.news_listview);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setVisibility(View.GONE);
		mPullToRefreshView.releaseToRefresh();
		// 进度加载条
		loading_progressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
		loading_progressBar.setVisibility(View.VISIBLE);
		// 重新加载
		reload_imageView = (ImageView) findViewById(R.id.reload_imageView);
		reload_imageView.setVisibility(View.GONE);
		reload_imageView.setOnClickListener(this);
		viewGallery = LayoutInflater.from(activity).inflate(R.layout.gallery_topic_image, null);
		// The header is added before message 5 sets an adapter; on older Android versions, adding
		// a header after setAdapter throws.
		news_listview.addHeaderView(viewGallery);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		news_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The gallery header occupies list position 0, so a tap on it opens nothing and the
				// rows are read one down.
				if (position == 0) {
					return;
				}
				// Reuses this activity's own intent, so the detail screen also receives its
				// extras, such as isTab.
				Intent intent = getIntent();
				intent.putExtra("contentid", ((SpecialNews)spTopics.get(position-1)).getContentid());
				intent.setClass(activity, DrabeTroSpTopicDetail.class);
				// Recolors the tapped row's title with the secondary text color, so it stands out
				// from rows not yet opened.
				ColorStateList text_secondtext_color = activity.getBaseContext().getResources()
						.getColorStateList(R.color.text_secondtext_color);
				TextView tv = (TextView) view
						.findViewById(R.id.news_list_item_title);
				tv.setTextColor(text_secondtext_color);
				activity.startActivity(intent);
			}
		});
		try {
			// Cached rows are shown at once (5), or the reload image if none exist (6); a failure
			// while reading them posts 8.
			List<DrabetroItem> localSpTopics = getFirstPagespTopics();
			if (localSpTopics.size() > 0) {
				spTopics.clear();
				spTopics.addAll(localSpTopics);
				Tool.SendMessage(handler, 5);
			} else {
				Tool.SendMessage(handler, 6);
			}
		} catch (Exception e) {
			Tool.SendMessage(handler, 8);
		}
		if(Tool.isInternet(activity)){
			loading_progressBar.setVisibility(View.VISIBLE);
			// The page and time arguments are stored, but run always asks for page 1 with an empty
			// string.
			RequestSpecialTask requestTask = new RequestSpecialTask(1,"");
			requestTask.start();
		}else{
			Tool.SendMessage(handler, 4);	
		}
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_topics;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			activity.finish();
			break;
		case R.id.reload_imageView:
			// Reloads only with a connection; otherwise message 4 shows the toast and restores the
			// cached or empty view.
			if(Tool.isInternet(activity)){
				mPullToRefreshView.setVisibility(View.GONE);
				loading_progressBar.setVisibility(View.VISIBLE);
				reload_imageView.setVisibility(View.GONE);
				RequestSpecialTask requestTask = new RequestSpecialTask(1,"");
				requestTask.start();
			}else{
				Tool.SendMessage(handler, 4);	
			}
			break;
		default:
			break;
		}
	}

	public class RequestSpecialTask extends Thread {
		int page;

		String time;

		/**
		 * 判断数据是否相同
		 */
		private boolean isDataSame = false;

		public RequestSpecialTask() {

		}

		public RequestSpecialTask(int page, String time) {
			this.page = page;
			this.time = time;

		}

		@Override
		public void run() {
			List<DrabetroItem> netspTopicsList;
			try {
				// 更新图集
				spTopicSlides = DrabeTro.getApi().requestSpecialSlideList("");
				if (spTopicSlides.size() > 0) {
					Tool.SendMessage(handler, 1);
				} else {
					Tool.SendMessage(handler, 3);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					netspTopicsList = DrabeTro.getApi().requestSpecialList(activity, 1,"");
					if (netspTopicsList.size() > 0) {
						// Freshness is judged only by the first item's last-refresh time. If the
						// cache says A and the network says B, the network rows are filled in and
						// message 5 follows; equal times post 7 and leave the rows untouched.
						if (spTopics.size() > 0) {
							SpecialNews news = (SpecialNews) netspTopicsList
									.get(0);
							SpecialNews newsLocal = (SpecialNews) spTopics
									.get(0);
							if (!news.getLastRefreshTime().equals(
									newsLocal.getLastRefreshTime())) {
								isDataSame = false;
								Tool.fillList(handler, specialNewsListAdapter, spTopics, netspTopicsList, true);
							} else {
								isDataSame = true;
							}
						} else {
							isDataSame = false;
							Tool.fillList(handler, specialNewsListAdapter, spTopics, netspTopicsList, true);
						}
						if (!isDataSame) {
							if (netspTopicsList.size() > 0) {
								Tool.SendMessage(handler, 5);
							} else {
								Tool.SendMessage(handler, 6);
							}
						} else {
							Tool.SendMessage(handler, 7);
						}
					} else {
						// An empty network list, or an ApiException, posts 8, which keeps any
						// cached rows on screen.
						Tool.SendMessage(handler, 8);
					}
				} catch (ApiException e) {
					Tool.SendMessage(handler, 8);
				}
			}
		}
	}

	/**
	 * 刷新列表尾的方法
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Waits one second, then loads more rows only if onFooterRefreshComplete returns true. A
		// null or empty page posts nothing.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mPullToRefreshView.onFooterRefreshComplete()) {
					new Thread() {
						@Override
						public void run() {
							try {
								List<DrabetroItem> specialNewsListFooter = specialNewsListAdapter.refreshFooter(null);
									if (!Tool.isObjectDataNull(specialNewsListFooter)&&specialNewsListFooter
												.size() > 0) {
											// Passes false to fillList, where the first-page paths
											// pass true, and message 0 then refreshes the list.
											Tool.fillList(handler, specialNewsListAdapter, spTopics, specialNewsListFooter, false);
											Tool.SendMessage(handler, 0);
										}
							} catch (ApiException e) {
								Tool.SendMessage(handler, 8);
							}
						}
					}.start();
				}
			}
		}, 1000);
	}

	/**
	 * 刷新列表头的方法
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Uses the same one-second delay and completion check as the footer path before reloading
		// the first page.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mPullToRefreshView.onHeaderRefreshComplete()) {
					refreshHeadNews();
				}
			}
		}, 1000);

	}
	/**
	 * Needs specialNewsListAdapter to exist, because refreshHeader is called on it; message 11
	 * checks this before calling.
	 */
	private void refreshHeadNews() {
		new Thread() {
			@Override
			public void run() {
				try {
					// 得到本地缓存的列表数据
					List<DrabetroItem> localSpTopicsHeader = getFirstPagespTopics();
					List<DrabetroItem> specialNewsListHeader = specialNewsListAdapter
							.refreshHeader(null);
					// Compares the network's first item with the cached first page on disk, not
					// with the rows in memory. A difference in last-refresh time, or an empty
					// cache, replaces the rows, posts 0 and sets the adapter's page to 2.
					if (!Tool.isObjectDataNull(specialNewsListHeader)&&specialNewsListHeader.size() > 0) {
						if (localSpTopicsHeader.size() > 0) {
							SpecialNews news = (SpecialNews) specialNewsListHeader.get(0);
							SpecialNews newsLocal = (SpecialNews)localSpTopicsHeader.get(0);
							if (!news.getLastRefreshTime().equals(newsLocal.getLastRefreshTime())) {
								Tool.fillList(handler, specialNewsListAdapter, spTopics, specialNewsListHeader, true);/**将网络数据添加到当前的adapter*/
								Tool.SendMessage(handler, 0);/**显示到listView*/
								specialNewsListAdapter.setPage(2);
							}
						} else {
							Tool.fillList(handler, specialNewsListAdapter, spTopics, specialNewsListHeader, true);/**将网络数据添加到当前的adapter*/
							Tool.SendMessage(handler, 0);/**显示到listView*/
							specialNewsListAdapter.setPage(2);
						}
					}
				} catch (ApiException e) {
					Tool.SendMessage(handler, 8);
				}
			}
		}.start();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the gallery views and listeners are looked up and set again each
		// time.
		initGallery();
	}

	public void initGallery() {
		guidGallery = (TopicGallery) viewGallery.findViewById(R.id.image_wall_gallery);
		iamge_dec_layout = (RelativeLayout) viewGallery.findViewById(R.id.iamge_dec_layout);
		// A synthetic down and up pair, with a horizontal velocity of -800, is fed straight into
		// the gallery's onFling.
		MotionEvent e1 = MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 89.333336f,
				265.33334f, 0);

		MotionEvent e2 = MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 300.0f,
				238.00003f, 0);
		guidGallery.onFling(e1, e2, -800, 0);
		pointLinear = (LinearLayout) viewGallery.findViewById(R.id.gallery_point_linear);
		txt_gallerytitle = (TextView) viewGallery.findViewById(R.id.txt_gallerytitle);
		guidGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// Gallery positions index spTopicSlides directly, with no header offset; a new
				// intent carries only contentid.
				intent.putExtra("contentid", ((SpecialNews)spTopicSlides.get(position)).getContentid());
				intent.setClass(activity,
						DrabeTroSpTopicDetail.class);
				activity.startActivity(intent);

			}

		});
		guidGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				SpecialNews news = (SpecialNews) spTopicSlides
						.get(position);
				txt_gallerytitle.setText(news.getTitle());
				changePointView(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Shows the gallery unconditionally; onResume, which runs after onStart, hides it again
		// when there are no slides.
		guidGallery.setVisibility(View.VISIBLE);
		iamge_dec_layout.setVisibility(View.VISIBLE);
	}

	// 切换焦点的方法
	public void changePointView(int cur) {
		View view = pointLinear.getChildAt(position);
		View curView = pointLinear.getChildAt(cur);
		if (view == null || curView == null) {
			return;
		}
		view.setBackgroundResource(R.drawable.feature_point);
		curView.setBackgroundResource(R.drawable.feature_point_cur);
		position = cur;
	}

	/**
	 * Reads the cached JSON stored under first_page_special_info: an object with a time string and
	 * a data array. Each array element becomes a SpecialNews stamped with that time. An empty
	 * cache yields an empty list; a parse error is logged and returns the items added before it.
	 */
	public List<DrabetroItem> getFirstPagespTopics(){
		List<DrabetroItem> topics = new ArrayList<DrabetroItem>();
		try{
			String localData = Tool.fetchVideoAndGroupInfo(activity,"first_page_special_info");
			if (!Tool.isStringDataNull(localData)) {
				JSONObject jsonObject = new JSONObject(localData);
				String lastRefreshTime = jsonObject.getString("time");
				JSONArray jarray = jsonObject.getJSONArray("data");
				int length = jarray.length();
				for (int i = 0; i < length; i++) {
					topics.add( new SpecialNews(jarray
							.getJSONObject(i),lastRefreshTime));
				}
				return topics;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return topics;
	}
	/**
	 * Pause time in seconds; 0 means no pause is waiting to be checked.
	 */
	private long currentTime = 0;
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		Tool.SystemOut("保存");
		currentTime = System.currentTimeMillis()/1000;
	}
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
		if (spTopicSlides.size() > 0) {
			guidGallery.setVisibility(View.VISIBLE);
			iamge_dec_layout.setVisibility(View.VISIBLE);
		} else {
			guidGallery.setVisibility(View.GONE);
			iamge_dec_layout.setVisibility(View.GONE);
		}
		// Paused at second 1000 and resumed at 1301, the gap is 301 > 300, so message 11 is sent;
		// resuming at 1300 is not enough. The reset makes each pause count only once.
		if(currentTime!=0){
			if((System.currentTimeMillis()/1000-currentTime)>300){
				Tool.SendMessage(handler, 11);
			}
			currentTime =0;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In tab mode, Back goes through the double-press exit; otherwise it just closes this
		// screen. Either way the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isTab) {
				ExitApp();
			} else {
				activity.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/** 再次点击退出程序 **/
	private long exitTime = 0L;

	/**
	 * A first press, or one more than 2000 ms after the last, shows a toast and records the time;
	 * a second press within 2000 ms finishes. A press at t followed by one at t+1500 finishes; one
	 * at t+2500 shows the toast again.
	 */
	public void ExitApp() {
		if (System.currentTimeMillis() - exitTime > 2000) {
			Toast.makeText(activity,
					activity.getString(R.string.AgainToExit),
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}
}
