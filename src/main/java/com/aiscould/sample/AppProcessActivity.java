package com.aiscould.sample;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.zallavo.protect.processor.ProcessService;
import com.zalvarex.speedboster.R;

/**
 * Shows the app's label and the status of its processing. It starts ProcessService with its own
 * extras (package_label, package_file_path, package_name, decompiler, type) and adds a line for
 * each status the service broadcasts.
 */
public class AppProcessActivity extends AppCompatActivity {

	TextView statusView;

	private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String detail = intent.getStringExtra(ProcessService.DETAIL);
			statusView.append(intent.getStringExtra(ProcessService.STATUS)
					+ (detail.isEmpty() ? "" : ": " + detail) + "\n");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mpant_app_process);
		((TextView) findViewById(R.id.app_label)).setText(getIntent().getStringExtra("package_label"));
		statusView = (TextView) findViewById(R.id.process_status);
		LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver,
				new IntentFilter(ProcessService.STATUS_ACTION));
		// A recreated activity (e.g. on rotation) does not start the processing again.
		if (savedInstanceState == null) {
			startService(new Intent(this, ProcessService.class).putExtras(getIntent()));
		}
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
		super.onDestroy();
	}
}
