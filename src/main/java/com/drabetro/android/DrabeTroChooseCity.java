/*
 * Shows a city picker grouped by initial letter, with a pinned section header and a letter bar for
 * jumping through the list. onCreate either parses the cached city JSON or starts RequestCityTask,
 * which runs when there is no cache or Tool.fetchIsWeatherChange is true and the network is up.
 * Both paths leave the provinces in cityInfoList and post message 1. The handler then runs on the
 * main thread: it flattens every province's cities into sorted rows, fills mSections, mMap,
 * mIndexer and mPositions, and installs the section adapter. Message 2 only shows the no-network
 * toast, and the cancel button closes the screen.
 */
package com.drabetro.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.drabetro.exception.DataInvalidException;
import com.drabetro.model.CityInfo;
import com.drabetro.rmlt.R;
import com.drabetro.special.BladeView;
import com.drabetro.special.CitySectionListAdapter;
import com.drabetro.special.PinnedHeaderListView;
import com.drabetro.special.SectionListItem;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市选择页面
 */
public class DrabeTroChooseCity extends DrabeTroAbscractActivity implements View.OnClickListener {
	private Activity activity;
	/**
	 * Set once, by the cache parse or by the request thread, before message 1 is posted; it stays
	 * null if the request throws.
	 */
	private ArrayList<CityInfo> cityInfoList;
	private PinnedHeaderListView listView;
	/**
	 * Section keys: one per distinct first letter, plus "#" for rows that don't start with a
	 * letter. Sorted after grouping.
	 */
	private List<String> mSections;
	/**
	 * Maps each key to the entries filed under it; only each list's size is used here, as that
	 * section's row count.
	 */
	private Map<String, List<String>> mMap;
	private List<Integer> mPositions;
	/**
	 * Maps each key to the index of its section's first row; the letter bar reads it to scroll the
	 * list.
	 */
	private Map<String, Integer> mIndexer;
	private BladeView mLetter;
	/**
	 * Created on the main thread along with the activity, so its messages run there even when
	 * posted from RequestCityTask.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// One row per city, built from the city and its province's name, covering all
				// provinces in list order.
				List<SectionListItem> cityItems = new ArrayList<SectionListItem>();
				for(int i=0,theLength=cityInfoList.size();i<theLength;i++){
					for(int j=0,len=cityInfoList.get(i).getCityList().size();j<len;j++){
						cityItems.add(new SectionListItem(cityInfoList.get(i).getCityList().get(j),cityInfoList.get(i).getProvinceName()));
					}
				}
				// The rows go in the sorted order of their sections, so each section's starting row
				// below is where its cities are, whatever order the provinces came in.
				Collections.sort(cityItems, new Comparator<SectionListItem>() {
					public int compare(SectionListItem a, SectionListItem b) {
						return sectionOf(a).compareTo(sectionOf(b));
					}
				});
				
				// Files each row under its key. The first row of a key creates its list and later
				// rows append, so each list ends as long as the section's row count.
				for (int i = 0; i < cityItems.size(); i++) {
					String key = cityItems.get(i).section.substring(0, 1);
					if (key.matches(FORMAT)) {
						if (mSections.contains(key)) {
							mMap.get(key).add(cityItems.get(i).section);
						} else {
							mSections.add(key);
							List<String> sectionCities = new ArrayList<String>();
							sectionCities.add(cityItems.get(i).toString());
							mMap.put(key, sectionCities);
						}
					} else {
						if (mSections.contains("#")) {
							mMap.get("#").add(cityItems.get(i).section);
						} else {
							mSections.add("#");
							List<String> sectionCities = new ArrayList<String>();
							sectionCities.add(cityItems.get(i).toString());
							mMap.put("#", sectionCities);
						}
					}
				}
				// Uses natural string order, the same compareTo the row sort used, so sections and
				// their rows line up.
				Collections.sort(mSections);
				int position = 0;
				// A running total of section sizes gives each start row: with 3 rows under A and 2
				// under B, A starts at 0 and B at 3.
				for (int i = 0; i < mSections.size(); i++) {
					mIndexer.put(mSections.get(i), position);
					mPositions.add(position);
					position += mMap.get(mSections.get(i)).size();
				}

				StandardArrayAdapter arrayAdapter = new StandardArrayAdapter(activity, R.id.city_item, cityItems);
				CitySectionListAdapter sectionAdapter=new CitySectionListAdapter(DrabeTroChooseCity.this.getLayoutInflater(), arrayAdapter
						, DrabeTroChooseCity.this.activity);
				listView.setAdapter(sectionAdapter);
				listView.setOnScrollListener(sectionAdapter);
				listView.setPinnedHeaderView(getLayoutInflater()
						.inflate(R.layout.special_list_section, listView, false));
				break;
			case 2:
				Tool.ShowToast(activity, getString(R.string.net_isnot_response));
				break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_choose_city;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloseMe.add(this);
		this.activity = this;
		TextView title_tv = (TextView) this.findViewById(R.id.title_tv);
		title_tv.setText(this.getString(R.string.ChangeCity));

		Button cancel_btn = (Button) this.findViewById(R.id.cancel_btn);
		cancel_btn.setBackgroundResource(R.drawable.rec_btn_status);
		
		Button send_btn=(Button)this.findViewById(R.id.send_btn);
		send_btn.setVisibility(View.GONE);
		cancel_btn.setOnClickListener(this);
		listView = (PinnedHeaderListView) findViewById(R.id.section_list_view);
		mSections = new ArrayList<String>();
		mMap = new HashMap<String, List<String>>();
		mPositions = new ArrayList<Integer>();
		mIndexer = new HashMap<String, Integer>();
		mLetter=(BladeView)this.findViewById(R.id.friends_myletterlistview);
		mLetter.setOnItemClickListener(new BladeView.OnItemClickListener() {
			
			@Override
			public void onItemClick(String s){
				// Letters with no cities have no entry and are ignored.
				if (mIndexer.get(s) != null) {
					listView.setSelection(mIndexer.get(s));
				}
			}
		});
		
		String allcity = Tool.fetchAllCity(activity);
		// Offline, only a toast is shown and the list stays empty.
		if (Tool.isStringDataNull(allcity) || Tool.fetchIsWeatherChange(activity)) {
			if (Tool.isInternet(activity)) {
				RequestCityTask requestTask = new RequestCityTask();
				requestTask.start();
			} else {
				Tool.ShowToast(activity, getString(R.string.net_isnot_response));
			}
		} else {//有缓存
			try {
				JSONObject jsonObject = new JSONObject(allcity);
				cityInfoList=new ArrayList<CityInfo>();
				// A false state leaves the list empty, and message 1 still builds an empty picker.
				if (jsonObject.getBoolean("state")) {
					JSONArray jarray = jsonObject.getJSONArray("data");
					for (int i = 0, len = jarray.length(); i < len; i++) {
						
						cityInfoList.add(new CityInfo(jarray.getJSONObject(i)));
					}

				}
				Tool.SendMessage(handler, 1);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (DataInvalidException e) {
				e.printStackTrace();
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

	// 请求数据
	public class RequestCityTask extends Thread {

		public void run() {
			try {
				// Runs off the UI thread. On any exception the list is left unset and message 2
				// shows the network toast.
				cityInfoList = DrabeTro.getApi().requestCityData(activity);
				Tool.SendMessage(handler, 1);
			} catch (Exception e) {
				Tool.SendMessage(handler, 2);
			}
		}

	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {

		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}
	/**
	 * Matches a first character that is an ASCII letter; the bracket class also admits a comma.
	 */
	private static final String FORMAT = "^[a-z,A-Z].*$";

	/** The section a row goes under, as message 1 files it: its first letter, or "#". */
	private static String sectionOf(SectionListItem row) {
		String key = row.section.substring(0, 1);
		return key.matches(FORMAT) ? key : "#";
	}

	public class StandardArrayAdapter extends ArrayAdapter<SectionListItem> {

		/**
		 * Holds the list reference given to the constructor, in a public field.
		 */
		public final List<SectionListItem> items;

		public StandardArrayAdapter(Context context, int textViewResourceId,
				List<SectionListItem> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
	}
}
