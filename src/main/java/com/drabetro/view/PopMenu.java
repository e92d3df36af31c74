/*
 * A focusable popup that shows its labels as one row of white, centred text in a GridView; touches
 * outside it close it. addItems appends labels and sets the column count to the running total,
 * which keeps every item in a single row. The popup only stores the Comment it is given, so the
 * item click listener can read it back. Clicks go straight to the listener set on the grid.
 */
package com.drabetro.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drabetro.model.Comment;

/**
 * 评论操作菜单: a row of items in a popup shown under a comment, remembering that comment. A tap
 * goes to the listener with the item's position; the caller dismisses the menu.
 */
public class PopMenu extends PopupWindow {
	private final GridView mGridView;
	private final ArrayAdapter<String> mAdapter;
	private Comment mComment;

	public PopMenu(Context context, int width) {
		super(context);
		// Wraps the stock one-line item layout and restyles every view it returns, so recycled
		// rows get the same colour and centring.
		mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView item = (TextView) super.getView(position, convertView, parent);
				item.setTextColor(Color.WHITE);
				item.setGravity(Gravity.CENTER);
				return item;
			}
		};
		mGridView = new GridView(context);
		mGridView.setAdapter(mAdapter);
		setContentView(mGridView);
		setWidth(width);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xE0333333));
	}

	public void addItems(String[] items) {
		for (String item : items) {
			mAdapter.add(item);
		}
		// Earlier items are kept, so columns grow to the combined count; for example, 3 labels and
		// then 2 labels give 5 columns.
		mGridView.setNumColumns(mAdapter.getCount());
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mGridView.setOnItemClickListener(listener);
	}

	/**
	 * Nothing here reads the comment; it is kept only for the caller to fetch through getComment
	 * when an item is clicked.
	 */
	public void setComment(Comment comment) {
		mComment = comment;
	}

	public Comment getComment() {
		return mComment;
	}
}
