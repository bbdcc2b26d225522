package com.zalvarex.cloud.radarscanview;

import android.support.v4.app.Fragment;

/**
 * The boot apps list (BoostFragment), opened from the Boost tab's panels.
 */
public class BoostListActivity extends ListHostActivity {

	@Override
	protected Fragment newFragment() {
		return new BoostFragment();
	}
}
