/*
 * Tallies counts and sizes for four media categories (images, videos, files and music) and derives
 * their total count.
 */
package com.zalvarex.speedboster.model;

public class FreeUpSpace {
	
	private int mImageCount = 0;
	/**
	 * Sizes are longs with no initializer, so they start at 0 like the counts.
	 */
	private long mImagesSize;
	private int mVideosCount = 0;
	private long mVideosSize;
	
	private int mFilesCount = 0;
	private long mFilesSize;

	
	private int mMusicCount = 0;
	private long mMusicSize;
	
	private  int mTotalCount=0;
	
	
	public int getmImageCount() {
		return mImageCount;
	}
	public void setmImageCount(int mImageCount) {
		 
		this.mImageCount=mImageCount;
	}
	public long getmImagesSize() {
		return mImagesSize;
	}
	public void setmImagesSize(long mImagesSize) {
		this.mImagesSize = mImagesSize;
	}
	public int getmVideosCount() {
		return mVideosCount;
	}
	public void setmVideosCount(int mVideosCount) {
		this.mVideosCount=mVideosCount;
	}
	public long getmVideosSize() {
		return mVideosSize;
	}
	public void setmVideosSize(long mVideosSize) {
		this.mVideosSize = mVideosSize;
	}
	public int getmFilesCount() {
		return mFilesCount;
	}
	public void setmFilesCount(int mFilesCount) {
		this.mFilesCount=mFilesCount;
	}
	public long getmFilesSize() {
		return mFilesSize;
	}
	public void setmFilesSize(long mFilesSize) {
		this.mFilesSize = mFilesSize;
	}
	
	public int getmMusicCount() {
		return mMusicCount;
	}
	public void setmMusicCount(int mMusicCount) {
		this.mMusicCount = mMusicCount;
	}
	public long getmMusicSize() {
		return mMusicSize;
	}
	public void setmMusicSize(long mMusicSize) {
		this.mMusicSize = mMusicSize;
	}
	/**
	 * Recomputes the sum of the four counts on every call and stores it, e.g. 2 images, 4 videos,
	 * 3 files and 1 music give 10; sizes are not included.
	 */
	public int getmTotalCount() {
		mTotalCount=mFilesCount+mImageCount+mMusicCount+mVideosCount;
		return mTotalCount;
	}
	/**
	 * A value set here lasts only until the next getmTotalCount call overwrites it.
	 */
	public void setmTotalCount(int mTotalCount) {
		this.mTotalCount = mTotalCount;
	}
	

}
