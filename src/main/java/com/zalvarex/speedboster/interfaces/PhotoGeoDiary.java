/*
 * Single-method callback; implementers act when show is called, with no arguments.
 */
package com.zalvarex.speedboster.interfaces;

public interface PhotoGeoDiary {

	public void show();
}
