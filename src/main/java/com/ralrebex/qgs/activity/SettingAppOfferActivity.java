/*
 * Loads a list of offer apps on a worker thread and shows it in a ListView, with a waiting view
 * while loading and a tappable error view after a timeout. getDate posts the start message, which
 * shows the waiting view and starts a checker thread that sleeps WAITING_TIME and then posts the
 * failure message. A success message carrying OfferApps in msg.obj builds the adapter, hides both
 * views and interrupts the checker. View changes go through handler messages, so the threads shown
 * here never touch views directly.
 */
package com.ralrebex.qgs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.adapter.AppOfferAdapter;
import com.ralrebex.qgs.model.OfferApp;
import com.ralrebex.qgs.model.OfferApps;
import com.ralrebex.qgs.runnable.AppOfferRunnable;
import com.ralrebex.qgs.util.Constants;
import com.ralrebex.qgs.util.URLHelper;

import java.util.Random;

public class SettingAppOfferActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView offerList;
	private OfferApps mOffers;
	private AppOfferAdapter mAdapter;
	private ImageButton back;
	private Thread mThread;

	private View viewWaiting, viewErrorInfo;
	/**
	 * At most one checker runs; startLoadingChecker skips starting another while this one is
	 * alive.
	 */
	private Thread loadingCheckerThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_offer);
		findView();
		setListener();
		getDate();
	}

	/**
	 * Called from onCreate and again from the error view to retry; each call starts a new
	 * AppOfferRunnable thread.
	 */
	public void getDate() {
		startLoading();
		mThread = new Thread(new AppOfferRunnable(this));
		mThread.start();
	}

	@Override
	public void findView() {
		offerList = (ListView) findViewById(R.id.setting_offer_list);
		back = (ImageButton) findViewById(R.id.setting_offer_back);
		viewWaiting = findViewById(R.id.view_setting_offer_waiting);
		viewErrorInfo = findViewById(R.id.view_setting_offer_error_info);

	}

	@Override
	public void setListener() {
		offerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
					long arg3) {
				// Rtime is a random value from 0 up to, but not including, 87364252. NetState is
				// "0" with no network, "1" when the connection check passes, and "2" when a
				// network is enabled but not connected.
				String rtime = String.valueOf(new Random().nextInt(87364252));
				String netState = "0";
				if (URLHelper.networkIsEnable(SettingAppOfferActivity.this)) {
					if (URLHelper
							.checkNetworkConnection(SettingAppOfferActivity.this))
						netState = "1";// 联网
					else
						netState = "2";// 未联网
				} else
					netState = "0";// 没有网络
				// The parameters begin with "&", so they join a query string already present in
				// appstoreURL; postion indexes mOffers.offerList, the same list the adapter was
				// built from.
				String urlAppend = "&APIVersion=" + URLHelper.API_VERSION
						+ "&Client-Agent=" + URLHelper.CLIENT_AGENT
						+ "&Client-Type=" + URLHelper.CLIENT_TYPE
						+ "&Client-Version-Type=aphone" + "&NetState="
						+ netState + "&Rtime=" + rtime + "&user_id="
						+ URLHelper.USER_ID + "&copyRightId="
						+ URLHelper.COPYRIGHT_ID;
				String url = mOffers.offerList.get(postion).appstoreURL
						+ urlAppend;
				Intent intent = new Intent(SettingAppOfferActivity.this,
						WebViewActivity.class);
				intent.putExtra("intent_url", url);
				startActivity(intent);
			}
		});
		back.setOnClickListener(this);
		viewErrorInfo.setOnClickListener(new ErrorInfoListener());
	}

	@Override
	public void init() {
		// Builds a new adapter on each call, so every successful load replaces the whole list;
		// mOffers must be set first.
		mAdapter = new AppOfferAdapter(this, mOffers);
		offerList.setAdapter(mAdapter);
	}

	@Override
	protected void onDestroy() {
		// A load still running must not time out onto, or update, this closed screen.
		stopLoadingChecker();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_offer_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 填充数据
	 */
	public void createFakeDate() {
		// Fills the list with ten placeholder entries named App and shows them through init,
		// without any network call.
		mOffers = new OfferApps();
		OfferApp mApp = new OfferApp();
		for (int i = 0; i < 10; i++) {
			mApp.name = "App";
			mApp.description = "This is a App.";
			mOffers.offerList.add(mApp);
		}
		init();
	}

	/***
	 * 显示网络错误页面
	 */
	protected void showErrorInfo() {
		handler.sendEmptyMessage(Constants.MSG_HANDLER_SHOW_ERROR_INFO);
	}

	/***
	 * 隐藏网络错误页面
	 */
	protected void hideErrorInfo() {
		handler.sendEmptyMessage(Constants.MSG_HANDLER_HIDE_ERROR_INFO);
	}

	protected void startLoading() {
		handler.sendEmptyMessage(Constants.MSG_HANDLER_LOADING_BLOCK_START);
	}

	protected void stopLoading() {
		handler.sendEmptyMessage(Constants.MSG_HANDLER_LOADING_BLOCK_STOP);
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 数据加载完成
			case Constants.MSG_HANDLER_SUCCESS_GET_DATA:
				mOffers = (OfferApps) msg.obj;
				init();
				stopLoading();
				// Data that comes after the timeout replaces its error view.
				viewErrorInfo.setVisibility(View.GONE);
				break;
			case Constants.MSG_HANDLER_SHOW_ERROR_INFO:
				viewErrorInfo.setVisibility(View.VISIBLE);
				break;
			case Constants.MSG_HANDLER_HIDE_ERROR_INFO:
				viewErrorInfo.setVisibility(View.GONE);
				break;

			// 开始加载
			case Constants.MSG_HANDLER_LOADING_BLOCK_START:

				viewErrorInfo.setVisibility(View.GONE);
				viewWaiting.setVisibility(View.VISIBLE);
				startLoadingChecker(WAITING_TIME);
				break;
			// 停止加载
			case Constants.MSG_HANDLER_LOADING_BLOCK_STOP:
				stopLoadingChecker();
				viewWaiting.setVisibility(View.GONE);
				break;
			// 加载超时，显示错误页面
			case Constants.MSG_HANDLER_FAILED_GET_DATA:
				stopLoadingChecker();
				viewWaiting.setVisibility(View.GONE);
				viewErrorInfo.setVisibility(View.VISIBLE);

				break;
			default:
				break;
			}
		}
	};

	/******************ERROR LISTENER******************/
	class ErrorInfoListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// getDate's start message hides the error view as well; hiding it here takes effect at
			// once, before that message is handled.
			getDate();
			v.setVisibility(View.GONE);
		}

	}

	/**************Loading Checker ****************/
	private void startLoadingChecker(final long time) {
		// On timeout it posts stop and then failure; an interrupt from stopLoadingChecker ends the
		// sleep and posts only stop, so no error view appears.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(time);
					stopLoading();
					Message msg = new Message();
					msg.what = Constants.MSG_HANDLER_FAILED_GET_DATA;
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					stopLoading();
				}
			}
		};

		// A retry while an earlier checker is still sleeping keeps that checker, so the timeout
		// counts from the first start.
		if (loadingCheckerThread == null || !loadingCheckerThread.isAlive()) {
			loadingCheckerThread = new Thread(runnable);
			loadingCheckerThread.start();
		}
	}

	private void stopLoadingChecker() {
		if (loadingCheckerThread != null && loadingCheckerThread.isAlive()) {
			loadingCheckerThread.interrupt();
		}
	}
}
