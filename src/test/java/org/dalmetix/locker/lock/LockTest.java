/*
 * Checks the app lock end to end under Robolectric. WindowChangeDetectingService turns
 * window-change events into a LockService start for a locked package, but only while
 * AppLockService runs. LockService puts an overlay lock screen in the window manager and removes
 * it on the right password or on hide. setUp installs a "Notes" package, marks it locked in the
 * app preferences and sets the password "1234". The tests count the window manager's views to see
 * whether the lock screen is up.
 */
package org.dalmetix.locker.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvarex.speedboster.R;

import org.dalmetix.locker.util.PrefUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

/**
 * The lock itself: the window watcher starts the lock screen for a locked app, and the lock
 * screen goes only with the right password or hide.
 */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

    /**
     * One application context is shared by the package manager, the preferences and the window
     * manager used here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The package is installed with the label "Notes" so that the lock screen has a name to
        // display.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.example.notes";
        info.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(app.getPackageManager()).installPackage(info);
        // A true value under a package's name in the apps preferences marks that package as
        // locked.
        PrefUtils.apply(PrefUtils.appsPrefs(app).edit().putBoolean("com.example.notes", true));
        PrefUtils.setPassword(app, "1234");
    }

    private static AccessibilityEvent windowOf(String packageName) {
        // Only window-state changes are built, since these are what the watcher reacts to.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        return event;
    }

    @Test
    public void windowOfALockedAppStartsTheLockScreen() {
        WindowChangeDetectingService watcher = Robolectric.buildService(WindowChangeDetectingService.class).create().get();
        ShadowApplication shadowApp = shadowOf(app);
        // AppLockService is created and kept running through the try block; the last check relies
        // on its destruction.
        ServiceController<AppLockService> lock = Robolectric.buildService(AppLockService.class).create();
        try {
            watcher.onAccessibilityEvent(windowOf("com.example.notes"));
            // getNextStartedService removes the intent it returns, so a later null means nothing
            // new was started.
            Intent started = shadowApp.getNextStartedService();
            assertEquals(LockService.class.getName(), started.getComponent().getClassName());
            assertEquals(LockService.ACTION_COMPARE, started.getAction());
            assertEquals("com.example.notes", started.getStringExtra(LockService.EXTRA_PACKAGENAME));

            // Another window of the locked app, such as a dialog, keeps the lock screen.
            Robolectric.buildService(LockService.class, started).create().startCommand(0, 1);
            watcher.onAccessibilityEvent(windowOf("com.example.notes"));
            // The first lock screen stays and no second start is queued while another window of
            // the same app opens.
            assertEquals(1, views().size());
            assertNull(shadowApp.getNextStartedService());

            // A window with no package is passed over as no app.
            watcher.onAccessibilityEvent(windowOf(null));
            // Switching to an unlocked app starts nothing and removes the lock screen.
            watcher.onAccessibilityEvent(windowOf("com.example.clock"));
            assertNull(shadowApp.getNextStartedService());
            assertTrue(views().isEmpty());
        } finally {
            lock.destroy();
        }
        // With the lock service stopped, a locked app opens freely.
        watcher.onAccessibilityEvent(windowOf("com.example.notes"));
        // Once AppLockService is destroyed, the locked app's window starts no lock service.
        assertNull(shadowApp.getNextStartedService());
    }

    private List<View> views() {
        // The window manager shadow lists the views added to it, which is how the tests see the
        // overlay.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void lockScreenGoesOnlyWithTheRightPasswordOrHide() {
        Intent intent = LockService.getLockIntent(app, "com.example.notes");
        // Start id 1 shows the first lock screen; the later start with id 2 shows it again after
        // unlocking.
        ServiceController<LockService> controller = Robolectric.buildService(LockService.class, intent).create().startCommand(0, 1);
        assertEquals(1, views().size());
        View screen = views().get(0);
        // The screen is added as an application overlay, so it sits above the locked app's window.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) screen.getLayoutParams()).type);
        assertEquals("Notes", ((TextView) screen.findViewById(R.id.lock_app_name)).getText().toString());

        EditText password = (EditText) screen.findViewById(R.id.lock_password);
        password.setText("0000");
        screen.findViewById(R.id.lock_unlock).performClick();
        // A wrong password leaves the screen up and shows a "Wrong password" toast.
        assertEquals(1, views().size());
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());

        password.setText("1234");
        screen.findViewById(R.id.lock_unlock).performClick();
        assertTrue(views().isEmpty());
        // The right password removes the screen and the service stops itself.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        controller.startCommand(0, 2);
        assertEquals(1, views().size());
        // hide takes the lock screen down without a password.
        LockService.hide(app);
        assertTrue(views().isEmpty());
    }
}
