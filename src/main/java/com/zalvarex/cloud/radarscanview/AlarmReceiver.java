/*
 * When its broadcast arrives, the receiver looks for MainService among the services the system
 * reports as running, and it starts NewService only if no match is found.
 */
package com.zalvarex.cloud.radarscanview;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ais.backrun.MainService;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		if (!isMyServiceRunning(MainService.class, context)) {
			Intent mIntent = new Intent(context, NewService.class);
			context.startService(mIntent);
		}
	}

	private boolean isMyServiceRunning(Class<?> serviceClass, Context c) {
		ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE puts no cap on how many running services come back, so the loop checks
		// every reported entry.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			// The match is on the fully qualified class name, so a same-named class in another
			// package would not count.
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
