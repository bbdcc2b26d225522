package org.dalmetix.locker.lock;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app lock is on while this service runs: WindowChangeDetectingService only checks the locked
 * apps while isRunning is true. It is sticky, so the system starts it again after killing it.
 */
public class AppLockService extends Service {

    private static boolean sRunning = false;

    public static boolean isRunning(Context c) {
        return sRunning;
    }

    /**
     * Stops and starts the service, so it runs with the current lock list.
     */
    public static void restart(Context c) {
        Intent intent = new Intent(c, AppLockService.class);
        c.stopService(intent);
        c.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sRunning = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        sRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
