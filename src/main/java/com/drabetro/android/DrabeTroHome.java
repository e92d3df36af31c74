/*
 * Shows one news column as a list whose header is a slide gallery, filling both first from the
 * local database and then from the network. Background threads report back through integer message
 * codes to a main-thread handler, which rebuilds adapters and switches between the loading bar,
 * the list and the reload image. The current column id mCatid is the shared key: each fetch copies
 * it first and drops its result if the column changed meanwhile, and fresh news or slides replace
 * that column's stored rows. tempNews is the staging list filled off the main thread, which
 * message 1 copies into the displayed list.
 */
package com.drabetro.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.adapter.NesPage_imagesAdapter;
import com.drabetro.adapter.NewsListAdapter;
import com.drabetro.api.Api;
import com.drabetro.db.DbUsingHelp;
import com.drabetro.db.NewsDBHelper;
import com.drabetro.exception.ApiException;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.News;
import com.drabetro.model.SlidePic;
import com.drabetro.model.SlidePicArray;
import com.drabetro.model.SplashData;
import com.drabetro.rmlt.R;
import com.drabetro.service.rmlt.PushService;
import com.drabetro.tool.ActivityTool;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.drabetro.view.GuideGallery;
import com.drabetro.view.PageIndicatorView;
import com.drabetro.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the title buttons and reload image, and as the
 * pull-to-refresh listener for both the header and footer gestures.
 */
