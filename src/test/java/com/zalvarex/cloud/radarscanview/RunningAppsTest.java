/*
 * Drives RunningProcessActivity and its RunningFragment under Robolectric, with AsyncTasks run at
 * once and the main looper advanced by hand. setUp starts the activity, and because the machine
 * has no app processes, the first load ends in the "No background process" dialog. The tests
 * rebuild the fragment's view to check reloading. They also hand the fragment a two-app list, tick
 * both rows and press the snackbar action. They then check the preference stamps, the last package
 * closed and the reload that follows confirming the "Hibernated" dialog.
 */
package com.zalvarex.cloud.radarscanview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvarex.speedboster.CloudApplication;
import com.zalvarex.speedboster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * RunningProcessActivity's list of running apps. This machine runs no Android app process, so
 * every load finds none; a test hands the fragment a list as its loader would.
 */
@RunWith(RobolectricTestRunner.class)
public class RunningAppsTest {

    /**
     * The main looper is paused, so posted work runs only when a test idles it. Every step that
     * expects UI changes is therefore followed by an idle call.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private FragmentActivity activity;

    @Before
    public void setUp() {
        // Running each AsyncTask on the calling thread makes loads finish during setup or idling,
        // not on a background thread the test would have to wait for.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() takes the activity through create, start and resume, so the fragment is attached
        // and begins loading.
        activity = Robolectric.buildActivity(RunningProcessActivity.class).setup().get();
        // Runs the work the load posted; with no running apps this leaves the "No background
        // process" dialog on screen.
        looper.idle();
    }

    /** The latest dialog, which must be a SweetAlertDialog titled title. */
    private static Dialog sweetDialog(String title) {
        // ShadowDialog records the most recently shown dialog, so a helper called after an action
        // sees the dialog that action raised.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SweetAlertDialog && dialog.isShowing());
        assertEquals(title, ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        return dialog;
    }

    @Test
    public void noRunningAppShowsDialogWhoseOkFinishes() {
        // Pressing the dialog's confirm button is expected to finish the activity.
        sweetDialog("No background process").findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Takes the list's view down and makes it again, as the back stack does; it loads anew. */
    private RunningFragment makeViewAgain() {
        // Detaching and then attaching the same fragment destroys and recreates its view without
        // creating a new fragment, which is what a back-stack return does.
        FragmentManager fragments = activity.getSupportFragmentManager();
        RunningFragment fragment = (RunningFragment) fragments.findFragmentById(R.id.container);
        fragments.beginTransaction().detach(fragment).commitNow();
        fragments.beginTransaction().attach(fragment).commitNow();
        // Lets the reload that the new view starts run to its end before the test inspects the
        // dialog.
        looper.idle();
        return fragment;
    }

    @Test
    public void viewMadeAgainLoadsAgainUnlessInTheBackground() {
        // The flag is a static field, so it is reset in finally. Otherwise it would leak into the
        // second half of this test and into later tests in the same JVM.
        CloudApplication.isInBackground = true;
        try {
            // While the app counts as in the background, the rebuilt view must not leave the load
            // dialog up.
            assertFalse(makeViewAgain().packageLoadDialog.isShowing());
        } finally {
            CloudApplication.isInBackground = false;
        }
        RunningFragment fragment = makeViewAgain();
        assertFalse(fragment.packageLoadDialog.isShowing());
        // After the normal reload, the dialog is closed and the list has an adapter, which shows
        // that the load reached the list setup.
        assertNotNull(((ListView) fragment.getView().findViewById(com.zallavo.protect.R.id.list)).getAdapter());
    }

    @Test
    public void checkedRowsAreClosedAndStampedThenListReloads() {
        RunningFragment fragment = (RunningFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        ArrayList<RunningFragment.PackageInfoHolder> apps = new ArrayList<>();
        for (String name : new String[] {"Alpha", "Beta"}) {
            // PackageInfoHolder is an inner class, so each instance is created through the
            // fragment. Its label and package name are set by reflection rather than through
            // setters.
            RunningFragment.PackageInfoHolder app = fragment.new PackageInfoHolder();
            ReflectionHelpers.setField(app, "packageLabel", name);
            ReflectionHelpers.setField(app, "packageName", "com.example." + name.toLowerCase());
            apps.add(app);
        }
        // The list is stored in the field as well as passed to setupList, in the way a finished
        // load would leave the fragment.
        fragment.myAllPackages = apps;
        fragment.setupList(apps);
        // Advancing the clock 100 ms lets the ListView lay out its rows, so getChildAt returns
        // real views.
        looper.idleFor(Duration.ofMillis(100));
        ListView list = (ListView) activity.findViewById(com.zallavo.protect.R.id.list);
        // One row is expected per holder, in the order given: "Beta" is the second row.
        assertEquals(2, list.getChildCount());
        assertEquals("Beta", ((TextView) list.getChildAt(1).findViewById(R.id.pkg_name)).getText().toString());

        // Offline, so a row tap's quick scan stays on this machine.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        // Clicks each of the two rows in turn, at positions 0 and 1, with the position also passed
        // as the id.
        for (int i = 0; i < 2; i++) {
            list.performItemClick(list.getChildAt(i), i, i);
        }
        // One second of looper time lets the row clicks finish their work and the snackbar appear.
        looper.idleFor(Duration.ofSeconds(1));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // A clicked row is recorded under "runkey_" followed by the package name.
        assertTrue(prefs.getBoolean("runkey_com.example.alpha", false));
        TextView action = (TextView) activity.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("Close Applications", action.getText().toString());

        // The clean stamp is compared in whole seconds, so the starting time is also truncated to
        // seconds. A stamp written during the click is then at least this value.
        long before = System.currentTimeMillis() / 1000;
        action.performClick();
        assertTrue(prefs.getLong("runkeyclean_com.example.alpha", 0) >= before);
        assertTrue(prefs.getLong("runkeyclean_com.example.beta", 0) >= before);
        // Robolectric's ShadowActivityManager reports the package of the last
        // killBackgroundProcesses call. Beta being last shows that both rows were closed in list
        // order.
        assertEquals("com.example.beta",
                shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());

        // Confirming "Hibernated" starts a new load, and on this machine that load finds nothing.
        sweetDialog("Hibernated").findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        looper.idle();
        // The reload empties the list and raises the "No background process" dialog again.
        assertEquals(0, list.getAdapter().getCount());
        sweetDialog("No background process");
    }
}
