/*
 * Holds one grid entry's image, title, priority, lock flag and adapterpos. The constructor stores
 * each argument as given, and only image and title can change afterwards. The getters return the
 * boxed values, so null arguments come back as null.
 */
package com.zalvarex.cloud.radarscanview;

import android.graphics.drawable.Drawable;

public class Item3 {
	Boolean locked;
	String title;
	Integer priority;
	Drawable image;
	Integer adapterpos;

	public Item3(Drawable image, String title, Integer priority, Boolean lock,
			Integer pos) {
		super();
		this.image = image;
		this.title = title;
		this.priority = priority;
		this.locked = lock;
		this.adapterpos = pos;
	}

	public Drawable getImage() {
		return image;
	}

	public Integer getadapterpos() {
		return adapterpos;
	}

	public void setImage(Drawable image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public Integer getPriority() {
		return priority;
	}

	public Boolean getLocked() {
		return locked;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
