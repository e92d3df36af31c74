/*
 * Exercises the vote and survey apps reached from the app square. It covers their lists with
 * paging and refresh, casting a vote, submitting a survey, and the refusals each screen gives.
 * fromSquare opens an app, list checks the paging, and tap opens a row by title. login answers the
 * not-logged-in dialog and registers a new user, so the next send is accepted. vote and survey
 * wait for the options or the form, then choose, pick and type fill them by position before send
 * submits.
 */
package com.drabetro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.drabetro.cmsview.DrabeTroEditText;
import com.drabetro.cmsview.DrabeTroListView;
import com.drabetro.cmsview.DrabeTroListViewCombinEdit;
import com.drabetro.host.HostTest;
import com.drabetro.rmlt.R;
import com.drabetro.tool.Tool;
import com.drabetro.view.PullToRefreshView;

/** J27-J29: the vote and survey lists from the app square, a vote, a survey. */
public class VoteSurveyTest extends HostTest {

	/** Opens the app square from the left menu and taps the app with this name. */
	static Activity fromSquare(String name) {
		Activity square = fromMenu(startApp(), R.id.slidingmenu_appsquare);
		final GridView grid = (GridView) square.findViewById(R.id.app_square_gridview);
		waitFor("the apps", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		// Every cell is built and compared, and each cell whose name matches gets its icon tapped.
		// nextStarted then reads what the square started.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (name.equals(text(cell, R.id.tvAppName))) {
				cell.findViewById(R.id.ivAppIcon).performClick();
			}
		}
		return open(nextStarted(name, square));
	}

	/** Taps the screen's submit button. */
	static void send(Object screen) {
		((Activity) screen).findViewById(R.id.signSendBtn).performClick();
	}

	/** The titles the list shows, once it shows some. */
	static List<String> rows(Activity screen) {
		final ListView list = (ListView) screen.findViewById(R.id.news_listview);
		// The wait ends once the adapter has rows. Each title is then read from a freshly built
		// row view, positions off screen included.
		waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(text(list.getAdapter().getView(i, null, list), R.id.news_list_item_title));
		}
		return titles;
	}

	/** Taps the row with this title and opens what it starts. */
	static Activity tap(Activity screen, String title) {
		ListView list = (ListView) screen.findViewById(R.id.news_listview);
		// The row is found by its current title, so the caller need not know positions, and the
		// title doubles as the label for nextStarted.
		int i = rows(screen).indexOf(title);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		return open(nextStarted(title, screen));
	}

	/** Pulls up, or down with the cached page made older, as the pull view does; waits for the redraw. */
	static void pull(Activity screen, String cacheKey) {
		PullToRefreshView view = (PullToRefreshView) screen.findViewById(R.id.main_pull_refresh_view);
		// The one-element array lets the anonymous observer set a flag that the lambda below can
		// read.
		final boolean[] redrawn = { false };
		((ListView) screen.findViewById(R.id.news_listview)).getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				redrawn[0] = true;
			}
		});
		// A null cacheKey means pull up: the footer listener loads the next page.
		if (cacheKey == null) {
			((PullToRefreshView.OnFooterRefreshListener) screen).onFooterRefresh(view);
		} else {
			String cache = Tool.fetchVideoAndGroupInfo(screen, cacheKey);
			// Otherwise the first "time" value in the cached page is set to 0, so "time":"12345"
			// becomes "time":"0", and the header refresh treats the cache as old and reloads page
			// one.
			Tool.storeVideoAndGroupInfo(screen, cacheKey, cache.replaceFirst("\"time\":\"\\d+\"", "\"time\":\"0\""));
			((PullToRefreshView.OnHeaderRefreshListener) screen).onHeaderRefresh(view);
		}
		// The load runs a second later, so the looper is moved on before the test waits for the
		// adapter's change notice.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		listedOnMainThread((ListView) screen.findViewById(R.id.news_listview), screen.getClass());
		waitFor("the list redrawn", () -> redrawn[0]);
	}

	static String dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Taps send while logged out, says yes to log in, and registers a new user there. */
	static void login(Activity screen) {
		send(screen);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.NotLogin), dialog());
		// The confirming button is found by its text, matched against the sure string, whichever
		// side the dialog puts it on.
		for (int b : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			if (screen.getString(R.string.sure).equals(ask.getButton(b).getText().toString())) {
				ask.getButton(b).performClick();
			}
		}
		final DrabeTroLoginActivity login = open(nextStarted("login", screen));
		login.findViewById(R.id.register_new_account).performClick();
		// The name is v plus the last eight digits of nanoTime, so a run registers a new user each
		// time. For example, 123456789012 gives v56789012, and the email reuses the name.
		String name = "v" + System.nanoTime() % 100000000;
		((EditText) login.findViewById(R.id.setting_register_name_et)).setText(name);
		((EditText) login.findViewById(R.id.setting_register_email_et)).setText(name + "@mail.example");
		((EditText) login.findViewById(R.id.setting_register_password_et)).setText("secret1");
		((CheckBox) login.findViewById(R.id.agree_checkbox)).setChecked(true);
		login.findViewById(R.id.setting_register_btn).performClick();
		// The login screen finishing marks registration as done and returns to the screen that
		// asked.
		waitFor("registered", login::isFinishing);
	}

	/** Opens a vote from the list and waits for its options; row 0 is the header. */
	static ListView vote(Activity votes, String title) {
		Activity vote = tap(votes, title);
		final ListView choices = (ListView) vote.findViewById(R.id.vote_choiceList);
		// A count above one means there is at least one option besides header row 0.
		waitFor("the options", () -> choices.getAdapter() != null && choices.getAdapter().getCount() > 1);
		return choices;
	}

	static void choose(ListView choices, int... rows) {
		for (int row : rows) {
			// Clicking a row view toggles that option. Several rows can be passed to try more than
			// the allowed number.
			choices.getAdapter().getView(row, null, choices).performClick();
		}
	}

	static final String V81 = "投票：您最喜欢的城市地标";

	/** The app's list: title, page 1; pull up adds page 2, pull down shows page 1 again, and so on. */
	static Activity list(String app, String cacheKey, String... firstRows) {
		Activity screen = fromSquare(app);
		assertEquals(app, text(screen, R.id.title_tv));
		List<String> page1 = rows(screen);
		assertEquals(List.of(firstRows), page1.subList(0, firstRows.length));
		assertEquals(10, page1.size());
		pull(screen, null);
		List<String> all = rows(screen);
		assertEquals(page1, all.subList(0, 10));
		assertEquals(11, all.size());
		pull(screen, cacheKey);
		assertEquals(page1, rows(screen));
		pull(screen, null);
		assertEquals(all, rows(screen));
		return screen;
	}

	@Test
	public void voteListRefreshesAndOpensVote() {
		Activity votes = list("投票", "first_page_vote_info", V81, "投票：年度经济人物评选", "投票：春节晚会最佳节目");
		List<String> page1 = rows(votes).subList(0, 10);
		assertTrue(DrabeTroActivityTest.passesOn(votes));
		Activity vote = tap(votes, V81);
		assertTrue(vote instanceof DrabeTroVoteDetail);
		// The detail receives the vote's id as the int extra contentid, 81 for this vote.
		assertEquals(81, vote.getIntent().getIntExtra("contentid", 0));
		// Offline the screen shows the cached first page and says so.
		online(false);
		// Reopening the list's own extras as DrabeTroVoteAndSurveys while offline must show page
		// one from cache together with the no-response toast.
		Activity again = open(votes.getIntent().setClass(votes, DrabeTroVoteAndSurveys.class));
		assertEquals(page1, rows(again));
		assertEquals(votes.getString(R.string.net_isnot_response), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void voteShowsResults() {
		ListView choices = vote(fromSquare("投票"), V81);
		View head = choices.getAdapter().getView(0, null, choices);
		// The header's total is read before voting. The new total and the sum of the per-option
		// counts must both equal it plus one.
		int before = Integer.parseInt(text(head, R.id.jion_total));
		Activity vote = (Activity) choices.getContext();
		login(vote);
		choose(choices, 1);
		send(vote);
		final ListView result = (ListView) vote.findViewById(R.id.show_result_choiceList);
		waitFor("the result", () -> result.getVisibility() == View.VISIBLE);
		assertEquals("投票成功", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, Integer.parseInt(text(head, R.id.jion_total)));
		assertEquals("电视塔", text(result.getAdapter().getView(1, null, result), R.id.vote_result_name));
		int sum = 0;
		for (int i = 1; i < result.getAdapter().getCount(); i++) {
			String count = text(result.getAdapter().getView(i, null, result), R.id.vote_result_count);
			// Each count reads as a number, then 票, then a percentage. The number before 票 is
			// summed over every row after the header.
			assertTrue(count, count.matches("\\d+票\\s+\\d+%"));
			sum += Integer.parseInt(count.substring(0, count.indexOf('票')));
		}
		assertEquals(before + 1, sum);
		// A second send on the same screen gives the already-voted dialog from resources and does
		// not reach the server.
		send(vote);
		assertEquals(vote.getString(R.string.TouPiaoAppHadSuccess), dialog());
	}

	@Test
	public void voteRefusals() {
		Activity votes = fromSquare("投票");
		ListView choices = vote(votes, V81);
		Activity vote = (Activity) choices.getContext();
		login(vote);
		send(vote);
		// Sending with nothing chosen gives a toast. Choosing rows 1, 2 and 3 then gives the
		// two-item-limit toast on the third.
		assertEquals("请选择投票选项", ShadowToast.getTextOfLatestToast());
		choose(choices, 1, 2, 3);
		assertEquals("最多只能选择2项", ShadowToast.getTextOfLatestToast());
		send(vote);
		waitFor("voted", () -> vote.findViewById(R.id.show_result_choiceList).getVisibility() == View.VISIBLE);
		// The same user again, from a new screen: the server refuses.
		choices = vote(votes, V81);
		choose(choices, 2);
		send(choices.getContext());
		toast("您已经投过票了");
		// Each closed vote shows its state in the header's endtime field, and sending there shows
		// the same text as a dialog.
		String[][] closed = { { "投票：年度经济人物评选", "投票尚未开始" }, { "投票：春节晚会最佳节目", "投票已结束" } };
		for (String[] c : closed) {
			choices = vote(votes, c[0]);
			assertEquals(c[1], text(choices.getAdapter().getView(0, null, choices), R.id.endtime));
			choose(choices, 1);
			send(choices.getContext());
			assertEquals(c[1], dialog());
		}
	}

	/** Opens a survey from the list and waits for its form. */
	static ViewGroup survey(Activity surveys, String title) {
		Activity survey = tap(surveys, title);
		final ViewGroup form = (ViewGroup) survey.findViewById(R.id.survey_addLinearLayout);
		waitFor("the form", () -> form.getChildCount() > 0);
		return form;
	}

	static void pick(ViewGroup form, int field, int option) {
		// A choice field is a DrabeTroListView around a ListView, and an option is clicked by
		// position like a list row.
		ListView list = ((DrabeTroListView) form.getChildAt(field)).getListView();
		list.performItemClick(list.getAdapter().getView(option, null, list), option, option);
	}

	/**
	 * A text field's EditText is its second child, at index 1.
	 */
	static void type(ViewGroup form, int field, String text) {
		((EditText) ((ViewGroup) form.getChildAt(field)).getChildAt(1)).setText(text);
	}

	@Test
	public void surveySubmits() {
		Activity surveys = fromSquare("调查");
		ViewGroup form = survey(surveys, "调查：市民出行方式问卷");
		Activity survey = (Activity) form.getContext();
		assertEquals("调查：市民出行方式问卷", text(survey, R.id.news_title));
		// The form's field order fixes the indexes used below: 0 and 4 take text, 1 is the
		// combined list, 2 and 3 are lists.
		Class<?>[] kinds = { DrabeTroEditText.class, DrabeTroListViewCombinEdit.class, DrabeTroListView.class,
				DrabeTroListView.class, DrabeTroEditText.class };
		for (int i = 0; i < kinds.length; i++) {
			assertEquals(kinds[i], form.getChildAt(i).getClass());
		}
		login(survey);
		type(form, 0, "王先生");
		pick(form, 1, 1);
		pick(form, 2, 0);
		pick(form, 3, 2);
		type(form, 4, "多开夜班车");
		// With the server down the failure dialog appears and the send button stays clickable. The
		// retry that follows succeeds and finishes the screen.
		serverDown(() -> {
			send(survey);
			waitFor("the failure", () -> survey.getString(R.string.SubmitFailure).equals(dialog()));
			assertTrue(survey.findViewById(R.id.signSendBtn).isClickable());
		});
		send(survey);
		waitFor("sent", survey::isFinishing);
		assertEquals("提交成功，感谢您的参与", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void surveyRefusals() {
		Activity surveys = fromSquare("调查");
		ViewGroup form = survey(surveys, "调查：市民出行方式问卷");
		Activity survey = (Activity) form.getContext();
		login(survey);
		// Three picks on field 2 go past its two-choice limit.
		pick(form, 2, 0);
		pick(form, 2, 1);
		pick(form, 2, 2);
		assertEquals("最多只能选择2项", ShadowToast.getTextOfLatestToast());
		type(form, 0, "王先生");
		// Fields 1, 3 and 4 are still empty, so sending gives the required-content dialog.
		send(survey);
		assertEquals(survey.getString(R.string.MustContentNotNull), dialog());
		String[][] closed = { { "调查：全民健身满意度", "调查已结束" }, { "调查：下月文化活动意向", "调查尚未开始" } };
		for (String[] c : closed) {
			form = survey(surveys, c[0]);
			survey = (Activity) form.getContext();
			assertEquals(c[1], text(survey, R.id.endtime));
			send(survey);
			assertEquals(c[1], dialog());
		}
		// The last survey's Intent, reopened offline, gives the no-response toast.
		online(false);
		open(survey.getIntent());
		assertEquals(survey.getString(R.string.net_isnot_response), ShadowToast.getTextOfLatestToast());
	}
}
