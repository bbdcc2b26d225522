/*
 * Holds one string constant used as the key for the ads option.
 */
package org.dalmetix.locker;

public abstract class VersionKeys {
    public static final String ENABLE_ADS = "com.lockone.option.1";
}
