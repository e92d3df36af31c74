/*
 * Shows one event chosen by its contentid extra: its image, participant total, description,
 * address, sign-up window and an optional map button, with links to the sign-up and map screens.
 * onCreate records the item as read in the local deal database and starts RequestNewsContentTask.
 * That task replaces actionContent on a background thread and posts a code to handler. Code 1
 * fills the views and works out isStarted and isStoped, which onClick then uses to allow or refuse
 * sign-up. Each resume after the first refetches, so the page is refreshed on returning from
 * another screen.
 */
package com.drabetro.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.db.NewsDealDBHelper;
import com.drabetro.model.ActionContent;
import com.drabetro.model.NewsDealInfo;
import com.drabetro.rmlt.R;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.TimeUtil;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Date;

public class DrabeTroActionDetail extends DrabeTroAbscractActivity implements
		View.OnClickListener {
	private RelativeLayout action_sign_up_btn;// 报名按钮
	private ImageView action_image;// 活动图片
	private TextView jion_total;// 参与总数
	private TextView action_sign_time;
	private TextView action_description_detail;// 活动简介详情
	private TextView action_adress_detail;// 活动地址
	private Activity activity;
	private Button action_map_btn;
	/**
	 * Stays 0 when the extra is missing or 0; a value of 0 means there is no event and leads to
	 * the wrong-data toast.
	 */
	private int contentid = 0;
	/**
	 * Sign-up window state; recomputed by each code 1 message and read by onClick.
	 */
	private boolean isStoped = false;
	private boolean isStarted = true;
	ActionContent actionContent;
	/**
	 * True only between onCreate and the first onResume, so that first resume does not fetch a
	 * second time.
	 */
	boolean justCreated = false;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_action_detail;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloseMe.add(this);
		activity = this;
		justCreated = true;
		actionContent = new ActionContent();
		Button send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setOnClickListener(this);
		send_btn.setBackgroundResource(R.drawable.btn_blue_status);
		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(this);

		send_btn.setVisibility(View.GONE);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getString(R.string.ActionSignUp));
		action_image = (ImageView) findViewById(R.id.action_image);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) action_image.getLayoutParams();
		// The image spans the device width less 40 px in a 4:3 shape; for example, a width of 720
		// gives 680 by 510.
		lp.width = DrabeTro.mDeviceWidth - 40;
		lp.height = lp.width * 3 / 4;
		action_image.setLayoutParams(lp);
		action_sign_up_btn = (RelativeLayout) findViewById(R.id.action_sign_up_btn);
		jion_total = (TextView) findViewById(R.id.jion_total);
		action_sign_up_btn.setOnClickListener(this);
		action_sign_time = (TextView) findViewById(R.id.action_sign_time);
		action_description_detail = (TextView) findViewById(R.id.action_description_detail);
		action_adress_detail = (TextView) findViewById(R.id.action_adress_detail);

		action_map_btn = (Button) findViewById(R.id.action_map_btn);
		action_map_btn.setOnClickListener(this);
		if (getIntent().getIntExtra("contentid", 0) != 0) {
			contentid = getIntent().getIntExtra("contentid", 0);
		}
		if (contentid != 0) {
			NewsDealInfo newsDealInfo = new NewsDealInfo();
			newsDealInfo.setContentid(contentid);
			newsDealInfo.setDealSuccess(0);
			newsDealInfo.setIsRead(1);
			NewsDealDBHelper newsDealDBHelper = new NewsDealDBHelper(activity);
			// Only a first visit inserts a row, marked read with dealSuccess 0; an existing row is
			// left as it is.
			if (!newsDealDBHelper.Exist(contentid)) {
				newsDealDBHelper.SynchronyData2DB(newsDealInfo);
			}
			newsDealDBHelper.Close();

			if (Tool.isInternet(activity)) {
				RequestNewsContentTask task = new RequestNewsContentTask();
				task.start();
			} else {
				Tool.SendMessage(handler, 4);
			}
		} else {
			// A missing contentid posts 2, the wrong-data toast, and nothing is fetched.
			Tool.SendMessage(handler, 2);
		}

	}

	/* 请求数据的线程 */
	public class RequestNewsContentTask extends Thread {

		@Override
		public void run() {

			try {
				// The result replaces actionContent. A failed request shows the network toast.
				actionContent = DrabeTro.getApi().requestActionNewsDetail(contentid);
				// An empty result posts 0, which handler ignores, so the views keep their earlier
				// content.
				if (!Tool.isObjectDataNull(actionContent)) {
					Tool.SendMessage(handler, 1);
				} else {
					Tool.SendMessage(handler, 0);
				}

			} catch (Exception e) {
				Tool.SendMessage(handler, 4);
			}

		}

	}

	/**
	 * Codes: 1 fills the views, 2 means no contentid, 4 means no network or a failed request; 0
	 * and any other code do nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// A thumb containing "http" goes to the image loader. Anything else is taken
					// as a local file path and shown only if that file exists. Any exception, such
					// as one from a null thumb, falls back to the loader.
					if(actionContent.getThumb().contains("http")){
						
						Tool.showBitmap(Tool.getImageLoader(), actionContent.getThumb(), action_image, Tool.getOptions(R.drawable.weibo_default_pic));
					}else{
						File file = new File(actionContent.getThumb());
						if(file.exists()){
							action_image.setImageBitmap(ImageUtil.compressPicToBitmap(file));
						}
					}
				} catch (Exception e) {
					Tool.showBitmap(Tool.getImageLoader(), actionContent.getThumb(), action_image, Tool.getOptions(R.drawable.weibo_default_pic));
				}
				jion_total.setText(actionContent.getTotal() + "");
				action_description_detail
						.setText(actionContent.getDescription());
				action_adress_detail.setText(actionContent.getAddress());
				long startTime = actionContent.getSignstart();
				long endTime = actionContent.getSignend();
				// Sign-up times are in seconds, hence this division and the multiplication by 1000
				// when building Dates.
				long nowTime = System.currentTimeMillis() / 1000;
				// A refetch decides the window anew.
				isStarted = true;
				isStoped = false;
				// The not-started state needs a nonzero starttime and a current time before
				// signstart; otherwise the event counts as started.
				if (actionContent.getStarttime() != 0) {
					if (nowTime < startTime) {
						isStarted = false;
						action_sign_time
								.setText(getString(R.string.ActionNotStart));
					}
				}
				if (isStarted) {
					// With signstart 1000 and signend 2000, a current time of 1500 shows the
					// range, while 2500 shows the stopped text below and sets isStoped.
					if (nowTime <= endTime) {
						action_sign_time
								.setText(getString(R.string.ActionSignUpTime)
										+ "："
										+ TimeUtil.fmtLongEnu(new Date(
												startTime * 1000))
										+ "----"
										+ TimeUtil.fmtLongEnu(new Date(
												endTime * 1000)));
					}
				}
				if (isStarted) {
					if (nowTime > endTime) {
						// A signend of 0 never counts as stopped, so with a zero end and a past
						// start no window text is set and sign-up stays allowed.
						if (0 != endTime) {
							action_sign_time
									.setText(getString(R.string.ActionHadStop));
							isStoped = true;
						}
					}
				}
				// Shown only when the event has coordinates; onClick checks the same flag again
				// before opening the map.
				if (actionContent.isHasLatOrLng()) {
					action_map_btn.setVisibility(View.VISIBLE);
				} else {
					action_map_btn.setVisibility(View.GONE);
				}

				break;
			case 2:
				Tool.ShowToast(activity,
						getString(R.string.wrong_data_null));
				break;
			case 4:
				Tool.ShowToast(activity,
						getString(R.string.net_isnot_response));
				break;
			default:
				break;
			}

		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_sign_up_btn:// 进入报名详情
			// Refused with a dialog before the window opens or after it closes. Otherwise the
			// event's id, title, total, topic and window times are passed to the sign-up screen.
			if (isStarted) {
				if (isStoped) {
					Tool.showSureDialog(activity,
							getString(R.string.WenXinTip),
							getString(R.string.ActionHadStop));
				} else {
					Intent intent = new Intent(activity,
							DrabeTroActionSignUpDetail.class);
					intent.putExtra("contentid", actionContent.getContentid());
					intent.putExtra("Title", actionContent.getTitle());
					intent.putExtra("Total", actionContent.getTotal());
					intent.putExtra("Topicid", actionContent.getTopicid());
					intent.putExtra("Signstart", actionContent.getSignstart());
					intent.putExtra("Signend", actionContent.getSignend());
					activity.startActivity(intent);
				}
			} else {
				Tool.showSureDialog(activity, getString(R.string.WenXinTip),
						getString(R.string.ActionNotStart));
			}

			break;
		case R.id.action_map_btn:
			if (actionContent.isHasLatOrLng()) {
				Intent intent = new Intent(activity, DrabeTroActionMapShow.class);
				intent.putExtra("lat", actionContent.getPoint_lat());
				intent.putExtra("lng", actionContent.getPoint_lng());
				intent.putExtra("address", actionContent.getAddress());
				activity.startActivity(intent);
			} else {
				Tool.showSureDialog(activity, getString(R.string.WenXinTip),
						getString(R.string.HasLatOrLngWrong));
			}

			break;
		case R.id.cancel_btn:
			activity.finish();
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
		// Later resumes refetch when online; offline, they keep the old views without any toast.
		if (justCreated) {
			justCreated = false;
		} else {

			if (Tool.isInternet(activity)) {
				RequestNewsContentTask task = new RequestNewsContentTask();
				task.start();
			}
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}
}
