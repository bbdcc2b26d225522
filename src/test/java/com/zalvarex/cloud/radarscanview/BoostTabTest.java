/*
 * Checks the Boost tab against a ServiceReader whose memFile and statFile point at files in a
 * temporary folder. Each test thereby controls the memory and CPU text the reader samples and can
 * rewrite it between samples. openBoostTab binds the reader, supplies the battery broadcast and
 * makes AsyncTasks run at once on the calling thread. It then sets MainActivity up and returns
 * OneFragment's view. Time is moved with the paused main looper, which drives the reader's
 * one-second sampling, the tab's delayed activity starts and the gauge animation.
 */
package com.zalvarex.cloud.radarscanview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvarex.speedboster.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

/**
 * The Boost tab of MainActivity with a ServiceReader that samples /proc-style files.
 */
@RunWith(RobolectricTestRunner.class)
public class BoostTabTest {

    /**
     * The folder and its files are removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * FileWriter truncates an existing file, so writing the same name again replaces the sample
     * text.
     */
    private File file(String name, String text) throws IOException {
        File f = new File(tmp.getRoot(), name);
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return f;
    }

    /**
     * The file fields are set before create() because the first sample is taken on create; the
     * reader test sees values without idling.
     */
    private ServiceController<ServiceReader> reader(String meminfo, String stat) throws IOException {
        ServiceController<ServiceReader> controller = Robolectric.buildService(ServiceReader.class);
        controller.get().memFile = file("meminfo", meminfo);
        controller.get().statFile = file("stat", stat);
        return controller.create();
    }

