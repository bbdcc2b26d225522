/*
 * Serializable record of automatic backup settings. It keeps one boolean toggle per content
 * category, with contacts on and the rest off by default. It also holds last sync and backup
 * dates, contact and message counters, and an int per category in the _network fields. Most
 * members are plain getters and setters. revertCount and setMessagesData are the ones that derive
 * values, each by combining a committed figure with an in-progress one.
 */
package com.zalvarex.speedboster.model;

import java.io.Serializable;

public class AutoBackupSettings implements Serializable{
	
	/**
	 * Fixed so that instances serialized earlier still deserialize after compatible field changes;
	 * incompatible changes make old data fail to load.
	 */
	private static final long serialVersionUID = 1L;
	private boolean contactBackup = true;
	private boolean photoBackup = false;
	private boolean videoBackup = false;
	private boolean messageBackup = false;
	private boolean documentBackup = false;

	private boolean musiceBackup = false;

	private boolean backupSync = false;
	/**
	 * The contact pair used by revertCount, which reduces total_contacts by
	 * progress_contact_count.
	 */
	private int total_contacts=0;
	private int progress_contact_count=0;
	
	/**
	 * Long dates without an initializer start at 0 like the explicit ones; mContactsSyncDate is a
	 * String and starts null.
	 */
	private long lastSyncContactsDate;
	private long lastSyncPhotoDate;
	private long lastSyncVideoDate;
	private String mContactsSyncDate;
	/**
	 * Committed message count and date; the Pro and Progress fields hold in-progress values that
	 * setMessagesData folds in.
	 */
	private int mCloudMessageCount=0;
	private int mCloudMessageCountPro=0;
	private long mMessagesSyncDate;
	private long mMessageSyncDateProgress;
	private long mImagesBackupDate=0;
	private long mVideosBackupDate=0;
	
	/**
	 * Per-category ints that start at 0 and are read and written only through their getters and
	 * setters.
	 */
	private int contacts_network=0;
	private int photos_network=0;
	private int videos_network=0;
	private int messages_network=0;
	private int documents_network=0;
	private int music_network=0;

	private long mMusicBackupDate=0;


	public int getTotal_contacts() {
		return total_contacts;
	}
	public void setTotal_contacts(int total_contacts) {
		this.total_contacts = total_contacts;
	}
	public boolean isContactBackup() {
		return contactBackup;
	}

	public int getProgress_contact_count() {
		return progress_contact_count;
	}

	public void setProgress_contact_count(int progress_contact_count) {
		this.progress_contact_count = progress_contact_count;
	}

