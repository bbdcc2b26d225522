/*
 * Callback that receives an array of boolean flags through showCloudOptions.
 */
package com.zalvarex.speedboster.interfaces;

public interface ShowCloudOptions {

	public void showCloudOptions(boolean status[]);

}