    /** Binds sr, opens the app with a 31.2 °C battery and returns the Boost tab's view. */
    private View openBoostTab(ServiceReader sr) {
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ServiceReader.class), sr.onBind(null));
        // The temperature extra is in tenths of a degree: 312 shows as 31.2°.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
        // With AsyncTasks run inline, the tab's loads finish inside setup().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        looper.idle();
        // The first OneFragment among the activity's fragments is the Boost tab.
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof OneFragment).findFirst().get().getView();
    }

    @Test
    public void showsBatteryTemperatureAndBoundLoad() throws IOException {
        // 1500 kB of 4000 used (RAM 62.5% shown), 200 of 1000 ticks busy (CPU 80.0% shown)
        ServiceReader sr = reader("MemTotal: 4000 kB\nMemFree: 1000 kB\nBuffers: 500 kB\nCached: 1000 kB\n",
                "cpu  100 0 100 600 200 0 0 0 0 0\ncpu0 1 1 1 1 1 1 1 1 0 0\n").get();
        // The shown figures equal the free share and the idle share: (1000 + 500 + 1000) / 4000 =
        // 62.5% and (600 + 200) / 1000 = 80.0%.
        View tab = openBoostTab(sr);

        assertEquals("Battery temperature: 31.2° C",
                ((TextView) tab.findViewById(R.id.astats_full)).getText().toString());
        assertEquals("CPU: 80.0%, RAM: 62.5%",
                ((TextView) tab.findViewById(R.id.astats_full2)).getText().toString());
    }

    @Test
    public void circleRunsGaugeThenOpensRunningAppsAndPanelsOpenBootApps() throws IOException {
        View tab = openBoostTab(reader("MemTotal: 4000 kB\n", "cpu  1 0 1 8 0 0 0 0\n").get());

        // Each panel opens BoostListActivity 1000 ms after the tap: nothing has started at 990 ms,
        // and the start comes at 1000 ms.
        for (int panel : new int[] {R.id.rl_layout_full, R.id.rl_layout_full2}) {
            tab.findViewById(panel).performClick();
            looper.idleFor(Duration.ofMillis(990));
            assertNull(shadowOf(activity).getNextStartedActivity());
            looper.idleFor(Duration.ofMillis(10));
            assertEquals(BoostListActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        ImageView circle = (ImageView) tab.findViewById(R.id.circle_fg);
        circle.performClick();
        // The circle is hidden by 2.7 s and comes back 11 s later with the finished drawable,
        // having opened RunningProcessActivity.
        looper.idleFor(Duration.ofMillis(2700));
        assertEquals(View.GONE, circle.getVisibility());
        looper.idleFor(Duration.ofMillis(9000 + 2000));
        assertEquals(View.VISIBLE, circle.getVisibility());
        assertEquals(R.drawable.mpant_boost_cir_finish, shadowOf(circle.getDrawable()).getCreatedFromResId());
        assertEquals(RunningProcessActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingUnbindsTheReaderAndOpensNothing() throws IOException {
        View tab = openBoostTab(reader("MemTotal: 4000 kB\n", "cpu  1 0 1 8 0 0 0 0\n").get());
        // Each stop lets go of the binding that its start made.
        for (int i = 0; i < 2; i++) {
            // There is one connection after start and none after stop; restart binds again, and
            // the second round checks that the new binding is also released.
            assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
            controller.stop();
            assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
            controller.restart();
        }

        // A panel tapped just before the screen goes opens nothing.
        tab.findViewById(R.id.rl_layout_full).performClick();
        // Destroying within the panel's 1000 ms delay drops the pending start.
        controller.pause().stop().destroy();
        looper.idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void readerKeepsNewestSampleFirstAndMeasuresCpuBetweenSamples() throws IOException {
        ServiceController<ServiceReader> controller = reader(
                "MemTotal:  8000 kB\nMemFree:  2000 kB\nMemAvailable: 5000 kB\nBuffers:  500 kB\n"
                        + "Cached:  1500 kB\nSwapCached: 100 kB\n",
                "cpu  300 0 100 500 100 0 0 0\n");
        ServiceReader sr = controller.get();
        // Since boot: 400 of 1000 ticks busy
        assertEquals(Arrays.asList("4000"), sr.getMemUsed());
        assertEquals(8000, sr.getMemTotal());
        assertEquals(Arrays.asList(40f), sr.getCPUTotalP());

        // A second later: 100 more busy ticks, 300 more idle and iowait ticks
        file("meminfo", "MemTotal: 8000 kB\nMemFree: 1000 kB\nBuffers: 500 kB\nCached: 1500 kB\n");
        file("stat", "cpu  350 10 140 700 200 0 0 0\n");
        looper.idleFor(Duration.ofMillis(1000));
        // The newest sample comes first: 8000 - 1000 - 500 - 1500 = 5000, ahead of the earlier
        // 4000.
        assertEquals(Arrays.asList("5000", "4000"), sr.getMemUsed());
        // CPU between samples is the busy delta over the total delta, 100 / (100 + 300) = 25%, and
        // the older 40% stays second.
        assertEquals(Arrays.asList(25f, 40f), sr.getCPUTotalP());

        // Stopped, it samples no more
        controller.destroy();
        file("meminfo", "MemTotal: 8000 kB\nMemFree: 7000 kB\n");
        looper.idleFor(Duration.ofMillis(3000));
        // After destroy the list keeps its two samples, although three more seconds pass and
        // meminfo has changed.
        assertEquals(2, sr.getMemUsed().size());
    }

    @Test
    public void readerWithoutProcFilesHasNoSamples() throws IOException {
        ServiceController<ServiceReader> controller = Robolectric.buildService(ServiceReader.class);
        // Both fields point at a file that does not exist.
        controller.get().memFile = new File(tmp.getRoot(), "none");
        controller.get().statFile = new File(tmp.getRoot(), "none");
        ServiceReader sr = controller.create().get();
        looper.idleFor(Duration.ofMillis(2000));
        // Without readable files nothing is sampled, not even after two one-second ticks, and the
        // total stays 0.
        assertTrue(sr.getMemUsed().isEmpty());
        assertTrue(sr.getCPUTotalP().isEmpty());
        assertEquals(0, sr.getMemTotal());
    }
}
