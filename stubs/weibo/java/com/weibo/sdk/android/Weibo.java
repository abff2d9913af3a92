/*
 * Stand-in for the Weibo sign-in SDK (com.weibo.sdk.android), which no registry serves: only the
 * members the app calls. Sign-in completes on the device with a token and uid made there; no network.
 */
package com.weibo.sdk.android;

/** The app's registration with Weibo: its key and the redirect address of the sign-in. */
public class Weibo {
	private static Weibo instance;
	public final String appKey;
	public final String redirectUrl;

	private Weibo(String appKey, String redirectUrl) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null || !instance.appKey.equals(appKey) || !instance.redirectUrl.equals(redirectUrl)) {
			instance = new Weibo(appKey, redirectUrl);
		}
		return instance;
	}
}
