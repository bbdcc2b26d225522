/*
 * Robolectric tests of MainActivity's App Lock tab, run against three fake installed packages plus
 * the app's own "Speed Booster" entry. setUp enables the manifest's accessibility service, gives
 * the neighbouring Boost tab a battery broadcast and refuses its ServiceReader bind, and makes
 * AsyncTasks run inline. openTab builds the activity, pages to index 2 and idles the main looper;
 * row and rows then read the list. The tests check the sectioned list, stored priorities, lock
 * toggling with its service restarts, and the first-run password dialog.
 */
package org.dalmetix.locker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvarex.cloud.radarscanview.MainActivity;
import com.zalvarex.cloud.radarscanview.ServiceReader;
import com.zalvarex.speedboster.R;

import org.dalmetix.locker.lock.AppLockService;
import org.dalmetix.locker.util.PrefUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The App Lock tab of MainActivity: its app list, a tap that locks an app, and the set-password
 * dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockTabTest {

    /**
     * Robolectric's application; setUp and the tests change its package manager, secure settings,
     * preferences and shadow through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Settings and Clock both carry FLAG_SYSTEM, yet the expected list puts Settings under
        // Important and Clock under System. Notes, with no flags, lands under Other.
        install("com.android.settings", "Settings", ApplicationInfo.FLAG_SYSTEM);
        install("com.example.clock", "Clock", ApplicationInfo.FLAG_SYSTEM);
        install("com.example.notes", "Notes", 0);
        // The manifest's accessibility service is turned on, so the tab shows no prompt for it.
        ServiceInfo watcher = app.getPackageManager().queryIntentServices(
                new Intent(AccessibilityService.SERVICE_INTERFACE), 0).get(0).serviceInfo;
        // Both settings are written: the global switch, and the enabled list holding the flattened
        // "package/class" name. The get(0) above needs at least one service in the manifest to
        // answer the accessibility intent, or it throws.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(watcher.packageName, watcher.name).flattenToString());
        // The Boost tab next to it reads the battery state and binds ServiceReader.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        // Robolectric then refuses any bind to ServiceReader, so the Boost tab's bindService call
        // fails.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, ServiceReader.class));
        // The apps load on this thread; their list still reaches the tab through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Installs a minimal package whose nonLocalizedLabel becomes the row title. The package name
     * is set on both PackageInfo and ApplicationInfo.
     */
    private void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Opens the app, selects the App Lock tab and lets its load end; returns the list. */
    private ListView openTab() {
        // setup() takes the activity through create, start, resume and visible before the pager is
        // moved.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Idling runs the posted load result and any work delayed up to one second, so the adapter
        // is filled before the list is returned.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return (ListView) activity.findViewById(R.id.lvAppList);
    }

    /** Scrolls the list to the app's row, as a user would, and returns it. */
    private View row(ListView list, String title) {
        // Linear search by equals: items must be the title strings themselves. The loop has no
        // bound, so an absent title runs past the adapter's end.
        int position = 0;
        while (!title.equals(list.getAdapter().getItem(position))) {
            position++;
        }
        list.setSelection(position);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The child index is relative to the first visible row, e.g. position 5 with first visible
        // 3 gives child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Section headers are adapter items too, so the result reads like "[Important, Settings, ...]"
     * in List.toString form.
     */
    private static String rows(ListAdapter adapter) {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i));
        }
        return rows.toString();
    }

    @Test
    public void listsTheInstalledAppsInThreeSections() {
        assertEquals("[Important, Settings, System, Clock, Other, Notes, Speed Booster]", rows(openTab().getAdapter()));
    }

    @Test
    public void storedListTakesEachAppsOwnPriority() {
        // Stored sets keep no order, and the two apps of priority 2 share one entry.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putStringSet("pack_key", new HashSet<>(Arrays.asList("com.example.clock", "com.example.notes", "com.zalvarex.speedboster")))
                .putStringSet("pri_key", new HashSet<>(Arrays.asList("4", "2")))
                .putStringSet("lock_key", new HashSet<>(Arrays.asList("false")))
                .commit();
        // With a stored list, only stored packages appear: Settings drops out, and Important shows
        // its empty-state row instead of an app.
        assertEquals("[Important, No important apps here, System, Clock, Other, Notes, Speed Booster]",
                rows(openTab().getAdapter()));
    }

    @Test
    public void tapLocksAndSecondTapUnlocks() {
        ListView list = openTab();
        ShadowApplication shadowApp = shadowOf(app);
        // Clears services started while the activity came up, so the queues below hold only what
        // the taps cause.
        shadowApp.clearStartedServices();

        View notes = row(list, "Notes");
        // The row's name gets the width it needs beside the lock marker's box.
        TextView name = (TextView) notes.findViewById(R.id.text);
        // A name narrower than its measured text would be clipped.
        assertTrue(name.getWidth() >= name.getPaint().measureText("Notes"));
        notes.performClick();
        // Locking writes to both stores: a true flag under the package name, and the locked-apps
        // list.
        assertTrue(PrefUtils.appsPrefs(app).getBoolean("com.example.notes", false));
        assertTrue(PrefUtils.getLockedApps(app).contains("com.example.notes"));
        assertEquals(View.VISIBLE, notes.findViewById(R.id.infoimage).getVisibility());
        assertEquals("com.example.notes is locked", ShadowToast.getTextOfLatestToast());
        // A lock stops AppLockService and then starts it again. Each getNext call consumes one
        // entry from its queue.
        assertEquals(AppLockService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        assertEquals(AppLockService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

        notes.performClick();
        // Unlocking removes the key rather than storing false.
        assertFalse(PrefUtils.appsPrefs(app).contains("com.example.notes"));
        assertEquals(View.GONE, notes.findViewById(R.id.infoimage).getVisibility());
        assertEquals("com.example.notes is unlocked", ShadowToast.getTextOfLatestToast());
        // The unlock is checked only for a new start of the service; stops are not checked here.
        assertEquals(AppLockService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void asksForAPasswordUntilOneIsStored() {
        // Overlay permission is granted, and opening the tab with no stored password then shows
        // the password dialog.
        ShadowSettings.setCanDrawOverlays(true);
        openTab();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Set the lock password", shadowOf(dialog).getTitle().toString());

        // An empty password is refused and the dialog stays.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("The password can't be empty", ShadowToast.getTextOfLatestToast());
        // The refused attempt stores nothing.
        assertEquals("", PrefUtils.getPassword(app));

        ((EditText) shadowOf(dialog).getView()).setText("1234");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("1234", PrefUtils.getPassword(app));

        // reset() forgets earlier dialogs, so the null below shows that the second opening built
        // no dialog once a password was stored.
        ShadowAlertDialog.reset();
        openTab();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
