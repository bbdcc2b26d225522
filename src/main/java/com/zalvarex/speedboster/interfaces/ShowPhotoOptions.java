/*
 * Callback that hands a list of GalleryModel entries to showOptions.
 */
package com.zalvarex.speedboster.interfaces;

import com.zalvarex.speedboster.model.GalleryModel;

import java.util.ArrayList;

public interface ShowPhotoOptions {
	public void showOptions(ArrayList<GalleryModel> gmodel);
	
}
