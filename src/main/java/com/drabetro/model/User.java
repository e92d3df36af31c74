/*
 * Holds the reader's account, either from a JSON constructor for a fresh sign-in that rejects data
 * without a user id, or from a no-argument constructor for the logged-out state. Only
 * localImagePath can change after construction, through its setter.
 */
package com.drabetro.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.drabetro.exception.DataInvalidException;

/**
 * The signed-in reader. A blank User (userid 0, empty strings) is the logged-out state;
 * localImagePath is the avatar picked on this device.
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	private int userid;
	private String userName = "";
	private String avatar = "";
	private String userauth = "";
	private String email = "";
	private String localImagePath = "";

	public User() {
	}

	/** Data without a user id is invalid. */
	public User(JSONObject json) throws DataInvalidException {
		userid = json.optInt("userid");
		// optInt gives 0 for a missing or unreadable userid, so 0 counts as no id; the throw comes
		// before any other field is read.
		if (userid == 0) {
			throw new DataInvalidException("user without id");
		}
		userName = json.optString("userName");
		avatar = json.optString("avatar");
		userauth = json.optString("userauth");
		email = json.optString("email");
	}

	public int getUserid() {
		return userid;
	}

	public String getUserName() {
		return userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getUserauth() {
		return userauth;
	}

	public String getEmail() {
		return email;
	}

	public String getLocalImagePath() {
		return localImagePath;
	}

	public void setLocalImagePath(String localImagePath) {
		this.localImagePath = localImagePath;
	}
}
