/*
 * Plain holder that pairs a date string with a timeMills string, both set and read through getters
 * and setters.
 */
package com.zalvarex.speedboster.model;

public class AllDatesModel {

	String date;
	String timeMills;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTimeMills() {
		return timeMills;
	}

	public void setTimeMills(String timeMills) {
		this.timeMills = timeMills;
	}
}
