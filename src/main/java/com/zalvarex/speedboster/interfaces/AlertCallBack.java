/*
 * Single-method callback whose positivte method receives a boolean status.
 */
package com.zalvarex.speedboster.interfaces;

public interface AlertCallBack {
	public void positivte(boolean status);
}
