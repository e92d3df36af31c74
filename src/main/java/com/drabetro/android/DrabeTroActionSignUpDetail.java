/*
 * Event sign-up form: onCreate shows the title, the count and the sign-up window passed in, then a
 * background thread loads the event's fields and the handler turns each field into an input view
 * inside survey_addLinearLayout. On submit, onClick checks the login, collects the FiledsParam tag
 * of every child of that layout, checks the network and the required fields, and posts the values
 * on a second thread. Both threads store their result in a field (actionSignUpFields or
 * apiBackDataStatus) before they send a message, and the handler reads that field on the main
 * thread. The submit button stays unclickable from the post until the answer's message arrives.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.cmsview.DrabeTroEditText;
import com.drabetro.cmsview.DrabeTroListView;
import com.drabetro.cmsview.DrabeTroListViewCombinEdit;
import com.drabetro.exception.ApiException;
import com.drabetro.model.ActionSignUpField;
import com.drabetro.model.ApiBackDataStatus;
import com.drabetro.model.FiledsOption;
import com.drabetro.model.FiledsParam;
import com.drabetro.model.User;
import com.drabetro.rmlt.R;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.TimeUtil;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

/**
 * 活动报名: the event's title, number signed up and sign-up window from DrabeTroActionDetail's
 * extras, and a form built from the event's sign-up fields as DrabeTroSurveyDetail builds its own.
 * Messages: 1 fields loaded, 2 signed up, 0 refused, 3 no content id, 4 no network.
 */
