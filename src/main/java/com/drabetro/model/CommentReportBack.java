/*
 * Wraps the boolean state of the reply; a missing state reads as false.
 */
package com.drabetro.model;

import org.json.JSONObject;

/**
 * The server's answer to supporting or reporting a comment ("state" of the reply).
 */
public class CommentReportBack {
	private boolean state;

	public CommentReportBack(JSONObject reply) {
		state = reply.optBoolean("state");
	}

	public boolean isState() {
		return state;
	}
}
