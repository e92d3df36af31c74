/*
 * Shows a two-way list of grouped pictures, first from a cached first page and then from the API.
 * onCreate fills the adapter with the cached page and starts a page-1 refresh at once. XListView's
 * pull-down and pull-up call onRefresh and onLoadMore, which both go through AddItemToContainer,
 * so at most one ContentTask runs at a time. The task fetches a page off the UI thread. In
 * onPostExecute it either replaces the adapter's items or appends to them, and moves the shared
 * currentPage counter. StaggeredAdapter binds each GroupPic to an image and a title, and a tap on
 * the image opens the detail screen for that item's content id.
 */
package com.drabetro.picture.pull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroGroupPicsDetail;
import com.drabetro.exception.ApiException;
import com.drabetro.exception.UpdateException;
import com.drabetro.exception.VerifyErrorException;
import com.drabetro.model.GroupPic;
import com.drabetro.picture.view.XListView;
import com.drabetro.rmlt.R;
import com.drabetro.tool.TimeUtil;
import com.drabetro.tool.Tool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PullToRefreshSampleActivity extends Activity implements
		XListView.IXListViewListener {

	private XListView mAdapterView = null;// 瀑布流ListView
	private StaggeredAdapter mAdapter = null;// 瀑布流Adapter
	/**
	 * Last page that was shown. A successful refresh sets it to 1, each non-empty load-more result
	 * raises it by one, and nothing else changes it.
	 */
	private int currentPage = 1;// 当前页数

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	ContentTask task = new ContentTask(this, 1);// 负责初始化下载线程

	private Activity activity;

	private ProgressBar progressBar;
	private ImageView image_bg;

	/**
	 * Seconds since the epoch at the last onPause, or 0 when no pause is waiting to be measured.
	 */
	private long currentTime = 0;

	/**
	 * Milliseconds of the last back press that started the exit window in tab mode.
	 */
	private long exitTime = 0;
	/**
	 * True when the launching intent asks for tab mode: the title bar is hidden and back needs a
	 * double press to exit.
	 */
	boolean isTab = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pull_act_pull_to_refresh_sample);

		// Shared by every row: a placeholder for empty or failed URIs, disk and memory caching,
		// exact scaling and RGB_565 bitmaps, which use two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.weibo_default_pic)
				.showImageOnFail(R.drawable.weibo_default_pic)
				.resetViewBeforeLoading()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer())
				.build();

		this.activity = this;
		// If reading the extra fails, the title bar is shown, the same as when isTab is false.
		try {
			isTab = getIntent().getBooleanExtra("isTab", false);
			if (isTab) {
				findViewById(R.id.titleBar).setVisibility(View.GONE);
			} else {
				findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
			}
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
		title_tv.setText(this.getString(R.string.newsPics));

		// The header progress bar and background image start hidden, and no code in this class
		// shows them again.
		progressBar = (ProgressBar) findViewById(R.id.addHeadProgress);
		image_bg = (ImageView) findViewById(R.id.image_bg);
		progressBar.setVisibility(View.GONE);
		image_bg.setVisibility(View.GONE);

		mAdapterView = (XListView) findViewById(R.id.list);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);
		mAdapter = new StaggeredAdapter(this, mAdapterView);
		// The cached first page is shown at once. The type-1 refresh that follows replaces it only
		// if the server's page carries a different refresh time.
		List<GroupPic> localList = getFirstPagePics();
		mAdapter.addItemLast(localList);
		mAdapterView.setAdapter(mAdapter);
		AddItemToContainer(currentPage, 1);
	}

	/**
	 * 分组图集下载
	 * 
	 * @param pageindex
	 */
	private void AddItemToContainer(int pageindex, int type) {
		// Only one load runs at a time. A refresh or load-more request that arrives while a task
		// is RUNNING is dropped, not queued, and its header or footer closes. The field's initial
		// task is never executed, so it stays PENDING and the first call goes through.
		if (task.getStatus() != AsyncTask.Status.RUNNING) {
			task = new ContentTask(this, type);
			task.execute(String.valueOf(pageindex));
		} else if (type == 1) {
			mAdapterView.stopRefresh();
		} else {
			mAdapterView.stopLoadMore();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Stored in whole seconds so onResume can compare against a 300-second threshold.
		currentTime = System.currentTimeMillis() / 1000;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 获得当前系统时间
		// 如果跟上次离开的时间对比超过5分钟就自动刷新
		if (currentTime != 0) {
			// Example: paused at 1000 s and resumed at 1301 s gives 301 > 300, so the list
			// refreshes; resuming at 1300 s does not refresh.
			if ((System.currentTimeMillis() / 1000 - currentTime) > 300) {
				Tool.SystemOut("测试服务器");
				onRefresh();
			}
			// Cleared after every resume, so only the latest pause-to-resume gap is measured.
			currentTime = 0;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		AddItemToContainer(1, 1);
	}

	@Override
	public void onLoadMore() {
		// This asks for the page after the last one loaded. A loaded page moves the counter on,
		// and a successful refresh resets it to 1.
		AddItemToContainer(currentPage + 1, 2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here. In tab mode it goes through the double-press exit;
		// otherwise it finishes this screen.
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

	public void ExitApp() {
		// Example: presses at t=0 and t=1500 ms finish the activity. Presses at t=0 and t=2500 ms
		// only show the hint again and restart the window.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Tool.ShowToast(activity, R.string.AgainToExit);
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	/**
	 * Built in onCreate before the adapter is set, so getView always finds it ready.
	 */
	DisplayImageOptions options;

	/**
	 * 获取首页缓存数据
	 */
	public List<GroupPic> getFirstPagePics() {

		// Expects a saved JSON object with a time string and a data array, and gives every item
		// that one time as its last refresh time. Missing or empty data gives an empty list.
		// Malformed data gives the items parsed before the error. This is called on the UI thread
		// in onCreate and on the task's background thread in parseNewsJSON.
		List<GroupPic> newsList = new ArrayList<GroupPic>();
		String savedPicData = "";
		try {
			savedPicData = Tool.fetchVideoAndGroupInfo(activity,
					"first_page_group_info");
			if (!Tool.isStringDataNull(savedPicData)) {// 如果缓存中有值
				JSONObject jsonObject = new JSONObject(savedPicData);
				String lastRefreshTime = jsonObject.getString("time");
				JSONArray jarray = jsonObject.getJSONArray("data");
				int length = jarray.length();
				for (int i = 0; i < length; i++) {
					// 添加数据到data中
					newsList.add(new GroupPic(jarray.getJSONObject(i),
							lastRefreshTime));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newsList;
	}

	/***
	 * 真正请求新闻内容接口
	 * 
	 */
	private class ContentTask extends AsyncTask<String, Integer, List<GroupPic>> {
		private Activity activity;
		/**
		 * 1 means refresh and 2 means load more; the value picks the branch in onPostExecute.
		 */
		private int mType = 1;

		public ContentTask(Activity activity, int type) {
			this.activity = activity;
			mType = type;
		}

		@Override
		protected List<GroupPic> doInBackground(String... params) {
			List<GroupPic> list = null;
			try {
				// On an IOException the list stays null, which onPostExecute handles like an empty
				// result.
				list = parseNewsJSON(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(List<GroupPic> result) {
			if (mType == 1) {
				// The refresh time label is updated even when the refresh brings nothing new.
				mAdapterView.setRefreshTime(TimeUtil.fmtLongEnu(new Date()));
				// A null or empty result keeps the current items and page, so an unchanged first
				// page leaves the list as it is.
				if (!Tool.isObjectDataNull(result) && result.size() > 0) {// 下载成功
					currentPage = 1;
					mAdapter.removeItemAll();
					mAdapter.addItemLast(result);
					mAdapter.notifyDataSetChanged();
				}
				mAdapterView.stopRefresh();
			} else if (mType == 2) {
				if (!Tool.isObjectDataNull(result) && result.size() > 0) {
					// 已完成
					currentPage++;
					mAdapter.addItemLast(result);
					mAdapter.notifyDataSetChanged();
				}
				mAdapterView.stopLoadMore();
			}
		}

		/**
		 * For page 1, the first fetched item's last refresh time is compared with the first cached
		 * item's. Equal times mean nothing is new, and an empty list is returned. With no cache,
		 * or for later pages, the fetched list is returned whole. VerifyErrorException,
		 * ApiException and UpdateException are logged and give an empty list.
		 */
		public List<GroupPic> parseNewsJSON(String pageIndex) throws IOException {
			final List<GroupPic> backdata = new ArrayList<GroupPic>();// 返回值参数

			try {

				/*** 查询缓存数据 ***/
				List<GroupPic> localList = getFirstPagePics();

				/*** 请求新闻内容接口 ***/
				int page = Integer.parseInt(pageIndex);
				List<GroupPic> groupPiclist = DrabeTro
						.getApi()
						.requestGroupPics(activity, page, "");

				if (page == 1) {
					if (localList.size() > 0) {
						if (!Tool.isObjectDataNull(groupPiclist)
								&& groupPiclist.size() > 0) {
							GroupPic news = groupPiclist.get(0);
							GroupPic newsLocal = localList.get(0);
							if (!news.getLastRefreshTime().equals(
									newsLocal.getLastRefreshTime())) {
								backdata.addAll(groupPiclist);
							}
						}
					} else {
						backdata.addAll(groupPiclist);
					}
				} else {
					backdata.addAll(groupPiclist);
				}
			} catch (VerifyErrorException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			} catch (UpdateException e) {
				e.printStackTrace();
			}
			return backdata;
		}
	}

	/**
	 * 数据适配器,绑定数据
	 */
	public class StaggeredAdapter extends BaseAdapter {

		/**
		 * Items in display order; a refresh clears it and load more appends to it.
		 */
		private LinkedList<GroupPic> mInfos;

		/**
		 * Neither argument is kept; the list starts empty.
		 */
		public StaggeredAdapter(Context context, XListView xListView) {
			mInfos = new LinkedList<GroupPic>();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final GroupPic p = mInfos.get(position);
			ViewHolder holder = null;
			// Each row is inflated once and then recycled, and the holder stored in the tag saves
			// repeated view lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.pull_new_infos_list, null);
				holder = new ViewHolder();
				holder.imageView = (ScaleImageView) convertView
						.findViewById(R.id.news_pic);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.news_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Set on every bind, because a recycled view may still hold another item's size.
			holder.imageView.setImageWidth(p.getWidth());
			holder.imageView.setImageHeight(p.getHeight());
			// A new listener is made on each bind to capture this row's item, so a recycled view
			// opens the right content id. Without a network connection, a toast is shown instead.
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 如果联网了
					if (Tool.isInternet(activity)) {
						Intent intent = new Intent();
						intent.putExtra("contentid", p.getContentid());
						intent.setClass(activity, DrabeTroGroupPicsDetail.class);
						activity.startActivity(intent);
					} else {
						Tool.ShowToast(activity, R.string.net_isnot_response);
					}
				}
			});

			holder.contentView.setText(p.getTitle());
			// resetViewBeforeLoading in the options clears a recycled view's old picture before
			// the new one loads.
			imageLoader.displayImage(p.getThumb(), holder.imageView, options);
			return convertView;
		}

		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mInfos.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Ids are not used, so every row reports 0.
			return 0;
		}

		public void addItemLast(List<GroupPic> datas) {
			mInfos.addAll(datas);
		}

		public void removeItemAll() {
			mInfos.clear();
		}

		/**
		 * Each item is put first in turn, so the batch lands at the top in reverse order: adding
		 * [a, b] gives b, a, then the old items.
		 */
		public void addItemTop(List<GroupPic> datas) {
			for (GroupPic info : datas) {
				mInfos.addFirst(info);
			}
		}

		class ViewHolder {
			ScaleImageView imageView;
			TextView timeView;
			TextView contentView;
		}

	}
}
