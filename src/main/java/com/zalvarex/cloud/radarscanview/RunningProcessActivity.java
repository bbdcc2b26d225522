package com.zalvarex.cloud.radarscanview;

import android.support.v4.app.Fragment;

/**
 * The running apps list (RunningFragment), opened when the Boost tab's gauge finishes.
 */
public class RunningProcessActivity extends ListHostActivity {

	@Override
	protected Fragment newFragment() {
		return new RunningFragment();
	}
}
