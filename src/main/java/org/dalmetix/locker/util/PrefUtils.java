package org.dalmetix.locker.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Preferences of the app lock: one boolean per locked package in the apps file, and the lock
 * password in the default preferences.
 */
public abstract class PrefUtils {

    private static final String PREF_FILE_APPS = "locker_apps";
    private static final String PREF_KEY_PASSWORD = "locker_password";

    /**
     * Holds true under the name of each locked package.
     */
    public static SharedPreferences appsPrefs(Context c) {
        return c.getSharedPreferences(PREF_FILE_APPS, Context.MODE_PRIVATE);
    }

    /**
     * Writes the edits in the background.
     */
    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }

    /**
     * The packages stored as true in appsPrefs.
     */
    public static Set<String> getLockedApps(Context c) {
        Set<String> apps = new HashSet<String>();
        for (Map.Entry<String, ?> entry : appsPrefs(c).getAll().entrySet()) {
            if (Boolean.TRUE.equals(entry.getValue())) {
                apps.add(entry.getKey());
            }
        }
        return apps;
    }

    /**
     * The lock password, or "" while none is set.
     */
    public static String getPassword(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getString(PREF_KEY_PASSWORD, "");
    }

    public static void setPassword(Context c, String password) {
        apply(PreferenceManager.getDefaultSharedPreferences(c).edit().putString(PREF_KEY_PASSWORD, password));
    }
}
