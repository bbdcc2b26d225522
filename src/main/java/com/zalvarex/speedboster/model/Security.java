/*
 * Stores on/off toggles for the device-protection features, and ismStatus turns them into a score
 * from 0 to 100. Each feature has a plain getter and setter. mAppAdmin is stored but takes no part
 * in the score.
 */
package com.zalvarex.speedboster.model;

import android.util.Log;

import java.io.Serializable;

public class Security implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean mStatus = false;
	private boolean mSiren = false;
	private boolean mLocate = false;
	private boolean mCapture = false;
	private boolean mRemoteWipe = false;
	private boolean mLockwithText = false;
	private boolean mSimChangeAlert = false;
	private boolean mProtectAppLaunch = false;
	private boolean mAppAdmin = false;
	
	/**
	 * First sets mStatus to true only when all seven scored flags are on. Then it adds 15 each for
	 * lock-with-text and capture and 14 for each of the other five, which gives 100 when all are
	 * on. For example, only siren and locate on returns 28, and that value is also logged.
	 */
	public int ismStatus() {
		int status = 0;
		if(mLockwithText && mCapture && mSiren && mLocate && mSimChangeAlert && mRemoteWipe && mProtectAppLaunch)
			mStatus = true;
		else
			mStatus = false;

		if(mLockwithText)
			status = status + 15;
		if(mCapture)
			status = status + 15;
		if(mSiren)
			status = status + 14;
		if(mLocate)
			status = status + 14;
		if(mSimChangeAlert)
			status = status + 14;
		if(mRemoteWipe)
			status = status + 14;
		if(mProtectAppLaunch)
			status = status + 14;

		Log.i("Security status", ""+status);
		return status;
	}
	/**
	 * Any value set here is overwritten the next time ismStatus runs, because that method
	 * recomputes mStatus from the flags.
	 */
	public void setmStatus(boolean mStatus) {
		this.mStatus = mStatus;
	}
	public boolean ismSiren() {
		return mSiren;
	}
	public void setmSiren(boolean mSiren) {
		this.mSiren = mSiren;
	}
	public boolean ismLocate() {
		return mLocate;
	}
	public void setmLocate(boolean mLocate) {
		this.mLocate = mLocate;
	}
	public boolean ismCapture() {
		return mCapture;
	}
	public void setmCapture(boolean mCapture) {
		this.mCapture = mCapture;
	}
	public boolean ismRemoteWipe() {
		return mRemoteWipe;
	}
	public void setmRemoteWipe(boolean mRemoteWipe) {
		this.mRemoteWipe = mRemoteWipe;
	}
	public boolean ismLockwithText() {
		return mLockwithText;
	}
	public void setmLockwithText(boolean mLockwithText) {
		this.mLockwithText = mLockwithText;
	}
	public boolean ismSimChangeAlert() {
		return mSimChangeAlert;
	}
	public void setmSimChangeAlert(boolean mSimChangeAlert) {
		this.mSimChangeAlert = mSimChangeAlert;
	}
	public boolean ismProtectAppLaunch() {
		return mProtectAppLaunch;
	}
	public void setmProtectAppLaunch(boolean mProtectAppLaunch) {
		this.mProtectAppLaunch = mProtectAppLaunch;
	}
	public boolean ismAppAdmin() {
		return mAppAdmin;
	}
	public void setmAppAdmin(boolean mAppAdmin) {
		this.mAppAdmin = mAppAdmin;
	}
}
