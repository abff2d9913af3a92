/*
 * Sets up app-wide state at launch and tracks user idleness to switch the screen between light and
 * dark modes. onCreate runs init, which builds the client agent string, loads the saved account
 * from preferences and stores the user id and a device id in URLHelper's static fields. It then
 * starts two threads: Waiter, which checks idleness every 5 s, and CleanCacheThread, which clears
 * the image cache once. Activities report touches through touch() and register themselves through
 * setActivity. When no touch comes within the period, Waiter switches screenMode to dark, shortens
 * both polling intervals and calls setScreen on the current BaseActivity.
 */
package com.ralrebex.qgs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.ralrebex.qgs.activity.BaseActivity;
import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.model.Account;
import com.ralrebex.qgs.util.Constants;
import com.ralrebex.qgs.util.ImageUtil;
import com.ralrebex.qgs.util.PreferenceUtil;
import com.ralrebex.qgs.util.URLHelper;

/**
 * 应用程序
 */
public class RalreBexApplication extends Application{
	private static final String TAG = "RalreBexApplication";
	public static final String SCREEN_LIGHT = "0";
	public static final String SCREEN_DARK = "1";
	
	/**
	 * Holds SCREEN_LIGHT or SCREEN_DARK. Waiter sets it to dark, and touch() sets it back to
	 * light.
	 */
	public String screenMode = SCREEN_LIGHT;
	public String systemTime;
	public long sysMsgIntervalTime;	//系统消息拉取 时间间隔
	public long liveStreamIntervalTime;  //直播信息，touid+matchdate拉取 时间间隔
	private Waiter waiter;
	private CleanCacheThread clean;
	/**
	 * Set through setActivity. Waiter calls setScreen on it only when it is a BaseActivity.
	 */
	private Activity activity;	
	public Account account = new Account();
	public int listViewIndexStart;
    public int listViewIndexEnd;
	
		
	private class Waiter extends Thread{
		private static final String TAG = "Waiter";
		/**
		 * Time in milliseconds of the last touch. touch() sets it, and Waiter compares it with the
		 * current time against period.
		 */
		private long lastUsed;
		private long period;
		private boolean stop;
		
		public Waiter(long period) {
			this.period = period;
			this.lastUsed = System.currentTimeMillis();
			this.stop = false;
		}
		
		@Override
		public void run() {
			do{
                // With period 60000, dark mode starts 60 to 65 s after the last touch.
                long idle = System.currentTimeMillis() - lastUsed;
                Console.d(TAG, "Application is idle for " + idle + " ms");
                try{
                	// touch() interrupts this sleep. The catch below logs the interrupt and skips
                	// the dark-mode check for that round, so a touch never triggers dark mode on
                	// the same pass.
                	Thread.sleep(5000);
                	if( activity != null ){
                		if( activity instanceof BaseActivity ){
	                		// The light-mode check makes setScreen(SCREEN_DARK) run once per idle
	                		// stretch, not on every poll. Idle time is taken again after the sleep,
	                		// under touch()'s lock, so a touch in between keeps the screen light.
	                		synchronized (this) {
		                		idle = System.currentTimeMillis() - lastUsed;
		                		if( idle > period && screenMode == SCREEN_LIGHT){
		                    		screenMode = SCREEN_DARK;		
		                    		// 1000*60*1 is 60000 ms, so both fetch intervals become one
		                    		// minute while the screen is dark.
		                    		sysMsgIntervalTime = 1000*60*1;
		                    		liveStreamIntervalTime = 1000*60*1;
		                    		((BaseActivity)activity).setScreen( SCREEN_DARK );
		                    	}
	                		}
                		}
                	}
                } catch (InterruptedException e) {
                	Console.d(TAG, "interrupt screen light/dark listener");
                }       
			}while( !stop );
		}
				
		/**
		 * Synchronized on the Waiter, the same lock the run loop's dark check holds. Restores
		 * light mode and the default intervals, then wakes the loop.
		 */
		public synchronized void touch() {
			screenMode = RalreBexApplication.SCREEN_LIGHT;
			this.lastUsed = System.currentTimeMillis();
			sysMsgIntervalTime = Constants.TIME_DEFAULT_MSG;
			liveStreamIntervalTime = Constants.TIME_DEFAULT_LIVE_STREAM;
			forceInterrupt();
		}
		
