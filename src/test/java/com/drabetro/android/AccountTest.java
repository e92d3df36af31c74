package com.drabetro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.host.HostTest;
import com.drabetro.rmlt.R;
import com.drabetro.tool.Tool;

/** J38: login, register, reset password and the agreement page, reached from the settings screen. */
public class AccountTest extends HostTest {

	/** Opens a screen from the main screen's left sliding menu. */
	static <T extends Activity> T fromMenu(DrabeTroActivity main, int item) {
		main.getSlidingMenu().showMenu();
		main.findViewById(item).performClick();
		return open(nextStarted("the menu's screen", main));
	}

	static void type(Activity a, int field, String text) {
		((TextView) a.findViewById(field)).setText(text);
	}

	static void toast(String what, String text) {
		waitFor(what, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loginShowsUserInSettings() {
		DrabeTroActivity main = startApp();
		DrabeTroSetting setting = fromMenu(main, R.id.slidingmenu_setting);
		setting.findViewById(R.id.setting_login_btn).performClick();
		DrabeTroLoginActivity login = open(nextStarted("login", setting));
		type(login, R.id.setting_login_name_et, "reader");
		type(login, R.id.setting_login_password_et, "123456");
		login.findViewById(R.id.setting_login_btn).performClick();
		toast("logged in", "登录成功");
		assertTrue(login.isFinishing());
		assertEquals("reader", Tool.fetchUserInfo(login).getUserName());
		DrabeTroSetting again = fromMenu(main, R.id.slidingmenu_setting);
		assertEquals("reader", ((TextView) again.findViewById(R.id.setting_login_name)).getText().toString());
		ImageView avatar = (ImageView) again.findViewById(R.id.setting_user_header);
		waitFor("the avatar", () -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 80);
	}
}
