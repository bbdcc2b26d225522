package com.zallavo.protect.utils;

import java.io.File;

/**
 * File helpers for the decompiled sources.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * True when the folder exists and holds at least one file.
     */
    public static boolean sourceExists(File sourceDir) {
        String[] files = sourceDir.list();
        return files != null && files.length > 0;
    }
}
