/*
 * Tests the right panel reached from the home screen: its weather, its app grid and the city
 * chooser. openPanel and grid wait for the panel's asynchronous content. tapApps reduces every
 * grid icon to a line naming what its tap produced. letter turns a tap on the chooser's letter bar
 * into the city the list selects. The weather cache lives in the DrabeTro shared preferences,
 * which one test edits to tell a cached show from a new fetch.
 */
package com.drabetro.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.host.HostTest;
import com.drabetro.rmlt.R;
import com.drabetro.special.BladeView;
import com.drabetro.special.SectionListItem;
import com.drabetro.tool.Tool;

public class RightPanelTest extends HostTest {

	/** The panel as the home screen's top-right button opens it, with its weather shown. */
	private DrabeTroHomeRightFragmentActivity openPanel(String city) {
		DrabeTroHomeRightFragmentActivity panel = rightPanel();
		waitFor(city + " weather", () -> text(panel, R.id.topCity).equals(city));
		return panel;
	}

	/** The app grid once its 10 apps show. */
	static AdapterView<?> grid(Activity screen) {
		AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.app_square_gridview);
		waitFor("the app grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
		return grid;
	}

	/** The names on the app grid, each icon tapped (with and without a camera); what each opens. */
	static List<String> tapApps(Activity screen) {
		AdapterView<?> grid = grid(screen);
		// Each entry is the app name and a colon, then what happened: the started class's simple
		// name plus its isVote extra (-1 when absent), an implicit intent's type, a toast's text,
		// a dialog's message, or nothing.
		List<String> opened = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			for (boolean camera : new boolean[] { true, false }) {
				// The camera feature is set on each pass, so every icon is tapped once with a
				// camera and once without.
				shadowOf(screen.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
				View item = grid.getAdapter().getView(i, null, grid);
				// Toast and dialog records are cleared first, so an earlier tap's message is not
				// taken for this one's.
				ShadowToast.reset();
				ShadowAlertDialog.reset();
				item.findViewById(R.id.ivAppIcon).performClick();
				Intent intent = shadowOf(screen).getNextStartedActivity();
				String what = text(item, R.id.tvAppName) + ":";
				if (intent != null) {
					what += intent.getComponent() == null ? intent.getType()
							: intent.getComponent().getClassName().replaceFirst(".*\\.", "") + intent.getIntExtra("isVote", -1);
				} else {
					what += ShadowToast.getTextOfLatestToast() != null ? ShadowToast.getTextOfLatestToast()
							: ShadowAlertDialog.getLatestAlertDialog() == null ? "" : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
				}
				// Duplicates are dropped, so an icon that behaves the same in both camera states
				// gives one entry and the scan icon gives two.
				if (!opened.contains(what)) {
					opened.add(what);
				}
			}
		}
		return opened;
	}

	/** J9: today's weather and three days for the stored city; the app grid; each icon opens its feature. */
	@Test
	public void panelShowsWeatherAndApps() {
		DrabeTroActivity main = startApp();
		DrabeTroHomeRightFragmentActivity panel = openPanel("北京");
		assertEquals("晴", text(panel, R.id.today_weather_dec));
		assertEquals("28℃~16℃", text(panel, R.id.today_centigrate));
		ListView days = (ListView) panel.findViewById(R.id.other_weather_gridview);
		String next = "";
		for (int i = 0; i < days.getAdapter().getCount(); i++) {
			// The forecast rows' weather texts are joined with no separator.
			next += ((TextView) days.getAdapter().getView(i, null, days).findViewById(R.id.tvweather)).getText();
		}
		assertEquals("多云小雨晴", next);
		// Eleven entries for ten icons; the extra one is the scan icon's toast when there is no
		// camera.
		assertEquals(Arrays.asList("爆料:DrabeTroBaoLiao-1", "图片:PullToRefreshSampleActivity-1", "专题:DrabeTroSpTopic-1",
				"视频:DrabeTroVideos-1", "扫一扫:DrabeTroCaptureActivityPortrait-1", "扫一扫:" + panel.getString(R.string.msg_check_camera),
				"投票:DrabeTroVoteAndSurveys1", "活动:DrabeTroActions-1", "调查:DrabeTroVoteAndSurveys0", "微博:DrabeTroWeibo-1",
				"直播:" + panel.getString(R.string.NotCanUse)), tapApps(panel));
		// the Menu key opens it too
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(DrabeTroHomeRightFragmentActivity.class.getName(), nextStarted("panel", main).getComponent().getClassName());
	}

