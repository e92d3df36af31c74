/*
 * Shows an official microblog account's profile header and post list, and lets the user follow
 * that account through QQ or Sina depending on the stored share type. A worker thread loads the
 * first page and posts numeric codes to the handler, which does all view updates on the main
 * thread. The same button is a reload button until the first successful load relabels it, and from
 * then on it is the follow action. Pull-down and pull-up fetch pages through the adapter, update
 * the shared weiboList and weiboData, and post code 2 to redraw.
 */
package com.drabetro.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.adapter.WeiboListAdapter;
import com.drabetro.model.CmsWeibo;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.WeiboData;
import com.drabetro.model.WeiboUser;
import com.drabetro.rmlt.R;
import com.drabetro.share.AccessInfo;
import com.drabetro.share.AppConfig;
import com.drabetro.share.ShareUsingHelp;
import com.drabetro.share.SinaWeiboHelper;
import com.drabetro.share.qq.QqShare;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.drabetro.view.PullToRefreshView;
import com.drabetro.view.PullToRefreshView.OnFooterRefreshListener;
import com.drabetro.view.PullToRefreshView.OnHeaderRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//官方微博

public class DrabeTroWeibo extends DrabeTroAbscractActivity implements OnClickListener, OnHeaderRefreshListener, OnFooterRefreshListener{

	/**
	 * Same object as this, kept so anonymous threads and static helpers can receive the activity.
	 */
	private Activity activity;
	private ListView weibos_listview;
	/**
	 * Latest page response: set by the first load and by each non-empty pull refresh, and handed
	 * back to the adapter's refreshFooter/refreshHeader as their input.
	 */
	private WeiboData weiboData = null;
	private ImageView weibo_header_image;
	private TextView username_tv,user_audience_tv,user_listen_tv,title_tv;
	private ProgressBar progressBar_up;
	private Button send_btn;
	/**
	 * Copied from the loaded user in code 1 and passed to the adapter constructor; both stay 0
	 * until a load succeeds.
	 */
	private int followers = 0;
	private int following = 0;
	private WeiboUser weiboUser = null;
	private String shareType;
	/**
	 * Raw JSON reply of the QQ follow call, written on a worker thread and parsed only in code 3.
	 */
	private String qqWeiboBack = "";
	boolean isWeiboNull = true;
	/**
	 * Set when a tap has to start QQ authorization first, so onResume can send the follow request
	 * once authorization data exists.
	 */
	boolean isToListener = false;
	PullToRefreshView mPullToRefreshView;
	/**
	 * List the adapter displays; worker threads replace or fill it before posting code 1 or 2.
	 */
	List<CmsWeibo> weiboList;
	private WeiboListAdapter weiboListAdapter;

