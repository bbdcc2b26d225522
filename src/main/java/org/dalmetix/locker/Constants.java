package org.dalmetix.locker;

/**
 * Compile-time constants are inlined into callers, so changing them requires recompiling
 * dependents.
 */
public abstract class Constants {
    // should be set to false in production modes
    public static final boolean DEBUG = false;

    public static final int APPS_PER_INTERSTITIAL = 5;
}
