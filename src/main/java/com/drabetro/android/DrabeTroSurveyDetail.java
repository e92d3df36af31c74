/*
 * Shows one survey and submits a user's answers to it. onCreate takes the content id from the
 * intent, records a read state for it in a local database, and starts a background fetch of the
 * survey detail. Worker threads talk to the main thread only through the handler's numbered
 * messages. Message 1 fills the texts, sets the started and stopped flags, and builds one input
 * widget per sign-up field. Tapping submit reads each widget's tag as a field parameter, checks
 * them, and sends them on another thread. The handler then reports the result and closes the
 * screen on success.
 */
package com.drabetro.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.cmsview.DrabeTroEditText;
import com.drabetro.cmsview.DrabeTroListView;
import com.drabetro.cmsview.DrabeTroListViewCombinEdit;
import com.drabetro.db.NewsDealDBHelper;
import com.drabetro.exception.ApiException;
import com.drabetro.model.ActionSignUpField;
import com.drabetro.model.ApiBackDataStatus;
import com.drabetro.model.FiledsOption;
import com.drabetro.model.FiledsParam;
import com.drabetro.model.NewsDealInfo;
import com.drabetro.model.SurveyContent;
import com.drabetro.model.User;
import com.drabetro.rmlt.R;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.TimeUtil;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

/**
 * Shared state is written on worker threads and read in the handler after a message is posted:
 * surveyContent by the fetch, apiBackDataStatus by the submit.
 */
