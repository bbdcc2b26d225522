package org.dalmetix.locker.appselect;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dalmetix.locker.util.PrefUtils;

/**
 * The installed apps as AppListElement, highest priority first, then by title. They are loaded
 * in the background from construction; a lock change is stored in PrefUtils.appsPrefs at once.
 */
public class AppAdapter {

    public interface OnEventListener {
        /**
         * Called on the main thread once the apps are loaded.
         */
        void onLoadComplete();

        /**
         * Called when the locked apps start or stop differing from the set kept by prepareUndo.
         */
        void onDirtyStateChanged(boolean dirty);
    }

    private final Context mContext;
    private List<AppListElement> mItems = new ArrayList<AppListElement>();
    private boolean mLoadComplete = false;
    private OnEventListener mListener;
    private Set<String> mUndoLocked;
    private boolean mDirty = false;

    public AppAdapter(Context context) {
        mContext = context.getApplicationContext();
        new AppLoader().execute();
    }

    public void setOnEventListener(OnEventListener listener) {
        mListener = listener;
    }

    public boolean isLoadComplete() {
        return mLoadComplete;
    }

    public int getCount() {
        return mItems.size();
    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Flips the app's lock and stores it.
     */
    public void toggle(AppListElement item) {
        SharedPreferences.Editor editor = PrefUtils.appsPrefs(mContext).edit();
        setLocked(editor, item, !item.locked);
        PrefUtils.apply(editor);
        updateDirtyState();
    }

    public boolean areAllAppsLocked() {
        for (AppListElement item : mItems) {
            if (item.isApp() && !item.locked) {
                return false;
            }
        }
        return true;
    }

    public void setAllLocked(boolean locked) {
        SharedPreferences.Editor editor = PrefUtils.appsPrefs(mContext).edit();
        for (AppListElement item : mItems) {
            if (item.isApp()) {
                setLocked(editor, item, locked);
            }
        }
        PrefUtils.apply(editor);
        updateDirtyState();
    }

    /**
     * Keeps the locked apps as they are now, the set to go back to.
     */
    public void prepareUndo() {
        mUndoLocked = getLockedPackages();
        updateDirtyState();
    }

    /**
     * Locking stores true under the package; unlocking removes the key.
     */
    private void setLocked(SharedPreferences.Editor editor, AppListElement item, boolean locked) {
        item.locked = locked;
        if (locked) {
            editor.putBoolean(item.packageName, true);
        } else {
            editor.remove(item.packageName);
        }
    }

    private Set<String> getLockedPackages() {
        Set<String> locked = new HashSet<String>();
        for (AppListElement item : mItems) {
            if (item.isApp() && item.locked) {
                locked.add(item.packageName);
            }
        }
        return locked;
    }

    /**
     * Dirty while an undo set is kept and the locked apps differ from it.
     */
    private void updateDirtyState() {
        boolean dirty = mUndoLocked != null && !mUndoLocked.equals(getLockedPackages());
        if (dirty != mDirty) {
            mDirty = dirty;
            if (mListener != null) {
                mListener.onDirtyStateChanged(dirty);
            }
        }
    }

    private class AppLoader extends AsyncTask<Void, Void, List<AppListElement>> {

        @Override
        protected List<AppListElement> doInBackground(Void... params) {
            PackageManager pm = mContext.getPackageManager();
            Set<String> locked = PrefUtils.getLockedApps(mContext);
            List<AppListElement> apps = new ArrayList<AppListElement>();
            for (ApplicationInfo ai : pm.getInstalledApplications(0)) {
                apps.add(new AppListElement(pm.getApplicationLabel(ai).toString(), ai,
                        locked.contains(ai.packageName)));
            }
            Collections.sort(apps, new Comparator<AppListElement>() {
                @Override
                public int compare(AppListElement a, AppListElement b) {
                    if (a.getPriority() != b.getPriority()) {
                        return b.getPriority() - a.getPriority();
                    }
                    return a.title.compareToIgnoreCase(b.title);
                }
            });
            return apps;
        }

        @Override
        protected void onPostExecute(List<AppListElement> apps) {
            mItems = apps;
            mLoadComplete = true;
            if (mListener != null) {
                mListener.onLoadComplete();
            }
        }
    }
}
