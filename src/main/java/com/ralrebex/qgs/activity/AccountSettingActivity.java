/*
 * Shows the account screen: the nickname and whether three social accounts are bound, taken from
 * the application's shared Account. Sina binding goes through the Weibo SDK's SSO. While snsType
 * is 1, onActivityResult sends results to that handler, and AuthDialogListener then starts
 * BindWeiboTask with the token. BindWeiboTask posts the token through UserService and records
 * success in Account and preferences. The other two services open BindWeiboActivity with a login
 * URL, and the labels refresh when RESULT_CODE_SYS_BIND_WEIBO comes back. Saved personal info and
 * logout go back to the caller as RESULT_CODE_ACCOUNT_INFO and RESULT_CODE_SYS_ACCOUNT_LOGOUT.
 */
package com.ralrebex.qgs.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralrebex.qgs.RalreBexApplication;
import com.ralrebex.qgs.R;
import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.model.Account;
import com.ralrebex.qgs.service.UserService;
import com.ralrebex.qgs.util.Constants;
import com.ralrebex.qgs.util.LogRecord;
import com.ralrebex.qgs.util.PreferenceUtil;
import com.ralrebex.qgs.util.URLHelper;
import com.ralrebex.qgs.widget.RalrebexToast;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号设置界面.
 */
