/*
 * Covers the splash screen's start-up decisions: an online start that stores the splash data,
 * columns and image, the update dialog, merging columns when the category version differs, and the
 * offline network dialog. Each test seeds state through Tool.storeSplashData and ColumnDBHelper,
 * builds SplashActivity, and answers the dialog returned by the dialog helper. It then checks the
 * main-screen Intent and what was stored. The columns helper lists the database in localsort order
 * as "catid name" strings, so whole lists compare in one assert.
 */
package com.drabetro.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drabetro.db.ColumnDBHelper;
import com.drabetro.host.HostTest;
import com.drabetro.model.Column;
import com.drabetro.model.SplashData;
import com.drabetro.rmlt.R;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

public class SplashActivityTest extends HostTest {

	@Test
	public void onlineStartStoresSplashColumnsAndImageThenMergesChangedColumns() throws Exception {
		// The secure Android id set here is what the app later stores as deviceID in the
		// DrabeTroService preferences.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-start-1");
		DrabeTroActivity main = startApp();
		assertEquals("头条", Tool.fetchSplashData(main).getHeadline().getText());
		assertEquals("[1 要闻, 2 财经, 3 科技, 4 体育]", columns(main));
		assertEquals("dev-start-1", main.getSharedPreferences("DrabeTroService", 0).getString("deviceID", ""));
		waitFor("the splash image", () -> new File(Tool.fetchImageInfo(main).getLocalPath()).exists());
		// Second launch: the stored category version differs from the server's.
		Tool.storeSplashData(main, splash("{'app_version':'2.0','category_version':2}"));
		ColumnDBHelper db = new ColumnDBHelper(main);
		db.DeleteAll();
		// The local table now holds columns 9 and 2, in that order, against the server's 1 to 4.
		db.SynchronyData2DB(Arrays.asList(column(9, "旧栏目"), column(2, "旧财经")));
		db.Close();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ImageView image = (ImageView) splash.findViewById(R.id.splash_layout);
		// The image stored by the first launch is shown from cache, stretched with FIT_XY.
		waitFor("the cached splash image", () -> image.getDrawable() instanceof BitmapDrawable);
		assertEquals(ImageView.ScaleType.FIT_XY, image.getScaleType());
		// The negative answer skips the update and goes on to the main screen.
		dialog("the update dialog").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(DrabeTroActivity.class.getName(), nextStarted("the main screen", splash).getComponent().getClassName());
		// The merge trace: column 9 is gone from the server, so it is dropped. Column 2 keeps its
		// local place first but takes the server's name. The server's columns 1, 3 and 4 follow in
		// the server's order.
		assertEquals("[2 财经, 1 要闻, 3 科技, 4 体育]", columns(main));
	}

	@Test
	public void offlineOffersNetworkSettingsThenMainOnCachedDataOrProbesAgain() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Only a menu array is stored, so app_version is empty. The offline start has to build its
		// tabs from these two entries.
		Tool.storeSplashData(app, splash("{'menuArray':[{'name':'资讯','url':'app:news'},{'name':'活动','url':'app:activity'}]}"));
		online(false);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog ask = dialog("the network dialog");
		assertEquals(app.getString(R.string.setnetwork), shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		DrabeTroActivity main = open(nextStarted("the main screen", splash));
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_radio);
		assertEquals(2, tabs.getChildCount());
		assertEquals("活动", ((TextView) tabs.getChildAt(1)).getText());
		// app_version is still empty here, because nothing was fetched while offline.
		assertEquals("", Tool.fetchSplashData(app).getApp_version());
		// "sure": the system settings; on return the probe runs again, offline or online.
		for (boolean online : new boolean[] { false, true }) {
			splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			dialog("the network dialog again").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Intent settings = nextStarted("the settings", splash);
			assertEquals(Settings.ACTION_SETTINGS, settings.getAction());
			if (online) {
				online(true);
			}
			// The settings result reruns the probe. Either way the main screen opens, but only
			// online does the fetch store app_version 2.0.
			shadowOf(splash).receiveResult(settings, Activity.RESULT_OK, null);
			assertEquals(DrabeTroActivity.class.getName(), nextStarted("the main screen", splash).getComponent().getClassName());
			assertEquals(online ? "2.0" : "", Tool.fetchSplashData(app).getApp_version());
		}
	}

	@Test
	public void unchangedCategoryVersionKeepsLocalColumns() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With category_version 3 stored, the start leaves the local table alone and column 9
		// survives. In the first test, version 2 led to a merge.
		Tool.storeSplashData(app, splash("{'app_version':'2.0','category_version':3}"));
		ColumnDBHelper db = new ColumnDBHelper(app);
		db.SynchronyData2DB(Arrays.asList(column(9, "旧栏目")));
		db.Close();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		dialog("the update dialog").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		nextStarted("the main screen", splash);
		assertEquals("[9 旧栏目]", columns(app));
	}

	@Test
	public void newVersionOffersUpdateAndUnsignedApkOpensMain() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Stored app_version 1.0 brings the update dialog with the server's 2.0 description.
		// Confirming shows the download dialog, still opens the main screen, and leaves 2.0.apk in
		// the card folder.
		Tool.storeSplashData(app, splash("{'app_version':'1.0','category_version':3}"));
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog update = dialog("the update dialog");
		assertEquals(app.getString(R.string.NewVersiong), shadowOf(update).getTitle());
		assertEquals("新版本2.0：优化阅读体验，修复已知问题。", shadowOf(update).getMessage());
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(app.getString(R.string.downAndInstall), shadowOf(dialog("the download dialog")).getMessage());
		assertEquals(DrabeTroActivity.class.getName(), nextStarted("the main screen", splash).getComponent().getClassName());
		assertTrue(new File(ImageUtil.getSDPath(), "2.0.apk").exists());
	}

	/**
	 * The latest dialog is returned only once it is showing, so a dialog already dismissed is not
	 * answered by mistake.
	 */
	private static AlertDialog dialog(String what) {
		waitFor(what, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static SplashData splash(String json) throws Exception {
		// org.json's JSONObject accepts the single-quoted keys and strings used in these fixtures.
		return new SplashData(new JSONObject(json));
	}

	private static Column column(int catid, String name) {
		Column c = new Column();
		c.setCatid(catid);
		c.setCatname(name);
		return c;
	}

	private static String columns(Context context) {
		ColumnDBHelper db = new ColumnDBHelper(context);
		List<String> shown = new ArrayList<String>();
		for (Column c : db.GetColumnListByPage("localsort asc")) {
			shown.add(c.getCatid() + " " + c.getCatname());
		}
		db.Close();
		return shown.toString();
	}
}
