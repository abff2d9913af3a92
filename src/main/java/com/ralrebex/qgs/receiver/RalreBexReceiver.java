/*
 * Once the system reports boot completion, schedules AlarmService to start about 15 seconds later
 * through a one-shot alarm; any other broadcast action is only logged.
 */
package com.ralrebex.qgs.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.service.AlarmService;

public class RalreBexReceiver extends BroadcastReceiver {
	
	private final static String TAG="RalreBexReceiver";
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		Console.d(TAG, "action ----------- "+action);
		if (action != null && Intent.ACTION_BOOT_COMPLETED.equals(action)) {
	    	Toast.makeText(context,
	    			"",
	    			Toast.LENGTH_LONG);
			/**
			 * 15秒后开启站外消息
			 */
	        Console.d(TAG, "15秒后开启星河站外消息");
	        Intent alarm_intent = new Intent(context,AlarmService.class);
	        // Request code 0 with no flags yields the same PendingIntent on every boot, so setting
	        // it again replaces a pending alarm rather than adding one.
	        PendingIntent mAlarmSender = PendingIntent.getService(context, 0, alarm_intent, 0);
	        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	        // RTC_WAKEUP counts wall-clock time and wakes a sleeping device; now plus 15 * 1000 ms
	        // gives the delay.
	        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 15 * 1000, mAlarmSender);		
		}
	}

}