public class DrabeTroSurveyDetail extends DrabeTroAbscractActivity implements
		View.OnClickListener {
	// 定义变量
	private TextView news_title, end_time, description_tv;
	private TextView jion_total, jion_what;
	private int contentid;
	private ProgressBar progressBar;
	SurveyContent surveyContent;
	private Activity activity;
	private EditText controlPut;
	private LinearLayout survey_addLinearLayout;
	private Button send_btn;// 提交正文的按钮
	/**
	 * Only message 1 changes these flags. Before the fetch finishes, a submit passes both checks
	 * but is then stopped by the empty-container check.
	 */
	private boolean isStoped = false, isStarted = true;
	private Button signSendBtn;// 提交报名按钮
	ArrayList<ActionSignUpField> actionSignUpFields;
	/**
	 * The submit thread writes this before posting message 2 or 0. It is null when the request
	 * threw, so those cases show generic text instead of the server message.
	 */
	ApiBackDataStatus apiBackDataStatus = null;
	/**
	 * Message codes: 1 means the detail was fetched, 2 a submit succeeded, 0 a submit failed, 3
	 * there is no content id, 4 there is no network, and 5 the fetch was empty or threw.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressBar.setVisibility(View.GONE);

				// 判断活动是否已开始或已结束
				long startTime = surveyContent.getStarttime();
				long endTime = surveyContent.getEndtime();
				// The survey times are compared in seconds, which is why the end time is
				// multiplied by 1000 before it becomes a Date.
				long nowTime = System.currentTimeMillis() / 1000;
				// A start time of 0 means no start limit. The survey then counts as started, and
				// only the end time decides the state.
				if (surveyContent.getStarttime() != 0 && nowTime < startTime) {
					isStarted = false;
					end_time.setText(getString(R.string.SurveyAppNotStart));
				}
				// When isStarted is false, both of the next checks are skipped, so the not-started
				// text stays and isStoped stays false. For example, with start 100 and end 200,
				// now 150 shows the end time, and now 250 shows the stopped text and sets
				// isStoped.
				if (isStarted && nowTime <= endTime) {
					end_time.setText(TimeUtil.fmtLongEnu(new Date(
							surveyContent.getEndtime() * 1000))
							+ getString(R.string.HadEnd));
				}
				if (isStarted && nowTime > endTime) {
					end_time.setText(getString(R.string.SurveyAppHadStop));
					isStoped = true;
				}

				news_title.setText(surveyContent.getTitle());
				jion_total.setText(String.valueOf(surveyContent.getTotal()));
				description_tv.setText(surveyContent.getDescription());
				news_title.setText(surveyContent.getTitle());

				actionSignUpFields = surveyContent.getActionSignUpField();
				// Widgets are added in field order. Any field type other than the four handled
				// here adds nothing, so that field is not submitted.
				if (!Tool.isObjectDataNull(actionSignUpFields)
						&& actionSignUpFields.size() > 0) {
					// 有报名字段类型
					int actionFieldsCount = actionSignUpFields.size();
					for (int i = 0; i < actionFieldsCount; i++) {
						ActionSignUpField actionSignUpField = actionSignUpFields
								.get(i);
						String type = actionSignUpField.getType();
						// A checkbox field passes its own limit and 0 to the widget, while select
						// and radio below pass a fixed 1 and 1.
						if ("checkbox".equals(type)) {
							// The flag becomes true if any option has an extended option. The list
							// variant that also holds edit boxes is then used.
							boolean flag = false;
							for (int j = 0, len = actionSignUpField
									.getFiledsOptions().size(); j < len; j++) {
								FiledsOption fieldsOption = actionSignUpField
										.getFiledsOptions().get(j);
								if (!Tool.isObjectDataNull(fieldsOption
										.getFiledsExpendOption())) {
									flag = true;
								}
							}

							if (flag) {
								// 显示扩展信息ListView
								DrabeTroListViewCombinEdit mListViewCombinEdit = new DrabeTroListViewCombinEdit(
										activity);
								mListViewCombinEdit.setActionSignUpField(
										actionSignUpField,
										actionSignUpField.getLimit(), 0);
								Tool.setListViewHeightBasedOnChildren(mListViewCombinEdit
										.getListView());
								survey_addLinearLayout
										.addView(mListViewCombinEdit);
							} else {
								// 不显示扩展信息ListView
								DrabeTroListView mListView = new DrabeTroListView(
										activity);
								mListView.setActionSignUpField(
										actionSignUpField,
										actionSignUpField.getLimit(), 0);
								Tool.setListViewHeightBasedOnChildren(mListView
										.getListView());
								survey_addLinearLayout.addView(mListView);
							}
						} else if ("select".equals(type)
								|| "radio".equals(type)) {
							boolean flag = false;
							for (int j = 0, len = actionSignUpField
									.getFiledsOptions().size(); j < len; j++) {
								FiledsOption fieldsOption = actionSignUpField
										.getFiledsOptions().get(j);
								if (!Tool.isObjectDataNull(fieldsOption
										.getFiledsExpendOption())) {
									flag = true;
								}
							}

							if (flag) {
								// 显示扩展信息ListView
								DrabeTroListViewCombinEdit mListViewCombinEdit = new DrabeTroListViewCombinEdit(
										activity);
								mListViewCombinEdit.setActionSignUpField(
										actionSignUpField, 1, 1);
								Tool.setListViewHeightBasedOnChildren(mListViewCombinEdit
										.getListView());
								survey_addLinearLayout
										.addView(mListViewCombinEdit);
							} else {
								// 不显示扩展信息ListView
								DrabeTroListView mListView = new DrabeTroListView(
										activity);
								mListView.setActionSignUpField(actionSignUpField,
										1, 1);
								Tool.setListViewHeightBasedOnChildren(mListView
										.getListView());
								survey_addLinearLayout.addView(mListView);
							}
						} else if ("text".equals(type)) {
							// The boolean argument is the only difference between the text and
							// textarea widgets: true for text, false for textarea.
							DrabeTroEditText editView = new DrabeTroEditText(activity,
									true);
							editView.setActionSignUpField(actionSignUpField);
							survey_addLinearLayout.addView(editView);
						} else if ("textarea".equals(type)) {
							DrabeTroEditText editView = new DrabeTroEditText(activity,
									false);
							editView.setActionSignUpField(actionSignUpField);
							survey_addLinearLayout.addView(editView);
						}
					}

					// controlPut is used here only for its window token. This runs only when at
					// least one field was present.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(controlPut.getWindowToken(), 0);
				}
				break;
			case 2:
				// Both buttons are re-enabled before the screen closes. The server's message is
				// shown if there is a status, otherwise the generic success text.
				send_btn.setClickable(true);
				signSendBtn.setClickable(true);
				if (!Tool.isObjectDataNull(apiBackDataStatus)) {
					Tool.ShowToast(activity, apiBackDataStatus.getMessage());
					activity.finish();
				} else {
					Tool.ShowToast(activity, activity
							.getString(R.string.SubmitSuccess));
					activity.finish();
				}
				break;
			case 0:
				// This undoes the setClickable(false) done before the submit. A dialog is shown
				// and the screen stays open, so the user can submit again.
				send_btn.setClickable(true);
				signSendBtn.setClickable(true);
				progressBar.setVisibility(View.GONE);
				if (!Tool.isObjectDataNull(apiBackDataStatus)) {
					Tool.showSureDialog(activity,
							activity.getString(R.string.WenXinTip),
							apiBackDataStatus.getMessage());
				} else {
					Tool.showSureDialog(activity,
							activity.getString(R.string.WenXinTip),
							activity.getString(R.string.SubmitFailure));
				}
				break;
			case 3:// 连接类型的contentid为0的时候
				Tool.ShowToast(activity,
						DrabeTroSurveyDetail.this
								.getString(R.string.wrong_data_null));
				break;
			case 4:// 无网络错误返回
				Tool.ShowToast(activity, activity
						.getString(R.string.net_isnot_response));
				break;
			case 5:// 错误返回
				// The detail came back empty or failed, and confirming the dialog closes the screen.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(activity.getString(R.string.WenXinTip));
				builder.setMessage(activity
						.getString(R.string.wrong_data_null));
				builder.setPositiveButton(
						activity.getString(R.string.sure),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								activity.finish();
							}
						});
				builder.create().show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_survey_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration with CloseMe is paired with the CloseMe.remove call in onDestroy.
		CloseMe.add(this);
		activity = this;
		surveyContent = new SurveyContent();
		// 初始化控件
		controlPut = (EditText) findViewById(R.id.controlPut);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_up);
		// 初始化发表按钮
		send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setOnClickListener(this);
		// send_btn stays hidden, so signSendBtn is the only visible submit button. Both are still
		// disabled and re-enabled together around a request.
		send_btn.setVisibility(View.GONE);
		send_btn.setBackgroundResource(R.drawable.btn_blue_status);
		send_btn.setText(getString(R.string.SubmitBaoliao));
		send_btn.setVisibility(View.GONE);
		signSendBtn = (Button) findViewById(R.id.signSendBtn);
		signSendBtn.setOnClickListener(this);
		signSendBtn.setText(getString(R.string.SubmitBaoliao));
		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(this);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getString(R.string.SurveyAppDetail));
		news_title = (TextView) findViewById(R.id.news_title);
		jion_total = (TextView) findViewById(R.id.jion_total);
		// 参与报名TextView
		jion_what = (TextView) findViewById(R.id.jion_what);
		jion_what.setText(getString(R.string.jionSurvey));
		end_time = (TextView) findViewById(R.id.endtime);
		description_tv = (TextView) findViewById(R.id.description_tv);
		// 加入字段类型的LinearLayout
		survey_addLinearLayout = (LinearLayout) findViewById(R.id.survey_addLinearLayout);
		// contentid keeps its default of 0 when the extra is missing or 0. The else branch then
		// posts message 3 and nothing is fetched.
		if (getIntent().getIntExtra("contentid", 0) != 0) {
			contentid = getIntent().getIntExtra("contentid", 0);
		}
		if (contentid != 0) {
			// 新增阅读状态
			NewsDealInfo newsDealInfo = new NewsDealInfo();
			newsDealInfo.setContentid(contentid);
			newsDealInfo.setDealSuccess(0);
			newsDealInfo.setIsRead(1);
			NewsDealDBHelper dbHelper = new NewsDealDBHelper(this);
			if (!dbHelper.Exist(contentid)) {
				dbHelper.SynchronyData2DB(newsDealInfo);
			}
			dbHelper.Close();
			// 网络请求
			if (Tool.isInternet(this)) {
				progressBar.setVisibility(View.VISIBLE);
				// This outer thread only starts RequestNewsContentTask, which is itself a Thread.
				// The network call runs on that second thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						RequestNewsContentTask mRequestNewsContentTask = new RequestNewsContentTask();
						mRequestNewsContentTask.start();
					}
				}).start();
			} else {
				Tool.SendMessage(handler, 4);
			}
		} else {
			Tool.SendMessage(handler, 3);
		}
	}

	/**
	 * This runs off the main thread and replaces surveyContent. The handler reads it only after
	 * message 1 is sent. If an exception is thrown, message 5 reports it and closes the screen.
	 */
	public class RequestNewsContentTask extends Thread {
		@Override
		public void run() {
			try {
				surveyContent = DrabeTro.getApi().requestSurveyNewsDetail(
						contentid);
				// A fetch that returns no data is treated like an exception: message 5 shows the
				// dialog that closes the screen.
				if (!Tool.isObjectDataNull(surveyContent)) {
					Tool.SendMessage(handler, 1);
				} else {
					Tool.SendMessage(handler, 5);
				}
			} catch (Exception e) {
				Tool.SendMessage(handler, 5);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signSendBtn:
			// A stored user with an empty avatar is treated as not logged in. In the dialog, the
			// button labelled cancel only dismisses it, and the one labelled sure opens the login
			// screen with isRegistActivity 0.
			final User user = Tool.fetchUserInfo(activity);
			if (Tool.isStringDataNull(user.getAvatar())) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(getString(R.string.WenXinTip));
				builder.setMessage(getString(R.string.NotLogin));
				builder.setPositiveButton(getString(R.string.cancel),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setNegativeButton(getString(R.string.sure),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								intent.setClass(activity,
										DrabeTroLoginActivity.class);
								intent.putExtra("isRegistActivity", 0);
								activity.startActivity(intent);
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else {
				// The checks run in order: not started, stopped, no fields, no network, then
				// required fields. Each failure shows a dialog and breaks out of the switch
				// without sending anything.
				if (!isStarted) {
					Tool.showSureDialog(activity, getString(R.string.WenXinTip),
							getString(R.string.SurveyAppNotStart));
					break;
				}
				if (isStoped) {
					Tool.showSureDialog(activity, getString(R.string.WenXinTip),
							getString(R.string.SurveyAppHadStop));
					break;
				}
				if (survey_addLinearLayout.getChildCount() == 0) {
					Tool.showSureDialog(activity,
							getString(R.string.WenXinTip),
							activity.getString(R.string.SurveyAppNotNull));
					break;
				}
				ArrayList<FiledsParam> filedsParams = new ArrayList<FiledsParam>();
				// Every child added in message 1 is cast to a FiledsParam through its tag. The
				// values are read at tap time, so they reflect what the user has entered.
				for (int i = 0; i < survey_addLinearLayout.getChildCount(); i++) {
					View view = survey_addLinearLayout.getChildAt(i);
					FiledsParam filedsParam = (FiledsParam) view.getTag();
					filedsParams.add(filedsParam);
				}
				if (filedsParams.size() == 0) {
					Tool.showSureDialog(activity,
							getString(R.string.WenXinTip),
							activity.getString(R.string.SurveyAppNotNull));
					break;
				}
				if (!Tool.isInternet(activity)) {
					Tool.showSureDialog(activity,
							getString(R.string.WenXinTip),
							activity.getString(R.string.net_isnot_response));
					break;
				}
				boolean needBreak = false;
				// The loop stops at the first required field whose value and extended value are
				// both empty, so only one dialog appears. For example, with isNeed values 1 and 0
				// and the first field empty, the dialog shows and no request is made.
				for (int i = 0, len = filedsParams.size(); i < len; i++) {
					if (filedsParams.get(i).getIsNeed() == 1
							&& Tool.isStringDataNull(filedsParams.get(i)
									.getValue())
							&& Tool.isStringDataNull(filedsParams.get(i)
									.getExpendValue())) {
						Tool.showSureDialog(activity,
								getString(R.string.WenXinTip),
								activity.getString(R.string.MustContentNotNull));
						needBreak = true;
					}
					if (needBreak) {
						break;
					}
				}
				if (!needBreak) {
					// Disabling both buttons keeps a second tap from starting another request
					// while one runs. Message 2 or 0 enables them again.
					send_btn.setClickable(false);
					signSendBtn.setClickable(false);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// 调用网络请求
							try {
								// The user and the parameter list are captured from the tap, so
								// later edits to the widgets do not change this request.
								apiBackDataStatus = DrabeTro.getApi()
										.requestToSurvey(contentid,
												user.getUserauth(),
												filedsParams);
								if (apiBackDataStatus.isStatus()) {
									Tool.SendMessage(handler, 2);
								} else {
									Tool.SendMessage(handler, 0);
								}
							} catch (ApiException e) {
								// No answer from the server: case 0 shows the failure and frees the buttons.
								apiBackDataStatus = null;
								Tool.SendMessage(handler, 0);
							}
						}
					}).start();
				}

			}

			break;
		case R.id.cancel_btn:
			// Cancel closes the screen without submitting or saving any answers.
			activity.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The analytics session pause here is paired with the resume in onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Removes this activity from CloseMe, matching the add in onCreate.
		CloseMe.remove(this);
		// 手动回收垃圾
		System.gc();
		super.onDestroy();
	}
}
