/*
 * Main screen that hosts one child activity per bottom tab. Menu entries come from a JSON array in
 * the stored splash data, with four built-in entries used when nothing can be read. For each
 * entry, initGroupAndMenus adds a RadioButton to the static radioGroup and setupIntent adds a
 * TabHost tab, tagged with the entry's URL, whose intent comes from getMenuIntent. Checking a
 * button switches to the tab with that tag, and the full-screen sliding menu is enabled only on
 * the first button. The child activities run inside a LocalActivityManager that receives this
 * activity's pause, resume, stop and destroy calls, and request codes 0 to 3 go to the embedded
 * "app:baoliao" activity when that tab exists.
 */
package com.drabetro.android;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.drabetro.exception.DataInvalidException;
import com.drabetro.model.AppMenu;
import com.drabetro.model.SplashData;
import com.drabetro.picture.pull.PullToRefreshSampleActivity;
import com.drabetro.rmlt.R;
import com.drabetro.stub.slidingmenu.SlidingMenu;
import com.drabetro.tool.Tool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Application 的TabActivity （主界面）
 * 
 */
public class DrabeTroActivity extends BaseActivity {

	/** 底部tab按钮 */
	public static RadioGroup radioGroup;

	/**
	 * The tab host that shows the child activity for the checked bottom button.
	 */
	private TabHost mTabHost;

	/**
	 * Runs the tab activities; it is created with the saved state before the TabHost is set up
	 * with it.
	 */
	private LocalActivityManager mLocalActivityManager;

	/**
	 * The order of the entries fixes both the button index and the tab order, so button 0 matches
	 * tab 0.
	 */
	private ArrayList<AppMenu> appMenus;

	private static final String KEY_STATE_BUNDLE = "localActivityManagerState";
	private Display display;

	public DrabeTroActivity() {
		super(R.string.viewpager);
	}

