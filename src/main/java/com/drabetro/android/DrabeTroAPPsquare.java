/*
 * Shows a grid of app entries, each an icon with a name, and opens a screen or a video stream when
 * an icon is tapped. With a network connection, onCreate starts a background thread that appends
 * the server's list to appsModelList. Without one, it parses the cached JSON from Tool.fetchAllApp
 * and falls back to request() when the cache is missing, unparsable or empty. Both paths end by
 * posting a code to handler on the main thread: 1 builds a GridAdapter over the shared list, and 4
 * shows the network toast. The adapter reads the same list instance that the loaders fill.
 */
package com.drabetro.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.exception.ListAreEmptyException;
import com.drabetro.model.AppsModel;
import com.drabetro.rmlt.R;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrabeTroAPPsquare extends DrabeTroAbscractActivity implements View.OnClickListener {
	
	/**
	 * Filled either from the cache in onCreate or by RequestAppsTask; GridAdapter is handed this
	 * same instance rather than a copy, so later additions show up through it.
	 */
	private ArrayList<AppsModel> appsModelList;// 应用集合
	private GridAdapter appsAdapter;// 应用适配器
	private GridView app_square_gridview;// 应用广场
	private Activity activity;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_appsquare_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloseMe.add(this);
		activity = this;
		appsModelList = new ArrayList<AppsModel>();
		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		Button send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setVisibility(View.GONE);
		cancel_btn.setOnClickListener(this);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getString(R.string.APPsquareList));
		app_square_gridview = (GridView) findViewById(R.id.app_square_gridview);
		// Read before the connectivity check, but only used on the offline branch below.
		String appAll = Tool.fetchAllApp(activity);

		if (Tool.isInternet(activity)) {
			request();
		} else { // 本地获取

			if (!Tool.isStringDataNull(appAll)) {

				try {
					JSONObject jsonObject = new JSONObject(appAll);
					// A cached answer whose state is false leaves the list empty and posts
					// nothing, so the grid stays blank and no request is made.
					if (jsonObject.getBoolean("state")) {
						JSONArray appArray = jsonObject.getJSONArray("data");
						int length = appArray.length();
						// An empty data array is sent to the catch below, which calls request();
						// offline, that posts 4, so an empty cache ends in the network toast.
						if(length == 0){
							throw new ListAreEmptyException();//数据为空后抛出异常——直接显示请求的数据时
						}
						if (length != 0) {
							for (int i = 0; i < length; i++) {
								appsModelList.add(new AppsModel(appArray
										.getJSONObject(i)));
							}
						}
						if (appsModelList.size() > 0
								&& !Tool.isObjectDataNull(appsModelList)) {
							Tool.SendMessage(handler, 1);
						}
					}
				} catch (Exception e) {
					// Any parse failure lands here too; this branch only runs without a
					// connection, so request() will usually just post 4.
					request();
				}

			} else {

				request();

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			activity.finish();
			break;
		default:
			break;
		}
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

	/**
	 * Checks connectivity again itself, so callers need not do so. With a connection it fetches on
	 * a new thread; otherwise it posts 4 at once.
	 */
	public void request() {

		if (Tool.isInternet(activity)) {

			RequestAppsTask requestTask = new RequestAppsTask();
			requestTask.start();

		} else {

			Tool.SendMessage(handler, 4);

		}
	}

	/**
	 * Created as a field on the main thread, so messages from the loader thread are handled there,
	 * where views may be touched; codes other than 1 and 4 are ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				// A fresh adapter wrapping the current shared list is built on every code 1.
				appsAdapter = new GridAdapter(appsModelList);
				app_square_gridview.setAdapter(appsAdapter);
				appsAdapter.notifyDataSetChanged();
				break;
			case 4:
				Tool.ShowToast(activity, activity.getString(R.string.net_isnot_response));
				break;
			default:
				break;
			}

		}

	};

	@Override
	protected void onDestroy() {
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Binds each AppsModel to a rightfrag_app_item cell; item ids are simply the positions.
	 */
	private class GridAdapter extends BaseAdapter {
		private ArrayList<AppsModel> appsModelList;
	
		public GridAdapter(ArrayList<AppsModel> appsModelList) {
			this.appsModelList = appsModelList;
		}
	
		@Override
		public int getCount() {
			return appsModelList.size();
		}
	
		@Override
		public AppsModel getItem(int position) {
			return appsModelList.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int pos = position;
			final AppsModel appsModel = appsModelList.get(pos);
			AppItem appItem;
			// Recycled cells keep their AppItem holder in the view tag, so findViewById runs only
			// when a cell is first inflated.
			if (null == convertView) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.rightfrag_app_item, null);
				appItem = new AppItem();
				appItem.mAppIcon = (ImageView) convertView
						.findViewById(R.id.ivAppIcon);
				appItem.mAppName = (TextView) convertView
						.findViewById(R.id.tvAppName);
	
				convertView.setTag(appItem);
			} else {
				appItem = (AppItem) convertView.getTag();
			}
			
	
			appItem.mAppName.setText(appsModel.getName());
			appItem.mAppIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			Tool.showBitmap(Tool.getImageLoader(),appsModel.getIconurl(),appItem.mAppIcon,Tool.getOptions(R.drawable.app_default_btn));
			
			// The listener is set on every bind and replaces the one from the cell's earlier
			// position, so it always acts on the model now shown. Dispatch is by exact match on
			// the model's url, and an unmatched url does nothing.
			appItem.mAppIcon.setOnClickListener(new View.OnClickListener() {//进入应用
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							if ("app:baoliao".equals(appsModel.getUrl())) {// 爆料
								intent.setClass(activity,
										DrabeTroBaoLiao.class);
	
								activity.startActivity(intent);
							} else if ("app:qrcode".equals(appsModel.getUrl())) {// 扫一扫
								// Scanning needs a camera; without one, only a toast appears.
								if (Tool.checkCameraHardware(activity)) {
	
									intent.setClass(
											activity,DrabeTroCaptureActivityPortrait.class);
	
									activity.startActivity(intent);
								} else {
	
									Tool.ShowToast(activity, activity.getString(R.string.msg_check_camera));
								}
							} else if ("app:vote"
									.equals(appsModel.getUrl())) {// 投票
								// The same screen serves votes (isVote 1) and surveys (isVote 0,
								// below).
								intent.putExtra("isVote", 1);
								intent.setClass(activity,
										DrabeTroVoteAndSurveys.class);
								activity.startActivity(intent);
							} else if ("app:activity".equals(appsModel
									.getUrl())) {// 活动
								intent.setClass(activity,
										DrabeTroActions.class);
								activity.startActivity(intent);
								
							} else if ("app:zhibo".equals(appsModel
									.getUrl())) {// 直播
								if(Tool.isNetworkAvailable(activity)){
									 String url = "http://3glivehntv.doplive.com.cn/video4/index_128k.m3u8";
									 Uri uri = Uri.parse(url);
									 Intent it = new Intent(Intent.ACTION_VIEW, uri);
									 it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                                 // setType clears any data already set, so it is the following
	                                 // setDataAndType that leaves both the stream URI and the
	                                 // video type on the intent.
	                                 it.setType("video/*");
	                                 it.setDataAndType(uri, "video/*");
	                                 startActivity(it);
								}else{
									Tool.ShowToast(activity, getString(R.string.net_isnot_response));
								}
							} else if ("app:survey".equals(appsModel
									.getUrl())) {// 调查
								intent.putExtra("isVote",0);
								intent.setClass(activity,
										DrabeTroVoteAndSurveys.class);
								activity.startActivity(intent);
							}else if ("app:weibo".equals(appsModel
									.getUrl())) {// 微吧
								intent.setClass(activity,
										DrabeTroBaoLiao.class);
								activity.startActivity(intent);
							}
						}
	
					});
	
			return convertView;
		}
		
		class AppItem {
			ImageView mAppIcon;
			TextView mAppName;
		}
	}
	
	/**
	 * Appends fetched apps to the shared list and posts 1 only when something arrived. A failure
	 * or an answer with no apps shows the network toast (4).
	 */
	public class RequestAppsTask extends Thread {

		@Override
		public void run() {

			try {

				// Runs off the main thread and appends to the shared list instead of replacing it.
				appsModelList.addAll(DrabeTro.getApi()
						.requestAppModelArray(activity));
				if(appsModelList.size()>0 && !Tool.isObjectDataNull(appsModelList)){
					Tool.SendMessage(handler, 1);
				} else {
					Tool.SendMessage(handler, 4);
				}
			} catch (Exception e) {
				Tool.SendMessage(handler, 4);
			}
		}
	}
}
