/*
 * Runs as a short-lived background service that fetches off-site notices once, shows at most one
 * notification and then schedules its own restart. onCreate starts a worker thread running
 * SysMsgRunnable. That thread calls reqMsg synchronously, stores the server's refresh interval in
 * noticeTime, then posts MSG_SHOW_NOTIFICATION if there are messages and always posts MSG_EXIT to
 * IncomingHandler. Both messages go in order to the same queue of the handler created in onCreate,
 * so the notification is shown before quit sets the alarm and stops the service, after which
 * onDestroy ends the whole process.
 */
package com.ralrebex.qgs.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.activity.MainActivity;
import com.ralrebex.qgs.activity.WebViewActivity;
import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.model.SysMessage;
import com.ralrebex.qgs.model.SysOutMessage;
import com.ralrebex.qgs.model.SysOutMessages;
import com.ralrebex.qgs.util.PreferenceUtil;
import com.ralrebex.qgs.util.URLHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供线程，启用闹铃，按照定时器请求程序盒子的后台程序，然后弹出消息提示。
 *
 */

public class AlarmService extends Service {
	
    /**
     * These are the what codes IncomingHandler switches on; any other value is ignored.
     */
    public static final int MSG_SHOW_NOTIFICATION = 100;
    public static final int MSG_EXIT = 101;
    
	private static final String TAG = "AlarmService";
	
	/**
	 * Wraps the handler; onBind returns its binder, so bound clients send their messages to the
	 * same IncomingHandler.
	 */
	Messenger mMessenger;
	private IncomingHandler handler;
	
	/**
	 * Worker started in onCreate; MSG_EXIT interrupts it if it is still alive.
	 */
	private Thread th;
	
	//服务器返回的刷新间隔
	private long noticeTime = 600;
	
	@Override
	public void onCreate() {
		Console.d(TAG, "站外服务->onCreate()");
		handler = new IncomingHandler();
		mMessenger = new Messenger(handler);
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Console.e(TAG, "AlarmService on create.");
		
		//启动网络请求线程
		th = new Thread(new SysMsgRunnable());
		th.start();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}
	
	private NotificationManager mNM;

    /**
     * Nothing is posted when sMsg.actionType is 4. Otherwise the notification opens MainActivity
     * with sMsg under the extra "key", plays the default sound and clears on tap. The request code
     * is sMsg.hashCode() with FLAG_CANCEL_CURRENT, so an earlier pending intent with the same code
     * is replaced rather than reused with old extras. The notify id is the fixed resource
     * R.string.remote_service_started, so each new notice replaces the one shown before.
     */
    private void showNotification(String tickerText, String text, SysMessage sMsg) {
        Intent intent = null;
        Notification notification = new Notification(R.drawable.bg_icon_notification, tickerText,
                System.currentTimeMillis());
        
        boolean showIt = false;
        if(showIt != true) {
	        if(sMsg.actionType != 4){
	        	if(intent == null){
	    	        intent = new Intent(this, MainActivity.class);
	    	        intent.putExtra("key", sMsg);
	        	}
	            notification.defaults |= Notification.DEFAULT_SOUND;
	            notification.flags = Notification.FLAG_AUTO_CANCEL;
	            PendingIntent contentIntent = PendingIntent.getActivity(this, sMsg.hashCode(), intent,
	                                                                    PendingIntent.FLAG_CANCEL_CURRENT);
	            // The channel uses TAG as its id and the ticker text as its name; it is registered
	            // before the build because the Builder is given that channel id.
	            mNM.createNotificationChannel(new NotificationChannel(TAG, tickerText, NotificationManager.IMPORTANCE_DEFAULT));
	            notification = Notification.Builder.recoverBuilder(this, notification).setChannelId(TAG)
	                    .setContentTitle(tickerText).setContentText(text).setContentIntent(contentIntent).build();
	            mNM.notify(R.string.remote_service_started, notification);
	        }
        }
    }
	