	/**
	 * 首次启动Activity时进行的处理
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState); // 此处必须首先调用
		// Android版本大于14时设置主题
		if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			setTheme(R.style.Apptheme);
		// The layout must be set before the findViewById calls below can find the tab host and
		// radio group.
		setContentView(R.layout.main);
		DrabeTro.setMySlidingMenu(getSlidingMenu());
		display = ((WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		// 用id找到TabHost
		mTabHost = (TabHost) findViewById(R.id.mytabhost);
		// 用LocalActivityManager管理TabHost中的活动
		mLocalActivityManager = new LocalActivityManager(this, false);
		// dispatchCreate has to receive the saved state before mTabHost.setup, so that tabs can
		// start activities through this manager.
		mLocalActivityManager.dispatchCreate(savedInstanceState);

		mTabHost.setup(mLocalActivityManager);
		radioGroup = (RadioGroup) findViewById(R.id.main_radio);
		// 初始化新闻，视频……对应的各个RadioButton
		initGroupAndMenus();
		// 设置每个RadioButton对应的活动
		setupIntent();

		// setupIntent reads the appMenus filled by initGroupAndMenus, so that call order matters;
		// tab 0 is the first menu entry.
		mTabHost.setCurrentTab(0);
		// 1：全屏可滑动
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

	}

	/**
	 * 第一次生成activity的时候调用该函数。动态生成RadioButton，Radio_Group，
	 * 各个新闻，视频……对应的RadioButton就这样生成了。
	 */
	private void initGroupAndMenus() {
		// A fresh list is filled by getMenuArray, which falls back to the defaults when the splash
		// data yields nothing.
		appMenus = new ArrayList<AppMenu>();
		getMenuArray();

		// Any buttons defined in the layout are removed, so the group holds exactly one button per
		// menu entry.
		radioGroup.removeAllViews();
		radioGroup.setGravity(Gravity.CENTER);
		for (int i = 0, lengthi = appMenus.size(); i < lengthi; i++) {
			RadioButton radioButtonModel = new RadioButton(this);
			radioButtonModel.setText(appMenus.get(i).getName());
			radioButtonModel.setTag(appMenus.get(i));
			radioButtonModel.setGravity(Gravity.CENTER);
			// Only the first button starts with the pressed background, matching the initial tab
			// 0.
			if (i == 0) {
				radioButtonModel
						.setBackgroundResource(R.drawable.bottom_news_btn_press);
			} else {
				radioButtonModel
						.setBackgroundResource(R.drawable.home_bottom_news_btn_status);
			}
			radioButtonModel.setButtonDrawable(android.R.color.transparent); // 设置RadioButton为透明
			radioButtonModel.setTextColor(getResources().getColor(
					R.color.home_bottom_bg_checked));
			radioButtonModel.setPadding(0, 2, 0, 0);
			radioButtonModel.setSingleLine(true);
			// Each button gets an equal share of the display width: for example, 480 px across 4
			// menus gives 120 px each, with weight 1.0.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					display.getWidth() / appMenus.size(),
					LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
			radioButtonModel.setGravity(Gravity.CENTER);
			radioGroup.addView(radioButtonModel, i, lp);
		}
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkId) {

						RadioButton checkedButton = (RadioButton) findViewById(checkId);

						AppMenu appmenu = (AppMenu) checkedButton.getTag();

						try {
							/** 显示对应的活动界面 */
							mTabHost.setCurrentTabByTag(appmenu.getUrl());
						} catch (Exception e) {
							Tool.showSureDialog(DrabeTroActivity.this,
									getString(R.string.WenXinTip),
									getString(R.string.FuntionCantUse));
						}

						((RadioButton) radioGroup.getChildAt(0))
								.setBackgroundResource(R.drawable.home_bottom_news_btn_status);
						// 如果不是第一个界面则不能滑动（2：不可滑动，1：全屏可滑动）
						if (checkId != radioGroup.getChildAt(0).getId()) {
							getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
						} else {
							getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
						}
					}
				});

	}

	/**
	 * 设置每个按钮对应的活动
	 */
	private void setupIntent() {
		// 针对TabHost设置一系列Tab标签
		final TabHost localTabHost = mTabHost;
		// Each tab is tagged with its menu URL, which the checked-change listener and
		// onActivityResult later look up; every tab has the same label and icon.
		for (int i = 0, lengthi = appMenus.size(); i < lengthi; i++) {
			// buildTabSpec方法的辅助函数来为一个Tab标签创建标签样式和内容
			localTabHost.addTab(buildTabSpec(appMenus.get(i).getUrl(),
					R.string.info, R.drawable.ic_menu_home,
					getMenuIntent(appMenus.get(i).getUrl())));
		}

	}

	/**
	 * 创建一个tab活动标签则利用tabhost.newtabspec(string1)方法
	 * 创建出来的tab标签将由新文件标签样式的占位符页面来填充
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	/**
	 * 从启动数据读取底部菜单，失败或为空时使用默认菜单
	 */
	private void getMenuArray() {
		SplashData splashData = Tool.fetchSplashData(DrabeTroActivity.this);
		try {
			// The menu array is stored as a JSON string; a JSONException or DataInvalidException,
			// or an array that yields no entries, falls back to the defaults.
			JSONArray menuArray = new JSONArray(splashData.getMenuArray());

			if (menuArray.length() != 0) {
				for (int i = 0, lengthi = menuArray.length(); i < lengthi; i++) {
					appMenus.add(new AppMenu(menuArray.getJSONObject(i)));
				}
			}
			// 没有菜单时使用默认菜单
			if (appMenus.size() < 1) {
				getDefaultAppMenus();
			}
		} catch (JSONException e) {
			getDefaultAppMenus();
		} catch (DataInvalidException e) {
			getDefaultAppMenus();
		}
	}

	/**
	 * 生成默认菜单
	 */
	public void getDefaultAppMenus() {
		// Clearing first removes any entries added before a parse error, so the defaults never mix
		// with partly read menus.
		appMenus.clear();
		appMenus.add(new AppMenu("资讯", "app:news"));
		appMenus.add(new AppMenu("图片", "app:picture"));
		appMenus.add(new AppMenu("视频", "app:video"));
		appMenus.add(new AppMenu("专题", "app:special"));
	}

	private Intent getMenuIntent(String url) {
		Intent intent = new Intent();
		intent.putExtra("isTab", true);
		if ("app:baoliao".equals(url)) {
			intent.setClass(this, DrabeTroBaoLiao.class);
		} else if ("app:news".equals(url)) {
			intent.setClass(this, DrabeTroHome.class);
		}  else if ("app:picture".equals(url)) {
			intent.setClass(this, PullToRefreshSampleActivity.class);
		} else if ("app:special".equals(url)) {
			intent.setClass(this, DrabeTroSpTopic.class);
		} else if ("app:video".equals(url)) {
			intent.setClass(this, DrabeTroVideos.class);
		} else if ("app:vote".equals(url)) {
			intent.putExtra("isVote", 1);
			intent.setClass(this, DrabeTroVoteAndSurveys.class);
		} else if ("app:activity".equals(url)) {
			intent.setClass(this, DrabeTroActions.class);
		} else if ("app:survey".equals(url)) {
			intent.putExtra("isVote", 0);
			intent.setClass(this, DrabeTroVoteAndSurveys.class);
		}  else if ("app:weibo".equals(url)) {
			SplashData lastSplashData = Tool.fetchSplashData(this);
			if (lastSplashData.getWeiboEnabled() == 1
					&& !Tool.isStringDataNull(lastSplashData.getWeiboPlatform())) {
				intent.setClass(this, DrabeTroWeibo.class);
			}
		} else if (url.contains("http://")) {
			intent.putExtra("content", url);
			intent.setClass(this, DrabeTroLinkErWeiMa.class);
		}
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded only when a baoliao tab exists, since that lookup would otherwise
		// find no activity.
		boolean containBaoliao = false;
		for (int i = 0, lengthi = appMenus.size(); i < lengthi; i++) {
			String url = appMenus.get(i).getUrl();
			if ("app:baoliao".equals(url)) {
				containBaoliao = true;
				break;
			}
		}
		if (containBaoliao && (requestCode == 0 || requestCode == 1
				|| requestCode == 2 || requestCode == 3)) {
			// Tab activities are registered in the manager under their tab tag, so the URL doubles
			// as the lookup id.
			DrabeTroBaoLiao activity = (DrabeTroBaoLiao) mLocalActivityManager
					.getActivity("app:baoliao");
			activity.handleActivityResult(requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The child activities get the same lifecycle step, and isFinishing tells them whether
		// this is the final pause.
		mLocalActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLocalActivityManager.dispatchResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		mLocalActivityManager.dispatchStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The children are destroyed after this activity, and isFinishing is passed so they know
		// whether the whole screen is going away.
		mLocalActivityManager.dispatchDestroy(isFinishing());
	}

}
