/*
 * Holds eight boolean flags, each false until set, with one getter and setter apiece and no logic
 * linking them. UserDetials keeps one instance, created on first use in getServices, so these
 * flags are stored and restored with the user details JSON.
 */
package com.zalvarex.speedboster.model;

import java.io.Serializable;

public class UpdateServices implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The m-prefixed flags use accessors named ism.../setm.... The others drop the is prefix in
	 * their setters, for example setSecurityUpdate.
	 */
	private boolean mIsUpdatePassword = false;
	private boolean mIsUpdateProfile = false;
	/**
	 * Keep the field name spelled as it is. Gson uses field names as JSON keys, so renaming it
	 * changes the key and drops the value from any previously saved JSON.
	 */
	private boolean isFileStatusChnaged = false;
	private boolean isSecurityUpdate = false;
	private boolean isLocateUpdate = false;
	private boolean isCaptureUpdate = false;
	private boolean isDeviceInfo = false;
	private boolean mIsLanguageUpdate = false;
	
	public boolean ismIsUpdatePassword() {
		return mIsUpdatePassword;
	}
	public void setmIsUpdatePassword(boolean mIsUpdatePassword) {
		this.mIsUpdatePassword = mIsUpdatePassword;
	}
	public boolean ismIsUpdateProfile() {
		return mIsUpdateProfile;
	}
	public void setmIsUpdateProfile(boolean mIsUpdateProfile) {
		this.mIsUpdateProfile = mIsUpdateProfile;
	}
	public boolean isFileStatusChnaged() {
		return isFileStatusChnaged;
	}
	public void setFileStatusChnaged(boolean isFileStatusChnaged) {
		this.isFileStatusChnaged = isFileStatusChnaged;
	}
	public boolean isSecurityUpdate() {
		return isSecurityUpdate;
	}
	public void setSecurityUpdate(boolean isSecurityUpdate) {
		this.isSecurityUpdate = isSecurityUpdate;
	}
	public boolean isLocateUpdate() {
		return isLocateUpdate;
	}
	public void setLocateUpdate(boolean isLocateUpdate) {
		this.isLocateUpdate = isLocateUpdate;
	}
	public boolean isCaptureUpdate() {
		return isCaptureUpdate;
	}
	public void setCaptureUpdate(boolean isCaptureUpdate) {
		this.isCaptureUpdate = isCaptureUpdate;
	}
	public boolean isDeviceInfo() {
		return isDeviceInfo;
	}
	public void setDeviceInfo(boolean isDeviceInfo) {
		this.isDeviceInfo = isDeviceInfo;
	}
	public boolean ismIsLanguageUpdate() {
		return mIsLanguageUpdate;
	}
	public void setmIsLanguageUpdate(boolean mIsLanguageUpdate) {
		this.mIsLanguageUpdate = mIsLanguageUpdate;
	}
}