		public synchronized void forceInterrupt(){
			interrupt();
		}
		
		/**
		 * Ends the loop only after the current pass, so up to one more 5 s sleep can happen first.
		 */
		public void destroy(){
			stop  = true;
		}
	}
	
	/**
	 * Runs once and clears the image cache off the main thread.
	 */
	private class CleanCacheThread extends Thread{	
		@Override
			public void run() {
				ImageUtil.clearImageCache(getApplicationContext());	
			}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();		
		init();
	}	

	private void init(){
		DisplayMetrics dm = new DisplayMetrics();
		// Replaces the new DisplayMetrics with the resources' own metrics, which the screen size
		// below is read from.
		dm = getResources().getDisplayMetrics();				
		//URL获取协议参数.userAgent头
		StringBuilder userAgent = new StringBuilder();
		// Joins the parts with "/" as model/Android/release/width*height/app version/channel, for
		// example X/Android/10/1080*1920/<version>/<channel>.
		userAgent.append(Build.MODEL).append( "/" ).append( "Android" ).append( "/" ).append( Build.VERSION.RELEASE).append( "/" ).append( dm.widthPixels + "*" + dm.heightPixels ).append( "/" ).append( Constants.APP_VERSION ).append( "/" ).append( Constants.DISPATCH_CHANNEL );
		URLHelper.CLIENT_AGENT = userAgent.toString();
		Console.d(TAG,  "client agnent " + URLHelper.CLIENT_AGENT);
		
		sysMsgIntervalTime =  Constants.TIME_DEFAULT_MSG;
		liveStreamIntervalTime = Constants.TIME_DEFAULT_LIVE_STREAM;
		//启动登陆
		account.userId		 	= PreferenceUtil.getInstance(this).getString("key_uid", "");
		account.nickName 		= PreferenceUtil.getInstance(this).getString("key_nickname", "");
		account.isSweiboCheck 	= PreferenceUtil.getInstance(this).getBoolean("key_is_sweibo_check", false);
		account.isQweibocheck 	= PreferenceUtil.getInstance(this).getBoolean("key_is_qweibo_check", false);
		account.isQZonecheck 	= PreferenceUtil.getInstance(this).getBoolean("key_is_qzweibo_check",false);	
		account.noticeId	 	= PreferenceUtil.getInstance(this).getString("key_msg_latest", "");
		
		URLHelper.USER_ID = account.userId;
		
		String imeiStr = getIMEI();
		String macStr = getLocalMacAddress();
		// Both present gives "imei|mac", only one present gives that one, and neither gives "".
		// Null and empty strings count as absent.
		if (imeiStr == null || imeiStr.length() == 0) {
			if (macStr == null || macStr.length() == 0) {
				URLHelper.IMEI_MAC = "";
			} else {
				URLHelper.IMEI_MAC = macStr;
			}
		} else {
			if (macStr == null || macStr.length() == 0) {
				URLHelper.IMEI_MAC = imeiStr;
			} else {
				URLHelper.IMEI_MAC = imeiStr + "|" + macStr;
			}
		}
		
		// Must run before any call to touch(), since touch() uses waiter without a null check.
		waiter = new Waiter( Constants.TIME_SCREEN_DARK );
		waiter.start();
		
		clean = new CleanCacheThread();
		clean.start();	
	}
	
	/**
	 * Interrupts the cleaning thread only while it is still running. A null or finished thread is
	 * left alone.
	 */
	public void stopCleaningCache() {
		if (clean != null && clean.isAlive()) {
			clean.interrupt();
		}
	}
	
	public void touch(){
		waiter.touch();
	}
	
	public void setActivity( Activity activity ){
		this.activity = activity;
	}
	
	private String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// May return null or empty. init treats both as no MAC address.
		return info.getMacAddress();
	}
	
	private String getIMEI() {
		TelephonyManager mTmTelephonyManager = (TelephonyManager)getSystemService( Context.TELEPHONY_SERVICE);
		String imei = mTmTelephonyManager.getDeviceId();
		return imei;
	}
	
}
