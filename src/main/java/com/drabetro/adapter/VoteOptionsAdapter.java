/*
 * Lets the user pick options of one vote. Each row shows an option with a check box, and a tap
 * toggles that option in a static chosen list, which the caller reads through getBackList. The
 * check state is redrawn from that list on every getView, so the notifyDataSetChanged after a tap
 * is what updates the boxes. A stopped vote disables the boxes and ignores taps.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drabetro.model.VoteOption;
import com.drabetro.rmlt.R;
import com.drabetro.tool.Tool;

import java.util.ArrayList;

/**
 * Options of a vote, each with a check box. A tap on a row chooses or drops its option, at most
 * maxOptions of them; once the vote has ended nothing can be chosen. The chosen options are read
 * through the static getBackList().
 */
public class VoteOptionsAdapter extends BaseAdapter {
	// 已选的选项，每次投票重新开始
	private static ArrayList<VoteOption> backList = new ArrayList<VoteOption>();
	private ArrayList<VoteOption> options;
	private Activity activity;
	private int maxOptions;
	private boolean isStoped;

	private class Holder {
		CheckBox check;
		TextView name;
	}

	public VoteOptionsAdapter(ArrayList<VoteOption> options, Activity activity, int maxOptions, boolean isStoped) {
		this.options = options;
		this.activity = activity;
		this.maxOptions = maxOptions;
		this.isStoped = isStoped;
		// Each new adapter replaces the static list, so getBackList returns the choices of the
		// adapter made last, starting empty.
		backList = new ArrayList<VoteOption>();
	}

	public static ArrayList<VoteOption> getBackList() {
		return backList;
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		final VoteOption option = options.get(position);
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.vote_option_item, null);
			holder.check = (CheckBox) convertView.findViewById(R.id.vote_option_check);
			holder.name = (TextView) convertView.findViewById(R.id.vote_option_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.name.setText(option.getName());
		// The mark is derived from backList rather than stored on the row, so a recycled row never
		// shows another option's mark.
		holder.check.setChecked(backList.contains(option));
		holder.check.setEnabled(!isStoped);
		// Rows are recycled, so the listener is set again for this position's option.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isStoped) {
					return;
				}
				if (backList.contains(option)) {
					backList.remove(option);
				} else if (backList.size() < maxOptions) {
					backList.add(option);
				} else {
					Tool.ShowToast(activity, activity.getString(R.string.adapter_vote_max_options, maxOptions));
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
