package org.dalmetix.locker.appselect;

import android.content.pm.ApplicationInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * One installed app in AppAdapter, with its lock state.
 */
public class AppListElement {

    /**
     * Apps that could undo a lock: settings, the package installers and the app store.
     */
    private static final Set<String> IMPORTANT_PACKAGES = new HashSet<String>(Arrays.asList(
            "com.android.settings", "com.android.packageinstaller",
            "com.google.android.packageinstaller", "com.android.vending"));

    public String title;
    public String packageName;
    public boolean locked;
    private int priority;

    /**
     * Priority 6 for the apps that could undo a lock, 4 for other system apps, 2 for the rest.
     */
    public AppListElement(String title, ApplicationInfo ai, boolean locked) {
        this.title = title;
        this.packageName = ai.packageName;
        this.locked = locked;
        if (IMPORTANT_PACKAGES.contains(ai.packageName)) {
            priority = 6;
        } else if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            priority = 4;
        } else {
            priority = 2;
        }
    }

    /**
     * True for an element that stands for an app, the only kind that can be locked.
     */
    public boolean isApp() {
        return packageName != null;
    }

    public int getPriority() {
        return priority;
    }
}
