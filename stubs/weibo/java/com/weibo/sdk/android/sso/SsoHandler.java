/*
 * Stand-in for the Weibo sign-in SDK (com.weibo.sdk.android), which no registry serves: only the
 * members the app calls. Sign-in completes on the device with a token and uid made there; no network.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

import java.util.UUID;

/**
 * Single sign-on. The stand-in signs the device's own Weibo identity in at once: a uid made on
 * first use and kept, with a token for it valid for a day.
 */
public class SsoHandler {
	private static final String PREFS = "weibo_standin";
	private final Activity activity;
	private final Weibo weibo;

	public SsoHandler(Activity activity, Weibo weibo) {
		this.activity = activity;
		this.weibo = weibo;
	}

	public void authorize(WeiboAuthListener listener) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String uid = prefs.getString("uid", null);
		if (uid == null) {
			uid = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 10000000000L));
			prefs.edit().putString("uid", uid).commit();
		}
		Bundle values = new Bundle();
		values.putString("access_token", weibo.appKey + "." + uid + "." + UUID.randomUUID());
		values.putString("expires_in", "86400");
		values.putString("uid", uid);
		// The listener is called at once, inside authorize, with no activity started; the SDK
		// reports later, once the Weibo client's sign-in activity returns through
		// authorizeCallBack.
		listener.onComplete(values);
	}

	/** The result of a sign-in activity; the stand-in starts none, so there is nothing to hand on. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
