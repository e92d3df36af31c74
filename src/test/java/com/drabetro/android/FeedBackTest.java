/*
 * Robolectric tests of the feedback screen, which is reached from the menu through settings and
 * its feedback row. A test types the content and email, can attach a picture through the photo's
 * dialog, and sends; it then checks the toast and the JSON that the test server received last. In
 * that dialog, item 1 opens the album, whose result the test returns by hand with a file it
 * creates, and item 2 clears the photo after a confirmation. The checks also cover an empty
 * content, a malformed email and a failing send.
 */
package com.drabetro.android;

import static com.drabetro.android.AccountTest.says;
import static com.drabetro.android.AccountTest.tap;
import static com.drabetro.android.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.drabetro.host.HostTest;
import com.drabetro.rmlt.R;

/** J40: feedback, opened from settings. */
public class FeedBackTest extends HostTest {

	private static DrabeTroFeedBack feedback() {
		// The feedback row of the settings screen opens the screen under test.
		return tap(fromMenu(startApp(), R.id.slidingmenu_setting), R.id.backfeedSetting_layout);
	}

	/** Picks a picture from the album through the photo's dialog. */
	private static void pick(DrabeTroFeedBack fb, String name) throws Exception {
		fb.findViewById(R.id.feedback_iv).performClick();
		// Item 1 of the photo's dialog is the album.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent album = nextStarted("the album", fb);
		File picked = png(fb.getCacheDir() + "/" + name);
		// A picture file created under the screen's cache directory stands for the user's choice
		// and comes back as the album's result data.
		shadowOf(fb).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
	}

	/** The picture the photo view shows. */
	private static Bitmap photo(DrabeTroFeedBack fb) {
		return ((BitmapDrawable) ((ImageView) fb.findViewById(R.id.feedback_iv)).getDrawable()).getBitmap();
	}

	private static JSONObject send(DrabeTroFeedBack fb, String content) {
		type(fb, R.id.feedback_content_tv, content);
		fb.findViewById(R.id.send_btn).performClick();
		toast("感谢您的反馈");
		// The JSON the server received last is this send's only if the toast above has already
		// confirmed the send.
		JSONObject got = server.lastReceived();
		assertEquals(content, got.optString("content"));
		return got;
	}

	@Test
	public void feedbackWithPhotoIsSent() throws Exception {
		DrabeTroFeedBack fb = feedback();
		type(fb, R.id.feedback_email_tv, "me@mail.example");
		pick(fb, "a.png");
		assertNotNull(photo(fb));
		// The nanoTime suffix makes each content unique, so the server's last JSON cannot match
		// content from an earlier send.
		JSONObject got = send(fb, "photo " + System.nanoTime());
		assertEquals("me@mail.example", got.optString("email"));
		assertTrue(got.has("image"));
		assertTrue(fb.isFinishing());
	}

	@Test
	public void badInputAndClearPhoto() throws Exception {
		DrabeTroFeedBack fb = feedback();
		// With the content empty, send only shows the message.
		says(fb, R.id.send_btn, "反馈内容不能为空");
		type(fb, R.id.feedback_content_tv, "text");
		// An address without a dot after the @ is rejected, while an empty address is accepted
		// below.
		type(fb, R.id.feedback_email_tv, "me@mail");
		says(fb, R.id.send_btn, "邮箱格式不正确");
		type(fb, R.id.feedback_email_tv, "");
		pick(fb, "b.png");
		fb.findViewById(R.id.feedback_iv).performClick();
		// Item 2 clears the photo, but only after the confirmation below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要清除图片吗？", shadowOf(sure).getMessage().toString());
		sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the question closed", () -> !sure.isShowing());
		assertNull(photo(fb));
		serverDown(() -> {
			fb.findViewById(R.id.send_btn).performClick();
			// A send the server does not answer shows the failure toast, and the next send still
			// works.
			toast(fb.getString(R.string.SubmitFailure));
		});
		assertFalse(send(fb, "no photo " + System.nanoTime()).has("image"));
	}
}
