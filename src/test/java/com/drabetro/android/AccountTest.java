/*
 * Drives the login screen through registration, login, password reset and offline cases by typing
 * into fields, clicking buttons and checking toasts and titles. The static helpers are shared with
 * other tests: tap opens the screen a click started, loggedIn registers a fresh user, type fills a
 * field, and says checks the toast a click shows at once. Each test starts the app anew and
 * reaches settings through the side menu. The expected toasts fix what the stub server must answer
 * for the user reader.
 */
package com.drabetro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.host.HostTest;
import com.drabetro.rmlt.R;
import com.drabetro.tool.Tool;

/** J38: login, register, reset password and the agreement page, reached from the settings screen. */
public class AccountTest extends HostTest {

	/** The screen a tap on the view opens. */
	static <T extends Activity> T tap(Activity a, int view) {
		// The return type is generic, so callers assign the result to the screen class they
		// expect, and a wrong class fails with a ClassCastException at that assignment.
		a.findViewById(view).performClick();
		return open(nextStarted("the next screen", a));
	}

	/** Registers a new user from settings; returns settings opened again. */
	static DrabeTroSetting loggedIn(DrabeTroActivity main) {
		DrabeTroLoginActivity login = tap(fromMenu(main, R.id.slidingmenu_setting), R.id.setting_register_btn);
		// Up to nine digits after u gives at most 10 characters: fresh on each run and inside the
		// 15-character name limit.
		String name = "u" + System.nanoTime() % 1000000000L;
		type(login, R.id.setting_register_name_et, name);
		type(login, R.id.setting_register_email_et, name + "@mail.example");
		// Seven characters, inside the password limits the register test checks.
		type(login, R.id.setting_register_password_et, "secret1");
		login.findViewById(R.id.setting_register_btn).performClick();
		toast("注册成功");
		return fromMenu(main, R.id.slidingmenu_setting);
	}

	static void type(Activity a, int field, String text) {
		((TextView) a.findViewById(field)).setText(text);
	}

	/** Taps the button and checks the toast it shows at once. */
	static void says(Activity a, int button, String message) {
		a.findViewById(button).performClick();
		// Reads the latest toast, so a click that shows no toast would be compared against an
		// older one.
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginShowsUserInSettings() {
		DrabeTroActivity main = startApp();
		DrabeTroLoginActivity login = tap(fromMenu(main, R.id.slidingmenu_setting), R.id.setting_login_btn);
		type(login, R.id.setting_login_name_et, "reader");
		type(login, R.id.setting_login_password_et, "123456");
		login.findViewById(R.id.setting_login_btn).performClick();
		toast("登录成功");
		// A successful login closes the login screen.
		assertTrue(login.isFinishing());
		DrabeTroSetting setting = fromMenu(main, R.id.slidingmenu_setting);
		assertEquals("reader", text(setting, R.id.setting_login_name));
		ImageView avatar = (ImageView) setting.findViewById(R.id.setting_user_header);
		// Waits for the downloaded avatar, an 80 px wide bitmap, rather than whatever the view
		// holds before the download ends.
		waitFor("the avatar", () -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 80);
	}

	@Test
	public void registerChecksEachFieldThenTheServer() {
		DrabeTroLoginActivity reg = tap(fromMenu(startApp(), R.id.slidingmenu_setting), R.id.setting_register_btn);
		assertEquals("用户注册", text(reg, R.id.title_tv));
		int go = R.id.setting_register_btn;
		// The fields are checked in order (name, email, password, agreement), so each step fixes
		// one error to reach the next message.
		says(reg, go, "用户名不能为空");
		// Sixteen letters: the field keeps the first 15 and shows the limit toast as soon as the
		// text is set, with no button tap.
		type(reg, R.id.setting_register_name_et, "abcdefghijklmnop");
		assertEquals("15个字符以内有效", ShadowToast.getTextOfLatestToast());
		assertEquals("abcdefghijklmno", text(reg, R.id.setting_register_name_et));
		type(reg, R.id.setting_register_name_et, "reader");
		says(reg, go, "邮箱不能为空");
		type(reg, R.id.setting_register_email_et, "reader@mail");
		says(reg, go, "邮箱格式不正确");
		type(reg, R.id.setting_register_email_et, "reader@mail.example");
		says(reg, go, "密码不能为空");
		type(reg, R.id.setting_register_password_et, "12345");
		says(reg, go, "密码不能少于6位");
		// 21 digits pass the minimum length but are refused with the format message.
		type(reg, R.id.setting_register_password_et, "123456789012345678901");
		says(reg, go, "密码格式不正确");
		type(reg, R.id.setting_register_password_et, "123456");
		((CheckBox) reg.findViewById(R.id.agree_checkbox)).setChecked(false);
		says(reg, go, "请先同意免责声明");
		((CheckBox) reg.findViewById(R.id.agree_checkbox)).setChecked(true);
		reg.findViewById(go).performClick();
		// Every local check passes, but the server refuses the name and no user is stored, so the
		// saved user id stays 0.
		toast("用户名已被注册");
		assertEquals(0, Tool.fetchUserInfo(reg).getUserid());
		// Cleared so the next toast check cannot pass on the earlier message.
		ShadowToast.reset();
		serverDown(() -> {
			reg.findViewById(go).performClick();
			toast("网络不给力，请检查网络连接");
		});
		assertEquals("免责声明", text(tap(reg, R.id.setting_register_agreeTv), R.id.title_tv));
	}

	@Test
	public void loginRefusedResetPasswordAndOffline() {
		DrabeTroLoginActivity login = tap(fromMenu(startApp(), R.id.slidingmenu_setting), R.id.setting_login_btn);
		int go = R.id.setting_login_btn;
		says(login, go, "用户名不能为空");
		type(login, R.id.setting_login_name_et, "reader");
		says(login, go, "密码不能为空");
		type(login, R.id.setting_login_password_et, "wrong1");
		login.findViewById(go).performClick();
		toast("用户名或密码错误");
		// The lost-password link switches this same screen to the reset form, so the title is read
		// from the same activity.
		login.findViewById(R.id.setting_login_lostPassTv).performClick();
		assertEquals("找回密码", text(login, R.id.title_tv));
		int reset = R.id.setting_forget_up_btn;
		says(login, reset, "用户名不能为空");
		type(login, R.id.setting_forget_name_et, "reader");
		says(login, reset, "邮箱不能为空");
		type(login, R.id.setting_forget_email_et, "reader");
		says(login, reset, "邮箱格式不正确");
		type(login, R.id.setting_forget_email_et, "other@mail.example");
		login.findViewById(reset).performClick();
		toast("用户名与邮箱不匹配");
		type(login, R.id.setting_forget_email_et, "reader@mail.example");
		login.findViewById(reset).performClick();
		toast("重设密码的邮件已发送到reader@mail.example");
		// After the reset mail is sent, the screen returns to the login form.
		assertEquals("用户登录", text(login, R.id.title_tv));
		assertEquals(View.VISIBLE, login.findViewById(R.id.setting_login_layout).getVisibility());
		// With no network at all, the click fails before any request but shows the same toast.
		online(false);
		login.findViewById(go).performClick();
		toast("网络不给力，请检查网络连接");
		// a network, but the server out of reach: login and reset say the same
		online(true);
		serverDown(() -> {
			for (int button : new int[] { go, reset }) {
				ShadowToast.reset();
				login.findViewById(button).performClick();
				toast("网络不给力，请检查网络连接");
			}
		});
	}
}
