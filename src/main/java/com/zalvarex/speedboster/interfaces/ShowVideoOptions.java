/*
 * Callback that hands a list of VideoModel entries to showOptions.
 */
package com.zalvarex.speedboster.interfaces;

import com.zalvarex.speedboster.model.VideoModel;

import java.util.ArrayList;

public interface ShowVideoOptions {
	public void showOptions(ArrayList<VideoModel> vmodel);
	
}
