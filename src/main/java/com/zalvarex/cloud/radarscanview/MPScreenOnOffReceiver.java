package com.zalvarex.cloud.radarscanview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by MPScreenOnOffService for screen on and off. Each of them starts the service
 * again with the "screen_state" extra, true for screen off.
 */
public class MPScreenOnOffReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean screenOff = Intent.ACTION_SCREEN_OFF.equals(intent.getAction());
		Intent serviceIntent = new Intent(context, MPScreenOnOffService.class);
		serviceIntent.putExtra("screen_state", screenOff);
		context.startService(serviceIntent);
	}
}
