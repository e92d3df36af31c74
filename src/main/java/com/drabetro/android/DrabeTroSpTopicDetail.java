/*
 * Fetches one topic on a worker thread and shows it as a list screen. onCreate builds the list
 * with an inflated header, records the content as read in the local deal table, then either starts
 * the request or reports no network at once. Every outcome goes as a message code to handler,
 * which runs on the main thread, hides the progress bar, and either fills the header and items or
 * shows a toast. The items list is shared by the adapter and the click listener, so the code
 * changes it only in place and follows each change with notifyDataSetChanged.
 */
package com.drabetro.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.adapter.NewsListAdapter;
import com.drabetro.db.NewsDealDBHelper;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.News;
import com.drabetro.model.NewsDealInfo;
import com.drabetro.model.SpecialNews;
import com.drabetro.rmlt.R;
import com.drabetro.tool.ActivityTool;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题详情: the topic for the "contentid" extra (title, picture, text) over its news items; a tap
 * opens the item's own detail screen. Messages: 1 loaded, 3 no content id or no topic, 4 no network
 * or the request failed.
 */
public class DrabeTroSpTopicDetail extends DrabeTroAbscractActivity {
	private Activity activity;
	private int contentid;
	private SpecialNews specialNews;
	/**
	 * Passed to the adapter at construction and indexed by the click listener, so case 1 refills
	 * this same list instead of assigning a new one.
	 */
	private List<DrabetroItem> items = new ArrayList<DrabetroItem>();
	private NewsListAdapter adapter;
	private View header;
	private ProgressBar progressBar;

	/**
	 * Created during construction on the main thread, so its messages are handled there, where
	 * views may be touched, even when the worker thread sends them.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hidden for every code, including unknown ones, so no outcome leaves the spinner
			// running.
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				((TextView) header.findViewById(R.id.sptopic_detail_title))
						.setText(specialNews.getTitle());
				((TextView) header.findViewById(R.id.sptopic_detail_description))
						.setText(specialNews.getDescription());
				ImageView image = (ImageView) header.findViewById(R.id.sptopic_detail_image);
				// With no thumb the picture is removed from the header rather than left empty;
				// otherwise it goes through the shared image loader with slide_default as its
				// option drawable.
				if (Tool.isStringDataNull(specialNews.getThumb())) {
					image.setVisibility(View.GONE);
				} else {
					Tool.showBitmap(Tool.getImageLoader(), specialNews.getThumb(), image,
							Tool.getOptions(R.drawable.slide_default));
				}
				// clear followed by addAll replaces the whole list, so a repeated message 1 does
				// not duplicate items.
				items.clear();
				items.addAll(specialNews.getItems());
				adapter.notifyDataSetChanged();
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
		return R.layout.activity_sptopic_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloseMe.add(this);
		activity = this;
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		});
		findViewById(R.id.send_btn).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.newsSpTopic));
		progressBar = (ProgressBar) findViewById(R.id.progressBar_up);
		ListView news_listview = (ListView) findViewById(R.id.news_listview);
		// Its views are looked up through header rather than the activity, because they live in
		// the list's header row and not in the activity layout.
		header = LayoutInflater.from(activity).inflate(R.layout.sptopic_detail_header, null);
		// Not selectable, so list positions of the items start at 1.
		news_listview.addHeaderView(header, null, false);
		adapter = new NewsListAdapter(activity, activity, items, 0, "", "");
		news_listview.setAdapter(adapter);
		news_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header takes position 0, so a tap at position 3 reads items.get(2). Every
				// item is cast to News, so a topic holding another kind of item would throw
				// ClassCastException here.
				News news = (News) items.get(position - 1);
				// Reuses this screen's own intent, overwriting its contentid with the tapped
				// item's, and hands it with the item's modelid to ActivityTool.JumpActivity to
				// pick the target screen.
				Intent intent = getIntent();
				intent.putExtra("offlilne", false);
				intent.putExtra("contentid", news.getContentid());
				((TextView) view.findViewById(R.id.news_list_item_title)).setTextColor(getResources()
						.getColorStateList(R.color.text_secondtext_color));
				// The title is first set to the secondary text colour, so the row already looks
				// visited when the user comes back.
				ActivityTool.JumpActivity(activity, intent, news.getModelid());
			}
		});

		// 0 is both the default and "no topic", so a missing extra ends onCreate after message 3,
		// with nothing recorded and nothing requested.
		contentid = getIntent().getIntExtra("contentid", 0);
		if (contentid == 0) {
			Tool.SendMessage(handler, 3);
			return;
		}
		// 新增阅读状态
		NewsDealInfo newsDealInfo = new NewsDealInfo();
		// Marked read with dealSuccess 0. The row is written only when none exists for this id, so
		// an existing row keeps its own values.
		newsDealInfo.setContentid(contentid);
		newsDealInfo.setDealSuccess(0);
		newsDealInfo.setIsRead(1);
		NewsDealDBHelper dbHelper = new NewsDealDBHelper(activity);
		if (!dbHelper.Exist(contentid)) {
			dbHelper.SynchronyData2DB(newsDealInfo);
		}
		// Closed before the request starts, because the worker thread does not use the database.
		dbHelper.Close();
		// Without network, message 4 is sent at once and the progress bar is never shown.
		if (Tool.isInternet(activity)) {
			progressBar.setVisibility(View.VISIBLE);
			new Thread() {
				@Override
				public void run() {
					try {
						// A null topic, meaning the server refused the request or had no data,
						// becomes message 3. Any exception, network or parse, becomes message 4.
						specialNews = DrabeTro.getApi().requestSpecialContent(contentid);
						Tool.SendMessage(handler, specialNews == null ? 3 : 1);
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
	public void onPause() {
		super.onPause();
		// Umeng analytics counts a visit from onResume to onPause, so each of these calls needs
		// its partner.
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
