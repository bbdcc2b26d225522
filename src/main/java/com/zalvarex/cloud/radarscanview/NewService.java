package com.zalvarex.cloud.radarscanview;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ais.backrun.MainService;

/**
 * Started by the repeating alarm and by AlarmReceiver. It starts MainService and stops itself.
 */
public class NewService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startService(new Intent(this, MainService.class));
		stopSelf();
		return START_NOT_STICKY;
	}
}