	public void setContactBackup(boolean contactBackup) {
		this.contactBackup = contactBackup;
	}
	public boolean isPhotoBackup() {
		return photoBackup;
	}
	public void setPhotoBackup(boolean photoBackup) {
		this.photoBackup = photoBackup;
	}
	public boolean isVideoBackup() {
		return videoBackup;
	}
	public void setVideoBackup(boolean videoBackup) {
		this.videoBackup = videoBackup;
	}
	public boolean isBackupSync() {
		return backupSync;
	}
	public void setBackupSync(boolean backupSync) {
		this.backupSync = backupSync;
	}
	public long getLastSyncContactsDate() {
		return lastSyncContactsDate;
	}
	public void setLastSyncContactsDate(long lastSyncContactsDate) {
		this.lastSyncContactsDate = lastSyncContactsDate;
	}
	public long getLastSyncPhotoDate() {
		return lastSyncPhotoDate;
	}
	public void setLastSyncPhotoDate(long lastSyncPhotoDate) {
		this.lastSyncPhotoDate = lastSyncPhotoDate;
	}
	public long getLastSyncVideoDate() {
		return lastSyncVideoDate;
	}
	public void setLastSyncVideoDate(long lastSyncVideoDate) {
		this.lastSyncVideoDate = lastSyncVideoDate;
	}
	public String getmContactsSyncDate() {
		return mContactsSyncDate;
	}
	public void setmContactsSyncDate(String mContactsSyncDate) {
		this.mContactsSyncDate = mContactsSyncDate;
	}
	/**
	 * Subtracts progress from total, e.g. total 100 and progress 30 give 70;
	 * progress_contact_count itself is left unchanged, so a second call subtracts it again.
	 */
	public void revertCount() {
		setTotal_contacts(total_contacts - progress_contact_count);
	}
	public int getmCloudMessageCount() {
		return mCloudMessageCount;
	}
	public void setmCloudMessageCount(int mCloudMessageCount) {
		this.mCloudMessageCount = mCloudMessageCount;
	}
	public long getmMessagesSyncDate() {
		return mMessagesSyncDate;
	}
	public void setmMessagesSyncDate(long mMessagesSyncDate) {
		this.mMessagesSyncDate = mMessagesSyncDate;
	}
	public int getmCloudMessageCountPro() {
		return mCloudMessageCountPro;
	}
	public void setmCloudMessageCountPro(int mCloudMessageCountPro) {
		this.mCloudMessageCountPro = mCloudMessageCountPro;
	}
	public long getmMessageSyncDateProgress() {
		return mMessageSyncDateProgress;
	}
	public void setmMessageSyncDateProgress(long mMessageSyncDateProgress) {
		this.mMessageSyncDateProgress = mMessageSyncDateProgress;
	}
	public long getmImagesBackupDate() {
		return mImagesBackupDate;
	}
	public void setmImagesBackupDate(long mImagesBackupDate) {
		this.mImagesBackupDate = mImagesBackupDate;
	}
	public long getmVideosBackupDate() {
		return mVideosBackupDate;
	}
	public void setmVideosBackupDate(long mVideosBackupDate) {
		this.mVideosBackupDate = mVideosBackupDate;
	}
	public void setMessagesData() {
		
		// Adds the in-progress count to the committed one, e.g. 50 + 10 stores 60; a sum of 0
		// leaves the committed count as it is.
		int count=getmCloudMessageCount()+getmCloudMessageCountPro();
		if(count!=0){
			setmCloudMessageCount(count);
		}
		// A progress date of 0 means none, so the committed sync date is kept.
		if(getmMessageSyncDateProgress()!=0){
			setmMessagesSyncDate(getmMessageSyncDateProgress());
		}
		
		// The progress fields are reset afterwards, so a second call adds nothing more.
		setmCloudMessageCountPro(0);
		setmMessageSyncDateProgress(0l);
		
	}
	public int getContacts_network() {
		return contacts_network;
	}
	public void setContacts_network(int contacts_network) {
		this.contacts_network = contacts_network;
	}
	public int getPhotos_network() {
		return photos_network;
	}
	public void setPhotos_network(int photos_network) {
		this.photos_network = photos_network;
	}
	public int getVideos_network() {
		return videos_network;
	}
	public void setVideos_network(int videos_network) {
		this.videos_network = videos_network;
	}
	public boolean isMessageBackup() {
		return messageBackup;
	}
	public void setMessageBackup(boolean messageBackup) {
		this.messageBackup = messageBackup;
	}
	public int getMessages_network() {
		return messages_network;
	}
	public void setMessages_network(int messages_network) {
		this.messages_network = messages_network;
	}
	public boolean isDocumentBackup() {
		return documentBackup;
	}
	public void setDocumentBackup(boolean documentBackup) {
		this.documentBackup = documentBackup;
	}

	public boolean isMusiceBackup() {
		return musiceBackup;
	}

	public void setMusiceBackup(boolean musiceBackup) {
		this.musiceBackup = musiceBackup;
	}

	public int getDocuments_network() {
		return documents_network;
	}
	public void setDocuments_network(int documents_network) {
		this.documents_network = documents_network;
	}

	public int getMusic_network() {
		return music_network;
	}

	public void setMusic_network(int music_network) {
		this.music_network = music_network;
	}

	public long getmMusicBackupDate() {
		return mMusicBackupDate;
	}

	public void setmMusicBackupDate(long mMusicBackupDate) {
		this.mMusicBackupDate = mMusicBackupDate;
	}
}
