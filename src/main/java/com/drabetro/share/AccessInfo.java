/*
 * Immutable value for a stored sign-in: user id, token, secret and an expiry number. AppConfig
 * writes these to preferences and reads them back unchanged.
 */
package com.drabetro.share;

/**
 * 新浪微博授权信息
 */
public class AccessInfo {
	private String userID;
	private String accessToken;
	private String accessSecret;
	private long expiresIn;

	public AccessInfo(String userID, String accessToken, String accessSecret, long expiresIn) {
		this.userID = userID;
		this.accessToken = accessToken;
		this.accessSecret = accessSecret;
		this.expiresIn = expiresIn;
	}

	public String getUserID() {
		return userID;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getAccessSecret() {
		return accessSecret;
	}

	public long getExpiresIn() {
		return expiresIn;
	}
}
