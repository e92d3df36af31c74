/*
 * Adds an extra edit box under the option list, whose text goes into the FiledsParam's
 * expendValue. After each choice change the parent first rebuilds the list value. The box is then
 * shown with the chosen option's getFiledsExpendOption as its hint, or hidden when no checked
 * option has one.
 */
package com.drabetro.cmsview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.EditText;

/**
 * 表单选择项加补充文字: the option list of DrabeTroListView, with an edit box under it while an
 * option that asks for extra text (FiledsOption.getFiledsExpendOption, shown as the hint) is
 * chosen. Its text goes into the FiledsParam's expendValue.
 */
public class DrabeTroListViewCombinEdit extends DrabeTroListView {
	private final EditText expendEdit;

	public DrabeTroListViewCombinEdit(Context context) {
		super(context);
		expendEdit = new EditText(context);
		expendEdit.setVisibility(View.GONE);
		expendEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The box stays hidden until a choice is made, which needs setActionSignUpField to
				// have set filedsParam, so typing always finds it set.
				filedsParam.setExpendValue(s.toString());
			}
		});
		addView(expendEdit);
	}

	@Override
	protected void onChoiceChanged() {
		super.onChoiceChanged();
		String expendOption = null;
		SparseBooleanArray checked = getListView().getCheckedItemPositions();
		// When several checked options carry an expend option, the last one in list order wins.
		for (int i = 0; i < options.size(); i++) {
			if (checked.get(i) && options.get(i).getFiledsExpendOption() != null) {
				expendOption = options.get(i).getFiledsExpendOption();
			}
		}
		expendEdit.setHint(expendOption);
		expendEdit.setVisibility(expendOption == null ? View.GONE : View.VISIBLE);
		// With no such option chosen, expendValue is cleared. The box keeps its text and hands it
		// back if such an option is picked again.
		filedsParam.setExpendValue(expendOption == null ? "" : expendEdit.getText().toString());
	}
}
