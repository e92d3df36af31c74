/*
 * Builds a form text field as a vertical pair of a label and an edit box. The field's FiledsParam
 * is stored as the view's tag and is kept up to date with every edit.
 */
package com.drabetro.cmsview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.model.ActionSignUpField;
import com.drabetro.model.FiledsParam;

/**
 * 表单文字项: the field's label over an edit box, one line for "text", several for "textarea".
 * Tagged with the field's FiledsParam, whose value follows what is typed.
 */
public class DrabeTroEditText extends LinearLayout {
	private final TextView label;
	private final EditText editText;

	/**
	 * When singleLine is false, the box becomes a wrapping box of at least three lines.
	 */
	public DrabeTroEditText(Context context, boolean singleLine) {
		super(context);
		setOrientation(VERTICAL);
		label = new TextView(context);
		addView(label);
		editText = new EditText(context);
		editText.setSingleLine(singleLine);
		if (!singleLine) {
			editText.setMinLines(3);
		}
		addView(editText);
	}

	public void setActionSignUpField(ActionSignUpField field) {
		// A required field (isNeed 1) gets a trailing " *", so "Name" becomes "Name *".
		label.setText(field.getIsNeed() == 1 ? field.getName() + " *" : field.getName());
		// The param lives only in the tag and in the watcher below, so the form's values are read
		// back through getTag.
		final FiledsParam filedsParam = new FiledsParam(field);
		setTag(filedsParam);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The whole current text replaces the value after each change, so clearing the box
				// leaves the value "".
				filedsParam.setValue(s.toString());
			}
		});
	}
}