public class DrabeTroActionSignUpDetail extends DrabeTroAbscractActivity implements
		View.OnClickListener {
	private Activity activity;
	private int contentid;
	private ProgressBar progressBar;
	private LinearLayout survey_addLinearLayout;
	private Button signSendBtn;
	/**
	 * Written by the loading thread before it sends message 1, and read only by the handler after
	 * that.
	 */
	ArrayList<ActionSignUpField> actionSignUpFields;
	/**
	 * Result of the last submit; set back to null when the request threw, which case 0 allows for.
	 */
	ApiBackDataStatus apiBackDataStatus = null;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message ends or replaces a pending request, so the spinner is hidden for all
			// of them, including 3 and 4, which are sent without showing it.
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				// A field whose type fieldView does not handle returns null and is left out, so
				// the layout can have fewer children than there are fields.
				for (int i = 0, len = actionSignUpFields.size(); i < len; i++) {
					View fieldView = fieldView(actionSignUpFields.get(i));
					if (fieldView != null) {
						survey_addLinearLayout.addView(fieldView);
					}
				}
				// 隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(survey_addLinearLayout.getWindowToken(), 0);
				break;
			case 2:
				// Message 2 is only sent after a successful answer, so apiBackDataStatus is set
				// here; an empty server message falls back to SubmitSuccess.
				signSendBtn.setClickable(true);
				Tool.ShowToast(activity, Tool.isStringDataNull(apiBackDataStatus.getMessage())
						? activity.getString(R.string.SubmitSuccess) : apiBackDataStatus.getMessage());
				activity.finish();
				break;
			case 0:
				signSendBtn.setClickable(true);
				Tool.showSureDialog(activity, activity.getString(R.string.WenXinTip),
						apiBackDataStatus == null || Tool.isStringDataNull(apiBackDataStatus.getMessage())
								? activity.getString(R.string.SubmitFailure) : apiBackDataStatus.getMessage());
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
		return R.layout.activity_survey_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloseMe.add(this);
		activity = this;
		progressBar = (ProgressBar) findViewById(R.id.progressBar_up);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		findViewById(R.id.send_btn).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.ActionSignUp));
		signSendBtn = (Button) findViewById(R.id.signSendBtn);
		signSendBtn.setOnClickListener(this);
		survey_addLinearLayout = (LinearLayout) findViewById(R.id.survey_addLinearLayout);

		Intent intent = getIntent();
		contentid = intent.getIntExtra("contentid", 0);
		((TextView) findViewById(R.id.news_title)).setText(intent.getStringExtra("Title"));
		((TextView) findViewById(R.id.jion_total)).setText(String.valueOf(intent.getIntExtra("Total", 0)));
		((TextView) findViewById(R.id.jion_what)).setText(getString(R.string.action_join));
		// Times are seconds, as in DrabeTroActionDetail.
		long signstart = intent.getLongExtra("Signstart", 0);
		long signend = intent.getLongExtra("Signend", 0);
		// Only the end time decides whether the window is shown. The extras are seconds and Date
		// takes milliseconds; for example, Signend 1500 becomes new Date(1500000).
		if (signend != 0) {
			((TextView) findViewById(R.id.description_tv)).setText(getString(R.string.ActionSignUpTime)
					+ "：" + TimeUtil.fmtLongEnu(new Date(signstart * 1000)) + "----"
					+ TimeUtil.fmtLongEnu(new Date(signend * 1000)));
		}

		// Without a content id there is nothing to load, so the form stays empty and only a toast
		// is shown.
		if (contentid == 0) {
			Tool.SendMessage(handler, 3);
		} else if (Tool.isInternet(activity)) {
			progressBar.setVisibility(View.VISIBLE);
			new Thread() {
				@Override
				public void run() {
					try {
						// Runs off the main thread; the views are built only in the handler,
						// because views must be created and changed on the main thread.
						actionSignUpFields = DrabeTro.getApi().requestActionSignUpFields(contentid);
						Tool.SendMessage(handler, 1);
					} catch (ApiException e) {
						e.printStackTrace();
						// Any API failure is reported as no network (message 4).
						Tool.SendMessage(handler, 4);
					}
				}
			}.start();
		} else {
			Tool.SendMessage(handler, 4);
		}
	}

	/**
	 * The input for one field, as DrabeTroSurveyDetail makes it: a checkbox takes its own limit and
	 * mode 0, select and radio one choice and mode 1; the list with an edit box when an option has
	 * an extended option. Each view carries its FiledsParam as its tag.
	 */
	private View fieldView(ActionSignUpField field) {
		String type = field.getType();
		if ("text".equals(type) || "textarea".equals(type)) {
			// The boolean tells DrabeTroEditText whether the type was text rather than textarea.
			DrabeTroEditText editView = new DrabeTroEditText(activity, "text".equals(type));
			editView.setActionSignUpField(field);
			return editView;
		}
		boolean single = "select".equals(type) || "radio".equals(type);
		// Types other than text, textarea, select, radio and checkbox get no view.
		if (!single && !"checkbox".equals(type)) {
			return null;
		}
		// Becomes true when any option has an extended option, which chooses the list that has an
		// edit box.
		boolean flag = false;
		for (FiledsOption fieldsOption : field.getFiledsOptions()) {
			if (!Tool.isObjectDataNull(fieldsOption.getFiledsExpendOption())) {
				flag = true;
			}
		}
		DrabeTroListView mListView = flag ? new DrabeTroListViewCombinEdit(activity)
				: new DrabeTroListView(activity);
		mListView.setActionSignUpField(field, single ? 1 : field.getLimit(), single ? 1 : 0);
		Tool.setListViewHeightBasedOnChildren(mListView.getListView());
		return mListView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signSendBtn:
			final User user = Tool.fetchUserInfo(activity);
			// A user counts as logged in when the stored user info has a non-empty userauth. The
			// dialog only opens the login screen, and the form keeps what was entered.
			if (Tool.isStringDataNull(user.getUserauth())) {
				// 未登录，先登录
				new AlertDialog.Builder(activity)
						.setTitle(getString(R.string.WenXinTip))
						.setMessage(getString(R.string.NotLogin))
						.setPositiveButton(getString(R.string.sure),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(activity,
												DrabeTroLoginActivity.class);
										intent.putExtra("isRegistActivity", 0);
										activity.startActivity(intent);
										dialog.dismiss();
									}
								})
						.setNegativeButton(getString(R.string.cancel), null).show();
				// Leaves the switch without sending; the user signs in and then taps submit again.
				break;
			}
			final ArrayList<FiledsParam> filedsParams = new ArrayList<FiledsParam>();
			// Tags are read in child order, so the params follow the order of the fields on
			// screen.
			for (int i = 0; i < survey_addLinearLayout.getChildCount(); i++) {
				filedsParams.add((FiledsParam) survey_addLinearLayout.getChildAt(i).getTag());
			}
			if (!Tool.isInternet(activity)) {
				Tool.showSureDialog(activity, getString(R.string.WenXinTip),
						getString(R.string.net_isnot_response));
				break;
			}
			// A required field is filled when its value or its extended value is non-empty.
			for (FiledsParam filedsParam : filedsParams) {
				if (filedsParam.getIsNeed() == 1 && Tool.isStringDataNull(filedsParam.getValue())
						&& Tool.isStringDataNull(filedsParam.getExpendValue())) {
					Tool.showSureDialog(activity, getString(R.string.WenXinTip),
							getString(R.string.MustContentNotNull));
					// return ends onClick with the button still clickable, so the user can fill in
					// the field and try again.
					return;
				}
			}
			// Made clickable again in the handler for both outcomes, so a second tap cannot post
			// twice while a request is pending.
			signSendBtn.setClickable(false);
			new Thread() {
				@Override
				public void run() {
					try {
						apiBackDataStatus = DrabeTro.getApi().requestToActionSignUp(contentid,
								user.getUserauth(), filedsParams);
						// A false status keeps the server's message in apiBackDataStatus for case
						// 0 to show.
						Tool.SendMessage(handler, apiBackDataStatus.isStatus() ? 2 : 0);
					} catch (ApiException e) {
						e.printStackTrace();
						// Cleared so that case 0 shows SubmitFailure instead of the message from
						// an earlier attempt.
						apiBackDataStatus = null;
						Tool.SendMessage(handler, 0);
					}
				}
			}.start();
			break;
		case R.id.cancel_btn:
			activity.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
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
		super.onDestroy();
	}
}