public class AccountSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "AccountSettingActivity";

	private ImageButton imBack;
	private Button btnSina;
	private Button btnTencent;
	private Button btnQQZone;
	private Button btnPersonal;
	private Button btnLogout;
	private TextView txtId;
	private TextView txtSina;
	private TextView txtTencen;
	private TextView textQQZone;

	private RalrebexToast toast;

	/**
	 * Set once PersonalSettingActivity returns RESULT_CODE_ACCOUNT_INFO. Both back paths then pass
	 * that code on to the caller.
	 */
	private boolean isSaveSuccessful;

	private Weibo mWeibo;

	/**
	 * Static, so all instances share it. It is replaced on every completed Sina sign-in.
	 */
	public static Oauth2AccessToken accessToken;

	/** 绑定微博类型，1 新浪微博 ***/
	private int snsType;
	
	/**
	 * Kept in a field because onActivityResult must hand the result back to the same handler that
	 * started authorize.
	 */
	SsoHandler mSsoHandler;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_setting);
		findView();
		setListener();
		init();

	}

	@Override
	public void findView() {
		imBack = (ImageButton) findViewById(R.id.account_setting_back);
		btnSina = (Button) findViewById(R.id.account_setting_sina_btn);
		btnTencent = (Button) findViewById(R.id.account_setting_tencent_btn);
		btnQQZone = (Button) findViewById(R.id.account_setting_qz_btn);
		btnPersonal = (Button) findViewById(R.id.account_setting_personal);
		btnLogout = (Button) findViewById(R.id.account_logout);
		txtId = (TextView) findViewById(R.id.account_setting_id);
		txtSina = (TextView) findViewById(R.id.account_setting_sina_txt);
		txtTencen = (TextView) findViewById(R.id.account_setting_tencent_txt);
		textQQZone = (TextView) findViewById(R.id.account_setting_qz_txt);
	}

	@Override
	public void setListener() {
		imBack.setOnClickListener(this);
		btnPersonal.setOnClickListener(this);
		btnSina.setOnClickListener(this);
		btnTencent.setOnClickListener(this);
		btnQQZone.setOnClickListener(this);
		btnLogout.setOnClickListener(this);

	}

	@Override
	public void init() {	
		toast = new RalrebexToast(this);
		mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://tv.example/tv_api/loginSina");

		// Uses the stored nickname preference and falls back to the Account nickname when the key
		// is missing.
		txtId.setText(PreferenceUtil.getInstance(this).getString("key_nickname",((RalreBexApplication) getApplication()).account.nickName));
		
		// Each label shows the bound state as it was when the screen opened. onActivityResult and
		// BindWeiboTask update it later.
		if( ((RalreBexApplication) getApplication()).account.isSweiboCheck )
			txtSina.setText(getResources().getString(R.string.account_alreadybind));
		else
			txtSina.setText(getResources().getString(R.string.account_notbind));
		
		if( ((RalreBexApplication) getApplication()).account.isQweibocheck	)
			txtTencen.setText(getResources().getString(R.string.account_alreadybind));
		else
			txtTencen.setText(getResources().getString(R.string.account_notbind));
		
		if( ((RalreBexApplication) getApplication()).account.isQZonecheck )
			textQQZone.setText(getResources().getString(R.string.account_alreadybind));
		else
			textQQZone.setText(getResources().getString(R.string.account_notbind));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.account_setting_back:
			// Forwards RESULT_CODE_ACCOUNT_INFO only when the personal screen reported a save.
			// Otherwise no result is set.
			if (isSaveSuccessful)
				AccountSettingActivity.this.setResult(Constants.RESULT_CODE_ACCOUNT_INFO);
			finish();

			break;
		case R.id.account_setting_personal:	
			// Logs event code 61 with eight empty fields. Codes 62 to 66 below tag the other
			// actions in the same way.
			LogRecord.getInstance(this).setLogData(this, "61", "", "", "", "", "", "", "", "");
			Intent personal = new Intent(this, PersonalSettingActivity.class);
			AccountSettingActivity.this.startActivityForResult(personal, Constants.REQUEST_CODE_ACCOUNT_INFO);
			break;
		case R.id.account_setting_sina_btn:
			// Acts only when Sina is not yet bound. A click on an already bound account does
			// nothing.
			if (!((RalreBexApplication) getApplication()).account.isSweiboCheck) {
				LogRecord.getInstance(this).setLogData(this, "62", "", "", "", "", "", "", "", "");
				// While snsType is 1, results go to the SSO handler; the listener resets it when
				// the sign-in ends, so later 3006/3009 results reach their branches.
				snsType = 1;
				mSsoHandler = new SsoHandler(this, mWeibo);
				mSsoHandler.authorize(new AuthDialogListener());
			}
			break;
		case R.id.account_setting_tencent_btn:
			if (!((RalreBexApplication) getApplication()).account.isQweibocheck) {
				LogRecord.getInstance(this).setLogData(this, "63", "", "", "", "", "", "", "", "");
				Intent i = new Intent(getActivity(), BindWeiboActivity.class);
				// The URL is HOST_TV_API + "loginQ?" + key=id. For example, with key cid and id 7
				// it ends in loginQ?cid=7.
				i.putExtra( "intent_url_weibo_bind" ,
						   URLHelper.HOST_TV_API + "loginQ" + 
						   "?" + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID );
				AccountSettingActivity.this.startActivityForResult(i, Constants.REQUEST_CODE_BIND_WEIBO);
			}
			break;

		case R.id.account_setting_qz_btn:
			if (!((RalreBexApplication) getApplication()).account.isQZonecheck) {
				LogRecord.getInstance(this).setLogData(this, "64", "", "", "", "", "", "", "", "");
				Intent i = new Intent(getActivity(), BindWeiboActivity.class);
				// Same as the Tencent case, but the path is loginQQ.
				i.putExtra( "intent_url_weibo_bind" ,
						   URLHelper.HOST_TV_API + "loginQQ" + 
						   "?" + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID );
				AccountSettingActivity.this.startActivityForResult(i, Constants.REQUEST_CODE_BIND_WEIBO);
			}
			break;

		case R.id.account_logout:
			LogRecord.getInstance(this).setLogData(this, "65", "", "", "", "", "", "", "", "");
			new AlertDialog.Builder(this)
					.setMessage(R.string.ralrebex_setting_logout_message)
					.setTitle(R.string.ralrebex_title)
					.setPositiveButton(

					R.string.ralrebex_setting_account_zhuxiao,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									LogRecord.getInstance(AccountSettingActivity.this).setLogData(
											AccountSettingActivity.this, "66", "", "", "", "", "", "", "", "");
									
									// Does not clear the account here. The caller acts on
									// RESULT_CODE_SYS_ACCOUNT_LOGOUT.
									AccountSettingActivity.this.setResult(Constants.RESULT_CODE_SYS_ACCOUNT_LOGOUT);
									AccountSettingActivity.this.finish();
								}

							}).setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						// Left empty, so Cancel only closes the dialog.
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
			break;
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Checked before the result codes, so while a Sina sign-in is pending every result goes to
		// the SSO handler.
		if( snsType ==1 ){
			if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		} else if (resultCode == Constants.RESULT_CODE_SYS_BIND_WEIBO) {

			// Only switches labels to bound. None is set back to not bound here.
			if (((RalreBexApplication) getApplication()).account.isSweiboCheck)
				txtSina.setText(getResources().getString(
						R.string.account_alreadybind));

			if (((RalreBexApplication) getApplication()).account.isQweibocheck)
				txtTencen.setText(getResources().getString(
						R.string.account_alreadybind));

			if (((RalreBexApplication) getApplication()).account.isQZonecheck) {
				textQQZone.setText(getResources().getString(
						R.string.account_alreadybind));
			}

		} else if (resultCode == Constants.RESULT_CODE_ACCOUNT_INFO) {

			// Shows the nickname the personal screen saved into Account.
			isSaveSuccessful = true;
			txtId.setText(((RalreBexApplication) getApplication()).account.nickName);

		}
	}

	@Override
	public void onBackPressed() {
		// The hardware back key takes the same result path as the on-screen back button.
		if (isSaveSuccessful)
			AccountSettingActivity.this.setResult(Constants.RESULT_CODE_ACCOUNT_INFO);
		super.onBackPressed();
	}

	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// Each of the four callbacks clears snsType, so any outcome restores normal result
			// routing.
			snsType = 0;
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			// Built from the returned access_token and expires_in strings. Binding starts only
			// when isSessionValid accepts it.
			accessToken = new Oauth2AccessToken(token, expires_in);
			if (accessToken.isSessionValid()) {

				// Runs the network call on a background thread. onPostExecute updates the UI.
				BindWeiboTask bindWeiboTask = new BindWeiboTask();
				bindWeiboTask.execute(token);

				String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
						.format(new Date(accessToken.getExpiresTime()));
				try {
					Class sso = Class.forName("com.weibo.sdk.android.api.WeiboAPI");
				} catch (ClassNotFoundException e) {
					Console.i(TAG, "com.weibo.sdk.android.api.WeiboAPI not found");
				}
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			snsType = 0;
		}

		@Override
		public void onCancel() {
			snsType = 0;

		}

		@Override
		public void onWeiboException(WeiboException e) {
			snsType = 0;
			
		}

	}

	/**
	 * 第三方账号授权绑定 task.
	 * 
	 */
	class BindWeiboTask extends AsyncTask<String, Void, Integer> {

		/**
		 * Ends as 1 for a successful Sina bind and -1 for any failure.
		 */
		int typeInt = -1;

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Integer doInBackground(String... params) {
			String token = params[0];
			String type = "1";
			// type "1" gives typeInt 1. Each failure branch below overwrites it with -1.
			typeInt = Integer.valueOf(type);
			String ret = UserService.getService().bindWeibo(AccountSettingActivity.this, type, token, null, null);
			if (ret != null) {
				Console.d(TAG, "bind weibo ret" + ret);
				try {
					JSONObject json = new JSONObject(ret);
					// getJSONObject throws JSONException when Response is missing, and the catch
					// turns that into -1. For example, {"Response":{"result-code":"0"}} returns 1,
					// and any other code returns -1.
					JSONObject res = json.getJSONObject("Response");
					if (res != null) {
						String result = res.getString("result-code");
						if (result != null && "0".equals(result)) {
							// result = "0" 成功.
						} else {
							typeInt = -1;
						}
					} else {
						typeInt = -1;
					}
				} catch (JSONException e) {
					typeInt = -1;
				}
			} else {
				typeInt = -1;
			}

			return typeInt;
		}

		@Override
		protected void onPostExecute(Integer result) {
			Console.d(TAG, "绑定 result " + result);
			// -1 shows a failure toast. Any other value is treated as the id of the service that
			// was bound.
			if (result == -1) {
				toast.showToast("绑定失败");
			} else {
				// Result 1 stores the flag under the key RalreBexApplication reads at startup and
				// updates the Sina label. Results 2 and 5 only update the flag and preferences.
				Account user = ((RalreBexApplication) getApplication()).account;
				if (result == 1) { // 绑定的id.
					// Stored under the same key that RalreBexApplication reads at startup, so the
					// binding survives a restart.
					user.isSweiboCheck = true;
					PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_sweibo_check", user.isSweiboCheck);
					txtSina.setText(getResources().getString(R.string.account_alreadybind));
				} else if (result == 2) {
					user.isQweibocheck = true;
					PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_qweibo_check", user.isQweibocheck);
				} else if (result == 5) {
					user.isQZonecheck = true;
					PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_qzweibo_check", user.isQZonecheck);
				}
			}
		}
	}
}
