/*
 * Holds a synced media item's location, timing, server address and four int flags as plain
 * serializable state. Each getter returns its field as stored, and each setter overwrites it
 * without checks, so null strings and any int pass through unchanged.
 */
package com.zalvarex.speedboster.model;

import java.io.Serializable;

/**
 * Fields shared by the synced media items, with their getters and setters. Subclasses such as
 * GalleryModel read the fields directly and override the accessors.
 */
public class BaseModel implements Serializable {

    /**
     * Declared explicitly, so Java serialization does not compute an identifier from the class
     * shape.
     */
    private static final long serialVersionUID = 1L;
    /**
     * date has no getter or setter here, so only subclasses and code in this package can reach it.
     */
    protected String date;
    protected String latitude;
    protected String longitude;
    /**
     * Held as a String, not a number, as latitude and longitude are.
     */
    protected String time_in_millis;
    protected String location;
    protected String serverUri;
    /**
     * These int fields take any value their setters are given, with no range check.
     */
    protected int download;
    protected int hide;
    protected int section;
    protected int synced;

    public int getDownload() {
        return download;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getTime_in_millis() {
        return time_in_millis;
    }

    public void setTime_in_millis(String time_in_millis) {
        this.time_in_millis = time_in_millis;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getHide() {
        return hide;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    public String getServerUri() {
        return serverUri;
    }

    public void setServerUri(String serverUri) {
        this.serverUri = serverUri;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public int getSynced() {
        return synced;
    }

    public void setSynced(int synced) {
        this.synced = synced;
    }
}
