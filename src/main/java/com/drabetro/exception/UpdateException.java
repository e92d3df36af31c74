/*
 * Checked exception with an optional message, which callers must catch or declare.
 */
package com.drabetro.exception;

/**
 * The server asks for a newer app version.
 */
public class UpdateException extends Exception {
	private static final long serialVersionUID = 1L;

	public UpdateException() {
	}

	public UpdateException(String message) {
		super(message);
	}
}
