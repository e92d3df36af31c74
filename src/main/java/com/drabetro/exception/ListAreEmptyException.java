/*
 * Checked exception with an optional message, so callers must catch or declare it.
 */
package com.drabetro.exception;

/**
 * A cached list holds no entries, so it has to be requested again.
 */
public class ListAreEmptyException extends Exception {
	private static final long serialVersionUID = 1L;

	public ListAreEmptyException() {
	}

	public ListAreEmptyException(String message) {
		super(message);
	}
}
