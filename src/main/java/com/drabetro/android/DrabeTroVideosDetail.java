package com.drabetro.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.db.NewsDealDBHelper;
import com.drabetro.model.NewsDealInfo;
import com.drabetro.model.VideoNews;
import com.drabetro.rmlt.R;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

/**
 * 视频详情: the video for the "contentid" extra (title, picture, text); the play button hands its
 * url to the system video player. Messages: 1 loaded, 3 no content id or no video, 4 no network or
 * the request failed.
 */
public class DrabeTroVideosDetail extends DrabeTroAbscractActivity implements
		View.OnClickListener {
	private Activity activity;
	private int contentid;
	/**
	 * Written by the worker thread before message 1 is sent; read by handler and by the play
	 * button.
	 */
	private VideoNews videoNews;
	private ProgressBar progressBar;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hidden for every code, so no spinner outlives the request, whether it succeeded or
			// not.
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				((TextView) findViewById(R.id.video_detail_title)).setText(videoNews.getTitle());
				((TextView) findViewById(R.id.video_detail_description)).setText(videoNews
						.getDescription());
				ImageView image = (ImageView) findViewById(R.id.video_detail_image);
				// No thumb removes the picture; otherwise it goes through the image loader with
				// weibo_default_pic as the option drawable.
				if (Tool.isStringDataNull(videoNews.getThumb())) {
					image.setVisibility(View.GONE);
				} else {
					Tool.showBitmap(Tool.getImageLoader(), videoNews.getThumb(), image,
							Tool.getOptions(R.drawable.weibo_default_pic));
				}
				break;
			case 3:
				Tool.ShowToast(activity, activity.getString(R.string.wrong_data_null));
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
	protected int getLayoutId() {
		return R.layout.activity_videos_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloseMe.add(this);
		activity = this;
		// cancel_btn and video_detail_play both go to onClick below, which tells them apart by
		// view id.
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		findViewById(R.id.send_btn).setVisibility(View.GONE);
		findViewById(R.id.video_detail_play).setOnClickListener(this);
		((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.newsVideos));
		progressBar = (ProgressBar) findViewById(R.id.progressBar_up);

		// A missing extra reads as 0, which ends onCreate after message 3. The play button then
		// finds videoNews null and shows the same toast.
		contentid = getIntent().getIntExtra("contentid", 0);
		if (contentid == 0) {
			Tool.SendMessage(handler, 3);
			return;
		}
		// 新增阅读状态
		NewsDealInfo newsDealInfo = new NewsDealInfo();
		// The read row is written with dealSuccess 0, and only when none exists for this id yet.
		newsDealInfo.setContentid(contentid);
		newsDealInfo.setDealSuccess(0);
		newsDealInfo.setIsRead(1);
		NewsDealDBHelper dbHelper = new NewsDealDBHelper(activity);
		if (!dbHelper.Exist(contentid)) {
			dbHelper.SynchronyData2DB(newsDealInfo);
		}
		dbHelper.Close();
		// With no network, message 4 is sent at once and the progress bar is never shown.
		if (Tool.isInternet(activity)) {
			progressBar.setVisibility(View.VISIBLE);
			new Thread() {
				@Override
				public void run() {
					try {
						// Null from the API, meaning refused or no data, becomes message 3; any
						// exception becomes message 4.
						videoNews = DrabeTro.getApi().requestVideoContent(contentid);
						Tool.SendMessage(handler, videoNews == null ? 3 : 1);
					} catch (Exception e) {
						e.printStackTrace();
						Tool.SendMessage(handler, 4);
					}
				}
			}.start();
		} else {
			Tool.SendMessage(handler, 4);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			activity.finish();
			break;
		case R.id.video_detail_play:
			// Nothing to play until the video has loaded.
			if (videoNews == null || Tool.isStringDataNull(videoNews.getVideourl())) {
				Tool.ShowToast(activity, activity.getString(R.string.wrong_data_null));
				break;
			}
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setDataAndType(Uri.parse(videoNews.getVideourl()), "video/*");
			activity.startActivity(it);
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

	@Override
	protected void onDestroy() {
		// Balances the CloseMe.add made in onCreate.
		CloseMe.remove(this);
		super.onDestroy();
	}
}
