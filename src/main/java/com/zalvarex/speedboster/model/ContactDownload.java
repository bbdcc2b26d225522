/*
 * Tracks one contact by key, with three int values, mDownload, mImport and mStatus, that all start
 * at 0.
 */
package com.zalvarex.speedboster.model;

public class ContactDownload {
	private String mKey="";
	private int mDownload=0;
	private int mImport=0;
	private int mStatus=0;
	/**
	 * The key passed here replaces the empty-string default, and setmKey can change it later.
	 */
	public ContactDownload(String key){
		mKey=key;
		
	}
		public String getmKey() {
			return mKey;
		}
		public void setmKey(String mKey) {
			this.mKey = mKey;
		}
		public int getmDownload() {
			return mDownload;
		}
		public void setmDownload(int mDownload) {
			this.mDownload = mDownload;
		}
		public int getmImport() {
			return mImport;
		}
		public void setmImport(int mImport) {
			this.mImport = mImport;
		}
		public int getmStatus() {
			return mStatus;
		}
		public void setmStatus(int status) {
			this.mStatus = status;
		}
		
		
		
	
}
