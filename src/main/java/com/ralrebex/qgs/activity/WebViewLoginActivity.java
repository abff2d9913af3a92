package com.ralrebex.qgs.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.model.Account;
import com.ralrebex.qgs.service.UserService;
import com.ralrebex.qgs.util.Constants;
import com.ralrebex.qgs.util.PreferenceUtil;
import com.ralrebex.qgs.util.URLHelper;
import com.ralrebex.qgs.widget.RalrebexToast;

import org.json.JSONObject;

/**
 * Logs in with Tencent Weibo or QZone in their web page ("intent_url_weibo_bind"), for a user not
 * logged in. The page ends on an address with resultcode, type and the oauth_id (Tencent) or
 * weibo_token and weibo_tokenSecret (QZone), which the server logs in with. Returns 3001.
 */
public class WebViewLoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "WebViewLoginActivity";
	private WebView webView;
	private View close;
	private RalrebexToast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_weibo);
		findView();
		setListener();
		init();
	}

	public void findView() {
		webView = (WebView) findViewById(R.id.webview_bind_weibo);
		close = findViewById(R.id.imagebutton_bind_weibo_close);
	}

	public void setListener() {
		close.setOnClickListener(this);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("resultcode=")) {
					login(Uri.parse(url));
					return true;
				}
				return false;
			}
		});
	}

	public void init() {
		toast = new RalrebexToast(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getIntent().getStringExtra(Constants.INTENT_NAME_URL_WEIBO_BIND));
	}

	public void onClick(View v) {
		finish();
	}

	private void login(final Uri result) {
		if (!"0".equals(result.getQueryParameter("resultcode"))) {
			toast.showToast("登录失败");
			return;
		}
		new Thread() {
			@Override
			public void run() {
				String ret = UserService.getService().loginWeibo(WebViewLoginActivity.this,
						result.getQueryParameter("type"), result.getQueryParameter("weibo_token"),
						result.getQueryParameter("weibo_tokenSecret"), result.getQueryParameter("oauth_id"));
				try {
					JSONObject response = new JSONObject(ret).getJSONObject(Constants.KEY_RESPONSE);
					if (Constants.VALUE_RESULT_CODE_SUCCESS.equals(response.getString(Constants.KEY_RESULTE_CODE))) {
						handler.obtainMessage(Constants.MSG_HANDLER_SUCCESS_GET_DATA, response).sendToTarget();
						return;
					}
				} catch (Exception e) {
					Console.d(TAG, "login weibo ret " + ret);
				}
				handler.sendEmptyMessage(Constants.MSG_HANDLER_FAILED_GET_DATA);
			}
		}.start();
	}

	@Override
	public void runInUI(Message msg) {
		switch (msg.what) {
		case Constants.MSG_HANDLER_SUCCESS_GET_DATA:
			JSONObject response = (JSONObject) msg.obj;
			Account account = application.account;
			account.userId = response.optString("user_id");
			account.nickName = response.optString("nick_name");
			account.isSweiboCheck = !"0".equals(response.optString("is_sweibo_check"));
			account.isQweibocheck = !"0".equals(response.optString("is_qweibo_check"));
			account.isQZonecheck = !"0".equals(response.optString("is_qzweibo_check"));
			URLHelper.USER_ID = account.userId;
			PreferenceUtil pref = PreferenceUtil.getInstance(this);
			pref.putString("key_uid", account.userId);
			pref.putString("key_nickname", account.nickName);
			pref.putBoolean("key_is_sweibo_check", account.isSweiboCheck);
			pref.putBoolean("key_is_qweibo_check", account.isQweibocheck);
			pref.putBoolean("key_is_qzweibo_check", account.isQZonecheck);
			setResult(Constants.RESULT_CODE_LOGIN_WEIBO);
			finish();
			break;
		case Constants.MSG_HANDLER_FAILED_GET_DATA:
			toast.showToast("登录失败");
			break;
		default:
			super.runInUI(msg);
		}
	}
}
