/*
 * Checks BoostListActivity's list of installed apps that request the boot-completed permission,
 * using packages installed in the shadow package manager before each test. The list loads through
 * an AsyncTask, here run inline, and fills after a short idle. Each row's checkbox writes a
 * mykey_<package> flag to the default preferences, the prefix MainService reads when it hibernates
 * apps, and kills that package right away. Kills are read back from the ActivityManager shadow,
 * which keeps only the last package.
 */
package com.zalvarex.cloud.radarscanview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvarex.speedboster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * BoostListActivity's list of installed apps that start at boot.
 */
@RunWith(RobolectricTestRunner.class)
public class BootAppsTest {

    private static final String BOOT = "android.permission.RECEIVE_BOOT_COMPLETED";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private BoostListActivity activity;

    @Before
    public void setUp() {
        // Of these four, only the two user apps with the boot permission reach the list; the
        // system app and the one with only INTERNET are left out.
        install("com.example.zeta", "Zeta", 0, BOOT);
        install("com.example.alpha", "Alpha", 0, BOOT);
        install("com.example.settings", "Settings", ApplicationInfo.FLAG_SYSTEM, BOOT);
        install("com.example.quiet", "Quiet", 0, "android.permission.INTERNET");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Each package requests one permission, marked granted in the parallel flags array.
     */
    private void install(String packageName, String label, int flags, String permission) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.requestedPermissions = new String[] {permission};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Opens the list and returns the labels of its rows. */
    private ListView open(List<String> labels) {
        activity = Robolectric.buildActivity(BoostListActivity.class).setup().get();
        // The 100 ms idle lets the load's result be posted and the rows be laid out; only rows
        // that exist as child views are read.
        looper.idleFor(Duration.ofMillis(100));
        ListView list = (ListView) activity.findViewById(com.zallavo.protect.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.pkg_name)).getText().toString());
        }
        return list;
    }

    private String killed() {
        // Robolectric's shadow keeps only the package of the latest killBackgroundProcesses call.
        return shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage();
    }

    @Test
    public void listsBootAppsByLabelAndCheckingHibernates() {
        List<String> labels = new ArrayList<>();
        ListView list = open(labels);
        // Rows are sorted by label, and the app's own package, labelled Speed Booster, is among
        // them.
        assertEquals(Arrays.asList("Alpha", "Speed Booster", "Zeta"), labels);

        CheckBox mark = (CheckBox) list.getChildAt(0).findViewById(R.id.mark);
        mark.performClick();
        // Checking writes true under mykey_ plus the package name and kills that package at once.
        assertTrue(prefs.getBoolean("mykey_com.example.alpha", false));
        assertEquals("com.example.alpha", killed());
        // After a second a snackbar offers the Hibernate action, which opens a SweetAlertDialog
        // titled Hibernated.
        looper.idleFor(Duration.ofSeconds(1));
        TextView action = (TextView) activity.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("Hibernate", action.getText().toString());
        action.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SweetAlertDialog && dialog.isShowing());
        assertEquals("Hibernated",
                ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());

        mark.performClick();
        // Unchecking writes false rather than removing the key.
        assertFalse(prefs.getBoolean("mykey_com.example.alpha", true));
    }

    @Test
    public void storedChoiceChecksRowAndKillsAgainWhenListed() {
        prefs.edit().putBoolean("mykey_com.example.zeta", true).commit();
        ListView list = open(new ArrayList<String>());
        // Row 0 is Alpha, unchecked; row 2 is Zeta, checked from the stored flag.
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.mark)).isChecked());
        assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.mark)).isChecked());
        // A stored flag kills its package again as soon as its row is shown.
        assertEquals("com.example.zeta", killed());
        // Drawing the stored choice is no new choice: it brings no snackbar.
        assertNull(activity.findViewById(android.support.design.R.id.snackbar_action));
    }

    @Test
    public void leavingWhileTheListLoadsDropsIt() {
        List<Runnable> loads = new ArrayList<>();
        // Loads are queued instead of run, so the test chooses when each part happens.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        activity = Robolectric.buildActivity(BoostListActivity.class).setup().get();
        // The background part runs first, then the fragment is removed, then idling delivers the
        // result, which must not build the list in the removed fragment.
        loads.get(0).run();
        FragmentManager fragments = activity.getSupportFragmentManager();
        fragments.beginTransaction().remove(fragments.findFragmentById(R.id.container)).commitNow();
        looper.idle();
        assertNull(activity.findViewById(com.zallavo.protect.R.id.list));
    }
}