	/**
	 * Created as a field initializer, so it runs on the main thread; codes are 1 first page, 2
	 * list changed, 3 QQ follow reply, 4 offline, 5 show list, 6 load failed, 7 followed on Sina,
	 * 20 Sina authorization finished.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) {
			case 1:
				progressBar_up.setVisibility(View.GONE);
				// Clickable only while not yet followed; with the label changed below, a tap after
				// this point means follow.
				send_btn.setClickable(!ShareUsingHelp.getIsListened(activity));
				// From here the button label is the follow action (or already followed), so onClick
				// no longer treats a tap as a reload.
				send_btn.setText(getString(ShareUsingHelp.getIsListened(activity) ? R.string.AlreadyTolisten : R.string.tolisten));
				mPullToRefreshView.setVisibility(View.VISIBLE);
				Tool.showBitmap(Tool.getImageLoader(),weiboData.getUser().getPhoto(), weibo_header_image,Tool.getOptions(R.drawable.tx));
				username_tv.setText(weiboData.getUser().getName());
				user_audience_tv.setText(weiboData.getUser().getFollowers()+"听众");
				user_listen_tv.setText(weiboData.getUser().getFollowing()+"收听");
				followers = weiboData.getUser().getFollowers();
				following = weiboData.getUser().getFollowing();
				weiboUser = weiboData.getUser();
				weiboListAdapter = new WeiboListAdapter(DrabeTroWeibo.this, weiboList, followers, following);
				mPullToRefreshView.HoldToRefresh();
				weibos_listview.setAdapter(weiboListAdapter);
				weiboListAdapter.notifyDataSetChanged();
				mPullToRefreshView.releaseToRefresh();
				break;
			case 2:
				mPullToRefreshView.HoldToRefresh();
				weiboListAdapter.notifyDataSetChanged();
				mPullToRefreshView.releaseToRefresh();
				break;
			case 3://qq微博监听回调
				// An empty reply counts as failure without trying to parse it.
				if(Tool.isStringDataNull(qqWeiboBack))
					Tool.ShowToast(DrabeTroWeibo.this, getString(R.string.DoneFaliuer));
				else{
					try {
						JSONObject jsonObject = new JSONObject(qqWeiboBack);
						if("ok".equals(jsonObject.get("msg"))){
							// Success needs msg equal to "ok" and a true boolean under the account
							// name inside data; a missing key throws JSONException and lands in
							// the failure toast.
							if(jsonObject.getJSONObject("data").getBoolean(weiboUser.getName())){
								Tool.ShowToast(DrabeTroWeibo.this, getString(R.string.DoneWell));
								// Persisting the status lets onResume and code 1 show the button
								// as already followed on later visits.
								Tool.storeListenerStatus(DrabeTroWeibo.this, "qqWeibo", true);
								send_btn.setText(getString(R.string.AlreadyTolisten));
								send_btn.setClickable(false);
							}else
								Tool.ShowToast(DrabeTroWeibo.this, getString(R.string.DoneFaliuer));
						}else
							Tool.ShowToast(DrabeTroWeibo.this, getString(R.string.DoneFaliuer));
					} catch (JSONException e) {
						Tool.ShowToast(DrabeTroWeibo.this, getString(R.string.DoneFaliuer));
					}
				}
				break;
			case 4://网络未连接
				progressBar_up.setVisibility(View.GONE);
				Toast.makeText(DrabeTroWeibo.this, getString(R.string.net_isnot_response),Toast.LENGTH_SHORT).show();
				break;
			case 5://没数据
				mPullToRefreshView.setVisibility(View.VISIBLE);
				break;
			case 6://设置加载失败
				progressBar_up.setVisibility(View.GONE);
				send_btn.setClickable(true);
				break;
			case 7://新浪微博监听回调
				send_btn.setText(getString(R.string.AlreadyTolisten));
				send_btn.setClickable(false);
				break;
				//新浪微博授权回调
			case 20:
				// Only a successful authorization is stored and then shown through code 7; a
				// failed one leaves the button unchanged.
				if(SinaWeiboHelper.isAuthorySucccess()){
					Tool.storeListenerStatus(activity, "sinaWeibo", true);
					Tool.SendMessage(handler, 7);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before onCreateDefault because Android accepts window features only before
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreateDefault(savedInstanceState);
		CloseMe.add(this);
		activity = this;
		send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setBackgroundResource(R.drawable.btn_blue_status);
		send_btn.setOnClickListener(this);
		// This label is what onClick compares against, so until code 1 relabels the button a tap
		// reloads instead of following.
		send_btn.setText(getString(R.string.refresh));
		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(this);

		try {
			// A tab-hosted screen hides cancel, and back then needs two presses to exit; a failure
			// reading the extra keeps cancel visible.
			isTab = getIntent().getBooleanExtra("isTab", false);
			if(isTab){
				cancel_btn.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			cancel_btn.setVisibility(View.VISIBLE);
		}

		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getString(R.string.officWeibo));

		weibos_listview = (ListView) findViewById(R.id.weibos_listview);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.releaseToRefresh();
		View headerView=LayoutInflater.from(this).inflate(R.layout.weibo_header_view, null);
		headerView.setClickable(false);
		// Added now, before code 1 sets any adapter, so the profile header scrolls as the list's
		// first row.
		weibos_listview.addHeaderView(headerView);
		weiboList = new ArrayList<CmsWeibo>();

		progressBar_up = (ProgressBar) findViewById(R.id.progressBar_up);
		weibo_header_image = (ImageView) findViewById(R.id.weibo_header_image);
		username_tv = (TextView) findViewById(R.id.username_tv);
		user_audience_tv = (TextView) findViewById(R.id.user_audience_tv);
		user_listen_tv = (TextView) findViewById(R.id.user_listen_tv);

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		// Read once here, so a share type changed elsewhere while this screen is open is not
		// picked up until it is recreated.
		shareType = ShareUsingHelp.getShareType(activity);

		requestWeiBo();
	}

	//请求数据
	private void requestWeiBo(){
		// Offline, the button stays clickable so the user can retry, and code 4 shows the toast.
		if(Tool.isInternet(DrabeTroWeibo.this)){//网络请求
			// Disabled while the request runs; code 6 re-enables it after a failure and code 1
			// sets it from the follow status.
			send_btn.setClickable(false);
			progressBar_up.setVisibility(View.VISIBLE);
			RequestWeiboTask requestTask = new RequestWeiboTask();
			requestTask.start();
		}else{//网络不好直接跳过
			send_btn.setClickable(true);
			Tool.SendMessage(handler, 4);
		}
	}

	public class RequestWeiboTask extends Thread {
		@Override
		public void run() {
			try {
				weiboData = DrabeTro.getApi().requestWeiboData("", "");
				if(Tool.isObjectDataNull(weiboData))//没数据
					Tool.SendMessage(handler, 6);
				else{
					// Replaces weiboList with the response's list, so the adapter built in code 1
					// wraps this exact list.
					weiboList = weiboData.getWeiboArray();
					if(weiboList.size()>0)
						Tool.SendMessage(handler, 1);//设置adapter
					else
						Tool.SendMessage(handler, 6);
				}
			} catch (Exception e) {
				// A failed load frees the button to retry, as an empty one does.
				Tool.SendMessage(handler, 6);
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_app_weibo;
	}

	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.cancel_btn:
			finish();
			break;

		case R.id.send_btn:
			if(!Tool.isInternet(DrabeTroWeibo.this)){//断网直接跳走
				Tool.SendMessage(handler, 4);
				return;
			}
			// Label comparison picks the mode: the refresh text means reload, any other label
			// means follow.
			if(getString(R.string.refresh).equals(send_btn.getText().toString())){
				requestWeiBo();
				break;
			}

			if("qq".equals(shareType)){
				new Thread(new Runnable()
				{
					public void run()
					{
						try
						{
							// Without QQ authorization data the tap only starts authorization;
							// isToListener lets onResume finish the follow after the user returns.
							if (ShareUsingHelp.oauthQQNull(activity))
							{
								isToListener = true;
								QqShare.qqWeibo(activity);
							}else
							{
								// The network call stays on this worker thread; code 3 reads the
								// reply on the main thread.
								qqWeiboBack = QqShare.ListenQqWeibo(activity, weiboUser.getName());
								Tool.SendMessage(handler, 3);
							}
						} catch(Exception e){
							e.printStackTrace();
						}
					}
				}).start();
			}else if("sina".equals(shareType)){
				if(SinaWeiboHelper.isWeiboNull())
					SinaWeiboHelper.initWeibo(this);
				AppConfig cfgHelper = AppConfig.getAppConfig(this);
				final AccessInfo access = cfgHelper.getAccessInfo();
				// With a stored Sina token, the friendship check runs in the background behind a
				// spinner; otherwise authorization starts with the handler, where code 20 stores a
				// successful result.
				if(access!=null){
					SinaWeiboHelper.progressDialog = new ProgressDialog(this);
					SinaWeiboHelper.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					SinaWeiboHelper.progressDialog.setMessage(getString(R.string.sharing));
					SinaWeiboHelper.progressDialog.setCancelable(true);
					SinaWeiboHelper.progressDialog.show();

					new Thread()
					{
						public void run()
						{
							SinaWeiboHelper.setAccessToken(access.getAccessToken(), access.getAccessSecret(), access.getExpiresIn());
							access.getUserID();
							// Only a true result stores the status and relabels the button through
							// code 7.
							if(SinaWeiboHelper.checkFriends(DrabeTroWeibo.this, weiboUser.getId())){
								Tool.storeListenerStatus(DrabeTroWeibo.this, "sinaWeibo", true);
								Tool.SendMessage(handler, 7);
							}
						}
					}.start();
				}else
					SinaWeiboHelper.authorize(activity, "", 10, weiboUser.getId(), handler);
			}else{
				Toast.makeText(this, getString(R.string.wrong_data_null),Toast.LENGTH_SHORT).show();
			}
			break;

		}
	}

	/**
	 * 上拉监听
	 */
	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		// Waits 1000 ms, then loads only if onFooterRefreshComplete returns true.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mPullToRefreshView.onFooterRefreshComplete()) {
					new Thread() {
						public void run() {
							try {
								if (Tool.isInternet(DrabeTroWeibo.this)) {
									List<DrabetroItem> listRefreshFoot = weiboListAdapter.refreshFooter(weiboData);
									if (!Tool.isObjectDataNull(listRefreshFoot) && listRefreshFoot.size() > 0) {
										// The new page replaces weiboData, so the next pull-up
										// passes it to refreshFooter in turn.
										weiboData = (WeiboData) listRefreshFoot.get(0);
										if (weiboData.getWeiboArray().size() > 0) {
											// Passes false here, where the pull-down path passes
											// true.
											Tool.fillList(handler, weiboListAdapter, weiboList, weiboData.getWeiboArray(), false);
											Tool.SendMessage(handler, 2);
										}
									}
								} else {
									Tool.SendMessage(handler, 4);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
		}, 1000);
	}

	/**
	 * 下拉监听
	 */
	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mPullToRefreshView.onHeaderRefreshComplete()) {
					new Thread() {
						public void run() {
							try {
								if (Tool.isInternet(DrabeTroWeibo.this)) {
									List<DrabetroItem> listRefreshHead = weiboListAdapter.refreshHeader(weiboData);
									if (!Tool.isObjectDataNull(listRefreshHead) && listRefreshHead.size() > 0) {
										// Kept in a local until known to hold posts, so an empty
										// reply leaves weiboData unchanged.
										WeiboData weiboDataNew = (WeiboData) listRefreshHead.get(0);
										if (weiboDataNew.getWeiboArray().size() > 0) {
											// Replaces the whole list with the newest page, on the
											// main thread; an empty list means no adapter was built
											// yet, so code 1 builds it and fills the header.
											if (weiboList.size() > 0) {
												weiboData = weiboDataNew;
												Tool.fillList(handler, weiboListAdapter, weiboList, weiboData.getWeiboArray(), true);
												Tool.SendMessage(handler, 2);
											} else {
												weiboData = weiboDataNew;
												Tool.fillList(handler, weiboListAdapter, weiboList, weiboData.getWeiboArray(), true);
												Tool.SendMessage(handler, 1);
											}
										}
									}
								} else {
									Tool.SendMessage(handler, 4);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();

				}
			}
		}, 1000);
	}

