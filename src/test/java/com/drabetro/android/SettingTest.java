/*
 * Drives the settings screen under Robolectric, reached from the sliding menu or, for a logged-in
 * user, through AccountTest.loggedIn. The tests act on the screen's views and then check the
 * stored user info, toasts, dialogs and the services started or stopped. The avatar test walks
 * both items of the chooser dialog and hands each picture back through receiveResult. Logout goes
 * through a confirmation dialog. The cache test writes a file into the card folder before the
 * screen opens, so the size shown is not zero.
 */
package com.drabetro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.drabetro.host.HostTest;
import com.drabetro.rmlt.R;
import com.drabetro.service.rmlt.PushService;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

/** J39: the settings screen, opened from the left sliding menu. */
public class SettingTest extends HostTest {

	@Test
	public void settingsShowLoginStateAndOpenTextSize() {
		DrabeTroActivity main = startApp();
		DrabeTroSetting setting = fromMenu(main, R.id.slidingmenu_setting);
		assertEquals(View.VISIBLE, setting.findViewById(R.id.register_login_layout).getVisibility());
		assertEquals(View.GONE, setting.findViewById(R.id.user_header_layout).getVisibility());
		// The text-size row is checked only by the type of activity its tap opens.
		assertTrue(AccountTest.tap(setting, R.id.textsetting_layout) instanceof DrabeTroSettingText);
		DrabeTroSetting in = AccountTest.loggedIn(main);
		assertEquals(View.VISIBLE, in.findViewById(R.id.user_header_layout).getVisibility());
		assertEquals(Tool.fetchUserInfo(in).getUserName(), text(in, R.id.setting_login_name));
	}

	@Test
	public void avatarFromCameraAndAlbumIsUploaded() throws Exception {
		DrabeTroSetting setting = AccountTest.loggedIn(startApp());
		ImageView header = (ImageView) setting.findViewById(R.id.setting_user_header);
		String first = Tool.fetchUserInfo(setting).getAvatar();
		header.performClick();
		// Item 0 of the chooser dialog leads to the camera Intent, and item 1, used further down,
		// leads to the album Intent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = nextStarted("the camera", setting);
		// The camera Intent names its output file in EXTRA_OUTPUT, and png is given that path. The
		// result below carries no data Intent, so the screen has to read the picture from the path
		// it chose itself.
		File photo = png(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(setting).receiveResult(camera, Activity.RESULT_OK, null);
		toast("头像上传成功");
		// The stored local image path has to become the camera file and the avatar value has to
		// change from the one read before the tap. The wait is there because storing is not
		// finished when the toast shows.
		waitFor("the photo stored", () -> photo.getPath().equals(Tool.fetchUserInfo(setting).getLocalImagePath()));
		assertNotEquals(first, Tool.fetchUserInfo(setting).getAvatar());
		header.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent album = nextStarted("the album", setting);
		File picked = png(setting.getCacheDir() + "/picked.png");
		// The album result names the picture through the data Uri of the returned Intent, unlike
		// the camera result.
		shadowOf(setting).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitFor("the album picture stored", () -> picked.getPath().equals(Tool.fetchUserInfo(setting).getLocalImagePath()));
		// The same album result with the server down gives the failure text from the string
		// resources instead of the success toast.
		serverDown(() -> {
			shadowOf(setting).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
			toast(setting.getString(R.string.UpLoadHeadImagefaliure));
		});
		// a screen made anew gets the picture before its layout
		DrabeTroSetting fresh = Robolectric.buildActivity(DrabeTroSetting.class, setting.getIntent()).create().get();
		// The result is handed in by a direct call with request code 1. The only check is that the
		// header ImageView already holds a drawable after this call.
		fresh.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertNotNull(((ImageView) fresh.findViewById(R.id.setting_user_header)).getDrawable());
		// waitForWorkers is given the screen class, so the picture is deleted only after that
		// screen's background work has had its turn.
		waitForWorkers(DrabeTroSetting.class);
		// the stored picture since deleted: the screen still opens, logged in
		assertTrue(picked.delete());
		// Reopening with the same Intent after the file is gone must still show the logged-in
		// header layout.
		DrabeTroSetting again = open(setting.getIntent());
		assertEquals(View.VISIBLE, again.findViewById(R.id.user_header_layout).getVisibility());
	}

	@Test
	public void logoutAsksFirst() {
		DrabeTroSetting setting = AccountTest.loggedIn(startApp());
		setting.findViewById(R.id.setting_leave_btn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation message is compared as text. The negative button must close the dialog
		// and leave the user header visible.
		assertEquals("确定要退出登录吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor("the question closed", () -> !ask.isShowing());
		assertEquals(View.VISIBLE, setting.findViewById(R.id.user_header_layout).getVisibility());
		setting.findViewById(R.id.setting_leave_btn).performClick();
		// The second time, the positive button confirms. Logging out brings the login block back
		// and drops the stored user id to 0.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("logged out", () -> setting.findViewById(R.id.register_login_layout).getVisibility() == View.VISIBLE);
		assertEquals(0, Tool.fetchUserInfo(setting).getUserid());
	}

	@Test
	public void clearCacheAndPushSwitch() throws Exception {
		DrabeTroActivity main = startApp();
		// The push state lives in the DrabeTroService shared preferences under isStarted. The app
		// turns it on at start, and the switch below must show it as checked.
		waitFor("push on at start", () -> main.getSharedPreferences("DrabeTroService", 0).getBoolean("isStarted", false));
		// images seen, kept in the app's folder on the card
		File seen = new File(ImageUtil.getSDPath(), "image/seen");
		seen.getParentFile().mkdirs();
		// The file is 100 * 1024 zero bytes, 100 KB, which is enough to make the computed size
		// differ from 0.0M.
		Files.write(seen.toPath(), new byte[100 * 1024]);
		DrabeTroSetting setting = fromMenu(main, R.id.slidingmenu_setting);
		// The size is filled in after the screen opens, so the test waits until the label leaves
		// 0.0M.
		waitFor("the cache size", () -> !text(setting, R.id.qingchu_text).equals("0.0M"));
		setting.findViewById(R.id.qcSetting_layout).performClick();
		toast("清除缓存成功");
		// Clearing deletes the file and resets the label to 0.0M. A second tap, with nothing left
		// to clear, only gives a toast.
		assertEquals("0.0M", text(setting, R.id.qingchu_text));
		assertFalse(seen.exists());
		setting.findViewById(R.id.qcSetting_layout).performClick();
		assertEquals("暂无缓存需要清除", ShadowToast.getTextOfLatestToast());
		ToggleButton push = (ToggleButton) setting.findViewById(R.id.setting_push_alert);
		assertTrue(push.isChecked());
		// Switching off stops PushService, which is read as the shadow application's next stopped
		// service and compared by class name.
		push.performClick();
		String service = PushService.class.getName();
		assertEquals(service, shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
		// A newly opened settings screen reads the switch back as unchecked, so the off state
		// outlasts the screen.
		push = (ToggleButton) fromMenu(main, R.id.slidingmenu_setting).findViewById(R.id.setting_push_alert);
		assertFalse(push.isChecked());
		// Started services are cleared first, so getNextStartedService returns the start caused by
		// switching back on and not the one from app start.
		shadowOf(main.getApplication()).clearStartedServices();
		push.performClick();
		assertEquals(service, shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
	}
}
