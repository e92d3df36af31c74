/*
 * Shows one vote's details, lets a logged-in user pick options and submit them, and then swaps to
 * a results list. onCreate wires two list views, each with its own header, records the content id
 * in the local database and starts a background fetch. RequestNewsContentTask loads the
 * VoteContent and posts message 1 to the handler, which fills both headers, works out whether the
 * vote has started or stopped, and builds the option adapter. onClick checks login and vote state,
 * builds the chosen-id string, and submits on a worker thread, whose success message 2 swaps in
 * the results list. voteContent, isVoteSuccess and backString are written on worker threads and
 * read by the handler on the main thread.
 */
package com.drabetro.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.adapter.VoteOptionsAdapter;
import com.drabetro.adapter.VoteOptionsResultAdapter;
import com.drabetro.db.NewsDealDBHelper;
import com.drabetro.exception.ApiException;
import com.drabetro.exception.DataInvalidException;
import com.drabetro.model.NewsDealInfo;
import com.drabetro.model.User;
import com.drabetro.model.VoteContent;
import com.drabetro.model.VoteOption;
import com.drabetro.rmlt.R;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.TimeUtil;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示投票详情的界面
 * 
 */
public class DrabeTroVoteDetail extends DrabeTroAbscractActivity implements View.OnClickListener {

	/**
	 * Holds this activity for use inside the anonymous listeners, the handler and the worker
	 * threads.
	 */
	private Activity activity;

	private Button send_btn;

	private Button signSendBtn;

	/**
	 * The two headers are separate inflations of the same layout because a view can only have one
	 * parent, so each ListView needs its own instance.
	 */
	private View headDetailView;

	private View headResultView;

	private ListView vote_choiceList;

	private ListView show_result_choiceList;

	private TextView news_title;

	private TextView result_news_title;

	private TextView end_time;

	private TextView result_end_time;

	private TextView jion_total;

	private TextView result_jion_total;

	private TextView jion_what;

	private TextView result_jion_what;

	/**
	 * Starts empty, is replaced by the fetched detail, and is replaced again by the data returned
	 * after a successful vote.
	 */
	VoteContent voteContent;

	private TextView description_tv;

	private TextView result_description_tv;

	/**
	 * Stays 0 when the intent carries no id, which makes onCreate post message 0 instead of
	 * fetching.
	 */
	private int contentid = 0;

	/**
	 * Set by the vote thread on success so that a later tap shows the already-voted dialog instead
	 * of submitting again.
	 */
	private boolean isVoteSuccess = false;

	/**
	 * Becomes true in message 1 once the current time is past a non-zero end time, and is passed
	 * to the option adapter.
	 */
	private boolean isStoped = false;

	/**
	 * Starts true and is cleared in message 1 only when a non-zero start time is still in the
	 * future.
	 */
	private boolean isStarted = true;

	/**
	 * Holds the selected option ids as bracketed, comma-separated text, for example "[3,7,9]".
	 */
	private String chosenOptionids = "";

	private ArrayList<VoteOption> voteOptions;

	private VoteOptionsAdapter voteOptionsAdapter = null;
	
	private VoteOptionsResultAdapter voteOptionsResultAdapter = null;

	ArrayList<VoteOption> selectOptions = null;

	/**
	 * Holds the server's message when a vote is refused, and message 6 shows it as a toast.
	 */
	private String backString = "";

