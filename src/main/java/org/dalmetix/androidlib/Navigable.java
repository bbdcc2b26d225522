package org.dalmetix.androidlib;

/**
 * <p/>
 * Parameter class to communicate different types of data.
 * <p/>
 */
public class Navigable {

    /**
     * All fields are public; unassigned ones stay null, and imageResId stays 0.
     */
    public String key;
    public String text;
    public String description;
    public int imageResId;
    public Object data;

}
