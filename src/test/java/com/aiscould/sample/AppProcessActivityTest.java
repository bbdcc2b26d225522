/*
 * Starts AppProcessActivity with an app's label, package and apk path, and checks that the label
 * is shown and that the ProcessService intent carries the path. It then runs that service by hand
 * and waits for the status text it produces.
 */
package com.aiscould.sample;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.zallavo.protect.processor.ProcessService;
import com.zalvarex.speedboster.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppProcessActivityTest {

	@Test
	public void showsTheStatusesOfTheProcessServiceRun() throws Exception {
		// The run writes its report into AISCloud on the external storage and skips the analysis
		// when it cannot.
		new File(Environment.getExternalStorageDirectory(), "AISCloud").mkdirs();
		Intent start = new Intent().putExtra("package_label", "Tiny").putExtra("package_name", "com.tiny.app")
				.putExtra("package_file_path", "/sdcard/tiny.apk");
		AppProcessActivity activity = Robolectric.buildActivity(AppProcessActivity.class, start).setup().get();
		assertEquals("Tiny", ((TextView) activity.findViewById(R.id.app_label)).getText().toString());

		// Robolectric records started services instead of running them, so the service is built
		// and started here with the activity's intent.
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(ProcessService.class.getName(), service.getComponent().getClassName());
		assertEquals("/sdcard/tiny.apk", service.getStringExtra("package_file_path"));
		Robolectric.buildService(ProcessService.class, service).create().startCommand(0, 1);

		// optimising comes from the processing thread
		TextView status = (TextView) activity.findViewById(R.id.process_status);
		// Polls up to 300 times, 10 ms apart with the main looper idled each time, so about 3 s at
		// most.
		for (int i = 0; i < 300 && !status.getText().toString().contains("Processing"); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Exactly a start line, then the optimising status, each ended by a newline.
		assertEquals("optimise_dex_start\noptimising: Processing...\n", status.getText().toString());
	}
}
