/*
 * An EditText that masks its input: setInputType runs after the superclass has applied the layout
 * attributes, so any input type given in XML is replaced.
 */
package com.drabetro.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 注册密码输入框: hides what is typed. It takes any length; registering checks it (Tool.checkPassword).
 */
public class EditPasswordView extends EditText {

	public EditPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}
}
