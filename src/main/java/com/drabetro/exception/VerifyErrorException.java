/*
 * Checked exception with an optional message, so callers must catch or declare it.
 */
package com.drabetro.exception;

/**
 * The server refused the user's credentials.
 */
public class VerifyErrorException extends Exception {
	private static final long serialVersionUID = 1L;

	public VerifyErrorException() {
	}

	public VerifyErrorException(String message) {
		super(message);
	}
}
