/*
 * Offers three logins: Sina Weibo through the SDK's SsoHandler, and the two Tencent ones through
 * WebViewLoginActivity opened for a result. A successful SSO hands its access token to authorize,
 * which posts the server's answer to the handler. loggedIn then stores the account and finishes
 * with RESULT_CODE_LOGIN_WEIBO. A web login signals success by returning that same code, which
 * onActivityResult passes on. loggedIn and authorize are static and work on whichever BaseActivity
 * they are given, so they use none of this class's fields.
 */
package com.ralrebex.qgs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.model.Account;
import com.ralrebex.qgs.runnable.FetchRunnable;
import com.ralrebex.qgs.service.UserService;
import com.ralrebex.qgs.util.Constants;
import com.ralrebex.qgs.util.PreferenceUtil;
import com.ralrebex.qgs.util.URLHelper;
import com.ralrebex.qgs.widget.RalrebexToast;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import org.json.JSONObject;

import java.util.concurrent.Callable;

/**
 * 登录界面: 新浪微博单点登录, 腾讯微博和QQ空间在网页中登录. 登录成功返回 3001.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private View imBack;
	private View txtSina;
	private View txtQQ;
	private View txtQQZone;

	private RalrebexToast toast;
	/**
	 * Built once in init from the app key and the redirect URL; each Sina tap wraps it in a new
	 * SsoHandler.
	 */
	private Weibo mWeibo;
	/**
	 * Null until the first Sina tap, which is why onActivityResult checks it before forwarding.
	 */
	private SsoHandler mSsoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		imBack = findViewById(R.id.imagebutton_login_back);
		txtSina = findViewById(R.id.textview_login_sina);
		txtQQ = findViewById(R.id.textview_login_qq);
		txtQQZone = findViewById(R.id.textview_login_qq_zone);
	}

	@Override
	public void setListener() {
		imBack.setOnClickListener(this);
		txtSina.setOnClickListener(this);
		txtQQ.setOnClickListener(this);
		txtQQZone.setOnClickListener(this);
	}

	@Override
	public void init() {
		toast = new RalrebexToast(this);
		mWeibo = Weibo.getInstance(Constants.CONSUMER_KEY, Constants.REDIRECT_URL);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_login_back:
			finish();
			break;
		case R.id.textview_login_sina:
			mSsoHandler = new SsoHandler(this, mWeibo);
			mSsoHandler.authorize(new AuthDialogListener());
			break;
		case R.id.textview_login_qq:
			webLogin("loginQ");
			break;
		case R.id.textview_login_qq_zone:
			webLogin("loginQQ");
			break;
		}
	}

	/**
	 * 腾讯微博 (loginQ) 或 QQ空间 (loginQQ) 的网页登录, 它返回 3001.
	 */
	private void webLogin(String path) {
		Intent i = new Intent(this, WebViewLoginActivity.class);
		i.putExtra(Constants.INTENT_NAME_URL_WEIBO_BIND,
				URLHelper.HOST_TV_API + path + "?" + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
		i.putExtra(Constants.INTENT_NAME_FROM, "");
		startActivityForResult(i, Constants.REQUEST_CODE_BIND_WEIBO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Once a Sina attempt has started, every activity result is forwarded, because the SSO
		// flow can come back through here.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// Only this code closes the screen; any other result leaves the user here to try again.
		if (resultCode == Constants.RESULT_CODE_LOGIN_WEIBO) {
			setResult(Constants.RESULT_CODE_LOGIN_WEIBO);
			finish();
		}
	}

	@Override
	public void runInUI(Message msg) {
		// Messages that loggedIn does not claim fall through to BaseActivity.
		if (!loggedIn(this, msg, toast)) {
			super.runInUI(msg);
		}
	}

	/**
	 * 登录的结果 (也是 WebViewLoginActivity 的): 成功 (11, 服务器的 Response) 时保存账号 - 内存中的账号,
	 * URLHelper.USER_ID 和设置, 以及积分页的地址 - 并返回 3001; 失败 (12) 时提示. 别的消息返回 false.
	 */
	static boolean loggedIn(BaseActivity activity, Message msg, RalrebexToast toast) {
		// The failure is consumed here, so BaseActivity does not also handle it.
		if (msg.what == Constants.MSG_HANDLER_FAILED_GET_DATA) {
			toast.showToast("登录失败");
			return true;
		} else if (msg.what != Constants.MSG_HANDLER_SUCCESS_GET_DATA) {
			return false;
		}
		JSONObject res = (JSONObject) msg.obj;
		Account account = activity.application.account;
		account.userId = res.optString("user_id");
		account.nickName = res.optString("nick_name");
		// Each check flag is true unless the server sent exactly "0", so a missing field, for
		// which optString gives "", counts as true.
		account.isSweiboCheck = !"0".equals(res.optString("is_sweibo_check"));
		account.isQweibocheck = !"0".equals(res.optString("is_qweibo_check"));
		account.isQZonecheck = !"0".equals(res.optString("is_qzweibo_check"));
		// Stored globally so that later requests carry this user id.
		URLHelper.USER_ID = account.userId;
		// The same values go into preferences under matching keys so that they outlast the
		// process.
		PreferenceUtil pref = PreferenceUtil.getInstance(activity);
		pref.putString("key_uid", account.userId);
		pref.putString("key_nickname", account.nickName);
		pref.putBoolean("key_is_sweibo_check", account.isSweiboCheck);
		pref.putBoolean("key_is_qweibo_check", account.isQweibocheck);
		pref.putBoolean("key_is_qzweibo_check", account.isQZonecheck);
		pref.putString("user_score_path", res.optString("user_score_path"));
		pref.putString("user_score_new", res.optString("user_score_new"));
		// This acts on the activity passed in. When that is WebViewLoginActivity, its finishing
		// with this code is what makes LoginActivity's onActivityResult finish in turn.
		activity.setResult(Constants.RESULT_CODE_LOGIN_WEIBO);
		activity.finish();
		return true;
	}

	/**
	 * 在线程中把授权交给服务器: 登录 (loginWeibo) 或绑定到当前账号 (bindWeibo). 成功时把服务器的 Response
	 * 以 11 发给 activity, 否则 12.
	 */
	static void authorize(BaseActivity activity, boolean login, String type, String token, String tokenSecret,
			String oauthId) {
		UserService service = UserService.getService();
		// The request code 0 travels in the reply's arg1, and the reply is posted to the
		// activity's handler so that it reaches runInUI on the UI thread.
		new Thread(new FetchRunnable(activity.handler, 0, new Callable<String>() {
			@Override
			public String call() throws Exception {
				return login ? service.loginWeibo(activity, type, token, tokenSecret, oauthId)
						: service.bindWeibo(activity, type, token, tokenSecret, oauthId);
			}
		}, FetchRunnable.RESPONSE)).start();
	}

	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// Type "1" sends only the access token; the secret and the oauth id are null for this
			// login.
			authorize(LoginActivity.this, true, "1", values.getString("access_token"), null, null);
		}

		@Override
		public void onError(WeiboDialogError e) {
			// Dialog errors and SDK exceptions show the same failure toast, while a cancel shows
			// nothing.
			toast.showToast("登录失败");
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
			toast.showToast("登录失败");
		}
	}
}
