/*
 * Checked exception for a failed server request. The Throwable form keeps the underlying cause, so
 * it shows in getCause and in the stack trace.
 */
package com.drabetro.exception;

/**
 * A request to the news server failed: no answer, a bad reply or a refused state.
 */
public class ApiException extends Exception {
	private static final long serialVersionUID = 1L;

	public ApiException() {
	}

	public ApiException(String message) {
		super(message);
	}

	public ApiException(Throwable cause) {
		super(cause);
	}
}
