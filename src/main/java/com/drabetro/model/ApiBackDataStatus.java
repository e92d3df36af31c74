/*
 * Reads a server reply's outcome. A missing state reads as false and a missing message as "".
 */
package com.drabetro.model;

import org.json.JSONObject;

/**
 * The outcome of a form sent to the server, read off the reply's "state" and "message".
 */
public class ApiBackDataStatus {
	private boolean status;
	private String message = "";

	public ApiBackDataStatus() {
	}

	public ApiBackDataStatus(JSONObject reply) {
		status = reply.optBoolean("state");
		message = reply.optString("message");
	}

	public boolean isStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
