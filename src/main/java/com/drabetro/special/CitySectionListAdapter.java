/*
 * Wraps an ArrayAdapter of SectionListItem and draws every row as a section header above a city
 * name. A row's section is the first letter of its section string, or "#", and the header shows
 * only where that differs from the row above. The same section text labels the header that
 * PinnedHeaderListView pins, through getPinnedHeaderState and configurePinnedHeader, and the
 * pinned header is refreshed on every scroll. A tap on a row ends the activity with that city.
 */
package com.drabetro.special;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.model.CityInfo;
import com.drabetro.rmlt.R;

/**
 * 城市列表: the cities of the linked adapter, one row each, in sections by the first letter of
 * their province ("#" when it is not a Latin letter, as DrabeTroChooseCity counts them). The first
 * row of a section carries the section header, so row positions stay those of the linked list.
 * A tap on a city returns it to the caller (result 5, extras cityName and cityWeatherid).
 */
public class CitySectionListAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
		PinnedHeaderListView.PinnedHeaderAdapter {
	private final LayoutInflater inflater;
	private final ArrayAdapter<SectionListItem> linkedAdapter;
	private final Activity activity;

	public CitySectionListAdapter(LayoutInflater inflater, ArrayAdapter<SectionListItem> linkedAdapter,
			Activity activity) {
		this.inflater = inflater;
		this.linkedAdapter = linkedAdapter;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return linkedAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return linkedAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private String getSection(int position) {
		String section = linkedAdapter.getItem(position).section;
		// A section such as "hebei" gives "h" in its own case; anything not starting with a Latin
		// letter gives "#".
		return section.matches("^[a-z,A-Z].*$") ? section.substring(0, 1) : "#";
	}

	private boolean isSectionStart(int position) {
		// Each row is compared only with the row above, so the linked list must already be grouped
		// by section for each header to appear once.
		return position == 0 || !getSection(position).equals(getSection(position - 1));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// New rows are built in code, with the inflated section layout as child 0 and the name
		// TextView as child 1. Recycled rows rely on that order.
		if (convertView == null) {
			LinearLayout row = new LinearLayout(activity);
			row.setOrientation(LinearLayout.VERTICAL);
			row.addView(inflater.inflate(R.layout.special_list_section, row, false));
			TextView name = new TextView(activity);
			// 12 dp of padding converted to pixels.
			int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
			name.setPadding(pad, pad, pad, pad);
			name.setTextSize(16);
			row.addView(name);
			convertView = row;
		}
		LinearLayout row = (LinearLayout) convertView;
		final CityInfo.City city = linkedAdapter.getItem(position).item;
		View header = row.getChildAt(0);
		// Set on every bind, because a recycled row may come from a section start.
		header.setVisibility(isSectionStart(position) ? View.VISIBLE : View.GONE);
		configurePinnedHeader(header, position);
		((TextView) row.getChildAt(1)).setText(city.getName());
		// The listener is replaced on every bind, so a recycled row returns its current city.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("cityName", city.getName());
				data.putExtra("cityWeatherid", city.getWeatherid());
				activity.setResult(5, data);
				activity.finish();
			}
		});
		return convertView;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		if (position < 0 || position >= getCount()) {
			return PinnedHeaderListView.PINNED_HEADER_GONE;
		}
		// When the next row starts a new section, the incoming header pushes the pinned one up;
		// otherwise it stays in place. For rows A, A, B, position 0 gives VISIBLE and position 1
		// gives PUSHED_UP.
		if (position + 1 < getCount() && isSectionStart(position + 1)) {
			return PinnedHeaderListView.PINNED_HEADER_PUSHED_UP;
		}
		return PinnedHeaderListView.PINNED_HEADER_VISIBLE;
	}

	@Override
	public void configurePinnedHeader(View header, int position) {
		findTextView(header).setText(getSection(position));
	}

	// The section layout's text, whether it is the root or inside it
	private static TextView findTextView(View view) {
		// Depth-first search that returns the first TextView found, or null when a group contains
		// none.
		if (view instanceof TextView) {
			return (TextView) view;
		}
		ViewGroup group = (ViewGroup) view;
		for (int i = 0; i < group.getChildCount(); i++) {
			TextView text = findTextView(group.getChildAt(i));
			if (text != null) {
				return text;
			}
		}
		return null;
	}

	/**
	 * On every scroll the list repositions and relabels its pinned header from the first visible
	 * row.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