public class DrabeTroHome extends DrabeTroAbscractActivity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private Activity activity; // 当前Activity
	private ListView news_listview;
	private NewsListAdapter newsAdapter;
	NesPage_imagesAdapter imageAdapter;
	public GuideGallery guidGallery;
	private PageIndicatorView pageIndicatorView;
	private View viewGallery;

	PullToRefreshView mPullToRefreshView;
	private TextView title_tv;
	private ProgressBar loading_progressBar;
	NewsDBHelper newsDBhelper;
	private RelativeLayout need_gone_layout;
	private ImageView reload_imageView;
	private boolean fromReload = false; // 用于区分 是否从重新加载来的数据

	/**
	 * Replaced wholesale by the database thread or by message 2; the gallery click handler indexes
	 * into whatever list is current.
	 */
	private List<SlidePic> slidePics = new ArrayList<SlidePic>();
	// 是否是第一次加载
	public boolean isfirstCome = true;
	/**
	 * Backs the list adapter; message 1 rebuilds it from tempNews, and a list position minus one
	 * indexes it.
	 */
	List<DrabetroItem> news = new ArrayList<DrabetroItem>();
	/**
	 * Filled by worker threads and read on the main thread when message 1 arrives.
	 */
	List<DrabetroItem> tempNews = new ArrayList<DrabetroItem>();
	List<News> localNews = new ArrayList<News>();
	private SlidePicArray slidePicArray = new SlidePicArray();

	public boolean timeFlag = true;
	int gallerypisition = 0;
	public int position = 0;
	public Thread timeThread = null;
	// 当前栏目id
	private int mCatid = 0;
	// 当前栏目名称
	private String mcatName;
	/**
	 * Seconds since the epoch at the last pause; zero means no pending resume check.
	 */
	private long currentTime = 0;
	// 读缓存的线程：网络数据等它读完再显示
	private Thread dbThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateDefault(savedInstanceState);
		CloseMe.add(this);
		activity = DrabeTroHome.this;
		DrabeTro.setMyDrabeTroHome(this);
		initView();
		// The list stays hidden until message 1 decides whether there is any cached data to show.
		mPullToRefreshView.setVisibility(View.GONE);
		mPullToRefreshView.releaseToRefresh();
		loading_progressBar.setVisibility(View.VISIBLE);
		reload_imageView.setVisibility(View.GONE);
		// The database read assigns and starts dbThread before message 5 is sent, so the
		// RequestNewsTask that message 5 launches always has a thread to join.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getNewsSlideAndDataFromDB();
				if (Tool.isInternet(activity)) {
					Tool.SendMessage(handler, 5);
				} else {
					Tool.SendMessage(handler, 4);
				}

			}
		}).start();

	}

	private void initView() {
		title_tv = (TextView) findViewById(R.id.title_tv);
		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		cancel_btn.setBackgroundResource(R.drawable.top_navi_btn);
		Button send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setBackgroundResource(R.drawable.top_app_btn);
		cancel_btn.setOnClickListener(this);
		send_btn.setOnClickListener(this);
		news_listview = (ListView) findViewById(R.id.news_listview);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);

		// The gallery is added as a list header, which shifts every news row down by one position;
		// it is also registered with the sliding menu's ignored views.
		viewGallery = LayoutInflater.from(this).inflate(
				R.layout.gallery_content_image, null);
		DrabeTro.getMySlidingMenu().addIgnoredView(viewGallery);
		news_listview.addHeaderView(viewGallery);
		loading_progressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
		loading_progressBar.setVisibility(View.VISIBLE);
		reload_imageView = (ImageView) findViewById(R.id.reload_imageView);
		reload_imageView.setVisibility(View.GONE);

		reload_imageView.setOnClickListener(this);

		mPullToRefreshView.setOnHeaderRefreshListener(this);

		mPullToRefreshView.setOnFooterRefreshListener(this);

		news_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Extras go onto this activity's own intent, so each click overwrites the previous
				// click's values for the same keys.
				// 列表有头部幻灯片，位置需减一；头部本身（幻灯片外）不打开任何内容
				if (position == 0) {
					return;
				}
				Intent intent = getIntent();

				// Position 1 maps to news index 0; the cast assumes every displayed item is a
				// News.
				News newsItem = (News) news.get((position - 1));

				if ((!newsItem.getThumb().contains("http"))
						&& newsItem.getThumb().contains("offline")) {

					intent.putExtra("offlilne", true);
				} else {

					intent.putExtra("offlilne", false);

				}
				intent.putExtra("contentid", newsItem.getContentid());

				// Recolors the tapped row's title with the secondary text color.
				ColorStateList text_secondtext_color = getBaseContext()
						.getResources().getColorStateList(
								R.color.text_secondtext_color);
				TextView tv = (TextView) view
						.findViewById(R.id.news_list_item_title);
				tv.setTextColor(text_secondtext_color);
				// Model id 1 opens without a connectivity check; any other model needs a network
				// or only shows the toast.
				if (newsItem.getModelid() == 1) {
					ActivityTool.JumpActivity(activity, intent,
							newsItem.getModelid());
				} else {

					if (Tool.isInternet(activity)) {

						ActivityTool.JumpActivity(activity, intent,
								newsItem.getModelid());
					} else {

						Tool.ShowToast(
								activity,
								activity.getString(R.string.net_isnot_response));
					}

				}
			}
		});
		this.initGallery();

		// 初始化标题栏
		SplashData splashData = Tool.fetchSplashData(activity);
		String headlineText = splashData.getHeadline().getText();
		if (!Tool.isStringDataNull(headlineText)) {
			mcatName = headlineText;
		} else {
			mcatName = getString(R.string.myFirstPage);
		}
		title_tv.setText(mcatName);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The 1000 ms delay runs on the main thread; the fetch starts only if the view reports the
		// footer refresh as complete.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mPullToRefreshView.onFooterRefreshComplete()) {
					// 加载更多
					final int catid = mCatid;
					new Thread() {
						@Override
						public void run() {
							try {
								List<DrabetroItem> refreshNewData = newsAdapter.refreshFooter(null);
								// 请求期间换了栏目时丢弃
								if (!Tool.isObjectDataNull(refreshNewData)
										&& refreshNewData.size() > 0 && catid == mCatid) {
									// New items are appended to the adapter's list on the main
									// thread; message 0 only notifies the adapter.
									Tool.fillList(handler, newsAdapter, news, refreshNewData, false);
									Tool.SendMessage(handler, 0);
								}
							} catch (ApiException e) {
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
				if (mPullToRefreshView.onHeaderRefreshComplete()) {

					refreshHeadNews();
				}
			}
		}, 1000);
	}

	/**
	 * Shared by the pull-down gesture and by message 11 after a long pause: reloads the slides,
	 * then replaces the column's stored news with a fresh first page.
	 */
	private void refreshHeadNews() {
		final int catid = mCatid;
		new Thread() {
			@Override
			public void run() {
				// 刷新组图
				requestSlide();
				// 向下拉刷新
				try {
					List<DrabetroItem> refreshNewData = newsAdapter.refreshHeader(null);
					// A null or empty refresh, or one for a column no longer shown, leaves the list
					// and the stored rows untouched and sends no message.
					if (!Tool.isObjectDataNull(refreshNewData)
							&& refreshNewData.size() > 0 && catid == mCatid) {
						tempNews.clear();
						tempNews.addAll(refreshNewData);
						if (tempNews.size() > 0) {
							// 删除该栏目旧数据
							DbUsingHelp.deleteNewsAllByCatid(activity, mCatid);
							// 添加新的数据
							DbUsingHelp.insertListNews(activity, tempNews,
									mCatid, mcatName);
							Tool.fillList(handler, newsAdapter, news, refreshNewData, true);
						}
						Tool.SendMessage(handler, 0);
					}
				} catch (ApiException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	public void initGallery() {
		guidGallery = (GuideGallery) viewGallery
				.findViewById(R.id.image_wall_gallery);
		pageIndicatorView = (PageIndicatorView) viewGallery
				.findViewById(R.id.pageIndicatorView);
		need_gone_layout = (RelativeLayout) viewGallery
				.findViewById(R.id.need_gone_layout);

		// Slides are always opened as online content, so they require a network connection.
		guidGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = getIntent();

				SlidePic slidePic = (SlidePic) slidePics.get(position);

				intent.putExtra("offlilne", false);

				intent.putExtra("contentid", slidePic.getContentid());
				if (Tool.isInternet(activity)) {

					ActivityTool.JumpActivity(activity, intent,
							slidePic.getModelid());
				} else {

					Tool.ShowToast(activity,
							activity.getString(R.string.net_isnot_response));
				}
			}
		});

		// 启动后台推送服务
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences setting = getSharedPreferences(
						"DrabeTroService", Context.MODE_PRIVATE);
				// 判断是否开启了推送服务，如果有，开启后台服务
				boolean is_start_service = setting.getBoolean(
						"isStarted", true);
				if (is_start_service) {
					// 开启后台服务
					PushService
							.actionStart(getApplicationContext());
				} else {
					// 关闭后台服务
					PushService.actionStop(getApplicationContext());
				}
			}
		}).start();

	}

	@Override
	protected int getLayoutId() {
		return R.layout.centerview_layout;
	}

	@Override
	protected void onResume() {
		// Example: paused at 1000 s and resumed at 1301 s gives 301 > 300, so message 11 refreshes
		// the headline news; resuming at 1300 s does nothing.
		if (currentTime != 0) {
			if (((System.currentTimeMillis() / 1000) - currentTime) > 300) {
				Tool.SendMessage(handler, 11);
			}
			// Cleared so that each pause triggers at most one staleness check.
			currentTime = 0;
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		Tool.SystemOut("保存");
		currentTime = System.currentTimeMillis() / 1000;//秒
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}


	/**
	 * Created while the activity is constructed on the main thread, so every view change requested
	 * by the worker threads runs here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 数据加载完成
				loading_progressBar.setVisibility(View.GONE);
				// 通知ListView在下拉刷新中状态的脚标改变
				mPullToRefreshView.HoldToRefresh();
				newsAdapter.notifyDataSetChanged();
				// 通知ListView在下拉刷新中状态的脚标改变
				mPullToRefreshView.releaseToRefresh();
				break;
			case 1: // 新闻列表数据就绪
				// An empty list hides the pull view and shows the reload image; either way a new
				// adapter is built with the current column id.
				news.clear();
				news.addAll(tempNews);
				if (Tool.isObjectDataNull(news) || news.size() == 0) {
					loading_progressBar.setVisibility(View.GONE);
					mPullToRefreshView.setVisibility(View.GONE);
					reload_imageView.setVisibility(View.VISIBLE);
				} else {
					loading_progressBar.setVisibility(View.GONE);
					mPullToRefreshView.setVisibility(View.VISIBLE);
					reload_imageView.setVisibility(View.GONE);
				}

				newsAdapter = new NewsListAdapter(activity, activity, news,
						mCatid, "", "");
				mPullToRefreshView.HoldToRefresh();
				news_listview.setAdapter(newsAdapter);
				newsAdapter.notifyDataSetChanged();
				// 通知ListView在下拉刷新中状态的脚标改变
				mPullToRefreshView.releaseToRefresh();
				break;
			case 2: // 网络幻灯片数据就绪
				// Reads the slides from slidePicArray itself, since requestSlide sends this
				// message before assigning slidePics.
				slidePics = slidePicArray.getSlidePic();
				if (Tool.isObjectDataNull(slidePics) || slidePics.size() == 0) {
					need_gone_layout.setVisibility(View.GONE);
					viewGallery.setVisibility(View.GONE);
				} else {
					need_gone_layout.setVisibility(View.VISIBLE);
					viewGallery.setVisibility(View.VISIBLE);
				}
				imageAdapter = new NesPage_imagesAdapter(activity, activity,
						slidePics);
				guidGallery.setAdapter(imageAdapter);
				imageAdapter.notifyDataSetChanged();
				// The indicator's page count follows the adapter, and each gallery selection moves
				// the indicator to the same position.
				pageIndicatorView.setTotalPage(guidGallery.getAdapter()
						.getCount());
				guidGallery
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								pageIndicatorView.setCurrentPage(position);
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
				break;
			case 3: // 本地幻灯片数据就绪
				// Uses slidePics as already assigned by the database thread.
				if (Tool.isObjectDataNull(slidePics) || slidePics.size() == 0) {
					need_gone_layout.setVisibility(View.GONE);
					viewGallery.setVisibility(View.GONE);
				} else {
					need_gone_layout.setVisibility(View.VISIBLE);
					viewGallery.setVisibility(View.VISIBLE);
				}
				imageAdapter = new NesPage_imagesAdapter(activity, activity,
						slidePics);
				guidGallery.setAdapter(imageAdapter);
				imageAdapter.notifyDataSetChanged();
				pageIndicatorView.setTotalPage(guidGallery.getAdapter()
						.getCount());
				guidGallery
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								pageIndicatorView.setCurrentPage(position);
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
				break;
			case 4: // 没有网络
				title_tv.setText(mcatName);
				loading_progressBar.setVisibility(View.GONE);
				// With no list shown (a failed reload hid it), the reload image comes back.
				if (mPullToRefreshView.getVisibility() != View.VISIBLE) {
					reload_imageView.setVisibility(View.VISIBLE);
				}
				Tool.ShowToast(activity,
						activity.getString(R.string.net_isnot_response));
				break;
			case 5: // 请求新闻
				loading_progressBar.setVisibility(View.VISIBLE);
				title_tv.setText(mcatName);
				// The outer thread only starts the task, which does the network work on its own
				// thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						RequestNewsTask requestTask = new RequestNewsTask();
						requestTask.start();
					}
				}).start();
				break;
			case 6: // 从数据库读取数据
				getNewsSlideAndDataFromDB();
				break;
			case 7: // 没有幻灯片
				need_gone_layout.setVisibility(View.GONE);
				break;
			case 8: // 网络不可用提示
				Tool.ShowToast(activity,
						activity.getString(R.string.net_isnot_response));
				break;
			case 9: // 点击重新加载
				// The reload image returns only when the request came from the reload button and
				// the last slide response had a total of zero.
				if (fromReload && slidePicArray.getTotal() == 0) {
					loading_progressBar.setVisibility(View.GONE);
					mPullToRefreshView.setVisibility(View.GONE);
					reload_imageView.setVisibility(View.VISIBLE);
				}
				break;
			case 10: // 本地没有幻灯片
				// On the first load the slide area stays visible while loading; after a column
				// switch it is hidden.
				if (isfirstCome) {
					need_gone_layout.setVisibility(View.VISIBLE);
				} else {
					need_gone_layout.setVisibility(View.GONE);
				}
				loading_progressBar.setVisibility(View.VISIBLE);
				mPullToRefreshView.setVisibility(View.GONE);
				reload_imageView.setVisibility(View.GONE);
				break;
			case 11: // 刷新头条新闻
				refreshHeadNews();
				break;
			}

		};
	};

	// 向服务器请求幻灯片数据
	public void requestSlide() {
		// Runs on worker threads; the column id is copied so that slides for a column the user has
		// left are neither shown nor stored.
		int catid = mCatid;
		try {
			SlidePicArray array = DrabeTro.getApi().requestSlidePicArray(catid,
					mcatName, "");
			// 请求期间换了栏目：幻灯片不属于当前栏目，丢弃
			if (catid != mCatid) {
				return;
			}
			slidePicArray = array;
			// A zero total sends message 7, which only hides the slide area and leaves the stored
			// slides untouched.
			if (slidePicArray.getTotal() != 0) {
				Tool.SendMessage(handler, 2);
				slidePics = slidePicArray.getSlidePic();
				// 把幻灯片数据里入库
				DbUsingHelp.deleteSlideAllByCatid(activity, mCatid);
				DbUsingHelp.insertListSlides(activity, slidePics);
			} else {
				// 发送没有幻灯片的消息
				Tool.SendMessage(handler, 7);
			}

		} catch (ApiException e) {
			e.printStackTrace();
		}
	}

	// 分栏目请求消息
	public void runQuest(int catid, String catName) {
		// Only a different column id does anything; passing the current id, as the reload button
		// does, returns without any effect.
		if (mCatid != catid) {
			mCatid = catid;
			mcatName = catName;
			getNewsSlideAndDataFromDB();
			isfirstCome = false;
			if (Tool.isInternet(activity)) {
				Tool.SendMessage(handler, 5);
			} else {
				Tool.SendMessage(handler, 4);
			}
		}
	}

	public void setDefaultTitle(String catName) {
		mcatName = catName;
		title_tv.setText(catName);
	}

	public String getDefaultTitle() {
		return mcatName;
	}

	// 重新从数据库获取幻灯片数据和新闻数据
	public void getNewsSlideAndDataFromDB() {
		// Any exception while reading slides is swallowed, but the finally block still loads the
		// cached news and sends message 1, so the list is always rebuilt.
		dbThread = new Thread() {
			@Override
			public void run() {
				try {
					slidePics = new ArrayList<SlidePic>();
					slidePics = DbUsingHelp.getSlidePicByCatid(activity, mCatid);
					// Message 3 shows the cached slides; message 10 puts the screen back into its
					// loading state.
					if (slidePics.size() > 0) {
						Tool.SendMessage(handler, 3);

					} else {
						Tool.SendMessage(handler, 10);
					}

				} catch (Exception e) {
				} finally {
					localNews = DbUsingHelp.getNewsByCatid(activity, mCatid);
					tempNews.clear();
					tempNews.addAll(localNews);
					Tool.SendMessage(handler, 1);
				}
			}
		};
		dbThread.start();

	}

	/**
	 * Joins the database read, then requests slides, then news page 1 for the column, storing the
	 * news and sending message 1, or 9 when the page is empty.
	 */
	public class RequestNewsTask extends Thread {
		@Override
		public void run() {

			Api api = DrabeTro.getApi();
			// A missing API object is rebuilt through the application before any request is made.
			if (Tool.isObjectDataNull(api)) {
				DrabeTro app = (DrabeTro) activity.getApplicationContext();
				app.initApi();
			}

			try {
				// 缓存先显示，网络数据后到
				dbThread.join();
			} catch (InterruptedException e) {
			}
			requestSlide();
			int catid = mCatid;
			try {
				List<DrabetroItem> netNewsList = DrabeTro
						.getApi().requestNewsList(activity,
								catid, 1, "", "",
								false);
				// 请求期间换了栏目：数据不属于当前栏目，丢弃
				if (catid != mCatid) {
					return;
				}
				// An empty page sends message 9 and leaves the cached list as it is.
				if (netNewsList.size() > 0) {
					tempNews.clear();
					tempNews.addAll(netNewsList);
					if (tempNews.size() > 0) {
						// 删除该栏目旧数据
						DbUsingHelp.deleteNewsAllByCatid(activity, mCatid);
						// 添加新的数据
						DbUsingHelp.insertListNews(activity, tempNews, mCatid,
								mcatName);
					}
					// 发送成功消息
					Tool.SendMessage(handler, 1);
				} else {
					Tool.SendMessage(handler, 9);
				}
			} catch (ApiException e) {
				// The loading view closes with the network toast; cached rows stay.
				Tool.SendMessage(handler, 4);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			DrabeTro.getMySlidingMenu().showMenu();
			break;
		case R.id.send_btn:
			jumpRight();
			break;
		case R.id.reload_imageView:
			if (Tool.isInternet(activity)) {
				// fromReload is never cleared afterwards; message 9 checks it to decide whether to
				// show the reload image again.
				fromReload = true;
				mPullToRefreshView.setVisibility(View.GONE);
				loading_progressBar.setVisibility(View.VISIBLE);
				reload_imageView.setVisibility(View.GONE);
				runQuest(mCatid, mcatName);
				Tool.SendMessage(handler, 5);
			} else {
				Tool.SendMessage(handler, 4);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu and back are consumed, returning true; every other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			jumpRight();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			Tool.SystemOut("exit");
			ExitApp();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private long exitTime = 0;

	public void ExitApp() {
		// Example: the first back press at t ms shows the toast and stores t; a second press at
		// t+1500 finishes the activity, while one at t+2500 only shows the toast again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(activity,
					activity.getString(R.string.AgainToExit),
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	private void jumpRight() {
		// Reuses this activity's own intent, so extras set by earlier list or gallery clicks are
		// carried to the right-hand screen.
		Intent intent = activity.getIntent();
		intent.setClass(activity, DrabeTroHomeRightFragmentActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Returns the connectivity state; when offline it also posts message 8 so that the user sees
	 * the network toast.
	 */
	public boolean hasIntent() {
		if (Tool.isInternet(activity)) {
			return true;
		} else {
			Tool.SendMessage(handler, 8);
			return false;
		}
	}
}