    /**
     * 通过http请求获取消息。(同步)
     */
    private DataHolder reqMsg(){
    	// Blocks until the request finishes, which is why it runs on the worker thread. Returns
    	// null when the request yields null, the body is not valid JSON, Response or result-code
    	// is missing, or the code is anything but "0".
    	SysMsgService service = SysMsgService.getService();
    	String ret = service.getOutNotices(this);
    	DataHolder holder = null;
    	if (ret != null) {
    		JSONObject json = null;
    		try {
    			json = new JSONObject(ret);
    			JSONObject response = json.getJSONObject("Response");
    			if (response != null) {
    				String returnCode = response.getString("result-code");
    				if (returnCode != null && "0".equals(returnCode)) {
    					holder = new DataHolder(SysOutMessages.json2SysOutMessages(null, response), ret);
    				}
    			}
    		} catch (JSONException e) {
    		}
    		
    	}
    	
    	return holder;
    }
	
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
            case MSG_SHOW_NOTIFICATION:
            	DataHolder dh = (DataHolder) msg.obj;
            	// Only the first message in the list becomes a SysMessage and is shown; the rest
            	// are dropped.
            	if(dh.msgs.messageList.size() > 0) {
            		SysOutMessage sysMsg = dh.msgs.messageList.get(0);
            		SysMessage sMsg = new SysMessage();
            		sMsg.noticeId = sysMsg.noticeId;
            		sMsg.actionId = sysMsg.actionId;
            		sMsg.content = sysMsg.content;
            		sMsg.actionType = sysMsg.act;
            		sMsg.userId = sysMsg.userId;
                	showNotification(getString(R.string.app_name), sysMsg.content, sMsg);
            	}
            	break;
            case MSG_EXIT:
                if (th != null && th.isAlive())
                    th.interrupt();
                quit();
                break;
            default:
                break;
        }
		}
        
        /**
         * The PendingIntent targets AlarmService itself, so when the alarm fires onCreate runs
         * again and repeats the whole fetch cycle.
         */
        private void quit() {
            PendingIntent mAlarmSender = 
                    PendingIntent.getService(getApplicationContext(), 0, 
                            new Intent(getApplicationContext(), AlarmService.class), 0);
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            Console.d(TAG, "下次启动站外消息的间隔 " +  noticeTime + "秒");
            // noticeTime is in seconds. The default 600 gives 600000 ms, which is ten minutes. If
            // the server returned no data, the value already held is used.
            // With notices turned off the service is not started again; the next exit sets it.
            if (PreferenceUtil.getInstance(AlarmService.this).getBoolean("key_notify_check", true))
                am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (noticeTime * 1000), mAlarmSender);
            Console.d(TAG, "退出站外消息服务");
            // 关闭本服务
            AlarmService.this.stopSelf();
	    }
	    
	}
	
	/**临时返回数据结构*/
	class DataHolder {
	    SysOutMessages msgs;
	    String rawData;
	    
	    public DataHolder(SysOutMessages msgs, String rawData) {
	        this.msgs = msgs;
	        this.rawData = rawData;
        }
	}
	
	/**
	 * 请求站外消息，完成后发送关闭服务指令。
	 */
	class SysMsgRunnable implements Runnable {
	    
	    @Override
		public void run() {
			Console.d(TAG, "站外服务->启动线程");
			try {
                // Notices turned off in the settings are not fetched.
                DataHolder dh = PreferenceUtil.getInstance(AlarmService.this).getBoolean("key_notify_check", true) ? reqMsg() : null;
                if (dh != null) {
                    noticeTime = dh.msgs.noticeTime;
                    Console.d(TAG, "服务器返回的时间间隔 " + noticeTime + "秒");
                    
                	if(dh.msgs.messageList.size() > 0){
                		Message msg = new Message();
                		msg.what = AlarmService.MSG_SHOW_NOTIFICATION;
                		msg.obj = dh;
                		handler.sendMessage(msg);
        			} else {
        			    Console.d(TAG, "无数据");
                	}
                } else {
                    Console.d(TAG, "无数据");
                }
				
				Console.d(TAG, "站外服务->退出线程->发送关闭服务指令");
			} catch(Exception e) {
			    Console.d(TAG, "关闭线程");
			} finally {
			    // Sent in finally so the service quits and reschedules even when reqMsg or the
			    // handling of its result throws.
			    Message msg = new Message();
                msg.what = AlarmService.MSG_EXIT;
                handler.sendMessage(msg);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Console.d(TAG, "关闭站外服务进程");
		// System.exit ends the process this service runs in, not only the service.
		System.exit(0);
	}
	
	/**
	 * Returns null when the "user_score_path" preference is missing or empty. Otherwise it targets
	 * WebViewActivity with that path followed by URLHelper.getUrlParameter(), url_from_type 4 and
	 * the message under "key".
	 */
	private Intent getMallIntent(SysMessage sm) {
        Intent intent = null;
        String scorePath = PreferenceUtil.getInstance(this).getString("user_score_path", "");
        if (scorePath != null && scorePath.length() > 0) {
        	String sign = URLHelper.getUrlParameter();
            intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("intent_url", scorePath + sign);
            intent.putExtra("url_from_type", 4);
            intent.putExtra("key", sm);
        }
        return intent;
    }
}
