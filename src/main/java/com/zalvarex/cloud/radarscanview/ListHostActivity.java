package com.zalvarex.cloud.radarscanview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.zalvarex.speedboster.R;

/**
 * Hosts one list fragment under a toolbar in an AppBarLayout (@id/appbar), which the list
 * fragments collapse and expand as their list scrolls.
 */
public abstract class ListHostActivity extends AppCompatActivity {

	protected abstract Fragment newFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mpant_activity_list);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, newFragment()).commit();
		}
	}
}
