/*
 * Covers the events feature reached from the app square: the list, an event's details, its sign-up
 * and its map. event taps a row by title, builds the detail screen from the started intent, and
 * waits until the sign-up time is filled. It returns the controller so tests can pause and resume
 * the screen. The other helpers come from the static imports, and the data from the stub server's
 * three events.
 */
package com.drabetro.android;

import static com.drabetro.android.VoteSurveyTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.host.HostTest;
import com.drabetro.rmlt.R;

/** J30-J33: the events list from the app square, an event, its sign-up and its map. */
public class ActionTest extends HostTest {
	static final String E71 = "活动：周末亲子读书会";

	/** The event screen started from the list, kept with its controller so it can come back. */
	static ActivityController<DrabeTroActionDetail> event(Activity events, String title) {
		ListView list = (ListView) events.findViewById(R.id.news_listview);
		// i is the title's place in the list's rows, used as both the adapter position and the id
		// of the click.
		int i = rows(events).indexOf(title);
		// The row view comes from the adapter rather than the screen, so the click does not depend
		// on the row being laid out.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		Intent intent = nextStarted(title, events);
		// setup takes the screen through create, start and resume; c is final so the lambda below
		// can read it.
		final ActivityController<DrabeTroActionDetail> c = Robolectric.buildActivity(DrabeTroActionDetail.class, intent).setup();
		// A filled sign-up time shows the detail request has been answered.
		waitFor("the event", () -> text(c.get(), R.id.action_sign_time).length() > 0);
		return c;
	}

	@Test
	public void eventListRefreshesAndOpensEvent() {
		Activity events = list("活动", "first_page_action_info", E71, "活动：线上编程挑战赛", "活动：春季植树节");
		Activity event = tap(events, E71);
		assertTrue(event instanceof DrabeTroActionDetail);
		// The list passes the event's id, 71, as the contentid extra.
		assertEquals(71, event.getIntent().getIntExtra("contentid", 0));
	}

	@Test
	public void eventShowsWindowAndOpensSignUp() {
		DrabeTroActionDetail event = event(fromSquare("活动"), E71).get();
		assertTrue(text(event, R.id.action_sign_time).startsWith("报名时间："));
		assertEquals("市图书馆三楼报告厅", text(event, R.id.action_adress_detail));
		assertEquals("带孩子一起读绘本，名额50个。", text(event, R.id.action_description_detail));
		assertTrue(text(event, R.id.jion_total).matches("\\d+"));
		assertEquals(View.VISIBLE, event.findViewById(R.id.action_map_btn).getVisibility());
		final ImageView picture = (ImageView) event.findViewById(R.id.action_image);
		waitFor("the picture", () -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 120);
		event.findViewById(R.id.action_sign_up_btn).performClick();
		Intent signUp = nextStarted("the sign-up", event);
		assertEquals(DrabeTroActionSignUpDetail.class.getName(), signUp.getComponent().getClassName());
		assertEquals(71, signUp.getIntExtra("contentid", 0));
		assertEquals(E71, signUp.getStringExtra("Title"));
	}

	@Test
	public void eventOutsideWindowOrWithoutPlace() {
		Activity events = fromSquare("活动");
		// Each pair is an event title and the message shown both as its sign-up time and in the
		// dialog when sign-up is tapped.
		String[][] closed = { { "活动：线上编程挑战赛", "报名尚未开始" }, { "活动：春季植树节", "报名已结束" } };
		for (String[] c : closed) {
			DrabeTroActionDetail event = event(events, c[0]).get();
			assertEquals(c[1], text(event, R.id.action_sign_time));
			event.findViewById(R.id.action_sign_up_btn).performClick();
			assertEquals(c[1], dialog());
		}
		DrabeTroActionDetail noPlace = event(events, "活动：线上编程挑战赛").get();
		// For an event without a place the map button is hidden, yet a click still runs and
		// reports bad coordinates.
		assertEquals(View.GONE, noPlace.findViewById(R.id.action_map_btn).getVisibility());
		noPlace.findViewById(R.id.action_map_btn).performClick();
		assertEquals("活动地点坐标有误", dialog());
		online(false);
		// Reopening the event offline shows the no-network toast at once.
		open(noPlace.getIntent());
		assertEquals(events.getString(R.string.net_isnot_response), ShadowToast.getTextOfLatestToast());
		online(true);
		// Reset so the check below cannot match the offline toast.
		ShadowToast.reset();
		serverDown(() -> {
			open(noPlace.getIntent());
			toast(events.getString(R.string.net_isnot_response));
		});
	}

	@Test
	public void signUpAddsOneJoined() {
		ActivityController<DrabeTroActionDetail> c = event(fromSquare("活动"), E71);
		DrabeTroActionDetail event = c.get();
		final int before = Integer.parseInt(text(event, R.id.jion_total));
		event.findViewById(R.id.action_sign_up_btn).performClick();
		// The event is paused and stopped while sign-up is in front, so the restart below shows
		// whether it reloads the joined count.
		c.pause().stop();
		Activity signUp = open(nextStarted("the sign-up", event));
		final ViewGroup form = (ViewGroup) signUp.findViewById(R.id.survey_addLinearLayout);
		// The form has three fields: a name, a phone number and a choice, filled by index below.
		waitFor("the form", () -> form.getChildCount() == 3);
		assertEquals(E71, text(signUp, R.id.news_title));
		login(signUp);
		type(form, 0, "李明");
		send(signUp);
		// Sending with only the name filled is refused with the required-field dialog.
		assertEquals(signUp.getString(R.string.MustContentNotNull), dialog());
		type(form, 1, "13800000000");
		pick(form, 2, 1);
		send(signUp);
		waitFor("signed up", signUp::isFinishing);
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		c.restart().start().resume();
		// For example, 12 joined before gives 13 once the event is resumed.
		waitFor("one more joined", () -> text(event, R.id.jion_total).equals(String.valueOf(before + 1)));
	}

	@Test
	public void mapShowsThePlace() {
		DrabeTroActionDetail event = event(fromSquare("活动"), E71).get();
		event.findViewById(R.id.action_map_btn).performClick();
		Activity map = open(nextStarted("the map", event));
		assertTrue(map instanceof DrabeTroActionMapShow);
		assertEquals("市图书馆三楼报告厅", text(map, R.id.title_tv));
		View place = ((ViewGroup) map.findViewById(R.id.map_layout)).getChildAt(0);
		// The place view holds the address and the coordinates as one text.
		assertEquals("市图书馆三楼报告厅\n39.9087, 116.3975", ((TextView) place).getText().toString());
	}
}
