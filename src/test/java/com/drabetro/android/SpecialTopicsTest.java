/*
 * Checks tab 3 of the main screen, the special topics, and a topic's detail screen, using the
 * MediaTest helpers. topicsTab waits until the list holds the gallery header plus two topics.
 * tapRow clicks a row by position and returns the Intent the screen then starts. assertOpens
 * matches that Intent against a screen class and a content id.
 */
package com.drabetro.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drabetro.rmlt.R;

public class SpecialTopicsTest extends MediaTest {

	private static DrabeTroSpTopic topicsTab() {
		DrabeTroSpTopic topics = tab(startApp(), 3, R.id.news_listview);
		ListView list = (ListView) topics.findViewById(R.id.news_listview);
		// the gallery header and two topics
		waitFor("the topics", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		return topics;
	}

	private static Intent tapRow(DrabeTroSpTopic topics, int position) {
		ListView list = (ListView) topics.findViewById(R.id.news_listview);
		// getView with a null convertView builds a fresh row only to pass as the clicked view. The
		// list's click listener acts on the position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		return nextStarted("the topic", topics);
	}

	@Test
	public void galleryWithDotsAndListOpenTopics() {
		DrabeTroSpTopic topics = topicsTab();
		assertEquals(1, topics.guidGallery.getAdapter().getCount());
		assertEquals("专题：聚焦城市更新", text(topics.getWindow().getDecorView(), R.id.txt_gallerytitle));
		// One gallery item gives exactly one indicator dot in the point row.
		assertEquals(1, ((ViewGroup) topics.findViewById(R.id.gallery_point_linear)).getChildCount());
		// the gallery's row of the list, outside the gallery, opens nothing
		ListView list = (ListView) topics.findViewById(R.id.news_listview);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertNull(shadowOf(topics).getNextStartedActivity());
		topics.guidGallery.performItemClick(null, 0, 0);
		// The gallery item opens topic 95, and list row 2, the second topic after the header,
		// opens topic 96.
		assertOpens(DrabeTroSpTopicDetail.class, 95, nextStarted("the topic", topics));
		assertOpens(DrabeTroSpTopicDetail.class, 96, tapRow(topics, 2));
	}

	@Test
	public void topicShowsItsItemsAndOpensEachByItsModel() {
		Intent intent = tapRow(topicsTab(), 1);
		// Offline, the detail shows the no-response toast once the main looper idles. Online
		// again, the same Intent loads six list items.
		online(false);
		open(intent);
		shadowOf(Looper.getMainLooper()).idle();
		assertToast(R.string.net_isnot_response);

		online(true);
		DrabeTroSpTopicDetail topic = open(intent);
		ListView items = (ListView) topic.findViewById(R.id.news_listview);
		waitFor("the items", () -> items.getAdapter().getCount() == 6);
		View screen = topic.getWindow().getDecorView();
		assertEquals("专题：聚焦城市更新", text(screen, R.id.sptopic_detail_title));
		assertEquals("交通、住房、公园，一座城市的新变化。", text(screen, R.id.sptopic_detail_description));
		assertEquals("全市地铁新线路今日开通运营", text(items.getAdapter().getView(1, null, items), R.id.news_list_item_title));
		// The rows are picked as 21 and 41, the ids assertOpens then expects. The screen opened
		// depends on the item's model, a picture set or a video.
		tapRow(items, 21);
		assertOpens(DrabeTroGroupPicsDetail.class, 21, nextStarted("the picture set", topic));
		tapRow(items, 41);
		assertOpens(DrabeTroVideosDetail.class, 41, nextStarted("the video", topic));
	}
}
