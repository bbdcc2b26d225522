/*
 * A started service that listens for screen-on and screen-off broadcasts while it exists. Each
 * time it is started while the screen is interactive, it schedules a repeating wake-up alarm that
 * starts NewService. onCreate registers the receiver and onDestroy unregisters it, so the receiver
 * lives exactly as long as the service. A start intent carrying ALARM_RESTART_SERVICE_DIED begins
 * a loop that keeps pushing a restart alarm ahead, and START_STICKY asks the system to recreate
 * the service after it is killed.
 */
package com.zalvarex.cloud.radarscanview;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

public class MPScreenOnOffService extends Service {

	BroadcastReceiver mReceiver = null;
	private PendingIntent pendingIntent;
	Boolean isRunning = false;

	public MPScreenOnOffService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Screen on/off broadcasts reach only receivers registered in code, which is why
		// registration happens here rather than in the manifest.
		final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mReceiver = new MPScreenOnOffReceiver();
		registerReceiver(mReceiver, filter);
		isRunning = true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		Log.i("ScreenOnOff", "Service  distroy");
		if (mReceiver != null) {
			this.unregisterReceiver(mReceiver);
		}
	}

	private void ensureServiceStaysRunning() {
		// Periodically re-arms an alarm that restarts this service
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final Intent restartServiceIntent = new Intent(this,
					MPScreenOnOffService.class);
			restartServiceIntent.putExtra("ALARM_RESTART_SERVICE_DIED", true);

			final AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
			// The handler re-posts itself every 2 minutes, and each run resets the alarm to 20
			// minutes ahead. An identical PendingIntent replaces the earlier alarm, so the restart
			// fires only if the loop stops for 20 minutes.
			Handler h = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					PendingIntent pintent = PendingIntent
							.getService(
									getApplicationContext(),
									0,
									restartServiceIntent,
									0);
					alarmMgr.set(AlarmManager.ELAPSED_REALTIME,
							SystemClock.elapsedRealtime() + 20 * 60 * 1000,
							pintent);

					sendEmptyMessageDelayed(0, 2 * 60 * 1000);

				};
			};
			h.sendEmptyMessageDelayed(0, 0);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PowerManager powermanager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		boolean screenOff;

		// When the system recreates a sticky service it passes a null intent, so getBooleanExtra
		// throws and the catch falls back to false.
		try {
			screenOff = intent.getBooleanExtra("screen_state", false);
		} catch (Exception e) {
			screenOff = false;
		}
		boolean isOn;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
			isOn = powermanager.isInteractive();
		else
			isOn = powermanager.isScreenOn();
		if (isOn) {
			Intent myIntent = new Intent(this, NewService.class);
			pendingIntent = PendingIntent.getService(this, 0, myIntent, 0);

			AlarmManager alarmManager = (AlarmManager) this
					.getSystemService(Context.ALARM_SERVICE);
			Intent alarmIntent = new Intent(this, AlarmReceiver.class);
			// The alarm repeats every 20 seconds starting now. Because the PendingIntent uses the
			// same request code and intent each time, a new start replaces the existing alarm
			// instead of adding another.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis(), 1000 * 20, pendingIntent);
		}

		if (intent != null) {
			final boolean mustRestartDiedService = intent.getBooleanExtra(
					"ALARM_RESTART_SERVICE_DIED", false);
			// Acts only when the restart flag is set and onCreate has already marked the service
			// running.
			if (mustRestartDiedService && isRunning) {
				// we are restarted because Android wanted to kill the service
			
						ensureServiceStaysRunning();
			}
		}
		return START_STICKY;
	}

}