	@Override
	protected int getLayoutId() {

		return R.layout.activity_vote_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with CloseMe here and removed in onDestroy, so the two calls must stay
		// paired.
		CloseMe.add(this);
		activity = this;
		voteContent = new VoteContent();
		/* “投票”按钮，默认隐藏 */
		send_btn = (Button) this.findViewById(R.id.send_btn);
		send_btn.setOnClickListener(this);
		send_btn.setBackgroundResource(R.drawable.btn_blue_status);
		send_btn.setText(getString(R.string.SubmitBaoliao));
		send_btn.setVisibility(View.GONE);

		signSendBtn = (Button) this.findViewById(R.id.signSendBtn);
		signSendBtn.setOnClickListener(this);
		signSendBtn.setText(getString(R.string.SubmitBaoliao));
		/* “取消”按钮 */
		Button cancel_btn = (Button) this.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(this);
		// 设置头标题
		TextView title_tv = (TextView) this.findViewById(R.id.title_tv);
		title_tv.setText(getString(R.string.TouPiaoApp));

		/* 将头部listview显示 */
		headDetailView = LayoutInflater.from(this).inflate(
				R.layout.activity_vote_head_detail, null);
		vote_choiceList = (ListView) this.findViewById(R.id.vote_choiceList);
		// 去掉listview item的点击效果
		vote_choiceList.setSelector(R.color.transparent);
		// A zero cache colour hint keeps the list background from being painted over while
		// scrolling.
		vote_choiceList.setCacheColorHint(0);
		vote_choiceList.setVisibility(View.VISIBLE);
		vote_choiceList.addHeaderView(headDetailView);

		/* 将已投票后再次显示的listview显示 */
		headResultView = LayoutInflater.from(this).inflate(
				R.layout.activity_vote_head_detail, null);
		show_result_choiceList = (ListView) this
				.findViewById(R.id.show_result_choiceList);
		// Hidden until message 2 shows it and hides the voting list.
		show_result_choiceList.setVisibility(View.GONE);
		//去掉listview item的点击效果
		show_result_choiceList.setSelector(R.color.transparent);
		show_result_choiceList.setCacheColorHint(0);
		show_result_choiceList.addHeaderView(headResultView);

		/* 详细投票详情页面 */
		news_title = (TextView) headDetailView.findViewById(R.id.news_title);
		jion_total = (TextView) headDetailView.findViewById(R.id.jion_total);
		jion_what = (TextView) headDetailView.findViewById(R.id.jion_what);
		jion_what.setText(this.getString(R.string.jionVote));
		end_time = (TextView) headDetailView.findViewById(R.id.endtime);
		description_tv = (TextView) headDetailView
				.findViewById(R.id.description_tv);

		/* 投票详情提交后的页面需要动态显示的数值 */
		result_news_title = (TextView) headResultView.findViewById(R.id.news_title);
		result_jion_total = (TextView) headResultView.findViewById(R.id.jion_total);
		result_jion_what = (TextView) headResultView.findViewById(R.id.jion_what);
		result_jion_what.setText(this.getString(R.string.jionVote));
		result_end_time = (TextView) headResultView.findViewById(R.id.endtime);
		result_description_tv = (TextView) headResultView
				.findViewById(R.id.description_tv);

		/* 获取新闻id */
		if (getIntent().getIntExtra("contentid", 0) != 0) {
			contentid = getIntent().getIntExtra("contentid", 0);
		}

		if (contentid != 0) {
			NewsDealInfo newsDealInfo = new NewsDealInfo();
			newsDealInfo.setContentid(contentid);
			newsDealInfo.setDealSuccess(0);
			newsDealInfo.setIsRead(1);
			NewsDealDBHelper newsDealDBHelper = new NewsDealDBHelper(this);
			// Inserts the read record only when no row exists for this id, so an existing row is
			// left alone.
			if (!newsDealDBHelper.Exist(contentid)) {
				newsDealDBHelper.SynchronyData2DB(newsDealInfo);
			}
			newsDealDBHelper.Close();
			// The fetch runs off the main thread, and a missing connection shows the no-network
			// toast through message 4.
			if (Tool.isInternet(this)) {
				new Thread(new Runnable() {
					@Override
					public void run() {

						RequestNewsContentTask task = new RequestNewsContentTask();
						task.start();
					}
				}).start();
			} else {
				Tool.SendMessage(handler, 4);
			}
		} else {
			Tool.SendMessage(handler, 0);

		}

	}

