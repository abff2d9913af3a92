/*
 * Runs BindWeiboActivity's page with login set to true. Each message goes to
 * LoginActivity.loggedIn first and reaches the parent only when that returns false.
 */
package com.ralrebex.qgs.activity;

import android.os.Message;

/**
 * Logs in with Tencent Weibo or QZone in their web page ("intent_url_weibo_bind"), for a user not
 * logged in: the page of BindWeiboActivity, whose result the server logs in with. Returns 3001.
 */
public class WebViewLoginActivity extends BindWeiboActivity {

	public WebViewLoginActivity() {
		login = true;
	}

	@Override
	public void runInUI(Message msg) {
		if (!LoginActivity.loggedIn(this, msg, toast)) {
			super.runInUI(msg);
		}
	}
}
