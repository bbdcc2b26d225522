/*
 * Watches window-state changes for two jobs: posting a clean reminder once more than 1000 minutes
 * have passed since the stored "cleantime", and driving an app lock. For the lock, each event
 * reloads the locked set from PrefUtils and the "lastpack" preference, then checkPackageChanged
 * hides the locker through LockService and starts it again for a locked package other than the one
 * last shown. "lastpack" in the default SharedPreferences carries state between events: it is set
 * when the locker is shown and cleared when a different app comes forward. Window changes from
 * this app's own package leave the lock state alone.
 */
package org.dalmetix.locker.lock;

import android.accessibilityservice.AccessibilityService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.zalvarex.cloud.radarscanview.AppRater;
import com.zalvarex.cloud.radarscanview.MainActivity;
import com.zalvarex.speedboster.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.dalmetix.locker.util.PrefUtils;


public class WindowChangeDetectingService extends AccessibilityService {

    /**
     * Holds "lastpack" as it was read at the start of the current event, before that preference
     * may be cleared. It is compared with the foreground package to decide whether to hide and
     * reshow the locker.
     */
    String mLastPackageName = "";
    /**
     * Rebuilt from PrefUtils.getLockedApps on every handled event, so changes to the locked set
     * take effect at the next window change. Every value stored is true.
     */
    private Map<String, Boolean> mLockedPackages;
    private Map<String, Runnable> mUnlockMap;
    private boolean mServiceRunning = false;


    /**
     * Fixed notification id, also used as the PendingIntent request code, so a new reminder
     * replaces an earlier one instead of stacking.
     */
    private int notificationIdOne = 111;
    private NotificationManager myNotificationManager;
    /**
     * Assigned in onAccessibilityEvent before checkPackageChanged runs. onLockedAppOpen writes
     * through it, so it must be set first.
     */
    SharedPreferences  setNoti;

