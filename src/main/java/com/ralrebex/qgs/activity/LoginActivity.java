package com.ralrebex.qgs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.model.Account;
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

/**
 * 登录界面: 新浪微博单点登录, 腾讯微博和QQ空间在网页中登录. 登录成功返回 3001.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "LoginActivity";

	private View imBack;
	private View txtSina;
	private View txtQQ;
	private View txtQQZone;

	private RalrebexToast toast;
	private Weibo mWeibo;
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
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (resultCode == Constants.RESULT_CODE_LOGIN_WEIBO) {
			setResult(Constants.RESULT_CODE_LOGIN_WEIBO);
			finish();
		}
	}

	@Override
	public void runInUI(Message msg) {
		switch (msg.what) {
		case Constants.MSG_HANDLER_SUCCESS_GET_DATA:
			saveAccount((JSONObject) msg.obj);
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

	/**
	 * 保存登录的账号: 内存中的账号, URLHelper.USER_ID 和设置, 以及积分页的地址.
	 */
	private void saveAccount(JSONObject res) {
		Account account = application.account;
		account.userId = res.optString("user_id");
		account.nickName = res.optString("nick_name");
		account.isSweiboCheck = "1".equals(res.optString("is_sweibo_check"));
		account.isQweibocheck = "1".equals(res.optString("is_qweibo_check"));
		account.isQZonecheck = "1".equals(res.optString("is_qzweibo_check"));
		URLHelper.USER_ID = account.userId;
		PreferenceUtil pref = PreferenceUtil.getInstance(this);
		pref.putString("key_uid", account.userId);
		pref.putString("key_nickname", account.nickName);
		pref.putBoolean("key_is_sweibo_check", account.isSweiboCheck);
		pref.putBoolean("key_is_qweibo_check", account.isQweibocheck);
		pref.putBoolean("key_is_qzweibo_check", account.isQZonecheck);
		pref.putString("user_score_path", res.optString("user_score_path"));
	}

	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			final String token = values.getString("access_token");
			new Thread() {
				@Override
				public void run() {
					String ret = UserService.getService().loginWeibo(LoginActivity.this, "1", token, null, null);
					try {
						JSONObject res = new JSONObject(ret).getJSONObject("Response");
						if ("0".equals(res.getString("result-code"))) {
							handler.obtainMessage(Constants.MSG_HANDLER_SUCCESS_GET_DATA, res).sendToTarget();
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
		public void onError(WeiboDialogError e) {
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
