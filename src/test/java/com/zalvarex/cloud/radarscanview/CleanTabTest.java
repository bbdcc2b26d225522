/*
 * Checks the Clean tab, which reads every package's cache size from the package manager and shows
 * the system, other and total sizes. On a tap it frees storage and stores the clean time in
 * seconds under cleantime. FreeingPackageManager answers size requests from a background thread
 * after 200 ms and records the size passed to freeStorageAndNotify. AsyncTask loads run on a
 * worker thread that the caller joins, so timing and threads resemble a phone. Each test opens
 * MainActivity with ServiceReader unbindable, selects tab 1 and reads its TwoFragment view, then
 * reaches the clean's steps by moving the paused main looper.
 */
package com.zalvarex.cloud.radarscanview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ApplicationPackageManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zalvarex.speedboster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * The Clean tab of MainActivity: cache sizes from the package manager and the clean.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CleanTabTest.FreeingPackageManager.class)
public class CleanTabTest {

    /**
     * Records the free-storage request, which Robolectric otherwise drops, and reports each cache
     * size 200 ms later from another thread, as a phone's binder threads do.
     */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class FreeingPackageManager extends ShadowApplicationPackageManager {
        /**
         * Static so installs in the test and the shadow instance share it; setUp clears it before
         * each test.
         */
        static final Map<String, PackageStats> SIZES = new HashMap<>();
        /**
         * Stays zero until a free-storage request arrives; the observer is never called back.
         */
        long freed;

        @Implementation
        @Override
        protected void freeStorageAndNotify(long size, IPackageDataObserver observer) {
            freed = size;
        }

        @Implementation
        @Override
        protected void getPackageSizeInfoAsUser(String packageName, int userId, Object observer) {
            // A package missing from SIZES gets a fresh PackageStats, whose cache size is 0.
            PackageStats stats = SIZES.getOrDefault(packageName, new PackageStats(packageName));
            new Thread(() -> {
                try {
                    // The callback comes on this new thread and reports success; an interrupt or a
                    // RemoteException is rethrown there, not on the test thread.
                    Thread.sleep(200);
                    ((IPackageStatsObserver) observer).onGetStatsCompleted(stats, true);
                } catch (InterruptedException | RemoteException e) {
                    throw new RuntimeException(e);
                }
            }).start();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ActivityController<MainActivity> controller;
    private View tab;

    @Before
    public void setUp() {
        // Caches of 209,715,200 system and 104,857,600 other bytes show as 200 and 100 MB.
        FreeingPackageManager.SIZES.clear();
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM, 209715200);
        install("com.example.game", 0, 104857600);
        // The sticky battery broadcast and the unbindable ServiceReader let MainActivity start
        // without a real reader.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, ServiceReader.class));
        // Every AsyncTask load now runs on its own thread.
        ShadowPausedAsyncTask.overrideExecutor(CleanTabTest::runOnWorker);
    }

    /** Runs a load on a plain worker thread, as a phone does, and waits for it to end. */
    private static void runOnWorker(Runnable load) {
        Thread worker = new Thread(load);
        worker.start();
        try {
            // Joining makes execute return only after the background part has ended, so its
            // results are posted before the test's next idle.
            worker.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private void install(String packageName, int flags, long cacheSize) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // FLAG_INSTALLED is added to every package so it counts as installed; the stats go both to
        // Robolectric's package manager and to SIZES, which the size requests above answer from.
        info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(packageName);
        stats.cacheSize = cacheSize;
        shadowOf(app.getPackageManager()).addPackage(info, stats);
        FreeingPackageManager.SIZES.put(packageName, stats);
    }

    private void openTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Index 1 is the Clean tab.
        select(1);
    }

    private void select(int index) {
        MainActivity activity = controller.get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(index).select();
        // The idle runs the posted size results; the tab field is replaced on each call, so text()
        // always reads the latest TwoFragment view.
        looper.idle();
        tab = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TwoFragment).findFirst().get().getView();
    }

