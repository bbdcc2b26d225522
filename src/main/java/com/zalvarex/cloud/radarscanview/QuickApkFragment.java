/*
 * A file-picker fragment rooted at the external storage directory; its constructor hands that path
 * and the inherited mode, allowMultiple and allowCreateDir values to setArgs before onCreate runs.
 */
package com.zalvarex.cloud.radarscanview;

import android.os.Bundle;
import android.os.Environment;

import com.aiscould.sample.FilePickerFragment;

public class QuickApkFragment extends FilePickerFragment {
	Integer ccn = 0;

	FilePickerFragment currentFragment = this;

	public QuickApkFragment() {

		currentFragment.setArgs(Environment.getExternalStorageDirectory()
				.getPath(), mode, allowMultiple, allowCreateDir);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.currentFragment = this;

	}

}
