/*
 * Base for the app's activities: onCreate stores the application object and keeps the screen on,
 * and subclasses supply findView, setListener and init. Dimming goes through the handler, where
 * setScreen posts a message and runInUI sets the window brightness. Each user interaction relights
 * a dimmed screen and calls application.touch, and onResume registers the activity with the
 * application.
 */
package com.ralrebex.qgs.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.ralrebex.qgs.RalreBexApplication;
import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.util.Constants;

/**
 * 父activity类
 * 
 */
public abstract class BaseActivity extends Activity {
	
	public RalreBexApplication application;
	private static final String TAG = BaseActivity.class.getName();
	public static final int WAITING_TIME = 20000;

	abstract public void findView();

	abstract public void setListener();

	abstract public void init();

	/**
	 * Bound to the thread that constructs the activity, so setScreen can post from other threads
	 * while the brightness still changes on that thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			runInUI(msg);
		};
	};

	public void runInUI(Message msg) {
		switch (msg.what) {
		case Constants.MSG_HANDLER_SCREEN_DARK:
			setBrightness(0);
			break;
		case Constants.MSG_HANDLER_SCREEN_LIGHT:
			setBrightness(1);
			break;
		default:
			break;
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		application.setActivity(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		application = (RalreBexApplication) getApplication();
		// 使屏幕永不锁屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public void setScreen(String isDark) {
		if (RalreBexApplication.SCREEN_DARK.equals(isDark)) {
			Console.d(TAG, "变暗");
			handler.sendEmptyMessage(Constants.MSG_HANDLER_SCREEN_DARK);
		} else {
			Console.d(TAG, "亮");
			handler.sendEmptyMessage(Constants.MSG_HANDLER_SCREEN_LIGHT);
		}
	}

	public void setBrightness(int brightness) {
		// 0 dims to 10/255 (about 0.04); any other value sets full brightness, 1.0.
		float value = brightness == 0 ? 10f / 255 : 255f / 255;
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.screenBrightness = value;
		this.getWindow().setAttributes(lp);
	}

	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		//屏幕根据配置自动调整
		if (RalreBexApplication.SCREEN_DARK.equals(application.screenMode)) {
			setScreen(RalreBexApplication.SCREEN_LIGHT);
			wakeUp();
		}
		application.touch();
		Console.d(TAG, "User interaction to "+toString());
	}
	public void wakeUp(){}
}
