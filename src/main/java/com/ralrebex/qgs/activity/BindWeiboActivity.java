/*
 * Loads a web authorization page in a WebView and watches where it goes. A URL containing
 * resultcode= is not loaded: its type is kept and, when resultcode is 0, its tokens go to
 * LoginActivity.authorize together with the login flag. A success message sets the matching check
 * flag on the account and in preferences, then finishes with the bind result; a failure only
 * toasts and leaves the page open.
 */
package com.ralrebex.qgs.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.model.Account;
import com.ralrebex.qgs.util.Constants;
import com.ralrebex.qgs.util.PreferenceUtil;
import com.ralrebex.qgs.widget.RalrebexToast;

/**
 * 绑定腾讯微博或QQ空间: 在网页中授权. 授权页最后转到带 resultcode 的地址, 其中的 type 和
 * oauth_id (腾讯微博) 或 weibo_token/weibo_tokenSecret (QQ空间) 交给服务器绑定. 成功返回 3006.
 * WebViewLoginActivity 用同样的网页登录.
 */
public class BindWeiboActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	private ProgressBar progressBar;
	private View imClose;
	RalrebexToast toast;
	/** 用授权登录 (WebViewLoginActivity) 而不是绑定. */
	boolean login;
	/** 授权的类型: 2 腾讯微博, 5 QQ空间. */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_weibo);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		webView = (WebView) findViewById(R.id.webview_bind_weibo);
		progressBar = (ProgressBar) findViewById(R.id.progresspar_bind_weibo);
		imClose = findViewById(R.id.imagebutton_bind_weibo_close);
	}

	@Override
	public void setListener() {
		imClose.setOnClickListener(this);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the result address; any other
				// address loads normally.
				if (url.contains("resultcode=")) {
					Uri result = Uri.parse(url);
					// Kept in a field because runInUI reads it only when the success message
					// arrives later.
					type = result.getQueryParameter("type");
					if ("0".equals(result.getQueryParameter("resultcode"))) {
						LoginActivity.authorize(BindWeiboActivity.this, login, type, result.getQueryParameter("weibo_token"),
								result.getQueryParameter("weibo_tokenSecret"), result.getQueryParameter("oauth_id"));
					} else {
						// Called directly rather than sent through handler, since WebViewClient
						// callbacks already run on the UI thread.
						runInUI(handler.obtainMessage(Constants.MSG_HANDLER_FAILED_GET_DATA));
					}
					return true;
				}
				return false;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar hides once a page reaches 100 and shows again while the next page loads.
				progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void init() {
		toast = new RalrebexToast(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// The page to open comes from the caller under INTENT_NAME_URL_WEIBO_BIND.
		webView.loadUrl(getIntent().getStringExtra(Constants.INTENT_NAME_URL_WEIBO_BIND));
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void runInUI(Message msg) {
		switch (msg.what) {
		case Constants.MSG_HANDLER_SUCCESS_GET_DATA:
			Account account = application.account;
			PreferenceUtil pref = PreferenceUtil.getInstance(this);
			// Types 2 and 5 each set the in-memory account flag and its stored preference together
			// so the two agree; any other type sets neither but still finishes with the bind
			// result.
			if ("2".equals(type)) {
				account.isQweibocheck = true;
				pref.putBoolean("key_is_qweibo_check", true);
			} else if ("5".equals(type)) {
				account.isQZonecheck = true;
				pref.putBoolean("key_is_qzweibo_check", true);
			}
			setResult(Constants.RESULT_CODE_SYS_BIND_WEIBO);
			finish();
			break;
		case Constants.MSG_HANDLER_FAILED_GET_DATA:
			toast.showToast("绑定失败");
			break;
		default:
			super.runInUI(msg);
		}
	}
}