	/** Weather is fetched again only after 10 minutes; offline the app grid comes from the cache. */
	@Test
	public void weatherAtMostEvery10MinutesAndAppsCachedOffline() {
		startApp();
		DrabeTroHomeRightFragmentActivity panel = openPanel("北京");
		grid(panel);
		SharedPreferences prefs = panel.getSharedPreferences("DrabeTro", 0);
		// The cached weather is rewritten with another city name, and reopening shows that name,
		// so no new fetch happened.
		prefs.edit().putString("weatherInfo", prefs.getString("weatherInfo", "").replace("北京", "旧城")).commit();
		panel = openPanel("旧城");
		grid(panel);
		assertEquals("旧城", text(panel, R.id.topCity));
		// Moving the stored refresh time back 600000 ms, ten minutes, makes the next open fetch
		// again and show 北京.
		prefs.edit().putLong("weatherRefreshTime", System.currentTimeMillis() - 600000).commit();
		openPanel("北京");
		// Offline, the grid still reaches its 10 apps from the cache.
		online(false);
		grid(openPanel("北京"));
	}

	/** The letter bar's tap on letter i (0 is "#"); the city the list then selects. */
	private static String letter(DrabeTroChooseCity city, int i) {
		BladeView letters = (BladeView) city.findViewById(R.id.friends_myletterlistview);
		// The bar is taken as 27 equal slots, # and then A to Z, and the touch lands mid-slot at
		// height * (i + 0.5) / 27. So i = 19 is S, i = 2 is B and i = 7 is G.
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, letters.getHeight() * (i + 0.5f) / 27, 0));
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 0, 0));
		// Idling the main looper lets the list apply the jump before its selection is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) city.findViewById(R.id.section_list_view);
		return ((SectionListItem) list.getSelectedItem()).item.getName();
	}

	@Test
	public void lettersFindTheirCitiesWhateverTheProvincesOrder() {
		// Provinces are stored in Z, B, S order; each letter lookup must still land on its city.
		Tool.storeAllCity(RuntimeEnvironment.getApplication(), "{'state':true,'data':[{'provinceName':'Z 浙江','cityList':[{'name':'杭州','weatherid':'101210101'}]},"
				+ "{'provinceName':'B 北京','cityList':[{'name':'北京','weatherid':'101010100'}]},{'provinceName':'S 上海','cityList':[{'name':'上海','weatherid':'101020100'}]}]}");
		DrabeTroChooseCity city = Robolectric.buildActivity(DrabeTroChooseCity.class).setup().get();
		assertEquals("上海", letter(city, 19));
		assertEquals("北京", letter(city, 2));
	}

	/** J10: the letter bar jumps to its section; a tap on a city returns it and the panel shows its weather. */
	@Test
	public void chosenCityShowsItsWeather() {
		startApp();
		DrabeTroHomeRightFragmentActivity panel = openPanel("北京");
		panel.findViewById(R.id.topCity).performClick();
		Intent choose = nextStarted("choose city", panel);
		DrabeTroChooseCity city = open(choose);
		ListView list = (ListView) city.findViewById(R.id.section_list_view);
		waitFor("cities", () -> list.getAdapter() != null && list.getChildCount() > 0);
		String rows = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			// Only a section's first row shows its letter header, so the joined text reads one
			// letter and then that section's cities.
			rows += (row.getChildAt(0).getVisibility() == View.VISIBLE ? ((TextView) row.getChildAt(0)).getText() : "");
			rows += ((TextView) row.getChildAt(1)).getText();
		}
		assertEquals("B北京G广州深圳S上海Z杭州", rows);
		assertEquals("上海", letter(city, 19));
		assertEquals("广州", letter(city, 7));
		list.getChildAt(1).performClick();
		// A tap on a row finishes the chooser with result code 5; the test hands that result to
		// the panel itself.
		assertEquals(5, shadowOf(city).getResultCode());
		shadowOf(panel).receiveResult(choose, 5, shadowOf(city).getResultIntent());
		waitFor("广州 weather", () -> text(panel, R.id.topCity).equals("广州"));
		assertEquals("阵雨", text(panel, R.id.today_weather_dec));
		assertEquals("32℃~25℃", text(panel, R.id.today_centigrate));
		// The chosen city is also stored, as fetchCity reads it back.
		assertEquals("广州", Tool.fetchCity(panel).getName());
	}
}