	public void onPause() 
	{
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		{
			MobclickAgent.onResume(this);
			super.onResume();
			// Checked on every resume, so a follow stored while the screen was away disables the
			// button here.
			boolean isListened = ShareUsingHelp.getIsListened(activity);
			if(isListened){
				send_btn.setText(getString(R.string.AlreadyTolisten));
				send_btn.setClickable(false);
			}else{
				// Covers the return from QQ authorization started by a tap: the follow request is
				// sent only once authorization data now exists.
				if (isToListener && !ShareUsingHelp.oauthQQNull(activity))
				{
					new Thread(new Runnable()
					{
						public void run()
						{
							try{
								qqWeiboBack = QqShare.ListenQqWeibo(activity, weiboUser.getName());
								Tool.SendMessage(handler, 3);
							} catch(Exception e){
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		}
	}

	// 销毁时从CloseMe中移除
	@Override
	protected void onDestroy(){
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}

	/**
	 * Time of the last back press that showed the exit hint; 0 means the first press always shows
	 * it.
	 */
	private long exitTime = 0;
	boolean isTab = false;

	/**
	 * Back is handled here; other keys go on to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{  
			if(isTab){
				ExitApp();
			}else{
				finish();
			}
			// Returning true consumes back, so the default handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void ExitApp(){
		// Example: a press at t shows the hint; a second at t+1500 ms finishes, while one at
		// t+2500 ms shows the hint again and restarts the window.
		if((System.currentTimeMillis() - exitTime) > 2000){  
			Toast.makeText(this, getString(R.string.AgainToExit),Toast.LENGTH_SHORT).show();                                
			exitTime = System.currentTimeMillis();   
		} else {
			finish();
		}
	}
}