	/**
	 * Created as a field on the main thread, so every message runs on the UI thread. 1 means the
	 * detail was loaded, 2 the vote was accepted, 4 a network failure, 6 a server message, and 0
	 * missing or invalid data.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				long starttime = voteContent.getStarttime();
				long endtime = voteContent.getEndtime();
				// The server times are in seconds, so now is divided by 1000 here and endtime is
				// multiplied by 1000 to build a Date. Example with starttime 0 and endtime 5000: a
				// now of 4000 shows the formatted end plus HadEnd, while a now of 6000 shows the
				// stopped text and sets isStoped.
				long nowTime = System.currentTimeMillis() / 1000;
				if (starttime != 0 && nowTime < starttime) {
					isStarted = false;
					end_time.setText(getString(R.string.TouPiaoAppNotStart));
					result_end_time.setText(getString(R.string.TouPiaoAppNotStart));
				}
				// Once isStarted is false these branches are skipped, so the not-started text
				// stays.
				if (isStarted && endtime == 0) {
					end_time.setText(" ");
					result_end_time.setText(" ");
				}
				if (isStarted && (nowTime <= endtime) && endtime != 0) {
					end_time.setText(TimeUtil.fmtLongEnu(new Date(endtime * 1000))
							+ getString(R.string.HadEnd));
					result_end_time.setText(TimeUtil.fmtLongEnu(new Date(endtime * 1000))
							+ getString(R.string.HadEnd));
					isStarted = true;
					isStoped = false;
				}
				if (isStarted && (nowTime > endtime) && endtime != 0) {
					end_time.setText(getString(R.string.TouPiaoAppHadStop));
					result_end_time.setText(getString(R.string.TouPiaoAppHadStop));
					isStoped = true;
				}
				news_title.setText(voteContent.getTitle());
				result_news_title.setText(voteContent.getTitle());
				jion_total.setText(String.valueOf(voteContent.getTotal()));
				result_jion_total.setText(String.valueOf(voteContent.getTotal()));
				description_tv.setText(voteContent.getDescription());
				result_description_tv.setText(voteContent.getDescription());
				news_title.setText(voteContent.getTitle());
				result_news_title.setText(voteContent.getTitle());
				voteOptions = voteContent.getOptions();
				// A maximum of 0 means no limit, so the option count is used instead; for example,
				// four options allow up to four choices.
				if(0 == voteContent.getMaxoptions()){
					voteOptionsAdapter = new VoteOptionsAdapter(
							voteOptions, activity, voteOptions.size(), isStoped);
				}else{
					voteOptionsAdapter = new VoteOptionsAdapter(
							voteOptions, activity, voteContent.getMaxoptions(), isStoped);
				}
				vote_choiceList.setAdapter(voteOptionsAdapter);
				break;
			// voteContent now holds the data from the vote response, so both headers show the
			// updated total.
			case 2:
				Tool.ShowToast(activity, getString(R.string.TouPiaoAppSuccess));
				news_title.setText(voteContent.getTitle());
				result_news_title.setText(voteContent.getTitle());
				jion_total.setText(String.valueOf(voteContent.getTotal()));
				result_jion_total.setText(String.valueOf(voteContent.getTotal()));
				description_tv.setText(voteContent.getDescription());
				result_description_tv.setText(voteContent.getDescription());
				news_title.setText(voteContent.getTitle());
				result_news_title.setText(voteContent.getTitle());
				// Both submit buttons are hidden and made unclickable so that the vote cannot be
				// sent twice from this screen.
				send_btn.setClickable(false);
				send_btn.setVisibility(View.GONE);
				signSendBtn.setClickable(false);
				signSendBtn.setVisibility(View.GONE);
				voteOptions = voteContent.getOptions();
				// The results list replaces the voting list only when the response carries
				// options.
				if(!Tool.isObjectDataNull(voteOptions)){
					show_result_choiceList.setVisibility(View.VISIBLE);
					vote_choiceList.setVisibility(View.GONE);
					voteOptionsResultAdapter = new VoteOptionsResultAdapter(
							voteOptions, activity);
					show_result_choiceList.setAdapter(voteOptionsResultAdapter);
				}	

				break;
			case 4:
				Toast.makeText(activity, getString(R.string.net_isnot_response),
						Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(activity, backString, Toast.LENGTH_SHORT)
						.show();
				break;
			case 0:
				Toast.makeText(activity, getString(R.string.wrong_data_null),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public class RequestNewsContentTask extends Thread {
		@Override
		public void run() {
			try {
				// Any exception, including a parsing failure, is reported as message 4, the same
				// as having no network.
				voteContent = DrabeTro.getApi().requestVoteNewsDetail(contentid);
				if (!Tool.isObjectDataNull(voteContent)) {
					Tool.SendMessage(handler, 1);
				} else {
					Tool.SendMessage(handler, 0);
				}
			} catch (Exception e) {
				Tool.SendMessage(handler, 4);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signSendBtn:
			final User user = Tool.fetchUserInfo(activity);
			// An empty avatar is taken to mean the user is not logged in. The dialog's positive
			// button, labelled cancel, just dismisses it, and its negative button, labelled sure,
			// opens the login screen.
			if (Tool.isStringDataNull(user.getAvatar())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);

				builder.setTitle(getString(R.string.WenXinTip));
				builder.setMessage(getString(R.string.NotLogin));
				builder.setPositiveButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

				builder.setNegativeButton(getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.setClass(activity, DrabeTroLoginActivity.class);
								intent.putExtra("isRegistActivity", 0);
								activity.startActivity(intent);
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else {
				// The checks run in a fixed order: already voted, not started, stopped, then
				// nothing chosen. Only when all of them pass is a request sent.
				if (isVoteSuccess) {
					Tool.showSureDialog(activity, getString(R.string.WenXinTip),
							getString(R.string.TouPiaoAppHadSuccess));
				} else {
					if (!isStarted) {
						Tool.showSureDialog(activity, getString(R.string.WenXinTip),
								getString(R.string.TouPiaoAppNotStart));
					} else {
						if (isStoped) {
							Tool.showSureDialog(activity,
									getString(R.string.WenXinTip),
									getString(R.string.TouPiaoAppHadStop));
						} else {
							// The selection is read from a static list on VoteOptionsAdapter
							// through the class, not through the adapter instance.
							if (Tool.isObjectDataNull(voteOptionsAdapter)
									|| VoteOptionsAdapter.getBackList()
											.size() == 0) {
								Toast.makeText(activity,
										getString(R.string.HadNotChooseItem),
										Toast.LENGTH_SHORT).show();
								return;
							} else {
								selectOptions = VoteOptionsAdapter.getBackList();
								// Builds the bracketed id list. For ids 3, 7 and 9, i=0 appends
								// "[3", i=1 appends ",7" and i=2 appends ",9]". A single option
								// needs its own branch because the loop would append only "[id"
								// and never close the bracket.
								if (selectOptions.size() != 1) {
									StringBuilder sb = new StringBuilder();
									int selectOptionsSize = selectOptions.size();
									for (int i = 0; i < selectOptionsSize; i++) {
										if (i == 0) {
											sb.append("["
													+ selectOptions.get(i)
															.getOptionid());
										} else {
											if (i == selectOptions.size() - 1) {
												sb.append(","
														+ selectOptions.get(i)
																.getOptionid()
														+ "]");
											} else {
												sb.append(","
														+ selectOptions.get(i)
																.getOptionid());
											}
										}
									}
									chosenOptionids = sb.toString();
								} else {
									chosenOptionids = "["
											+ selectOptions.get(0).getOptionid()
											+ "]";
								}
								if (Tool.isStringDataNull(chosenOptionids)) {
									Toast.makeText(activity,
											getString(R.string.HadNotChooseItem),
											Toast.LENGTH_SHORT).show();
									return;
								}

								// The vote is sent on a worker thread with the user's auth value,
								// because network calls cannot run on the main thread.
								new Thread(new Runnable() {
									@Override
									public void run() {

										try {
											/* Vote 解析 */
											JSONObject voteJSONObject = DrabeTro
													.getApi()
													.requestToVote(
															contentid,
															chosenOptionids, user.getUserauth());
											boolean state = voteJSONObject
													.getBoolean("state");
											// A true state parses "data" into a new VoteContent. A
											// false state shows the server message, or the generic
											// error when that message is empty.
											if (state) {
												voteContent = new VoteContent(
														voteJSONObject
																.getJSONObject("data"));
												if (!Tool
														.isObjectDataNull(voteContent)) {
													isVoteSuccess = true;
													Tool.SendMessage(handler, 2);
												} else {
													Tool.SendMessage(handler, 0);
												}
											} else {
												backString = voteJSONObject
														.getString("message");
												if(!Tool
														.isStringDataNull(backString)){
												Tool.SendMessage(handler, 6);
												}else {
													Tool.SendMessage(handler, 0);
												}
											}

										} catch (ApiException e) {
											Tool.SendMessage(handler, 0);
										} catch (JSONException e) {
											Tool.SendMessage(handler, 0);
										} catch (DataInvalidException e) {
											Tool.SendMessage(handler, 0);
										}
									}
								}).start();
							}
						}
					}

				}
			}
			break;
		case R.id.cancel_btn:
			// Closes only this screen.
			activity.finish();
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The analytics pause and resume calls must stay paired across the lifecycle so that
		// sessions are timed.
		MobclickAgent.onPause(this);
	}

	@Override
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

}
