/*
 * Callback that hands a list of FileInfo entries to showOptions.
 */
package com.zalvarex.speedboster.interfaces;

import com.zalvarex.speedboster.model.FileInfo;

import java.util.ArrayList;

public interface ShowDocuments {
	
	public void showOptions(ArrayList<FileInfo> files);

}
