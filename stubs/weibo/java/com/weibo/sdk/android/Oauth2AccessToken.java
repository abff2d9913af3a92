/*
 * Stand-in for the Weibo sign-in SDK (com.weibo.sdk.android), which no registry serves: only the
 * members the app calls. Sign-in completes on the device with a token and uid made there; no network.
 */
package com.weibo.sdk.android;

/** A sign-in token and the time it expires. */
public class Oauth2AccessToken {
	private final String token;
	private final long expiresTime;

	/**
	 * @param expiresIn
	 *              seconds the token is valid from now
	 */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		long seconds = 0;
		try {
			seconds = Long.parseLong(expiresIn);
		} catch (Exception e) {
		}
		this.expiresTime = System.currentTimeMillis() + seconds * 1000;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}
}
