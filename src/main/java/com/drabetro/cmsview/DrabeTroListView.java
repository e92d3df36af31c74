/*
 * Builds a form choice field: a label over a ListView of the field's option names, in single- or
 * multiple-choice mode. Each click first enforces the choice limit. Then onChoiceChanged rebuilds
 * the FiledsParam value from the checked positions, and subclasses override that method to react
 * to the choice. setActionSignUpField must run before any click, since it sets options and
 * filedsParam.
 */
package com.drabetro.cmsview;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.model.ActionSignUpField;
import com.drabetro.model.FiledsOption;
import com.drabetro.model.FiledsParam;
import com.drabetro.rmlt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表单选择项: the field's label over a list of its options. Mode 1 takes one choice, mode 0 up to
 * limit choices. Tagged with the field's FiledsParam, whose value is the chosen options' values
 * joined by ",".
 */
public class DrabeTroListView extends LinearLayout {
	private final TextView label;
	private final ListView listView;
	/**
	 * Both fields are set by setActionSignUpField and read by onChoiceChanged, here and in
	 * subclasses. Position i in the list is index i in options.
	 */
	protected List<FiledsOption> options;
	protected FiledsParam filedsParam;

	public DrabeTroListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		label = new TextView(context);
		addView(label);
		listView = new ListView(context);
		addView(listView);
	}

	/**
	 * A mode of 1 gives single choice, and any other value gives multiple choice. limit is only
	 * checked inside the click handler.
	 */
	public void setActionSignUpField(ActionSignUpField field, final int limit, int mode) {
		label.setText(field.getIsNeed() == 1 ? field.getName() + " *" : field.getName());
		options = field.getFiledsOptions();
		filedsParam = new FiledsParam(field);
		setTag(filedsParam);
		List<String> names = new ArrayList<String>();
		for (FiledsOption option : options) {
			names.add(option.getName());
		}
		listView.setChoiceMode(mode == 1 ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
		// The row layout matches the choice mode, so each row shows a radio button or a check box.
		listView.setAdapter(new ArrayAdapter<String>(getContext(), mode == 1
				? android.R.layout.simple_list_item_single_choice
				: android.R.layout.simple_list_item_multiple_choice, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A limit of 0 leaves the choices open
				if (limit > 0 && listView.getCheckedItemCount() > limit) {
					// For example, with limit 2 and two rows checked, checking a third makes the
					// count 3, so that row is unchecked again and the count drops back to 2.
					// Unchecking never raises the count, so only new checks are undone.
					listView.setItemChecked(position, false);
					Toast.makeText(getContext(), getContext().getString(R.string.views_choice_limit, limit),
							Toast.LENGTH_SHORT).show();
				}
				// Runs after the undo, so the value never holds more than limit choices.
				onChoiceChanged();
			}
		});
	}

	/** Puts the chosen options' values into the FiledsParam. */
	protected void onChoiceChanged() {
		StringBuilder value = new StringBuilder();
		// Checked positions map straight onto options, because both share the same indexes.
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; i < options.size(); i++) {
			if (checked.get(i)) {
				// A comma goes only between values. Checked rows 0 and 2, with values "a", "b",
				// "c", give "a,c", and nothing checked gives "".
				if (value.length() > 0) {
					value.append(',');
				}
				value.append(options.get(i).getValue());
			}
		}
		filedsParam.setValue(value.toString());
	}

	public ListView getListView() {
		return listView;
	}
}
