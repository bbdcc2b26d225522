package com.aiscould.sample;

import android.net.Uri;

import java.io.File;

/**
 * The app's file picker: the library's picker with the four-argument setArgs the APK tabs call,
 * handing the picked file back as a file Uri.
 */
public class FilePickerFragment extends com.nononsenseapps.filepicker.FilePickerFragment {

	/**
	 * Sets the start path, mode and flags; allowExistingFile and singleClick keep their current
	 * values.
	 */
	public void setArgs(String startPath, int mode, boolean allowMultiple, boolean allowCreateDir) {
		setArgs(startPath, mode, allowMultiple, allowCreateDir, allowExistingFile, singleClick);
	}

	/**
	 * The library hands back a FileProvider Uri; the app reads the picked file's path, so it gets
	 * the file Uri.
	 */
	@Override
	public Uri toUri(File file) {
		return Uri.fromFile(file);
	}
}
