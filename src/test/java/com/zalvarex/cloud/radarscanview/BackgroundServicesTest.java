/*
 * Exercises the background chain one piece at a time. Screen broadcasts restart
 * MPScreenOnOffService with the screen state, and its start arms a repeating alarm for NewService
 * while the screen is on. NewService starts MainService, and MainService kills the packages marked
 * for hibernation in the default preferences. Boot starts NewService, and a window change can post
 * the clean reminder. Each test builds only the component it checks and reads the effects through
 * shadows: started-service intents, scheduled alarms, notifications and the recorded kill calls.
 */
package com.zalvarex.cloud.radarscanview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityEvent;

import com.ais.backrun.MainService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.dalmetix.locker.lock.WindowChangeDetectingService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The background chain: screen broadcasts, the repeating alarm, NewService, MainService's
 * hibernation, AlarmReceiver at boot and the clean reminder on a window change.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {

    /** Records every killBackgroundProcesses call (the stock shadow keeps only the last). */
    @Implements(ActivityManager.class)
    public static class KillRecordingActivityManager extends ShadowActivityManager {
        /**
         * Static so the shadow instance and the test share it; the test that uses it clears it
         * first.
         */
        static final List<String> killed = new ArrayList<>();

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            // Appends instead of replacing, so every kill made in one start is seen.
            killed.add(packageName);
        }
    }

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Returns null once no started service is left.
     */
    private Intent nextStartedService() {
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void screenOffAndOnRestartScreenServiceWithState() {
        // Creating the service is what makes the screen broadcasts reach it; each broadcast below
        // starts it again.
        Robolectric.buildService(MPScreenOnOffService.class).create();
        boolean[] screenOff = {true, false};
        for (boolean off : screenOff) {
            app.sendBroadcast(new Intent(off ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = nextStartedService();
            assertEquals(MPScreenOnOffService.class.getName(), started.getComponent().getClassName());
            // The default is the opposite of the expected value, so an intent without the
            // screen_state extra fails.
            assertEquals(off, started.getBooleanExtra("screen_state", !off));
        }
    }

    @Test
    public void startWithScreenOnArmsRepeatingAlarmForNewService() {
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // With the screen off, starting the service schedules no alarm.
        shadowOf(pm).setIsInteractive(false);
        Robolectric.buildService(MPScreenOnOffService.class).create().startCommand(0, 1);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        shadowOf(pm).setIsInteractive(true);
        Robolectric.buildService(MPScreenOnOffService.class).create().startCommand(0, 2);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The alarm wakes the device and repeats every 20,000 ms, and its PendingIntent starts
        // NewService.
        assertEquals(20 * 1000, alarm.interval);
        assertEquals(NewService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void newServiceStartsMainServiceAndStops() {
        NewService service = Robolectric.buildService(NewService.class).create().startCommand(0, 1).get();
        assertEquals(MainService.class.getName(), nextStartedService().getComponent().getClassName());
        // NewService starts MainService and then stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    @Config(shadows = KillRecordingActivityManager.class)
    public void mainServiceKillsOnlyHibernatedPackages() {
        KillRecordingActivityManager.killed.clear();
        // Only keys with the mykey_ prefix and a true value count: com.a and com.c are killed,
        // com.b is stored false and com.d has another prefix.
        prefs.edit().putBoolean("mykey_com.a", true).putBoolean("mykey_com.b", false)
                .putBoolean("mykey_com.c", true).putBoolean("runkey_com.d", true).commit();
        MainService service = Robolectric.buildService(MainService.class).create().get();
        // START_STICKY asks the system to restart the service if it is killed.
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(app, MainService.class), 0, 1));
        // Sorted because the preferences do not give their keys in a fixed order.
        Collections.sort(KillRecordingActivityManager.killed);
        assertEquals(Arrays.asList("com.a", "com.c"), KillRecordingActivityManager.killed);
    }

    @Test
    public void bootStartsNewServiceUnlessMainServiceRuns() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NewService.class.getName(), nextStartedService().getComponent().getClassName());

        // Reporting MainService as running makes the next boot start nothing.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MainService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStartedService());
    }

    @Test
    public void windowChangePostsCleanReminderOnlyAfterLongEnough() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        WindowChangeDetectingService service =
                Robolectric.buildService(WindowChangeDetectingService.class).create().get();
        // Clean times are stored in seconds.
        long now = System.currentTimeMillis() / 1000;
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.example.other");

        // 600 s ago is too recent: no notification 111 is posted and the clean time is left as it
        // was.
        prefs.edit().putLong("cleantime", now - 600).commit();
        service.onAccessibilityEvent(event);
        assertNull(shadowOf(nm).getNotification(111));
        assertEquals(now - 600, prefs.getLong("cleantime", 0));

        // 200,000 s ago, about 55 hours, is long enough: notification 111 is posted and opens
        // MainActivity.
        prefs.edit().putLong("cleantime", now - 200000).commit();
        service.onAccessibilityEvent(event);
        Notification notification = shadowOf(nm).getNotification(111);
        assertNotNull(notification);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The clean time is rewritten to the current time or later, which per the 600 s case keeps
        // the next window change from posting again.
        assertFalse(prefs.getLong("cleantime", 0) < now);
    }
}
