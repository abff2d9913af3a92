package com.ralrebex.qgs.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.ralrebex.qgs.RalreBexApplication;
import com.ralrebex.qgs.R;
import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.model.Account;
import com.ralrebex.qgs.model.AdvMessage;
import com.ralrebex.qgs.model.Advertising;
import com.ralrebex.qgs.model.EPGIdentify;
import com.ralrebex.qgs.model.Parameter;
import com.ralrebex.qgs.service.UserService;
import com.ralrebex.qgs.util.Constants;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdWebActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Static, so every instance sees the token most recently built by
	 * AuthDialogListener.onComplete.
	 */
	public static Oauth2AccessToken accessToken;	
	private static final String TAG = "AdWebActivity";
	/**
	 * Joined with HTTP_URL_CLOSE for an exact match and with HTTP_URL_AUTH for a prefix match in
	 * handleUrlBack.
	 */
	private static final String HTTP_URL_HEAD = "ralrebex://";
	private static final String HTTP_URL_CLOSE = "close";
	private static final String HTTP_URL_AUTH = "openauth";
	
	public static final int RESULT_CODE_AUTH = 1;
	
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private ImageButton mBtnBack;
	private ImageButton mBtnClose;
	
	/**
	 * Starts empty; init replaces it with the intent's object unless mFrom is 1, in which case
	 * only its adv field is filled.
	 */
	private EPGIdentify mEpgIdentify = new EPGIdentify();
	
	private String mLoadUrl = "http://203.0.113.10:8081/tv_api/anmei/share.htm";

	private SsoHandler mSsoHandler;
	private Weibo mWeibo;
	private RalrebexToast mToast;
	/**
	 * Taken from the back_url parameter of an openauth URL and used as the base of the URL
	 * reloaded after login or bind.
	 */
	private String mBackUrl = "";
	/**
	 * 1 Sina, 2 QQ, 5 QQ Zone; set in schemeAuth and read by onActivityResult to pick the SSO
	 * callback or the result-code path.
	 */
	private int snsType;
	/**
	 * True when the account already had a nickname as auth started, so the flow binds rather than
	 * signs in; read by the Sina listener and appendShareUrl.
	 */
	private boolean isLogin = false;
	
	/**
	 * Stays -1 when the extra is absent; backOperation compares it with Constants.FLAG_ADV_MAIN.
	 */
	private int mFrom = -1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adweb);
		// findView must run before init, because init loads the URL into mWebView.
		findView();
		init();
		setListener();
		
	}

	@Override
	public void findView() {
		mWebView = (WebView)findViewById(R.id.webview_ad);
		mProgressBar = (ProgressBar) findViewById(R.id.progresspar_webview);
		mBtnBack = (ImageButton)findViewById(R.id.imagebutton_webview_back);
		mBtnClose = (ImageButton)findViewById(R.id.imagebutton_webview_close);
	
	}

	@Override
	public void setListener() {
		mBtnClose.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
	}

	@Override
	public void init() {
		Intent it = getIntent();
		if(it!=null) {
			// A flag of 1 means the intent carries a bare Advertising; any other value means a
			// whole EPGIdentify.
			mFrom = it.getIntExtra("intent_name_adv_flag", -1);
			if(mFrom == 1){
				mEpgIdentify.adv = (Advertising) it.getSerializableExtra("intent_name_identify");
			}else{
				mEpgIdentify = (EPGIdentify)it.getSerializableExtra("intent_name_identify");
			}
			mLoadUrl = mEpgIdentify.adv.adv_link;
			mToast = new RalrebexToast(this);
			//webView轻量级设置
			webViewSetting();
			//在已有地址后拼接参数
			mWebView.loadUrl(mLoadUrl +"?"+ appendBaseUrlParam());
			mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://api.example/tv_api/loginSina");
		}else{
			finish();
		}
	}

	private void webViewSetting(){
		
		// JavaScript is enabled and all cookies are cleared, so each page load starts without
		// cookies from earlier sessions.
		mWebView.getSettings().setJavaScriptEnabled(true);
		 CookieSyncManager.createInstance(this);
		 CookieManager cookieManager = CookieManager.getInstance();
		 cookieManager.removeAllCookie();
		 WebViewClient w  = new WebViewClient(){   
			    @Override  
			    public void onPageFinished(WebView view, String url) {
			    	// A scheme URL is acted on, then the view goes back so the scheme URL is not
			    	// left as the current entry, and the view hidden in onPageStarted is shown
			    	// again.
			    	if(url!=null&&url.contains("ralrebex:")){
			    		handleUrlBack(url);
			    		view.goBack();
			    		ableWebView();
			    	}
			    	super.onPageFinished(view, url);
			    }  
			    @Override  
			    public void onPageStarted(WebView view, String url, Bitmap favicon) {
			    	if(url!=null&&url.contains("ralrebex:")){
			    		// Hides the view while a scheme URL loads, so whatever the WebView renders
			    		// for it is not visible until onPageFinished restores it.
			    		unableWebView();
			    	}
			    	
			    	super.onPageStarted(view, url, favicon);
			    	
			    }
			    @Override
			    public void onReceivedSslError(WebView view,
			    		SslErrorHandler handler, SslError error) {
			    	// Any certificate error cancels the load, so such pages are never shown.
			    	handler.cancel();
			    }
		 };
		 mWebView.setWebViewClient(w);
		 
		 WebChromeClient wvcc = new WebChromeClient(){
			   @Override
        		public void onProgressChanged(WebView view, int progress) {
					// The bar shows while progress is below 100 and hides at 100; the isShown
					// checks skip redundant visibility changes.
					if(progress == 100){
						if(mProgressBar != null && mProgressBar.isShown()) {
							mProgressBar.setVisibility(View.GONE);
						}
					}else{
						if(mProgressBar != null && !mProgressBar.isShown()) {
							mProgressBar.setVisibility(View.VISIBLE);
						}
					}
				}
		 };
		 mWebView.setWebChromeClient(wvcc);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mWebView.destroy();
	}

	@Override
	public void onBackPressed() {
		// backOperation may start another activity and finish; super then also finishes this one.
		backOperation();
		super.onBackPressed();
	}
	/**
	 * 拼接基础参数
	 * @return 基础参数url
	 */
	private String appendBaseUrlParam() {
		// Builds from=1, gift_id and weibo_binded. For weibo_binded, Sina and QQ Zone bound gives
		// "1_5"; Sina and QQ gives "1_2_", trimmed to "1_2"; nothing bound gives an empty value.
		List<Parameter> params=new ArrayList<Parameter>();
		Parameter from=new Parameter();
		from.setName("from");
		from.setValue("1");
		params.add(from);
		
		Parameter id=new Parameter();
		id.setName("gift_id");
		id.setValue(mEpgIdentify.adv.goods_gift_id);
		params.add(id);
		
		//在weibo_binded参数中传：sina 微博为1，qq 微博为2，qq空间为5。如果用户都绑定了,中间通过_链接， 例：1_2
		StringBuffer sb = new StringBuffer();
		if(application.account.isSweiboCheck){
			sb.append(1+"_");
		}
		if(application.account.isQweibocheck){
			sb.append(2+"_");
		}
		if(application.account.isQZonecheck){
			sb.append(5);
		}
		//去掉最后的"_"
		if((sb.lastIndexOf("_")!=-1)&&(sb.lastIndexOf("_")==sb.length()-1)){
			sb.delete(sb.length()-1, sb.length());
		}
		Parameter isbinded=new Parameter();
		isbinded.setName("weibo_binded");
		isbinded.setValue(sb.toString());
		params.add(isbinded);
		return URLHelper.getParamsString(this, params, true);
	}
	
	/**
	 * 根据scheme处理两种情况
	 * 1.关闭页面;
	 * 2.开启登录或绑定授权;
	 * @param url
	 */
	private void handleUrlBack(String url){
		//执行后退操作
		if(url.equals(HTTP_URL_HEAD+HTTP_URL_CLOSE)){
			backOperation();
		}else if(url.contains(HTTP_URL_HEAD+HTTP_URL_AUTH)){
			//开启授权
			mBackUrl = getParamValue(url,"back_url");//以"&"开始
			String type = getParamValue(url,"type");//以"&"开始
			try {
				schemeAuth(Integer.parseInt(type));
			} catch (Exception e) {
				Console.e(TAG, "type param error");
			}
		}
	}
	
	
	/**
	 * 根据type类型调用登录授权
	 * @param type
	 */
	private void schemeAuth(int type){
		//1 新浪登录　2 qq登录
		snsType = type; 
		Intent intent;
		// An empty nickname means no one is signed in, so the login activity is chosen; otherwise
		// the bind activity is used. isLogin records which path was taken.
		if(application.account.nickName.equals("")){
			//未登录
			intent = new Intent(getActivity(),WebViewLoginActivity.class);
			isLogin = false;
		}else{
			intent = new Intent(getActivity(),BindWeiboActivity.class);
			isLogin = true;
		}
		
		switch (type) {
		case 1:
			//新浪
			mSsoHandler = new SsoHandler(AdWebActivity.this,mWeibo);
			// 设置授权监听器
			mSsoHandler.authorize(new AuthDialogListener());
			break;
		case 2:
			//qq
			intent.putExtra("intent_url_weibo_bind",
			URLHelper.HOST_TV_API + "loginQ?" + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
			intent.putExtra("intent_name_from", "");
			startActivityForResult(intent, Constants.REQUEST_CODE_BIND_WEIBO);
			break;
		case 5:
			//qq空间
			intent.putExtra("intent_url_weibo_bind",
			URLHelper.HOST_TV_API + "loginQQ?" + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
			intent.putExtra("intent_name_from", "");
			startActivityForResult(intent, Constants.REQUEST_CODE_BIND_WEIBO);
		// Other type values start nothing.
		default:
			break;
		}
		
	}
	
	
	/**
	 * 登录或授权完成，拼接参数传给刷新页面
	 * @param type
	 * @return 返回type参数，resultcode参数，基础参数url
	 */
	private String appendShareUrl(int type) {
		String resultcode;
		// isLogin is true when the user was already signed in, so the flow was a bind.
		if(!isLogin){			
			// After a login, "0" means a nickname is now present and "1" means it is not; a bind
			// takes its code from resultBinded.
			resultcode = application.account.nickName.equals("")? "1":"0";
		}else{
			resultcode = resultBinded(type);
		}
		StringBuffer sb = new StringBuffer();
		sb.append(mBackUrl);
		sb.append("?");
		sb.append("type="+type+"&");
		sb.append("resultcode="+resultcode+"&");
		sb.append(appendBaseUrlParam());
		return sb.toString();
	}
	
	/**
	 * 判断用户是否绑定
	 * @param type 新浪，qq微博，qq空间
	 * @return 0已绑定，1未绑定
	 */
	private String resultBinded(int type){
		// An unknown type counts as unbound, so it yields "1".
		boolean isBinded = false;
		switch (type) {
		case 1:
			isBinded = application.account.isSweiboCheck;
			break;
		case 2:
			isBinded = application.account.isQweibocheck;
			break;
		case 5:
			isBinded = application.account.isQZonecheck;
			break;		 
		default:
			break;
		}
		return isBinded? "0":"1";
	}
	
	
	/**
	 * 截取参数值
	 * @param url
	 * @param name
	 * @return
	 */
	private String getParamValue(String url,String name){
		// The value runs from just after "name=" up to the next "&" or the end of the url; if the
		// name is absent, nameIndex is -1 and "" is returned.
		int nameIndex = url.indexOf("&"+name+"=");
		int valueIndex = url.indexOf("&", nameIndex+1)==-1?url.length():url.indexOf("&", nameIndex+1);
		String value = "";
		if((nameIndex!=-1)&&(valueIndex!=-1)){
			Console.e(TAG, "name="+name+" value = "+url.substring(nameIndex+1+name.length()+1, valueIndex));
			value = url.substring(nameIndex+1+name.length()+1, valueIndex);
			
		}
		return value;
		
	}
	/**
	 * 处理新浪SSO授权回调及登录、绑定页面的返回结果
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
        if(snsType == 1){
        	 if (mSsoHandler != null) {
                 mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
             }
        }else {
        	if(Constants.RESULT_CODE_LOGIN_WEIBO == resultCode || Constants.RESULT_CODE_SYS_BIND_WEIBO == resultCode){
        		loginOrBindedOk();
        	}
        }
        
		
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_webview_back:
			// Back walks the history to the latest scheme page; close leaves the page through
			// backOperation.
			webGoBack();
			break;
		case R.id.imagebutton_webview_close:
			backOperation();
			break;
		default:
			break;
		}
	}
	
	private void ableWebView() {
		mWebView.setVisibility(View.VISIBLE);
	}

	private void unableWebView() {
		mWebView.setVisibility(View.INVISIBLE);
	}
	

	/**
	 * Errors and cancellation are ignored, so the page stays as it was.
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			accessToken = new Oauth2AccessToken(token, expires_in);
			if (accessToken.isSessionValid()) {

				// A user who is signed in binds Sina to the account; a guest signs in with it.
				if (isLogin) {
					// The string mimics a query that BindWeiboTask parses: resultcode=0 and type=1
					// send it down the Sina bind path.
					new BindWeiboTask().execute("resultcode=0&type=1&weibo_token=" + token);
				} else {
					LoginWeiboTask task=new LoginWeiboTask();
					task.execute(token);
				}
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				sdf.format(new java.util.Date(accessToken.getExpiresTime()));
				// 检查微博API类是否存在
				try {
					Class sso = Class.forName("com.weibo.sdk.android.api.WeiboAPI"); 
				} catch (ClassNotFoundException e) {
					Console.i(TAG,"com.weibo.sdk.android.api.WeiboAPI"+" not found");
					
				}

			}
		}

		@Override
		public void onError(WeiboDialogError e) {

		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onWeiboException(WeiboException e) {

		}
	}
	
	/**
	 * Relies on snsType, isLogin and mBackUrl having been set by handleUrlBack and schemeAuth.
	 */
	private void loginOrBindedOk() {
		String tempUrl = appendShareUrl(snsType);
		Console.e(TAG, "result url = "+ tempUrl);
		mWebView.loadUrl(tempUrl);
	}
	
	
	/**
	 * Carries the parsed reply from the background thread to onPostExecute.
	 */
	class LoginResponse {

		public String nickName;
		public String userId;
		public boolean isSweiboCheck;
		public boolean isQweibocheck;
		public boolean isQZonecheck;
	}

	class LoginWeiboTask extends AsyncTask<String, Void, LoginResponse> {

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected LoginResponse doInBackground(String... params) {
			String weiboToken = params[0];
			Console.d(TAG, "response token received");
			LoginResponse lr = null;
			String ret = UserService.getService().loginWeibo(AdWebActivity.this, "1", weiboToken, null, null);
			if (ret != null) {
				Console.d(TAG, "login weibo ret" + ret);
				JSONObject response;
				try {
					response = new JSONObject(ret).getJSONObject("Response");
					if (response != null) {
						String returnCode = response.getString("result-code");
						if (returnCode != null && "0".equals(returnCode)) {
							lr = new LoginResponse();
							lr.nickName = response.getString("nick_name");
							lr.userId = response.getString("user_id");
							String sw = response.getString("is_sweibo_check");
							String qw = response.getString("is_qweibo_check");
							String qz = response.getString("is_qzweibo_check");
							if ("0".equals(sw)) {
								lr.isSweiboCheck = false;
							} else {
								lr.isSweiboCheck = true;
							}
							if ("0".equals(qw)) {
								lr.isQweibocheck = false;
							} else {
								lr.isQweibocheck = true;
							}
							if ("0".equals(qz)) {
								lr.isQZonecheck = false;
							} else {
								lr.isQZonecheck = true;
							}
						}
					}
				} catch (JSONException e) {
					
				}
			}
			return lr;
		}

		@Override
		protected void onPostExecute(LoginResponse result) {
			
			// A success copies the reply into the shared account, URLHelper.USER_ID and
			// preferences before reloading the page; a failure only shows a toast.
			if (result != null && result.userId != null) {
				Console.d(TAG, "user id " + result.userId);
				Account account=((RalreBexApplication)getApplication()).account;
				account.userId=result.userId;
				account.nickName=result.nickName;
				account.isSweiboCheck=result.isSweiboCheck;
				account.isQweibocheck=result.isQweibocheck;
				account.isQZonecheck=result.isQZonecheck;
				URLHelper.USER_ID = account.userId;
				PreferenceUtil.getInstance(getActivity()).putString("key_uid",
						account.userId);
				PreferenceUtil.getInstance(getActivity()).putString("key_nickname",
						account.nickName);
				PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_sweibo_check",
						account.isSweiboCheck);
				PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_qweibo_check",
						account.isQweibocheck);
				PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_qzweibo_check",
						account.isQZonecheck);
				loginOrBindedOk();
			} else {
				mToast.showToast("登录失败");
			}
		}
	}
	
	class BindWeiboTask extends AsyncTask<String, Void, Integer> {

		/**
		 * Stays -1 on any failure; on success it holds the bound type.
		 */
		int typeInt = -1;
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Integer doInBackground(String... params) {
			String url = params[0];
			//0：绑定成功，－1：绑定失败
			int resultCode = Integer.valueOf(String.valueOf(url.charAt(url.lastIndexOf("resultcode=")+"resultcode=".length())));
			if(resultCode == 0){
				String type = String.valueOf(url.charAt(url.lastIndexOf("type=")+"type=".length()));
				typeInt = Integer.valueOf(type);
				String ret = null;
				if(typeInt == 1){
					ret = UserService.getService().bindWeibo(AdWebActivity.this, type, url.substring(url.lastIndexOf("weibo_token=")+"weibo_token=".length()), 
							null,null);
				}else if(typeInt == 2){
					ret = UserService.getService().bindWeibo(AdWebActivity.this, type,null,null,url.substring(url.lastIndexOf("oauth_id=")+"oauth_id=".length()));
				}else if(typeInt == 5){
					// Type 5 expects weibo_token to come before "&weibo_tokenSecret=", with the
					// secret running to the end.
					ret = UserService.getService().bindWeibo(AdWebActivity.this, type,url.substring(url.lastIndexOf("weibo_token=")+"weibo_token=".length(),url.lastIndexOf("&weibo_tokenSecret=")),
							url.substring(url.lastIndexOf("weibo_tokenSecret=")+"weibo_tokenSecret=".length()),null);
				}
				if (ret != null) {
					Console.d(TAG, "bind weibo ret" + ret);
					try {
						JSONObject response = new JSONObject(ret)
								.getJSONObject("Response");
						if (response != null) {
							String returnCode = response
									.getString("result-code");
							// A non-"0" code, a missing Response, a parse error or a null reply
							// all turn the result into -1.
							if (returnCode == null || !"0".equals(returnCode)) {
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
			}
			return typeInt;
		}

		@Override
		protected void onPostExecute(Integer result) {
			Console.d(TAG, "绑定 result " + result);
			// A failure shows a toast and closes; a success sets and saves the matching flag, then
			// reloads the page.
			if (result == -1) {
				mToast.showToast("绑定失败");
				finish();
			} else {
				Account account = ((RalreBexApplication) getApplication()).account;
				if (result == 1) {
					account.isSweiboCheck = true;
					PreferenceUtil.getInstance(getActivity()).putBoolean(
							"key_is_sweibo_check",
							account.isSweiboCheck);
				} else if (result == 2) {
					account.isQweibocheck = true;
					PreferenceUtil.getInstance(getActivity()).putBoolean(
							"key_is_qweibo_check",
							account.isQweibocheck);
				} else if (result == 5) {
					account.isQZonecheck = true;
					PreferenceUtil.getInstance(getActivity()).putBoolean(
							"key_is_qzweibo_check",
							account.isQZonecheck);
				}
				loginOrBindedOk();
			}
		}
	}
	
	/**
	 * 后退
	 */
	private void backOperation(){
		//关闭浏览器
		if(mFrom==Constants.FLAG_ADV_MAIN){
			finish();
		} else {
			if(mEpgIdentify.list.size() <= 1){
				//跳转到MainActivity
				AdvMessage message = new AdvMessage();
				message.type=1;
				if(mEpgIdentify.list.size() == 1){
					message.columnId=mEpgIdentify.list.get(0).id;
					message.type=2;
				}
				message.tagGoods=Advertising.changeAdvertisingToTVColumnInfoTag(mEpgIdentify.adv);
				Intent it = new Intent(this,MainActivity.class);
				it.putExtra("intent_name_adv", message);
				startActivity(it);
				overridePendingTransition(R.anim.web_zoom_in, R.anim.web_zoom_out);
				finish();
			}else{
				//回到识别结果界面
				Intent it = new Intent(this, EPGResultsActivity.class);
				it.putExtra("intent_name_identify", mEpgIdentify);
				startActivity(it);
				finish();
			}
		}
	}

	/**
	 * 回退到历史记录中最近一个包含kuyun://的页面
	 */
	private void webGoBack() {
		WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
		// With the current index at 5 and a scheme URL at index 3, location 4 matches and the step
		// is -(5-4+1) = -2, which lands on index 3. Index 0 is never checked, and nothing happens
		// if no entry matches.
		for (int location = mWebBackForwardList.getCurrentIndex(); location > 1; location--) {
			String backUrl = mWebBackForwardList.getItemAtIndex(location - 1).getUrl();
			Console.e(TAG, backUrl);
			if (backUrl.contains(HTTP_URL_HEAD)) {
				mWebView.goBackOrForward(-(mWebBackForwardList.getCurrentIndex() - location + 1));
				break;
			}
		}
	}
}
