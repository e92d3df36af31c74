/*
 * Application subclass that keeps process-wide state in static fields, so any screen can reach it
 * without a reference to the Application: the Api client, the screen size, the sliding menu, the
 * home screen and the server's refusal message. onCreate only sets up the image loader. initApi,
 * setmDeviceWidth and setmDeviceHeight are instance methods, so they must be called on the
 * Application before the static getters return those values. The setters store what they are given
 * without checks.
 */
package com.drabetro.android;

import android.app.Application;

import com.drabetro.api.Api;
import com.drabetro.stub.slidingmenu.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：持有接口、屏幕尺寸、侧滑菜单、首页和评论失败的服务器提示
 */
public class DrabeTro extends Application {

	private static Api api;
	/**
	 * Written only through setmDeviceWidth; until then it holds the int default 0, as does
	 * mDeviceHeight.
	 */
	public static int mDeviceWidth;
	public static int mDeviceHeight;
	private static SlidingMenu mySlidingMenu;
	private static DrabeTroHome myDrabeTroHome;
	// The server's message for a refused comment, support or report; "" when there is none.
	private static String commentBack = "";

	@Override
	public void onCreate() {
		super.onCreate();
		// 图片加载器只初始化一次
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Null until initApi has run.
	 */
	public static Api getApi() {
		return api;
	}

	public void initApi() {
		// Each call replaces the shared client, so screens that call getApi afterwards get the new
		// instance.
		api = new Api();
	}

	public void setmDeviceHeight(int height) {
		mDeviceHeight = height;
	}

	public void setmDeviceWidth(int width) {
		mDeviceWidth = width;
	}

	public static SlidingMenu getMySlidingMenu() {
		return mySlidingMenu;
	}

	public static void setMySlidingMenu(SlidingMenu slidingMenu) {
		mySlidingMenu = slidingMenu;
	}

	public static DrabeTroHome getMyDrabeTroHome() {
		return myDrabeTroHome;
	}

	public static void setMyDrabeTroHome(DrabeTroHome home) {
		myDrabeTroHome = home;
	}

	public static String getCommentBack() {
		return commentBack;
	}

	public static void setCommentBack(String back) {
		commentBack = back;
	}
}
