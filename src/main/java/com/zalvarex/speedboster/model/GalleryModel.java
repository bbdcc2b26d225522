/*
 * Holds one gallery entry (an image URI with its id, location, timestamps, sync and visibility
 * values) and lets it be passed between Android components as a Parcelable. Most location, date
 * and sync fields come from BaseModel and are only wrapped here. This class adds the URI, id, sort
 * key, selection flag, size and a resource-backed variant. writeToParcel and readFromParcel must
 * keep the same field order. equals and hashCode treat two entries as the same item when their
 * time_in_millis strings match.
 */
package com.zalvarex.speedboster.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GalleryModel extends BaseModel implements Parcelable {

    private static final long serialVersionUID = 1L;
    private String unique_id;
    private String image_uri;
    private String time_sort;
    /**
     * Public and also exposed through getSize/setSize. It is not written to the parcel, so a copy
     * rebuilt from a Parcel has size 0.
     */
    public long size;

    /**
     * Android rebuilds instances through this field. createFromParcel goes to the private
     * constructor, which reads the fields in the same order writeToParcel wrote them.
     */
    public static final Creator<GalleryModel> CREATOR = new Creator<GalleryModel>() {

        @Override
        public GalleryModel createFromParcel(Parcel in) {
            return new GalleryModel(in);
        }

        @Override
        public GalleryModel[] newArray(int size) {
            return new GalleryModel[size];
        }
    };

    /**
     * UI selection state. Unlike the two resource fields below, it is carried through the parcel,
     * as a single byte.
     */
    private boolean isSelected = false;

    /**
     * Marks an entry backed by a resource id (see the two-argument constructor) rather than
     * image_uri. Neither this flag nor resourceid is parcelled, so after a parcel round trip they
     * come back as false and 0.
     */
    private boolean isResource = false;
    private int resourceid;

    public GalleryModel() {
    }

    public GalleryModel(int resourceid, boolean isResource) {
        this.isResource = isResource;
        this.resourceid = resourceid;
    }

    private GalleryModel(Parcel in) {
        readFromParcel(in);
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUnique_id() {
        return unique_id;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }

    public String getImage_uri() {
        return image_uri;
    }

    public void setImage_uri(String image_uri) {
        this.image_uri = image_uri;
    }

    @Override
    public int getDownload() {
        return download;
    }

    @Override
    public void setDownload(int download) {
        this.download = download;
    }

    @Override
    public String getLatitude() {
        return latitude;
    }

    @Override
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    @Override
    public String getLongitude() {
        return longitude;
    }

    @Override
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public String getTime_in_millis() {
        return time_in_millis;
    }

    @Override
    public void setTime_in_millis(String time_in_millis) {
        this.time_in_millis = time_in_millis;
    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public int getHide() {
        return hide;
    }

    @Override
    public void setHide(int hide) {
        this.hide = hide;
    }

    @Override
    public String getServerUri() {
        return serverUri;
    }

    @Override
    public void setServerUri(String serverUri) {
        this.serverUri = serverUri;
    }

    @Override
    public int getSection() {
        return section;
    }

    @Override
    public void setSection(int section) {
        this.section = section;
    }

    public String getTime_sort() {
        return time_sort;
    }

    public void setTime_sort(String time_sort) {
        this.time_sort = time_sort;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public int getSynced() {
        return synced;
    }

    @Override
    public void setSynced(int synced) {
        this.synced = synced;
    }

    public boolean isResource() {
        return isResource;
    }

    public void setIsResource(boolean isResource) {
        this.isResource = isResource;
    }

    public int getResourceid() {
        return resourceid;
    }

    public void setResourceid(int resourceid) {
        this.resourceid = resourceid;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Reads must follow writeToParcel's exact sequence because a Parcel is positional. Adding,
     * removing or swapping one field shifts every later value, for example an int read where a
     * string was written.
     */
    private void readFromParcel(Parcel in) {
        unique_id = in.readString();
        image_uri = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        time_in_millis = in.readString();
        location = in.readString();
        date = in.readString();
        section = in.readInt();
        time_sort = in.readString();
        isSelected = in.readByte() != 0;
        synced = in.readInt();
        serverUri = in.readString();
        download = in.readInt();
        hide = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(unique_id);
        dest.writeString(image_uri);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(time_in_millis);
        dest.writeString(location);
        dest.writeString(date);
        dest.writeInt(section);
        dest.writeString(time_sort);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeInt(synced);
        dest.writeString(serverUri);
        dest.writeInt(download);
        dest.writeInt(hide);
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        try {
            // Identity rests only on time_in_millis, so two entries with different URIs but the
            // same timestamp string are equal. A null timestamp on the other object throws inside
            // the try, and the method returns false.
            if (obj instanceof GalleryModel && ((GalleryModel) obj).time_in_millis.equals(this.time_in_millis)) {
                isEqual = true;
            }
        } catch (Exception e) {
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, which keeps the two consistent.
        // time_in_millis must be non-null before the entry goes into a HashSet or HashMap, because
        // this line has no null check.
        return time_in_millis.hashCode();
    }
}
