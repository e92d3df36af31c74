/*
 * Tests the tip-off screen in two uses: as the fifth tab of the main screen with a picked video,
 * and opened alone from the app square with a camera photo. choose taps the media icon, clicks a
 * dialog item and returns the picker intent started from the given activity. The test hands the
 * result back through that activity's shadow. send taps send and checks the toast, and the stub
 * server's last received request shows what was posted.
 */
package com.drabetro.android;

import static com.drabetro.android.AccountTest.says;
import static com.drabetro.android.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.drabetro.host.HostTest;
import com.drabetro.rmlt.R;

/** J44: the tip-off, as a tab and opened from the app square. */
public class BaoLiaoTest extends HostTest {

	static void send(DrabeTroBaoLiao b, String toast) {
		b.findViewById(R.id.send_btn).performClick();
		toast(toast);
	}

	/** Chooses the chooser's item; returns the picker it starts from the given screen. */
	static Intent choose(DrabeTroBaoLiao b, Activity starter, int item) {
		b.findViewById(R.id.baoliao_media_iv).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return nextStarted("the picker", starter);
	}

	@Test
	public void tabTipOffWithPickedVideoIsStored() throws Exception {
		DrabeTroActivity main = startApp();
		DrabeTroBaoLiao b = tab(main, 4, R.id.title_tv);
		says(b, R.id.send_btn, b.getString(R.string.screens_baoliao_not_null));
		// Item 3 picks a video. In the tab the picker starts from the main screen, so its result
		// is delivered to main.
		Intent videos = choose(b, main, 3);
		File video = new File(b.getCacheDir(), "tip.mp4");
		// The four bytes only give the screen a file to name; their content is not checked.
		Files.write(video.toPath(), new byte[] { 0, 0, 0, 24 });
		shadowOf(main).receiveResult(videos, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		assertEquals("tip.mp4", text(b, R.id.baoliao_media_tv));
		ImageView media = (ImageView) b.findViewById(R.id.baoliao_media_iv);
		// A picked video shows the platform's play icon.
		assertEquals(android.R.drawable.ic_media_play, shadowOf(media.getDrawable()).getCreatedFromResId());
		String content = "河道漂浮垃圾 " + System.nanoTime();
		type(b, R.id.baoliao_title_et, "河道");
		type(b, R.id.baoliao_content_et, content);
		send(b, "爆料已提交，感谢您的参与");
		JSONObject got = server.lastReceived();
		assertEquals(content, got.optString("content"));
		assertEquals("河道", got.optString("title"));
		assertTrue(got.has("image"));
		// In the tab, a sent tip-off clears the content field and the screen stays open.
		assertEquals("", text(b, R.id.baoliao_content_et));
		assertFalse(b.isFinishing());
	}

	@Test
	public void standaloneTipOffWithCameraPhotoFinishes() throws Exception {
		DrabeTroAPPsquare square = fromMenu(startApp(), R.id.slidingmenu_appsquare);
		DrabeTroBaoLiao b = open(app(square, "app:baoliao"));
		// Item 0 is the camera. Its intent names the output file, so the test writes a PNG there
		// and returns OK with no data.
		Intent camera = choose(b, b, 0);
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		png(photo.getPath());
		shadowOf(b).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(new File(photo.getPath()).getName(), text(b, R.id.baoliao_media_tv));
		type(b, R.id.baoliao_content_et, "路灯不亮");
		// Content without a title is refused, and the screen stays open.
		send(b, "请填写爆料标题和内容");
		assertFalse(b.isFinishing());
		type(b, R.id.baoliao_title_et, "路灯");
		String content = "路灯不亮 " + System.nanoTime();
		type(b, R.id.baoliao_content_et, content);
		send(b, "爆料已提交，感谢您的参与");
		assertEquals(content, server.lastReceived().optString("content"));
		// Opened on its own, the screen closes after a tip-off is sent.
		assertTrue(b.isFinishing());
	}
}
