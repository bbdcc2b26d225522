package com.zallavo.protect.utils;

/**
 * String helpers for the extractor's library lists.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Turns a path line of the ignored-libraries list, such as "android/support/v4", into the
     * class-name prefix "android.support.v4".
     */
    public static String toClassName(String path) {
        return path.replace('/', '.');
    }
}
