/*
 * Serializable holder of three boolean switches for call-in, call-out and block lists, all false
 * by default.
 */
package com.zalvarex.speedboster.model;

import java.io.Serializable;

public class CallControllerSettings implements Serializable {
	
	/**
	 * Fixed so that serialized copies stay readable across compatible class changes.
	 */
	private static final long serialVersionUID = 1L;
	private boolean mCallInList = false;
	private boolean mCallOutList = false;
	private boolean mBlockList = false;
	
	public boolean ismCallInList() {
		return mCallInList;
	}
	public void setmCallInList(boolean mCallInList) {
		this.mCallInList = mCallInList;
	}
	public boolean ismCallOutList() {
		return mCallOutList;
	}
	public void setmCallOutList(boolean mCallOutList) {
		this.mCallOutList = mCallOutList;
	}
	public boolean ismBlockList() {
		return mBlockList;
	}
	public void setmBlockList(boolean mBlockList) {
		this.mBlockList = mBlockList;
	}

}
