/*
 * Robolectric tests of the two APK picker tabs in MainActivity. setUp builds a real apk with the
 * aapt tool into external storage next to a plain text file, prepares what the Boost tab needs and
 * starts the activity. pick selects a tab, waits for the file's row, clicks it and then OK. A Deep
 * pick is checked by the AppProcessActivity intent it starts. A Quick pick is checked by the path
 * a local HTTP server was asked for and by the result dialog. The text file is checked by a toast
 * and by no started activity.
 */
package com.zalvarex.cloud.radarscanview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aiscould.sample.AppProcessActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalvarex.speedboster.R;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Picks a file in the Quick and Deep APK tabs as a user does: the tab, the file's row, OK. The APK
 * is built with aapt from src/test/resources/apk/AndroidManifest.xml (package com.tiny.app, label
 * Tiny) in the pickers' start folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkPickTest {

	private MainActivity activity;
	private File apk;

	@Before
	public void setUp() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		apk = new File(storage, "tiny.apk");
		String manifest = new File(getClass().getResource("/apk/AndroidManifest.xml").toURI()).getPath();
		// Needs aapt on the PATH and the framework resources at that path on the machine running
		// the tests; -f overwrites an apk left from an earlier run.
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest, "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
		// A non-zero exit fails setUp before the activity is built.
		assertEquals(0, aapt.waitFor());
		// A file in the same folder that is not an apk, for the message test.
		FileWriter notes = new FileWriter(new File(storage, "notes.txt"));
		notes.write("not an apk");
		notes.close();

		// the Boost tab reads the battery's sticky broadcast, which a device always has, and binds
		// to ServiceReader, which is not what these tests are about
		Application app = RuntimeEnvironment.getApplication();
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, ServiceReader.class));
		// Granted before the activity is built, so the permission is held from the start.
		shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void deepTabPickOpensTheProcessActivityForTheApk() throws Exception {
		// Index 4 is the Deep APK tab, as pick maps it.
		pick(4, "tiny.apk");

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AppProcessActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("com.tiny.app", started.getStringExtra("package_name"));
		assertEquals("Tiny", started.getStringExtra("package_label"));
		assertEquals(apk.getPath(), started.getStringExtra("package_file_path"));
		assertEquals("jadx", started.getStringExtra("decompiler"));
	}

	@Test
	public void quickTabPickScansTheApksPackage() throws Exception {
		final List<String> asked = new ArrayList<String>();
		// The handler records each asked path and answers 404 with no body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				asked.add(exchange.getRequestURI().getPath());
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
			}
		});
		server.start();
		try {
			PreferenceManager.getDefaultSharedPreferences(activity).edit()
					.putString("scan_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
			// the scan runs where it is started
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			pick(3, "tiny.apk");
		} finally {
			// Stopped in finally, so a failed pick does not leave the server bound.
			server.stop(0);
		}

		// Exactly one request, for the package name read from the apk rather than the file name.
		assertEquals("[/com.tiny.app]", asked.toString());
		Dialog result = ShadowDialog.getLatestDialog();
		String message = ((TextView) result.findViewById(android.R.id.message)).getText().toString();
		// The message doubles as the assert's text, so a failure shows what the dialog said; a 404
		// ends in Not Detected.
		assertTrue(message, message.contains("Package Name:\n com.tiny.app") && message.endsWith("Malware:Not Detected"));
	}

	@Test
	public void fileThatIsNotAnApkGetsAMessage() throws Exception {
		// The Deep tab is used, so the check is that its picker refuses the file.
		pick(4, "notes.txt");

		assertEquals("Not an APK file", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** Opens the tab, clicks the file's row in its picker once the folder is listed, then OK. */
	private void pick(int tab, String name) throws Exception {
		((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
		// Tab 3 means Quick and any other index means Deep; only these two are used.
		Class<?> picker = tab == 3 ? QuickApkFragment.class : DeepApkFragment.class;
		View page = null;
		// The last matching fragment wins; page stays null when the fragment has no view.
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (picker.isInstance(fragment)) {
				page = fragment.getView();
			}
		}
		RecyclerView list = (RecyclerView) page.findViewById(android.R.id.list);
		View row = null;
		// Up to 500 rounds, each a 10 ms sleep plus 20 ms of looper time, for the folder listing
		// to arrive; if it never does, row stays null and the click throws a NullPointerException.
		for (int i = 0; i < 500 && row == null; i++) {
			idle();
			for (int c = 0; c < list.getChildCount(); c++) {
				TextView text = (TextView) list.getChildAt(c).findViewById(android.R.id.text1);
				// Rows with no text1 view are skipped.
				if (text != null && name.contentEquals(text.getText())) {
					row = list.getChildAt(c);
				}
			}
		}
		row.performClick();
		// OK confirms the selection the row click made.
		page.findViewById(R.id.nnf_button_ok).performClick();
		idle();
	}

	/**
	 * The sleep gives background threads time to post, then the looper runs what is due in the
	 * next 20 ms, delayed messages included.
	 */
	private static void idle() throws InterruptedException {
		Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}
}
