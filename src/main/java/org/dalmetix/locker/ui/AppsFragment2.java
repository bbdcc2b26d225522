/*
 * Shows apps in three lock sections and lets each row toggle whether that package is locked.
 * onCreateView starts a loading animation, reads the stored pack_key, pri_key and lock_key sets,
 * and creates both an AppAdapter, which reports back through onLoadComplete, and the sectioned
 * MyCustomAdapter that the ListView displays. When loading completes while the fragment is
 * resumed, showview sorts apps by priority into important, system and other lists, fills
 * MyCustomAdapter with a separator and rows for each section, and then asks for overlay and
 * accessibility permissions. Row clicks flip a per-package boolean in the apps preferences through
 * setLocked, which applies the edit and restarts AppLockService.
 */
package org.dalmetix.locker.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvarex.cloud.radarscanview.ExpandableHeightGridView;
import com.zalvarex.cloud.radarscanview.Item3;
import com.zalvarex.speedboster.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.dalmetix.locker.appselect.AppAdapter;
import org.dalmetix.locker.appselect.AppListElement;
import org.dalmetix.locker.lock.AppLockService;
import org.dalmetix.locker.util.PrefUtils;
import org.dalmetix.util.DialogSequencer;

/**
 * Listens to AppAdapter events so that its load completion triggers showview; the rows the user
 * sees come from the inner MyCustomAdapter instead.
 */
public class AppsFragment2 extends android.support.v4.app.Fragment implements AdapterView.OnItemClickListener, AppAdapter.OnEventListener {

