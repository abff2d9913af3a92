/*
 * Stand-in for the Weibo sign-in SDK (com.weibo.sdk.android), which no registry serves: only the
 * members the app calls. Sign-in completes on the device with a token and uid made there; no network.
 */
package com.weibo.sdk.android;

import android.os.Bundle;

/** Hears how a sign-in ended; onComplete gets access_token, expires_in and uid. */
public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}