    /** The clean time is stored by a thread that posts to the main thread every 100 ms. */
    private long storedCleanTime() throws InterruptedException {
        // Polls at most 250 times with 20 ms sleeps, about 5 s in all, idling each round so the
        // posted store can run; returns 0 if nothing was stored.
        for (int i = 0; i < 250 && prefs.getLong("cleantime", 0) == 0; i++) {
            looper.idle();
            Thread.sleep(20);
        }
        return prefs.getLong("cleantime", 0);
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    @Test
    public void showsCacheSizesAndCleanDrainsThemOnce() throws InterruptedException {
        openTab();
        // 200.0 MB comes from the system package, 100.0 MB from the other, and 300.0 MB is their
        // sum.
        assertEquals("200.0 MB", text(R.id.astats));
        assertEquals("100.0 MB", text(R.id.astats2));
        assertEquals("300.0 MB", text(R.id.astats3));

        long before = System.currentTimeMillis() / 1000;
        tab.findViewById(R.id.circle_fg).performClick();
        looper.idleFor(Duration.ofMillis(2600));
        FreeingPackageManager pm = Shadow.extract(app.getPackageManager());
        // The clean starts 2.6 s after the tap and asks to free Long.MAX_VALUE bytes.
        assertEquals(Long.MAX_VALUE, pm.freed);
        long stored = storedCleanTime();
        // The stored time falls between the second before the tap and now.
        assertTrue(stored >= before && stored <= System.currentTimeMillis() / 1000);

        // The 10 s countdown plus 2.7 s ends with every size at 0 MB, the success text shown and
        // the size boxes hidden.
        looper.idleFor(Duration.ofMillis(10000 + 2700));
        assertEquals("0 MB", text(R.id.astats));
        assertEquals("0 MB", text(R.id.astats2));
        assertEquals("0 MB", text(R.id.astats3));
        assertEquals("Phone cleaned successfully", text(R.id.result_positive));
        assertEquals(View.GONE, tab.findViewById(R.id.rl_layout).getVisibility());

        tab.findViewById(R.id.circle_fg).performClick();
        // A second tap shows a Cleaned recently dialog instead of cleaning again.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SweetAlertDialog && dialog.isShowing());
        assertEquals("Cleaned recently",
                ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
    }

    @Test
    public void sizesStayRightWhenTheTabIsShownAgainOrLeftBeforeTheyLoad() {
        openTab();
        // Two tabs away the pager drops the tab's view; coming back builds it and loads again.
        ViewPager pager = controller.get().findViewById(R.id.viewpager);
        // Page 3 is two pages from page 1, beyond the ViewPager's default offscreen limit of one
        // page.
        pager.setCurrentItem(3, false);
        looper.idle();
        select(1);
        // The rebuilt view shows the same sizes, so the load ran again for the new view.
        assertEquals("200.0 MB", text(R.id.astats));
        assertEquals("100.0 MB", text(R.id.astats2));

        // A load that runs after the activity is gone still ends, without a crash. The Clean tab's
        // load is the first one queued.
        List<Runnable> loads = new ArrayList<>();
        // From here loads are queued, and openTab builds a new activity whose loads wait in the
        // list.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        openTab();
        controller.pause().stop().destroy();
        // Runs the Clean tab's load on a worker thread after the destroy, then idles so its result
        // is delivered.
        runOnWorker(loads.get(0));
        looper.idle();
        // The view captured by openTab before the destroy shows the late load's size.
        assertEquals("200.0 MB", text(R.id.astats));
    }

    @Test
    public void leavingDuringACleanCrashesNothingAndABegunCleanIsStillRecorded() throws InterruptedException {
        // Left 1 s after the tap, before the clean begins at 2.6 s.
        openTab();
        tab.findViewById(R.id.circle_fg).performClick();
        looper.idleFor(Duration.ofMillis(1000));
        controller.pause().stop().destroy();
        // Idling 2 s more takes the posted steps past the 2.6 s point after the activity is gone;
        // the test passes if none of them throws.
        looper.idleFor(Duration.ofMillis(2000));

        // Left once the clean has begun: its time is still stored, and the countdown ends quietly.
        openTab();
        tab.findViewById(R.id.circle_fg).performClick();
        looper.idleFor(Duration.ofMillis(2600));
        controller.pause().stop().destroy();
        // The time is polled because it is stored off the test's own steps, and it must arrive
        // even though the activity is destroyed.
        assertTrue(storedCleanTime() != 0);
        // Runs the 10 s countdown and the 2.7 s finish to their end on the destroyed activity.
        looper.idleFor(Duration.ofMillis(10000 + 2700));
    }

    @Test
    public void cleanUnderAMinuteAgoHidesBoxesAndOneOverTwoMinutesAgoAllowsAnotherTap() {
        long now = System.currentTimeMillis() / 1000;
        // 30 s is under a minute: the tab opens with the Cleaned recently text and no size boxes.
        prefs.edit().putLong("cleantime", now - 30).commit();
        openTab();
        assertEquals("Cleaned recently", text(R.id.result_positive));
        assertEquals(View.GONE, tab.findViewById(R.id.rl_layout).getVisibility());

        // 125 s is over two minutes: the boxes show, and a tap brings no dialog, as the unchanged
        // count of shown dialogs proves.
        prefs.edit().putLong("cleantime", now - 125).commit();
        openTab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_layout).getVisibility());
        int dialogs = ShadowDialog.getShownDialogs().size();
        tab.findViewById(R.id.circle_fg).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