    /**
     * Request code for the overlay-permission screen; onActivityResult compares against it to
     * decide whether to open the change-password dialog.
     */
    public static final int REQUEST_CODE = 343;
    private AppAdapter mAdapter;
    ExpandableHeightGridView imp_gridView;
    ExpandableHeightGridView sys_gridView;
    ExpandableHeightGridView oth_gridView;
    MyCustomAdapter mAdapter2;
    Activity mActivity;
    LinearLayout linlaHeaderProgress;
    /**
     * Per-section Item3 lists that showview fills and then copies into mAdapter2. Nothing in this
     * class clears them, so each showview call appends to what is already there.
     */
    ArrayList<Item3> imp_gridArray = new ArrayList<Item3>();
    ArrayList<Item3> sys_gridArray = new ArrayList<Item3>();
    ArrayList<Item3> oth_gridArray = new ArrayList<Item3>();
    /**
     * Sets read from the default preferences in onCreateView. A null pack_key makes showview build
     * its lists from AppAdapter; a non-null one makes it build them from these three sets.
     */
    Set<String> pack_key = null;
    Set<String> pri_key = null;
    Set<String> lock_key = null;
    private Menu mMenu;
    private ListView mListView;
    private Toast mLockedToast;
    private DialogSequencer mSequencer;
    /**
     * One editor on the apps preferences, created in onCreateView and reused by every setLocked
     * call.
     */
    private SharedPreferences.Editor mEditor;
    Boolean loaded = false;
    /**
     * True between onResume and onPause; onLoadComplete builds the list only while this is set.
     */
    Boolean fragrunning = false;
    LinearLayout mview;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Inflate layout with ListView.
        View myrootlay = inflater.inflate(R.layout.mpant_appl_fragment_applist, container, false);
        mListView = (ListView)myrootlay.findViewById(R.id.lvAppList);
        mSequencer = new DialogSequencer();
        linlaHeaderProgress = (LinearLayout) myrootlay.findViewById(R.id.linlaHeaderProgress);
        linlaHeaderProgress.setVisibility(View.VISIBLE);
        ImageView bigimage=(ImageView) myrootlay.findViewById(R.id.myload);
        bigimage.setVisibility(View.VISIBLE);
        // The frame animation gets the ImageView as its callback and is made visible with restart
        // before start, so its frames are scheduled on that view while loading runs.
        AnimationDrawable frameAnimation = (AnimationDrawable)bigimage.getDrawable();
        frameAnimation.setCallback(bigimage);
        frameAnimation.setVisible(true, true);
        frameAnimation.start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        pack_key = prefs.getStringSet("pack_key", null);
        pri_key = prefs.getStringSet("pri_key", null);
        lock_key = prefs.getStringSet("lock_key", null);
        // The sectioned adapter is attached empty here; showview fills it once AppAdapter reports
        // that loading is complete.
        mAdapter2 = new MyCustomAdapter();
        mListView.setAdapter(mAdapter2);
        mEditor = PrefUtils.appsPrefs(getActivity()).edit();
        // AppAdapter supplies the app entries and priorities; registering this fragment as its
        // listener is what routes completion to onLoadComplete.
        mAdapter = new AppAdapter(getActivity());
        mAdapter.setOnEventListener(this);
        return myrootlay;

    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
        // Positions here index AppAdapter, not mAdapter2. Non-app entries are ignored; app entries
        // are toggled through AppAdapter, announced in a toast, and their lock image is shown or
        // hidden to match.
        AppListElement item = (AppListElement) mAdapter.getItem(pos);
        if (item.isApp()) {
            mAdapter.toggle(item);
            showToastSingle(item.locked, item.title);
            v.findViewById(R.id.applist_item_image).setVisibility(item.locked ? View.VISIBLE : View.GONE);
            updateMenuLayout();
        }
    }

    private void showToast(String text) {
        // The previous toast is cancelled first, so rapid clicks replace the message instead of
        // queueing several toasts.
        if (mLockedToast != null) {
            mLockedToast.cancel();
        }
        mLockedToast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        mLockedToast.show();
    }

    private void showToastSingle(boolean locked, String title) {
        showToast(getString(locked ? R.string.apps_toast_locked_single : R.string.apps_toast_unlocked_single, title));
    }

    private void showToastAll(boolean locked) {
        showToast(getString(locked ? R.string.apps_toast_locked_all : R.string.apps_toast_unlocked_all));
    }


    public void onSearch(final String pattern) {
    }




    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {


        super.onCreateOptionsMenu(menu, inflater);

    }





    private void updateMenuLayout() {
        boolean allAppsAreLocked = mAdapter.areAllAppsLocked();
        if (mMenu != null) {
            if (mAdapter.isLoadComplete()) {
            }
        }
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }



    /**
     * Calls prepareUndo on AppAdapter before changing every lock state at once, then shows the
     * all-locked or all-unlocked toast.
     */
    private void onLockAllOptions(boolean lockall) {
        mAdapter.prepareUndo();
        mAdapter.setAllLocked(lockall);
        showToastAll(lockall);
    }




    @Override
    public void onDirtyStateChanged(boolean dirty) {
    }


    @Override
    public void onLoadComplete()
    {
        // If loading finishes while the fragment is paused, this call does not build the list.
        if(fragrunning){
            showview();

        }

    }




    public void showview()
    {


        // AppAdapter path: every app element is turned into an Item3 carrying its icon, package
        // name, priority, lock flag and AppAdapter index i. Elements are skipped while mActivity
        // is null, which happens before onAttach.
        if(pack_key==null) {
            // Load icons, and other info the first time the fragment loads.
            for (int i = 0; (i < mAdapter.getCount()); i++) {
                AppListElement its = (AppListElement) mAdapter.getItem(i);
                if ((its != null) && its.isApp() && (mActivity != null)) {
                    PackageManager pm = mActivity.getPackageManager();
                    Drawable icon = null;
                    Boolean locked = its.locked;
                    Integer priority = its.getPriority();
                    String packageName = its.packageName;
                    try {
                        // A package that cannot be found leaves icon null; the Item3 is still
                        // created, so the row shows no image.
                        icon = getActivity().getPackageManager().getApplicationIcon(packageName);
                        ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
                        String title = (String) getActivity().getPackageManager().getApplicationLabel(ai);
                    } catch (final PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                    }


                    // Priority decides the section. For example, 6 goes to important, 4 or 5 go to
                    // system, and 3 or lower go to other.
                    if (priority > 5) {
                        imp_gridArray.add(new Item3(icon, packageName, priority, locked, i));

                    } else if (priority > 3) {
                        sys_gridArray.add(new Item3(icon, packageName, priority, locked, i));

                    } else {
                        oth_gridArray.add(new Item3(icon, packageName, priority, locked, i));

                    }
                }


            }
        }

        // The three stored sets are turned into arrays and paired by index z. When lock_key or
        // pri_key is shorter than pack_key, the missing values default to false and 0, and
        // priority 0 sorts into "other"; both give way below to the values kept per package.
        if(pack_key!=null) {

            // This branch dereferences pri_key and lock_key as well, so it expects all three sets
            // to be stored whenever pack_key is.
            String[] pack_arr = pack_key.toArray(new String[pack_key.size()]);
            String[] pri_arr = pri_key.toArray(new String[pri_key.size()]);
            String[] lock_arr = lock_key.toArray(new String[lock_key.size()]);
            for (int z = 0; z < pack_key.size(); z++) {
                if (mActivity != null) {
                    PackageManager pm = mActivity.getPackageManager();
                    Drawable icon = null;
                    Boolean locked = false;
                    Integer priority = 0;
                    if (z < lock_key.size()) {
                        locked = Boolean.parseBoolean(lock_arr[z]);
                    }
                    if (z < pri_key.size()) {
                        priority = Integer.parseInt(pri_arr[z]);
                    }
                    String packageName = pack_arr[z];
                    try {
                        icon = getActivity().getPackageManager().getApplicationIcon(packageName);
                        ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
                        String title = (String) getActivity().getPackageManager().getApplicationLabel(ai);
                    } catch (final PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                    }
                    // The lock state from lock_key is replaced here by the per-package value in
                    // apps prefs, which is what clicks read and write. Sets keep no order, so the
                    // priority from pri_key is likewise replaced by the app's own in AppAdapter.
                    locked = getLocked(packageName);
                    // Scans every AppAdapter element. If several share the package name, the last
                    // match sets the priority; if none matches, the value from pri_arr, or 0, is
                    // kept.
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        AppListElement its = (AppListElement) mAdapter.getItem(i);
                        if (packageName.equals(its.packageName)) {
                            priority = its.getPriority();
                        }
                    }
                    if (priority > 5) {
                        imp_gridArray.add(new Item3(icon, packageName, priority, locked, z));

                    } else if (priority > 3) {
                        sys_gridArray.add(new Item3(icon, packageName, priority, locked, z));

                    } else {
                        oth_gridArray.add(new Item3(icon, packageName, priority, locked, z));

                    }


                }


            }
        }

        // Each section is a separator row followed by its apps. The hex colour goes into the
        // separator's colour slot, which getView does not read for separators.
        mAdapter2.addSeparatorItem(getResources().getString(R.string.appcon_lockerimportant), null, getResources().getString(R.string.appcon_lockerinfo),false,"#E84242",null);
        if(imp_gridArray.size()>0) {
            for (int z = 0; z < imp_gridArray.size(); z++) {
                Drawable iimage = null;
                Boolean ilocked = false;
                String ititle = "";
                Item3 itm = imp_gridArray.get(z);
                iimage = itm.getImage();
                ilocked = itm.getLocked();
                ititle = itm.getTitle();
                // Item3.getTitle() is used as the package name for this lookup and as the row's
                // second line. The label shown on the row comes from PackageManager, or
                // "(unknown)" when the package is missing.
                final PackageManager pm = getActivity().getApplicationContext().getPackageManager();
                ApplicationInfo ai;
                try {
                    ai = pm.getApplicationInfo(itm.getTitle(), 0);
                } catch (final PackageManager.NameNotFoundException e) {
                    ai = null;
                }
                final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");

                // The FROMIMP tag in the colour slot marks the row as a lockable app; getView and
                // its click handler test for this tag.
                mAdapter2.addItem(applicationName,itm.getImage(), itm.getTitle(), itm.getLocked(),"FROMIMP",itm);


            }
        }
        else
        {
            // An empty section gets a placeholder row with an empty package and no tag, so getView
            // hides its second line and its clicks change nothing.
            Drawable suspnot =getResources().getDrawable(R.drawable.mpant_suspnotfound);
            mAdapter2.addItem(getResources().getString(R.string.appcon_nolockerimportant),suspnot, "",false,"",null);
        }
        mAdapter2.addSeparatorItem(getResources().getString(R.string.appcon_lockersystem), null, getResources().getString(R.string.appcon_lockerinfo),false, "#FFAD01",null);
        if(sys_gridArray.size()>0) {
            for (int z = 0; z < sys_gridArray.size(); z++) {
                Drawable iimage = null;
                Boolean ilocked = false;
                String ititle = "";
                Item3 itm = sys_gridArray.get(z);
                iimage = itm.getImage();
                ilocked = itm.getLocked();
                ititle = itm.getTitle();
                final PackageManager pm = getActivity().getApplicationContext().getPackageManager();
                ApplicationInfo ai;
                try {
                    ai = pm.getApplicationInfo(itm.getTitle(), 0);

                } catch (final PackageManager.NameNotFoundException e) {
                    ai = null;
                }
                final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");

                // Same as the important section but tagged FROMSYS; the three tags are handled
                // identically in getView.
                mAdapter2.addItem(applicationName,itm.getImage(), itm.getTitle(), itm.getLocked(),"FROMSYS",itm);

            }
        }
        else
        {
            Drawable suspnot =getResources().getDrawable(R.drawable.mpant_suspnotfound);
            mAdapter2.addItem(getResources().getString(R.string.appcon_nolockersystem),suspnot, "",false,"",null);
        }
        mAdapter2.addSeparatorItem(getResources().getString(R.string.appcon_lockerother), null, getResources().getString(R.string.appcon_lockerinfo), false, "#7EB0ED",null);
        if(oth_gridArray.size()>0){
            for(int z=0;z<oth_gridArray.size();z++){
                Drawable iimage=null;
                Boolean ilocked=false;
                String ititle = "";
                Item3 itm = oth_gridArray.get(z);
                iimage=itm.getImage();
                ilocked = itm.getLocked();
                ititle = itm.getTitle();
                final PackageManager pm = getActivity().getApplicationContext().getPackageManager();
                ApplicationInfo ai;
                try {
                    ai = pm.getApplicationInfo(itm.getTitle(), 0);
                } catch (final PackageManager.NameNotFoundException e) {
                    ai = null;
                }
                final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");

                // Other-section rows carry the FROMOTH tag.
                mAdapter2.addItem(applicationName,itm.getImage(), itm.getTitle(), itm.getLocked(),"FROMOTH",itm);

            }
        }
        else
        {
            Drawable suspnot =getResources().getDrawable(R.drawable.mpant_suspnotfound);
            mAdapter2.addItem(getResources().getString(R.string.appcon_nolockerother),suspnot, "",false,"",null);
        }

        // Setting the adapter again makes the ListView rebuild from the rows added above.
        mListView.setAdapter(mAdapter2);

        loaded= true;




        // The loading header is hidden only after all three sections are filled.
        linlaHeaderProgress.setVisibility(View.GONE);
        // On API 23 and above without overlay permission, checkDrawOverlayPermission opens the
        // settings screen and returns false, so the password dialogs are skipped here and
        // onActivityResult handles what follows.
        if(checkDrawOverlayPermission()) {

            showDialogs();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            // When the detecting service is not among the enabled accessibility services, a dialog
            // is shown whose OK button opens the system accessibility settings.
            if (!isAccessibilitySettingsOn(getActivity())) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle(getResources().getString(R.string.turn_accecibility));
                alertDialogBuilder.setMessage(
                        getResources().getString(R.string.turn_accecibility_detail) +

                        getActivity().getResources().getString(com.zallavo.protect.R.string.app_name) + getResources().getString(R.string.turn_accecibility_detail2))
                        .setCancelable(true)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                startActivityForResult(intent, 0);
                            }
                        });

                alertDialogBuilder.create().show();

            }

        }


    }




    /**
     * Queues the empty-password dialog if Dialogs decides one is needed, then starts the
     * sequencer. Returns true when nothing was queued.
     */
    private boolean showDialogs() {
        boolean added = Dialogs.addEmptyPasswordDialog(getActivity(), mSequencer);
        mSequencer.start();
        return !added;
    }

    private boolean isAccessibilitySettingsOn(Context mContext) {

        int accessibilityEnabled = 0;
        // The expected entry has the form package/service class, and the enabled-services setting
        // lists such entries separated by colons.
        final String service = getActivity().getPackageName() + "/org.dalmetix.locker.lock.WindowChangeDetectingService";
        boolean accessibilityFound = false;
        try {
            // A missing ACCESSIBILITY_ENABLED setting leaves the value at 0, which makes the
            // method return false.
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getApplicationContext().getContentResolver(),
                    android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                // Each colon-separated token is compared case-insensitively. For example, the
                // value "a.b/.X:p/org.dalmetix.locker.lock.WindowChangeDetectingService" with this
                // package named p matches on the second token.
                while (mStringColonSplitter.hasNext()) {
                    String accessabilityService = mStringColonSplitter.next();

                    if (accessabilityService.equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }
        }

        return accessibilityFound;
    }


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The stored activity is what showview checks before building rows, so rows are built only
        // after onAttach.
        mActivity = activity;
    }



    @Override
    public void onResume()
    {
        super.onResume();
        fragrunning = true;

    }

    @Override
    public void onPause()
    {
        super.onPause();
        fragrunning = false;

    }


    /**
     * Locking writes true under the package name, and unlocking removes the key so that getLocked
     * falls back to false. save runs once per package, so passing two names applies the edit and
     * restarts the service twice.
     */
    public void setLocked(boolean locked, String... packageNames) {
        for (String packageName : packageNames) {
            if (locked) {
                mEditor.putBoolean(packageName, true);
            } else {
                mEditor.remove(packageName);
            }
            save();
        }
    }
    /**
     * The edit is applied before AppLockService is restarted.
     */
    public void save() {
        PrefUtils.apply(mEditor);
        // Restart locker service
        AppLockService.restart(getActivity());
    }

    /**
     * Reads the apps preferences fresh on every call, so the value reflects any setLocked done
     * earlier.
     */
    public boolean getLocked(String packagename)
    {
        return  PrefUtils.appsPrefs(getActivity()).getBoolean(packagename
                ,false);
    }


    public boolean checkDrawOverlayPermission() {


        boolean canDraw = true;
        // Below API 23 overlay permission is not checked and the method returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!Settings.canDrawOverlays(getActivity())) {

                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, REQUEST_CODE);
                canDraw=false;

            }
        }
        return canDraw;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {


        // Results are forwarded to child fragments first, because the activity result arrives at
        // this fragment.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        // In this class REQUEST_CODE is used only by the API 23+ branch of
        // checkDrawOverlayPermission, so canDrawOverlays is reached only for that request. A grant
        // leads to the change-password dialog.
        if (requestCode == REQUEST_CODE) {
            if (Settings.canDrawOverlays(getActivity()))
            {
                ChangeDialogs();
            }
        }
    }




    private void ChangeDialogs() {
        Dialogs.getChangePasswordDialog(getActivity());
    }




    /**
     * Holds six parallel lists, and every add appends to all of them, so one position indexes the
     * label, icon, package, lock flag, tag or colour, and Item3 of the same row. mSeparatorsSet
     * records which positions are headers.
     */
    private  class MyCustomAdapter extends BaseAdapter {


        private static final int TYPE_ITEM = 0;
        private static final int TYPE_SEPARATOR = 1;
        private static final int TYPE_MAX_COUNT = 2;

        private ArrayList<String> mData = new ArrayList<String>();
        private ArrayList<String> mData2 = new ArrayList<String>();
        private ArrayList<Boolean> mData3 = new ArrayList<Boolean>();
        private ArrayList<String> mcolor = new ArrayList<String>();
        private ArrayList<Drawable> drits = new ArrayList<Drawable>();
        private  ArrayList<Item3> irtm = new ArrayList<Item3>();
        private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();

        private LayoutInflater mInflater;

        public MyCustomAdapter() {
            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Appends one app or placeholder row. color holds the FROMIMP, FROMSYS or FROMOTH tag, or
         * an empty string for placeholders.
         */
        public void addItem(final String item, final Drawable dritem, final String data2, final Boolean data3, final String color, final Item3 irtms)
        {
            mData.add(item);
            drits.add(dritem);
            mcolor.add(color);
            irtm.add(irtms);
            mData2.add(data2);
            mData3.add(data3);
            notifyDataSetChanged();
        }

        public void addSeparatorItem(final String item, final Drawable dritem, final String data2, final Boolean data3, final String color, final Item3 irtms) {
            mData.add(item);
            drits.add(dritem);
            mData2.add(data2);
            mData3.add(data3);
            mcolor.add(color);
            irtm.add(irtms);
            // save separator position
            mSeparatorsSet.add(mData.size() - 1);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Positions recorded in mSeparatorsSet are separators, and every other position is an
            // app or placeholder row.
            return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep the ListView from handing a separator view to an item row, which
            // would leave the holder without the views that row needs.
            return TYPE_MAX_COUNT;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public String getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            int type = getItemViewType(position);
            // A new view is inflated only when nothing can be recycled. The holder keeps the
            // looked-up child views in the view's tag so that recycled views skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                switch (type) {
                    case TYPE_ITEM:
                        convertView = mInflater.inflate(R.layout.mpant_multilist_item1, null);
                        holder.textView = (TextView)convertView.findViewById(carbon.R.id.text);
                        holder.textView2 = (TextView)convertView.findViewById(carbon.R.id.text2);
                        holder.textView.setBackgroundColor(Color.parseColor("#F3F3F3"));
                        holder.imageView =(ImageView) convertView.findViewById(R.id.imgs);
                        holder.imageView2 = (ImageView) convertView.findViewById(R.id.infoimage);
                        break;
                    case TYPE_SEPARATOR:
                        convertView = mInflater.inflate(R.layout.mpant_multilist_item2, null);
                        holder.textView = (TextView)convertView.findViewById(R.id.textSeparator);
                        holder.textView2 = (TextView)convertView.findViewById(R.id.textSeparator_footnote);
                        holder.textView3 = (TextView)convertView.findViewById(R.id.textSeparator_value);
                        holder.textView.setMinimumHeight(40);
                        convertView.setMinimumHeight(40);
                        break;
                    default:
                        break;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            if(type==TYPE_ITEM) {
                holder.textView.setText("" + mData.get(position));
                String disppack="";
                // The package line is hidden for rows with no package (placeholders). Otherwise
                // packages longer than 30 characters are cut: a 35-character name shows its first
                // 30 characters plus "...".
                if(!mData2.get(position).contentEquals("")) {
                    holder.textView2.setVisibility(View.VISIBLE);
                    String gotpack = mData2.get(position);
                    if (gotpack.length() > 30) {
                        disppack = gotpack.substring(0, 30) + "...";
                    } else { disppack = gotpack; }


                    holder.textView2.setText("" + disppack);
                    if(mcolor.get(position).contains("FROMIMP")){
                        holder.textView2.setTextColor(Color.parseColor("#8d8d8c"));
                    }
                    else if(mcolor.get(position).contains("FROMSYS")){
                        holder.textView2.setTextColor(Color.parseColor("#8d8d8c"));
                    }
                    else if(mcolor.get(position).contains("FROMOTH")){
                        holder.textView2.setTextColor(Color.parseColor("#8d8d8c"));
                    }
                }
                else
                {holder.textView2.setVisibility(View.GONE);}





                holder.imageView.setImageDrawable(drits.get(position));
                holder.imageView.setBackgroundColor(Color.parseColor("#F3F3F3"));
                RelativeLayout rtbtn = (RelativeLayout)convertView.findViewById(R.id.rightbutton);
                rtbtn.setVisibility(View.GONE);
                // Converts dp to pixels with the current display density. At density 2.0, 10dp
                // becomes 20 px and 45dp becomes 90 px for the lock icon's margin and size.
                int pixels10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                int pixels45 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());


                // Tagged rows show the right-hand area and place the lock icon at 45dp square,
                // vertically centred and right-aligned. Untagged placeholder rows keep that area
                // hidden.
                if(mcolor.get(position).contains("FROMIMP")) {

                    rtbtn.setVisibility(View.VISIBLE);
                    if (mData3.get(position)) {
                        holder.imageView2.setVisibility(View.VISIBLE);
                        Drawable iclock =getResources().getDrawable(R.drawable.mpant_ic_action_secure_holo_light);

                        holder.imageView2.setImageDrawable(iclock);
                    } else { holder.imageView2.setVisibility(View.GONE);}

                    LinearLayout.LayoutParams rbtnparams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    rbtnparams.gravity = Gravity.CENTER_VERTICAL;
                    rtbtn.setLayoutParams(rbtnparams);
                    RelativeLayout.LayoutParams rbtnparams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    rbtnparams2.setMargins(0,0,pixels10,0);
                    rbtnparams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rbtnparams2.addRule(RelativeLayout.CENTER_VERTICAL);
                    rbtnparams2.width = pixels45;
                    rbtnparams2.height = pixels45;
                    holder.imageView2.setLayoutParams(rbtnparams2);
                }

                 else if(mcolor.get(position).contains("FROMSYS")) {
                    rtbtn.setVisibility(View.VISIBLE);
                    if (mData3.get(position)) {
                        holder.imageView2.setVisibility(View.VISIBLE);

                        Drawable iclock =getResources().getDrawable(R.drawable.mpant_ic_action_secure_holo_light);

                        holder.imageView2.setImageDrawable(iclock);
                    } else { holder.imageView2.setVisibility(View.GONE);}
                     LinearLayout.LayoutParams rbtnparams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                     rbtnparams.gravity = Gravity.CENTER_VERTICAL;
                     rtbtn.setLayoutParams(rbtnparams);
                     RelativeLayout.LayoutParams rbtnparams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                     rbtnparams2.setMargins(0,0,pixels10,0);
                     rbtnparams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                     rbtnparams2.addRule(RelativeLayout.CENTER_VERTICAL);
                     rbtnparams2.width = pixels45;
                     rbtnparams2.height = pixels45;
                     holder.imageView2.setLayoutParams(rbtnparams2);
                }
                else if(mcolor.get(position).contains("FROMOTH")){
                    rtbtn.setVisibility(View.VISIBLE);
                    if (mData3.get(position)) {
                        holder.imageView2.setVisibility(View.VISIBLE);

                        Drawable iclock =getResources().getDrawable(R.drawable.mpant_ic_action_secure_holo_light);

                        holder.imageView2.setImageDrawable(iclock);
                    } else { holder.imageView2.setVisibility(View.GONE);}

                    LinearLayout.LayoutParams rbtnparams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    rbtnparams.gravity = Gravity.CENTER_VERTICAL;
                    rtbtn.setLayoutParams(rbtnparams);
                    RelativeLayout.LayoutParams rbtnparams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    rbtnparams2.setMargins(0,0,pixels10,0);
                    rbtnparams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rbtnparams2.addRule(RelativeLayout.CENTER_VERTICAL);
                    rbtnparams2.width = pixels45;
                    rbtnparams2.height = pixels45;
                    holder.imageView2.setLayoutParams(rbtnparams2);

                }
                else
                {
                    holder.imageView2.setVisibility(View.GONE);
                }
                // The lock drawable is set on every item row whatever its tag; visibility alone
                // decides whether it appears.
                Drawable iclock =getResources().getDrawable(R.drawable.mpant_ic_action_secure_holo_light);

                holder.imageView2.setImageDrawable(iclock);



                // The listener is replaced on each bind, so a recycled view always acts on the
                // position it currently shows. Each click reads the stored flag, inverts it,
                // writes it through setLocked, shows a toast using Item3.getTitle(), and updates
                // the lock icon under the clicked view.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mcolor.get(position).contains("FROMIMP")){
                            Boolean locked = !getLocked(mData2.get(position));
                            setLocked(locked, mData2.get(position));
                            showToastSingle(locked, irtm.get(position).getTitle());
                            v.findViewById(R.id.infoimage).setVisibility(locked ? View.VISIBLE : View.GONE);

                        }
                        else if(mcolor.get(position).contains("FROMSYS")){
                            Boolean locked = !getLocked(mData2.get(position));
                            setLocked(locked, mData2.get(position));
                            showToastSingle(locked, irtm.get(position).getTitle());
                            v.findViewById(R.id.infoimage).setVisibility(locked ? View.VISIBLE : View.GONE);

                        }
                        else if(mcolor.get(position).contains("FROMOTH")){
                            Boolean locked = !getLocked(mData2.get(position));
                            setLocked(locked, mData2.get(position));
                            showToastSingle(locked, irtm.get(position).getTitle());
                            v.findViewById(R.id.infoimage).setVisibility(locked ? View.VISIBLE : View.GONE);

                        }



                    }
                });
                // Final icon visibility comes from the stored per-package flag rather than mData3,
                // so a row redrawn after a click shows the current lock state.
                convertView.findViewById(R.id.infoimage).setVisibility(getLocked(mData2.get(position)) ? View.VISIBLE : View.GONE);




        }
            else
            {
               // Separator rows show the section title and the info text, truncated to 30
               // characters like package names; the third text view is always cleared.
               String gotpack = mData2.get(position);
                String disppack = "";
                if (gotpack.length() > 30) {
                    disppack = gotpack.substring(0, 30) + "...";
                } else { disppack = gotpack; }

                holder.textView.setText(mData.get(position));
             holder.textView2.setText(disppack);
                holder.textView3.setText("");
            }
            return convertView;


        }

    }

    /**
     * Caches child views per row. Separator rows fill the three text views; item rows fill the
     * first two text views and both image views.
     */
    public static class ViewHolder {
        public TextView textView;
        public TextView textView2;
        public TextView textView3;
        public ImageView imageView;
        public ImageView imageView2;
    }




}
