/*
 * Robolectric tests of the single-app scan from the boot-apps list. setUp installs one package
 * holding a granted RECEIVE_BOOT_COMPLETED and starts ScanServer over a temporary records folder.
 * It then points the scan_url preference at that server. Each test sets the connectivity state,
 * taps the package's row through tapRow and reads the text of the dialog that appears. Online
 * tests check both the dialog and what MpDbHelper stores; offline tests first seed a record in
 * MpDbHelper or leave it empty. The last test replaces the server with one that fails, then with
 * none.
 */
package com.ais.backrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ais.backrun.server.ScanServer;
import com.sun.net.httpserver.HttpServer;
import com.zalvarex.cloud.radarscanview.BoostListActivity;
import com.zalvarex.speedboster.R;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * A tap on a row of the boot-apps list scans its app: online through QuickScan against the scan
 * server's stand-in, offline from the stored record.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickScanTest {

    /**
     * The first test writes its record as a file of this name in the records folder.
     */
    private static final String PKG = "com.example.flashlight";
    /**
     * Set as both sourceDir and publicSourceDir; the dialog's Path line is expected to show it.
     */
    private static final String APK = "/data/app/com.example.flashlight/base.apk";

    /**
     * A fresh folder for each test, so a record written by one test is not seen by another.
     */
    @Rule
    public TemporaryFolder records = new TemporaryFolder();

    private Application app;
    private HttpServer server;
    /**
     * Kept so the first test can read the intents the activity started after the dialog's button
     * is clicked.
     */
    private ActivityController<BoostListActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the loader and the scan run where they are started
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        // nonLocalizedLabel gives the label Flashlight without a string resource, and the App Name
        // line shows it.
        info.applicationInfo.nonLocalizedLabel = "Flashlight";
        info.applicationInfo.sourceDir = APK;
        info.applicationInfo.publicSourceDir = APK;
        // requestedPermissionsFlags lines up by index with requestedPermissions, marking the one
        // permission as granted.
        info.requestedPermissions = new String[]{Manifest.permission.RECEIVE_BOOT_COMPLETED};
        info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(info);
        // Port 0 takes any free port; the real port is read back from the server's address.
        server = ScanServer.start(0, records.getRoot());
        setScanUrl(server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        // Stops whichever server the field holds at the end of the test, without delay.
        server.stop(0);
    }

    private void setScanUrl(int port) {
        // commit writes at once, so the activity built later in the test reads this URL.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("scan_url", "http://127.0.0.1:" + port + "/").commit();
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // Wi-Fi and mobile get the same state, so neither network makes the device look online
        // when offline is wanted.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // The detailed state is looked up by the coarse state's name, e.g. CONNECTED maps to
            // DetailedState.CONNECTED; the true argument marks the network available.
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.valueOf(state.name()), type, 0, true, state));
        }
    }

    /** Opens the boot-apps list, taps the app's row and returns the result dialog. */
    private AlertDialog tapRow() {
        // setup takes the activity through create and resume; idling the main looper then runs the
        // results the loader posted back, so the list holds its rows.
        controller = Robolectric.buildActivity(BoostListActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = controller.get().findViewById(R.id.list);
        // Only rows laid out as children are searched, so the click position adds the first
        // visible position to the child index.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (PKG.equals(((TextView) row.findViewById(R.id.pkg_id)).getText().toString())) {
                list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                // The latest dialog shown during the idle after the click is taken as the scan's
                // result.
                return (AlertDialog) ShadowDialog.getLatestDialog();
            }
        }
        // Reached when no laid-out row shows the package name.
        throw new AssertionError("no row for " + PKG);
    }

    private static String message(AlertDialog dialog) {
        // Fails the test when the dialog is not showing, before its message is read.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void onlineRecordedPackageIsDetectedAndStored() throws Exception {
        // The record holds the description; its trailing newline does not appear in the expected
        // dialog text.
        Files.write(new File(records.getRoot(), PKG).toPath(), "Sends premium SMS\n".getBytes("UTF-8"));
        setOnline(true);
        AlertDialog dialog = tapRow();
        // Label, package and path each sit on their own line, the last two indented, followed by
        // the verdict and details.
        assertEquals("App Name:\nFlashlight\n\nPackage Name:\n " + PKG + "\n\nPath:\n " + APK
                + "\n\nMalware:Detected\n Malware Details:Sends premium SMS", message(dialog));
        // The online result is stored too, with the flag as the string true and the record's text
        // as the description.
        MalwareDb stored = new MpDbHelper(app).readPackage(PKG);
        assertEquals("true", stored.getMalwareDetected());
        assertEquals("Sends premium SMS", stored.getMalwareDesc());

        // The negative button must start ACTION_UNINSTALL_PACKAGE with a package: URI for the app.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent uninstall = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:" + PKG, uninstall.getDataString());
    }

    @Test
    public void onlineUnrecordedPackageIsNotDetectedAndStored() {
        setOnline(true);
        // With no record the dialog ends at the verdict with no details line, and false is stored.
        assertTrue(message(tapRow()).endsWith("\n\nMalware:Not Detected"));
        assertEquals("false", new MpDbHelper(app).readPackage(PKG).getMalwareDetected());
    }

    @Test
    public void offlineAnswersFromStoredRecord() {
        // Seeds the stored record that the offline scan is expected to show.
        new MpDbHelper(app).savePackage(PKG, "true", "Shows ads");
        setOnline(false);
        assertTrue(message(tapRow()).endsWith("\n\nMalware:Detected\n Malware Details:Shows ads"));
    }

    @Test
    public void offlineWithoutRecordIsUnknown() {
        setOnline(false);
        // With no network and nothing stored, the verdict is Unknown.
        assertTrue(message(tapRow()).contains("\n\nMalware:Unknown"));
    }

    @Test
    public void serverErrorOrDownIsUnknownAndStoresNothing() throws Exception {
        setOnline(true);
        server.stop(0);
        // A server on the loopback address that answers every path with status 500 and no body, as
        // the length -1 gives.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        setScanUrl(server.getAddress().getPort());
        // A 500 answer gives Unknown.
        assertTrue(message(tapRow()).endsWith("\n\nMalware:Unknown"));

        // With no server listening the connection fails, which also gives Unknown; neither failure
        // stores a record.
        server.stop(0);
        assertTrue(message(tapRow()).endsWith("\n\nMalware:Unknown"));
        assertNull(new MpDbHelper(app).readPackage(PKG));
    }
}