    String unlockedapps;



    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {



        if(event.getEventType()==AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
//Log global timer to see if should activate dashboard cleaning
            Log.e("EXAT WINDOW OPENING", "true");

            Long timetoelapse = 0L;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

            long currentTime = System.currentTimeMillis();


            Long now = System.currentTimeMillis();
            // Converted to seconds, the unit stored under "cleantime", so diff is also in seconds.
            now = now/1000;
//GET LAST CheckIN STORED
            Long lastCleanTime = prefs.getLong("cleantime", 0);
//initialize diff in seconds
            Long diff = now-lastCleanTime;


            // Minutes, as AppRater gives below: 90000 seconds since the stored clean time gives
            // 1500, which passes the check against 1000 below.
            Long diffmin = diff/60;

            Log.e("mms", lastCleanTime.toString());

            long launchCount =  prefs.getLong("launch_count", 0) + 1;


            // With no stored clean time, diff would be the seconds since the epoch and would
            // always pass the check. The value from AppRater.mins_since_launched2 is used instead.
            if (lastCleanTime == 0) {
                timetoelapse = AppRater.mins_since_launched2(this);
            }else{
                timetoelapse = diffmin;
            }
            Log.e("elapse", timetoelapse.toString());
//If enough time has elapsed since the last clean, show the notification and store the new clean time

            if (timetoelapse > 1000) {

                    displayNotificationOne();

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("cleantime", now);
                    editor.commit();


            }




           Log.e("Windowdetect","Window Package: "+event.getPackageName());


            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                             mServiceRunning = AppLockService.isRunning(this);

                // The lock service is started only while this preference is on.
                Boolean toggle = prefs.getBoolean("applock_toggle", false);



                // startService does not create the service at once, so a service started here
                // counts as running from a later event, once its onCreate has run.
                if (toggle ) {
                    Intent serviceIntent = new Intent(this, AppLockService.class);
                    startService(serviceIntent);


                }
//reinitialize
                            mServiceRunning = AppLockService.isRunning(this);
                if(mServiceRunning) {
                    //initialize check

                    setNoti = PreferenceManager.getDefaultSharedPreferences(this);

                    String lastpack = setNoti.getString("lastpack", "");
                     unlockedapps = setNoti.getString("unlockedapps", "");
                    unlockedapps.split(";");

                    Log.e("UNLOCKED APPS", unlockedapps);



                    // A null package name becomes "", which is then handled like any other foreign
                    // package.
                    String curpack = event.getPackageName() != null ? event.getPackageName().toString() : null;
                if(curpack ==null){
                    curpack ="";
                }
                    // Window changes from this app itself, such as the locker screen, leave
                    // "lastpack" set. Returning to the app just unlocked therefore does not lock
                    // it again.
                    if(!curpack.contentEquals(getBaseContext().getPackageName()))
                                        {

// Forget the last unlocked package once another app comes to the front.
                    if (!curpack.contentEquals(lastpack)) {
                        SharedPreferences.Editor editor = setNoti.edit();
                        editor.putString("lastpack", "");
                        editor.commit();


                    }
                    }


                    // Uses the value read before the clear above, so checkPackageChanged still
                    // sees the package that was last locked.
                    mLastPackageName = lastpack;

                    mLockedPackages = new HashMap<>();

                    Set<String> apps = PrefUtils.getLockedApps(this);
                    for (String s : apps) {
                        mLockedPackages.put(s, true);
                    }




                    if (!curpack.contentEquals(getBaseContext().getPackageName())) {

                                        checkPackageChanged(curpack);
                                    }


                }
            }

        }

    }

    /**
     * Close runs before open. When another app than the last locked one comes to the front, the
     * locker is hidden first and then shown again only for a locked package; another window of the
     * app behind the locker keeps it.
     */
    private void checkPackageChanged(String packageName) {
        if (!mLastPackageName.contentEquals(packageName)) {
            onAppClose(packageName);
        }
            onAppOpen(packageName);
    }



    private void onAppOpen(String open) {

        if (mLockedPackages.containsKey(open)) {
            onLockedAppOpen(open);
        }
    }

    private void onLockedAppOpen(String open) {
//Get from key: value
        boolean locked = mLockedPackages.get(open);
        // Example: with lastpack "a", a return to "a" after unlocking neither hides nor reshows
        // the locker. If locked "b" comes forward instead, lastpack is cleared, the locker is
        // hidden, then shown for "b", and lastpack becomes "b".
        if (locked && !mLastPackageName.contentEquals(open)) {

            showLocker(open);
            SharedPreferences.Editor editor = setNoti.edit();
            editor.putString("lastpack", open);
            editor.commit();

        }


    }

    private void showLocker(String packageName) {
        // ACTION_COMPARE and the package extra tell LockService which app the locker guards.
        Intent intent = LockService.getLockIntent(this, packageName);
        intent.setAction(LockService.ACTION_COMPARE);
        intent.putExtra(LockService.EXTRA_PACKAGENAME, packageName);
        startService(intent);
    }

    private void onAppClose(String packageName) {
        if (mLockedPackages.containsKey(packageName)) {
            onLockedAppClose(packageName);
        }
        // Hides the locker whether or not the package leaving is locked.
        LockService.hide(this);
    }

    private void onLockedAppClose(String close) {
        LockService.hide(this);
    }

    @Override
    public void onInterrupt() {
    }

    /**
     * Returns true only when the package manager resolves the event's package and class as an
     * activity. A NameNotFoundException gives false.
     */
    private boolean isForActivity(AccessibilityEvent event) {
        boolean result = false;
        ComponentName activityComponentName = new ComponentName(event
                .getPackageName().toString(), event.getClassName().toString());
        try {
            getPackageManager().getActivityInfo(
                    activityComponentName, 0);

            result = true;
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }
        return result;
    }

    /**
     * Posts the reminder to clean the phone; a tap opens MainActivity.
     */
    protected void displayNotificationOne(){
        myNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String channelId = "clean_reminder";
        // Notification channels exist only from API 26 on. Creating the same channel id again on
        // later calls still leaves one channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            myNotificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    getString(R.string.tab_clean), NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationIdOne,
                new Intent(this, MainActivity.class), 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.mpant_boost_cir_front)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.clean_reminder))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        myNotificationManager.notify(notificationIdOne, builder.build());
    }
}
