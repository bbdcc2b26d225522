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
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.zalvarex.speedboster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * The Clean tab of MainActivity: cache sizes from the package manager and the clean.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CleanTabTest.FreeingPackageManager.class)
public class CleanTabTest {

    /** Records the free-storage request, which Robolectric otherwise drops. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class FreeingPackageManager extends ShadowApplicationPackageManager {
        long freed;

        @Implementation
        @Override
        protected void freeStorageAndNotify(long size, IPackageDataObserver observer) {
            freed = size;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private View tab;

    @Before
    public void setUp() {
        // Caches of 2,048,000 system and 1,024,000 other bytes show as 200 and 100 "MB".
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM, 2048000);
        install("com.example.game", 0, 1024000);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, ServiceReader.class));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void install(String packageName, int flags, long cacheSize) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(packageName);
        stats.cacheSize = cacheSize;
        shadowOf(app.getPackageManager()).addPackage(info, stats);
    }

    private void openTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        looper.idle();
        tab = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TwoFragment).findFirst().get().getView();
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    @Test
    public void showsCacheSizesAndCleanDrainsThemOnce() throws InterruptedException {
        openTab();
        assertEquals("200.0 MB", text(R.id.astats));
        assertEquals("100.0 MB", text(R.id.astats2));
        assertEquals("300.0 MB", text(R.id.astats3));

        long before = System.currentTimeMillis() / 1000;
        tab.findViewById(R.id.circle_fg).performClick();
        looper.idleFor(Duration.ofMillis(2600));
        FreeingPackageManager pm = Shadow.extract(app.getPackageManager());
        assertEquals(Long.MAX_VALUE, pm.freed);
        // The clean time is stored by a thread that posts to the main thread every 100 ms.
        for (int i = 0; i < 250 && prefs.getLong("cleantime", 0) == 0; i++) {
            looper.idle();
            Thread.sleep(20);
        }
        long stored = prefs.getLong("cleantime", 0);
        assertTrue(stored >= before && stored <= System.currentTimeMillis() / 1000);

        looper.idleFor(Duration.ofMillis(10000 + 2700));
        assertEquals("0 MB", text(R.id.astats));
        assertEquals("0 MB", text(R.id.astats2));
        assertEquals("0 MB", text(R.id.astats3));
        assertEquals("Phone cleaned successfully", text(R.id.result_positive));
        assertEquals(View.GONE, tab.findViewById(R.id.rl_layout).getVisibility());

        tab.findViewById(R.id.circle_fg).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SweetAlertDialog && dialog.isShowing());
        assertEquals("Cleaned recently",
                ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
    }

    @Test
    public void cleanUnderAMinuteAgoHidesBoxesAndOneOverTwoMinutesAgoAllowsAnotherTap() {
        long now = System.currentTimeMillis() / 1000;
        prefs.edit().putLong("cleantime", now - 30).commit();
        openTab();
        assertEquals("Cleaned recently", text(R.id.result_positive));
        assertEquals(View.GONE, tab.findViewById(R.id.rl_layout).getVisibility());

        prefs.edit().putLong("cleantime", now - 125).commit();
        openTab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_layout).getVisibility());
        int dialogs = ShadowDialog.getShownDialogs().size();
        tab.findViewById(R.id.circle_fg).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
