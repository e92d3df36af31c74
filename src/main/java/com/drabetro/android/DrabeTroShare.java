/*
 * Text screen for posting to a weibo platform: onCreate reads the mode, the platform and the weibo
 * id from the intent, sets the title by mode and prefills the text. On send, a background thread
 * calls ShareUsingHelp.share, repost or comment according to transmitOrComent and sends the
 * handler 1 or 0. The handler re-enables the button and closes the screen on success. The activity
 * registers with CloseMe for its lifetime and reports pause and resume to MobclickAgent.
 */
package com.drabetro.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drabetro.rmlt.R;
import com.drabetro.share.ShareUsingHelp;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

/**
 * 分享、转发、评论微博. Extras: transmitOrComent 0 shares to shareType ("sina" or "qq"), 1 reposts
 * and 2 comments on weibo weiboid; the text box starts with defaultContent.
 */
public class DrabeTroShare extends DrabeTroAbscractActivity implements
		View.OnClickListener {
	private Activity activity;
	private EditText share_content_et;
	private Button send_btn;
	/**
	 * Any value other than 1 or 2, including a missing extra (read as 0), means share.
	 */
	private int transmitOrComent;
	/**
	 * shareType is passed to every ShareUsingHelp call; weiboid is passed only to repost and
	 * comment, and may be null for a share.
	 */
	private String shareType, weiboid;

	/**
	 * 1 the platform took it (the screen closes), 0 it did not.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Re-enables the button that onClick disabled, for both outcomes.
			send_btn.setClickable(true);
			if (msg.what == 1) {
				Tool.ShowToast(activity, activity.getString(R.string.DoneWell));
				activity.finish();
			} else {
				Tool.ShowToast(activity, activity.getString(R.string.DoneFaliuer));
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_share;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloseMe.add(this);
		activity = this;
		transmitOrComent = getIntent().getIntExtra("transmitOrComent", 0);
		shareType = getIntent().getStringExtra("shareType");
		weiboid = getIntent().getStringExtra("weiboid");
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setText(getString(R.string.Send));
		send_btn.setOnClickListener(this);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		if (transmitOrComent == 1) {
			title_tv.setText(getString(R.string.weibo_repost_btn));
		} else if (transmitOrComent == 2) {
			title_tv.setText(getString(R.string.Comment));
		} else {
			// Anything other than "qq", including null, gets the sina title.
			title_tv.setText(getString("qq".equals(shareType) ? R.string.share_qq
					: R.string.share_sina));
		}
		share_content_et = (EditText) findViewById(R.id.share_content_et);
		String defaultContent = getIntent().getStringExtra("defaultContent");
		// Moves the cursor to the end of the prefilled text, so typing adds after it.
		if (defaultContent != null) {
			share_content_et.setText(defaultContent);
			share_content_et.setSelection(defaultContent.length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			activity.finish();
			break;
		case R.id.send_btn:
			final String text = share_content_et.getText().toString();
			// Empty text is refused in all three modes.
			if (Tool.isStringDataNull(text)) {
				Tool.ShowToast(activity, activity.getString(R.string.screens_content_not_null));
				share_content_et.requestFocus();
				break;
			}
			if (!Tool.isInternet(activity)) {
				Tool.ShowToast(activity, activity.getString(R.string.net_isnot_response));
				break;
			}
			// Disabled until the answer comes, so a second tap cannot post twice.
			send_btn.setClickable(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// This thread is not the main thread, so the result reaches the UI only
					// through the handler.
					boolean done;
					if (transmitOrComent == 1) {
						done = ShareUsingHelp.repost(activity, shareType, weiboid, text);
					} else if (transmitOrComent == 2) {
						done = ShareUsingHelp.comment(activity, shareType, weiboid, text);
					} else {
						done = ShareUsingHelp.share(activity, shareType, text);
					}
					Tool.SendMessage(handler, done ? 1 : 0);
				}
			}).start();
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
		// Pairs with CloseMe.add in onCreate.
		CloseMe.remove(this);
		super.onDestroy();
	}
}
