/*
 * Each ACTION_COMPARE start replaces any lock screen this service already shows with a fresh one
 * for the given package. The static sShown points at the instance whose window is up, which lets
 * hide reach it from any context. Showing, unlocking, hide and onDestroy all go through
 * removeView, which takes the window off and clears sShown only while it still names this
 * instance. A correct password or hide also stops the service, while a wrong one clears the field
 * and shows a toast.
 */
package org.dalmetix.locker.lock;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvarex.speedboster.R;

import org.dalmetix.locker.util.PrefUtils;

/**
 * Lays a lock screen over a locked app. Started with ACTION_COMPARE and the app's package in
 * EXTRA_PACKAGENAME, it shows an overlay window that asks for the lock password; the right one
 * removes it, hide removes it without one.
 */
public class LockService extends Service {

    /**
     * The action onStartCommand checks for; a start with any other action shows nothing.
     */
    public static final String ACTION_COMPARE = "org.dalmetix.locker.lock.action.COMPARE";
    public static final String EXTRA_PACKAGENAME = "org.dalmetix.locker.lock.extra.PACKAGENAME";

    /**
     * The service while its lock screen is shown, so hide can remove it without starting it.
     */
    private static LockService sShown;

    /**
     * Assigned in show before the view is added, so it is set whenever removeView finds a non-null
     * mView.
     */
    private WindowManager mWindowManager;
    private View mView;

    public static Intent getLockIntent(Context c, String packageName) {
        Intent intent = new Intent(c, LockService.class);
        intent.setAction(ACTION_COMPARE);
        intent.putExtra(EXTRA_PACKAGENAME, packageName);
        return intent;
    }

    /**
     * Removes the lock screen if one is shown.
     */
    public static void hide(Context c) {
        // sShown is non-null only between a show and the next removeView of that same instance.
        if (sShown != null) {
            sShown.finish();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or another action shows nothing, and the service keeps running until it is
        // stopped.
        if (intent != null && ACTION_COMPARE.equals(intent.getAction())) {
            show(intent.getStringExtra(EXTRA_PACKAGENAME));
        }
        // Not sticky, so the system does not restart a killed service with no package to show.
        return START_NOT_STICKY;
    }

    private void show(String packageName) {
        // Takes down a window left from an earlier start, so a second ACTION_COMPARE replaces the
        // screen instead of stacking another.
        removeView();
        mView = LayoutInflater.from(this).inflate(R.layout.mpant_lock_screen, null);
        ((TextView) mView.findViewById(R.id.lock_app_name)).setText(getAppName(packageName));
        final EditText password = (EditText) mView.findViewById(R.id.lock_password);
        mView.findViewById(R.id.lock_unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored password is read again on each tap, so a change made while the screen
                // is up applies to the next try.
                if (password.getText().toString().equals(PrefUtils.getPassword(LockService.this))) {
                    finish();
                } else {
                    password.setText("");
                    Toast.makeText(LockService.this, R.string.locker_wrong_password, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // From Android O, TYPE_APPLICATION_OVERLAY is the window type apps may use for overlays;
        // earlier versions use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // Full screen, with flags 0, so the window can take focus and the password field can get
        // the keyboard.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                type, 0, PixelFormat.TRANSLUCENT);
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mView, params);
        // Set only after addView returns, so hide finds only an instance whose window is up.
        sShown = this;
    }

    /**
     * The app's label, or its package name when it has none.
     */
    private String getAppName(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            // getApplicationInfo throws for a package that is not installed, and the raw package
            // name is shown instead.
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    private void removeView() {
        if (mView != null) {
            mWindowManager.removeView(mView);
            mView = null;
        }
        // Cleared only when it names this instance, so another instance's shown screen stays
        // reachable by hide.
        if (sShown == this) {
            sShown = null;
        }
    }

    /**
     * onDestroy calls removeView again after stopSelf; by then mView is null and nothing more is
     * removed.
     */
    private void finish() {
        removeView();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Covers a stop that did not go through finish, such as stopService, so no window outlives
        // the service.
        removeView();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }
}
