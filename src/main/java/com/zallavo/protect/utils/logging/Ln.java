package com.zallavo.protect.utils.logging;

import android.util.Log;

/**
 * Static logging shortcut for the app's tag.
 */
public final class Ln {

    private static final String TAG = "speedboster";

    private Ln() {
    }

    public static int e(Throwable logThrowable) {
        return Log.e(TAG, Log.getStackTraceString(logThrowable));
    }
}
