/*
 * Shows a weather panel and an app grid, filling both from background threads that report back to
 * the main thread through a Handler. onStart reads cached weather JSON off the main thread and
 * sends message 1 to draw it, or message 3, which fetches fresh weather over the network when
 * connected. After that it always loads the app list, from the network when online and otherwise
 * from a cached JSON string, and sends message 2 to build the grid. onResume starts a new weather
 * fetch once ten minutes have passed since the last refresh. A city picked on the chooser screen
 * also starts a new weather fetch. Worker threads assign weather_Info and appsModelList before
 * sending their message, and the handler reads those fields when the message arrives.
 */
package com.drabetro.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.exception.ListAreEmptyException;
import com.drabetro.model.AppsModel;
import com.drabetro.model.CityInfo;
import com.drabetro.model.SplashData;
import com.drabetro.model.WeatherItem;
import com.drabetro.model.Weather_Info;
import com.drabetro.picture.pull.PullToRefreshSampleActivity;
import com.drabetro.rmlt.R;
import com.drabetro.tool.Tool;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * "应用广场"自定义tab
 */
public class DrabeTroHomeRightFragmentActivity extends DrabeTroAbscractActivity implements View.OnClickListener {
	/**
	 * Assigned by the onStart thread and by every RequestWeatherTask, and read by handler case 1
	 * and WeatherAdapter, so the screen shows whichever assignment came last.
	 */
	private Weather_Info weather_Info;
	private ImageView weather_image;
	private TextView topday, topday_nongli, today_yinli, today_centigrate, today_weather_dec, last_refresh_time;
	private ListView other_weather_gridview;
	private GridAdapter appsAdapter;
	/**
	 * Reassigned to a new list by RequestAppsTask and requestApp; handler case 2 wraps whatever
	 * list this field holds at that moment.
	 */
	private ArrayList<AppsModel> appsModelList = new ArrayList<AppsModel>();
	private TextView topCity;
	private Activity activity;
	private GridView app_square_gridview;
	/**
	 * Set by the onStart thread: true when the cached weather is absent or its "state" is false,
	 * which leads to message 3.
	 */
	boolean needRequest = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		app_square_gridview = (GridView) findViewById(R.id.app_square_gridview);
		initBtns();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reading the cache and parsing JSON happen off the main thread; only handler messages
		// touch the views.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String result = Tool.fetchWeatherInfo(activity);
					if (Tool.isStringDataNull(result)) {
						needRequest = true;
					} else {
						JSONObject jsonObject = new JSONObject(result);

						// getBoolean throws JSONException when "state" is missing, and the catch
						// below treats that like a failed cache.
						if (jsonObject.getBoolean("state")) {
							weather_Info = new Weather_Info(jsonObject.getJSONObject("data"));
							// If the parsed object is judged null, needRequest keeps its earlier
							// value.
							if (!Tool.isObjectDataNull(weather_Info)) {
								needRequest = false;
							}
						} else {
							needRequest = true;
						}
					}
					if (needRequest) {
						Tool.SendMessage(handler, 3);
					} else {
						Tool.SendMessage(handler, 1);
					}
				} catch (Exception e) {

					// Any exception, parse errors included, is handled like a missing cache:
					// message 3 tries the network.
					Tool.SendMessage(handler, 3);
				} finally {
					// In finally, so the app grid loads whether or not the weather step succeeded.
					requestApp();
				}
			}
		}).start();
	}

	/**
	 * Sets the header title, hides the send button, and looks up the weather views that handler
	 * case 1 fills.
	 */
	private void initBtns() {
		TextView title_tv = ((TextView) findViewById(R.id.title_tv));
		title_tv.setText(getString(R.string.appGround));
		Button cancel_btn = ((Button) findViewById(R.id.cancel_btn));
		Button send_btn = ((Button) findViewById(R.id.send_btn));
		send_btn.setVisibility(View.GONE);
		cancel_btn.setOnClickListener(this);
		send_btn.setOnClickListener(this);
		send_btn.setBackgroundResource(R.drawable.btn_blue_status);
		send_btn.setText(activity.getString(R.string.back));
		RelativeLayout weatherLayout = (RelativeLayout) findViewById(R.id.weather_info_layout);
		topCity = (TextView) weatherLayout.findViewById(R.id.topCity);
		topday = (TextView) weatherLayout.findViewById(R.id.topday);
		topday_nongli = (TextView) weatherLayout.findViewById(R.id.topday_nongli);
		today_yinli = (TextView) weatherLayout.findViewById(R.id.today_yinli);
		weather_image = (ImageView) weatherLayout.findViewById(R.id.weather_image);
		other_weather_gridview = (ListView) findViewById(R.id.other_weather_gridview);
		// The forecast list is disabled so its three rows do not take touches.
		other_weather_gridview.setEnabled(false);
		today_centigrate = (TextView) weatherLayout.findViewById(R.id.today_centigrate);
		today_weather_dec = (TextView) weatherLayout.findViewById(R.id.today_weather_dec);
		// Tapping the city name opens the city chooser with request code 1.
		topCity.setOnClickListener(this);
		last_refresh_time = (TextView) weatherLayout.findViewById(R.id.last_refresh_time);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topCity:
			Intent intent = new Intent();
			intent.setClass(activity, DrabeTroChooseCity.class);
			activity.startActivityForResult(intent, 1);
			break;
		case R.id.cancel_btn:
			finish();
			break;
		case R.id.send_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.rightview_layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		CityInfo.City city = Tool.fetchCity(activity);
		// A stored value of 0 means no refresh has been recorded, which forces a fetch.
		long lastRefreshTime = Tool.fetchWeatherRefreshTime(activity);
		// 重新获取数据的时间间隔大于10分钟
		if ((System.currentTimeMillis() - lastRefreshTime) / 1000 / 60 >= 10 || (lastRefreshTime == 0)) {
			RequestWeatherTask task = new RequestWeatherTask(city.getWeatherid(), city.getName());
			task.start();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		// Only result code 5 is handled; the request code is not checked.
		case 5:
			// If either extra is missing or empty, nothing happens and the current weather stays
			// on screen.
			if (Tool.isStringDataNull(data.getStringExtra("cityName"))
					|| Tool.isStringDataNull(data.getStringExtra("cityWeatherid"))) {

			} else {

				String weatherid = data.getStringExtra("cityWeatherid");
				String cityname = data.getStringExtra("cityName");
				RequestWeatherTask task = new RequestWeatherTask(weatherid, cityname);
				task.start();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Created while the activity is being built, so messages run on the main thread: 1 draws
	 * weather, 2 installs the app grid, 3 retries weather from the network, 4 shows a no-network
	 * toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (weather_Info != null) {
					try {
						// The asset name comes from getImages1; for example, a value "5" gives
						// "ct_5.png".
						String weatherImgName = "ct_" + weather_Info.getImages1() + ".png";
						InputStream icon = getResources().getAssets().open(weatherImgName);
						Drawable d = Drawable.createFromStream(icon, weatherImgName);
						icon.close();
						// If loading the icon fails, the error is logged and the text fields below
						// are still filled.
						weather_image.setBackgroundDrawable(d);
					} catch (Exception e) {
						e.printStackTrace();
					}
					topCity.setText(weather_Info.getCity());
					topday.setText(weather_Info.getWeek1());
					topday_nongli.setText(weather_Info.getData_now());
					today_yinli.setText(weather_Info.getData_y());
					today_centigrate.setText(weather_Info.getTemp1());
					today_weather_dec.setText(weather_Info.getWeather1());
					last_refresh_time.setText(activity.getString(R.string.UpdataTime) + weather_Info.getRefreshTime());
					// A new adapter is built each time, so the forecast rows come from the
					// weather_Info that is current now.
					other_weather_gridview.setAdapter(new WeatherAdapter(weather_Info));
				}
				break;
			case 2:
				// The grid keeps this adapter and the list it wraps until the next message 2.
				appsAdapter = new GridAdapter(appsModelList);
				app_square_gridview.setAdapter(appsAdapter);
				appsAdapter.notifyDataSetChanged();
				break;
			case 3:

				// Retries using the saved city, but only when a connection is present; otherwise
				// it shows the toast.
				CityInfo.City city = Tool.fetchCity(activity);
				if (Tool.isInternet(activity)) {
					RequestWeatherTask task = new RequestWeatherTask(city.getWeatherid(), city.getName());
					task.start();
				} else {
					Tool.SendMessage(handler, 4);
				}
				break;
			case 4:
				Tool.ShowToast(activity, getString(R.string.net_isnot_response));
				break;
			default:
				break;
			}
		}

	};

	private class WeatherAdapter extends BaseAdapter {

		/**
		 * Always holds exactly three items, for days 2 to 4; day 1 is shown in the header views.
		 */
		List<WeatherItem> weatherItems = new ArrayList<WeatherItem>();

		public WeatherAdapter(Weather_Info weather_Info) {
			weatherItems.add(new WeatherItem(weather_Info.getWeek2(), weather_Info.getWeather2(), weather_Info
					.getTemp2()));
			weatherItems.add(new WeatherItem(weather_Info.getWeek3(), weather_Info.getWeather3(), weather_Info
					.getTemp3()));
			weatherItems.add(new WeatherItem(weather_Info.getWeek4(), weather_Info.getWeather4(), weather_Info
					.getTemp4()));
		}

		@Override
		public int getCount() {
			return weatherItems.size();
		}

		@Override
		public Object getItem(int position) {
			return weatherItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(activity).inflate(R.layout.rightweather_item, null);
			TextView tvweek = (TextView) view.findViewById(R.id.tvweek);
			TextView tvweather = (TextView) view.findViewById(R.id.tvweather);
			TextView tvtemp = (TextView) view.findViewById(R.id.tvtemp);

			WeatherItem weatherItem = weatherItems.get(position);
			tvweek.setText(weatherItem.getMweek());
			tvweather.setText(weatherItem.getMweather());
			tvtemp.setText(weatherItem.getTemp());

			return view;
		}

	}

	private class GridAdapter extends BaseAdapter {

		/**
		 * Keeps the reference it was given, so it shows the list that was current when handler
		 * case 2 ran.
		 */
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			View v;
			// A recycled row reuses the holder stored in its tag; a row is inflated only when
			// convertView is null.
			if (convertView == null) {
				v = LayoutInflater.from(activity).inflate(R.layout.rightfrag_app_item, null);
				mViewHolder = new ViewHolder();
				mViewHolder.mAppIcon = (ImageView) v.findViewById(R.id.ivAppIcon);
				mViewHolder.mAppName = (TextView) v.findViewById(R.id.tvAppName);
				v.setTag(mViewHolder);
			} else {
				v = convertView;
				mViewHolder = (ViewHolder) v.getTag();
			}

			final AppsModel appsModel = appsModelList.get(position);
			mViewHolder.mAppName.setText(appsModel.getName());

			mViewHolder.mAppIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			// The icon loads through Tool's image loader, with app_default_btn passed in the
			// display options.
			Tool.showBitmap(Tool.getImageLoader(), appsModel.getIconurl(), mViewHolder.mAppIcon, Tool
					.getOptions(R.drawable.app_default_btn));
			// The listener is set again on every bind, so a recycled icon opens the app at its
			// current position.
			mViewHolder.mAppIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Every target screen receives isTab false.
					intent.putExtra("isTab", false);
					// The app's url string picks the screen; "app:vote" and "app:survey" both open
					// DrabeTroVoteAndSurveys, with isVote set to 1 and 0.
					if ("app:baoliao".equals(appsModel.getUrl())) {// 爆料
						intent.setClass(activity, DrabeTroBaoLiao.class);
						activity.startActivity(intent);
					} else if ("app:picture".equals(appsModel.getUrl())) {// 美图
						intent.setClass(activity, PullToRefreshSampleActivity.class);
						activity.startActivity(intent);
					} else if ("app:special".equals(appsModel.getUrl())) {// 专题
						intent.setClass(activity, DrabeTroSpTopic.class);
						activity.startActivity(intent);
					} else if ("app:video".equals(appsModel.getUrl())) {// 视频
						intent.setClass(activity, DrabeTroVideos.class);
						activity.startActivity(intent);
					} else if ("app:qrcode".equals(appsModel.getUrl())) {// 二维码
						// The QR scanner opens only when the camera hardware check passes;
						// otherwise a toast is shown.
						if (Tool.checkCameraHardware(activity)) {
							intent.setClass(activity, DrabeTroCaptureActivityPortrait.class);
							activity.startActivity(intent);
						} else {
							Tool.ShowToast(activity, activity.getString(R.string.msg_check_camera));
						}
					} else if ("app:vote".equals(appsModel.getUrl())) {// 投票
						intent.putExtra("isVote", 1);
						intent.setClass(activity, DrabeTroVoteAndSurveys.class);
						activity.startActivity(intent);
					} else if ("app:activity".equals(appsModel.getUrl())) {// 活动
						intent.setClass(activity, DrabeTroActions.class);
						activity.startActivity(intent);
					} else if ("app:survey".equals(appsModel.getUrl())) {// 调查
						intent.putExtra("isVote", 0);
						intent.setClass(activity, DrabeTroVoteAndSurveys.class);
						activity.startActivity(intent);
					} else if ("app:weibo".equals(appsModel.getUrl())) {// 微博
						SplashData mSplashData = Tool.fetchSplashData(activity);
						// Weibo opens only when the splash data has the enabled flag set to 1 and
						// a non-empty platform.
						if (mSplashData.getWeiboEnabled() == 1
								&& !Tool.isStringDataNull(mSplashData.getWeiboPlatform())) {
							intent.setClass(activity, DrabeTroWeibo.class);
							activity.startActivity(intent);
						} else {
							Tool.showSureDialog(activity, activity.getString(R.string.WenXinTip),
									activity.getString(R.string.WeiboNotCanUse));
						}
					} else {
						// Any other url, including null, shows the not-available dialog, because
						// equals returns false for null.
						Tool.showSureDialog(activity, activity.getString(R.string.WenXinTip),
								activity.getString(R.string.NotCanUse));
					}
				}
			});
			return v;
		}

		class ViewHolder {
			ImageView mAppIcon;
			TextView mAppName;
		}

	}

	/**
	 * Fetches the app list from the API, replaces appsModelList, and posts message 2 only for a
	 * non-empty list; errors are logged.
	 */
	public class RequestAppsTask extends Thread {

		@Override
		public void run() {
			try {
				appsModelList = DrabeTro.getApi().requestAppModelArray(activity);
				if (appsModelList.size() > 0 && !Tool.isObjectDataNull(appsModelList)) {
					Tool.SendMessage(handler, 2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches weather for one weather id and city name; the no-argument constructor leaves both
	 * null.
	 */
	public class RequestWeatherTask extends Thread {
		String weatherid;
		String cityname;

		public RequestWeatherTask() {

		}

		public RequestWeatherTask(String weatherid, String cityname) {
			this.weatherid = weatherid;
			this.cityname = cityname;
		}

		@Override
		public void run() {
			try {
				if (Tool.isInternet(activity)) {
					weather_Info = DrabeTro.getApi().requestWeatherData(activity, weatherid, cityname);
					if (!Tool.isObjectDataNull(weather_Info)) {
						Tool.SendMessage(handler, 1);
					}
				} else {
					// With no connection the task posts message 4 and leaves weather_Info
					// unchanged.
					Tool.SendMessage(handler, 4);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts RequestAppsTask when online, otherwise shows the no-network toast.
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
	 * The network is preferred, and the cached app JSON is read only when offline; if the cache is
	 * absent, fails to parse or holds no apps, it falls back to request(), which offline only
	 * shows the toast.
	 */
	private void requestApp() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String appAll = Tool.fetchAllApp(activity);
				if (Tool.isInternet(activity)) {
					request();
				} else if (!Tool.isStringDataNull(appAll)) {

					try {
						JSONObject jsonObject = new JSONObject(appAll);

						if (jsonObject.getBoolean("state")) {
							JSONArray appArray = jsonObject.getJSONArray("data");// 切割成data数组
							int length = appArray.length();// 数组长度
							if (length == 0) {
								// An empty data array counts as a failure: the catch below sends
								// control to request().
								throw new ListAreEmptyException();
							} else {
								if (length != 0) {
									// A new list, as RequestAppsTask makes: the grid keeps the one it
								// shows until message 2.
								appsModelList = new ArrayList<AppsModel>();
									for (int i = 0; i < length; i++) {// 插值
										appsModelList.add(new AppsModel(appArray.getJSONObject(i)));
									}
								}
								if (appsModelList.size() > 0 && !Tool.isObjectDataNull(appsModelList)) {
									Tool.SendMessage(handler, 2);
								}
							}
						}
					} catch (Exception e) {
						request();
					}
				} else {
					request();
				}
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu and back both close the screen; other keys go on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			activity.finish();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Returning true marks menu and back as consumed after closing the screen.
		return true;
	}
}
