/*
 * Shows a vote's result row by row. The constructor sums every option's votes once. getView turns
 * each option's votes into a rounded percent of that sum for its progress bar and count text. The
 * total is not recomputed, so later changes to the options' votes do not move the percentages.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.model.VoteOption;
import com.drabetro.rmlt.R;

import java.util.ArrayList;

/**
 * Result of a vote: each option with its votes and its share of all votes cast.
 */
public class VoteOptionsResultAdapter extends BaseAdapter {
	private ArrayList<VoteOption> options;
	private Activity activity;
	// 所有选项的票数之和
	private int totalVotes = 0;

	private class Holder {
		TextView name, count;
		ProgressBar bar;
	}

	public VoteOptionsResultAdapter(ArrayList<VoteOption> options, Activity activity) {
		this.options = options;
		this.activity = activity;
		// options must be non-null here, because the loop reads it at once.
		for (VoteOption option : options) {
			totalVotes += option.getVotes();
		}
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
		VoteOption option = options.get(position);
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.vote_result_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.vote_result_name);
			holder.count = (TextView) convertView.findViewById(R.id.vote_result_count);
			holder.bar = (ProgressBar) convertView.findViewById(R.id.vote_result_bar);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Rounded to whole percent, e.g. 1 of 3 votes gives 33.
		int percent = totalVotes == 0 ? 0 : Math.round(option.getVotes() * 100f / totalVotes);
		holder.name.setText(option.getName());
		holder.bar.setProgress(percent);
		holder.count.setText(activity.getString(R.string.adapter_vote_result, option.getVotes(), percent));
		return convertView;
	}
}
