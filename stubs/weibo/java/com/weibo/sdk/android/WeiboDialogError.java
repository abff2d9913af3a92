/*
 * Stand-in for the Weibo sign-in SDK (com.weibo.sdk.android), which no registry serves: only the
 * members the app calls. Sign-in completes on the device with a token and uid made there; no network.
 */
package com.weibo.sdk.android;

/** A sign-in page failed. */
public class WeiboDialogError extends Throwable {
	public WeiboDialogError(String message) {
		super(message);
	}
}
