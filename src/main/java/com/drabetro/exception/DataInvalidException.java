/*
 * Checked exception that model constructors such as AppMenu and Article throw when required data
 * is missing.
 */
package com.drabetro.exception;

/**
 * Data from the server or a cache lacks what a model needs.
 */
public class DataInvalidException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataInvalidException() {
	}

	public DataInvalidException(String message) {
		super(message);
	}
}
