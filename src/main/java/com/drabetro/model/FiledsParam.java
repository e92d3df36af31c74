/*
 * Starts an answer from a form field's id and required flag, copied once at construction; value
 * and expendValue begin empty and are filled later through the setters.
 */
package com.drabetro.model;

/**
 * The answer to one form field, kept as the tag of the field's view: value is the answer (choice
 * values joined by ","), expendValue the text of an option's extra input.
 */
public class FiledsParam {
	private String fieldid;
	private int isNeed;
	/**
	 * Empty instead of null, so an untouched field can be sent or checked for length without a
	 * null test.
	 */
	private String value = "";
	private String expendValue = "";

	public FiledsParam(ActionSignUpField field) {
		fieldid = field.getFieldid();
		isNeed = field.getIsNeed();
	}

	public String getFieldid() {
		return fieldid;
	}

	public int getIsNeed() {
		return isNeed;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getExpendValue() {
		return expendValue;
	}

	public void setExpendValue(String expendValue) {
		this.expendValue = expendValue;
	}
}
