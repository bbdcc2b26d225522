/*
 * Callback that hands a list of MusicModel entries to showOptions.
 */
package com.zalvarex.speedboster.interfaces;

import com.zalvarex.speedboster.model.MusicModel;

import java.util.ArrayList;

public interface ShowMusic {
	
	public void showOptions(ArrayList<MusicModel> musics);

}
