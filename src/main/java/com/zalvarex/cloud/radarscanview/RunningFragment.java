/*
 * Lists running non-system apps other than this one, lets the user tick rows and close the ticked
 * apps, and runs a quick malware lookup on a tapped row. onCreateView starts an ApplicationLoader
 * task that gathers running processes off the UI thread through getRunningApps and hands the
 * sorted list to setupList, which builds the adapter and row listeners. Tick state lives in
 * default SharedPreferences under "runkey_" plus the package name, and the last close time, in
 * seconds, under "runkeyclean_" plus the package name; the loader, the rows and the close action
 * all read these keys. Tapping a row sets list_loaded, so the next onResume reloads the list once.
 */
package com.zalvarex.cloud.radarscanview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import carbon.widget.CheckBox;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ais.backrun.MainService;
import com.ais.backrun.MalwareDb;
import com.ais.backrun.MpDbHelper;
import com.ais.backrun.OnTaskCompleted;
import com.aiscould.sample.AppProcessActivity;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.zallavo.protect.utils.Utils;
import com.zallavo.protect.utils.logging.Ln;
import com.zalvarex.speedboster.CloudApplication;
import com.zalvarex.speedboster.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements OnTaskCompleted so MainService.QuickScan, started in openProcessActivity with this
 * fragment, can report back; onTaskCompleted then redraws the list on the UI thread.
 */
public class RunningFragment extends Fragment implements OnTaskCompleted {
    
    /**
     * Last non-null result of the loader; the Snackbar close action walks this list to find ticked
     * packages, so it is set before setupList builds any rows.
     */
    ArrayList<PackageInfoHolder> myAllPackages;
    View retv;
    AppBarLayout appBarLayout;
    ArrayAdapter<PackageInfoHolder> adapter;
    MpDbHelper db;
    /**
     * Created on first show and reused for each later load; onProgressUpdate writes the loader's
     * messages into it.
     */
    ProgressDialog packageLoadDialog;
    protected SharedPreferences prefs;
    String quickKey;
    /**
     * Package names currently ticked; a row adds its name on tick and removes it on untick, and
     * getView also adds names whose saved tick is true.
     */
    ArrayList<String> boost_packages = new ArrayList<String>();
    ListView listView = null;
    /**
     * Set in onDestroyView and cleared in onCreateView; ApplicationLoader.onPostExecute checks it
     * before touching the list or dialog.
     */
    private boolean isDestroyed = false;
    /**
     * Holder of the row whose online quick scan was last started through MainService.QuickScan.
     */
    ViewHolder currentholder;
    /**
     * Selects the quick-scan branch of openProcessActivity; onCreateView sets it to true.
     */
    boolean quicktype=false;
    /**
     * Set when a row is opened in openProcessActivity; onResume reads it to reload the list once
     * and then clears it.
     */
    boolean list_loaded=false;
    /**
     * Posted to the UI thread by onTaskCompleted to redraw the rows after a scan ends, since the
     * adapter and ListView are touched on that thread.
     */
    Runnable run = new Runnable() {

        @Override
        public void run() {
            RunningFragment.this.adapter.notifyDataSetChanged();
            listView.invalidateViews();
            listView.refreshDrawableState();
        }
    };
    @Override
    @Nullable

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        retv = inflater.inflate(R.layout.mpant_running_fraglist, container, false);
        // Cleared here so a loader started from this new view may deliver its result.
        isDestroyed = false;
        db = new MpDbHelper(this.getActivity().getApplicationContext());

        prefs = PreferenceManager.getDefaultSharedPreferences(RunningFragment.this.getActivity());
        RunningFragment.this.getActivity().getIntent();
        quicktype=true;
        listView = (ListView)retv.findViewById(com.zallavo.protect.R.id.list);
        // Starts the first load: the loader shows the progress dialog, gathers running apps in the
        // background and passes a non-null result to setupList.
        ApplicationLoader runner = new ApplicationLoader(getActivity());
        runner.execute();
        appBarLayout = (AppBarLayout)getActivity().findViewById(R.id.appbar);


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                view.getFirstVisiblePosition();
                view.getLastVisiblePosition();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        });

        return retv;
    }

    /**
     * Needs an attached activity, both as the dialog's context and for the string resource.
     */
    private void showProgressDialog() {

        if (packageLoadDialog == null) {
            packageLoadDialog= new ProgressDialog(RunningFragment.this.getActivity());

            packageLoadDialog.setIndeterminate(false);
            packageLoadDialog.setCancelable(false);
            packageLoadDialog.setInverseBackgroundForced(false);
            packageLoadDialog.setCanceledOnTouchOutside(false);
            packageLoadDialog.setMessage(getResources().getString(R.string.load_processer_aps));
        }
        packageLoadDialog.show();
    }

    /**
     * Does nothing when no dialog was ever created or it is already hidden, so onDestroyView and
     * onPostExecute can both call it.
     */
    private void dismissProgressDialog() {
        if (packageLoadDialog != null && packageLoadDialog.isShowing()) {
            packageLoadDialog.dismiss();
        }
    }

    /**
     * Builds a new adapter over the given list and wires the row tap handler. An empty list shows
     * a message first, yet the adapter is still built, with no rows.
     */
    public void setupList(ArrayList<PackageInfoHolder> AllPackages) {
        if(AllPackages.size()<=0)
        {
            SweetAlertDialog pDialog = new SweetAlertDialog(RunningFragment.this.getActivity(), SweetAlertDialog.SUCCESS_TYPE);



            // OK finishes the host activity, since there is nothing to close.
            pDialog.setTitleText(getResources().getString(R.string.no_background_process))
                    .setContentText(getResources().getString(R.string.keep_phone))
                    .setConfirmText("OK")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            getActivity().finish();
                        }
                    }).show();
        }
        Log.e("entered setup list","true");
        // Built on the activity's base context; each row view is inflated through the activity's
        // inflater in getView.
        adapter = new ArrayAdapter<PackageInfoHolder>(RunningFragment.this.getActivity().getBaseContext() , R.layout.mpant_boost_list_item, AllPackages) {

            // Tick flags indexed by row position, so they cover positions 0 to 799.
            Boolean[] chkArray = new Boolean[800];

            // Ticked package names for this adapter; a new adapter, and so an empty set, comes
            // with each setupList call.
            ArrayList<String> checkedItem = new ArrayList<String>();
            // Keeps checkedItem free of duplicates: adds value only when status is true and it is
            // absent, and removes it only when status is false and it is present.
            public void getCheckList(String value,boolean status)
            {
                if(!checkedItem.contains(value) && status == true)
                {
                    checkedItem.add(value);
                }
                if(checkedItem.contains(value) && !status)
                {
                    checkedItem.remove(value);
                }
            }
            @Override
            @SuppressLint("InflateParams")
            public View getView(final int position, View convertView, ViewGroup parent) {
                final PackageInfoHolder pkg = this.getItem(position);
                ViewHolder holder = new ViewHolder();
                View view = getActivity().getLayoutInflater().inflate(R.layout.mpant_boost_list_item, null);
                holder.packageLabel = (TextView) view.findViewById(com.zallavo.protect.R.id.pkg_name);
                holder.packageName = (TextView) view.findViewById(com.zallavo.protect.R.id.pkg_id);
                holder.packageVersion = (TextView) view.findViewById(com.zallavo.protect.R.id.pkg_version);
                holder.packageFilePath = (TextView) view.findViewById(com.zallavo.protect.R.id.pkg_dir);
                holder.packageIcon = (ImageView) view.findViewById(com.zallavo.protect.R.id.pkg_img);
                holder.mark = (CheckBox)view.findViewById(com.zallavo.protect.R.id.mark);
                holder.position = position;
                view.setTag(holder);
                final String cur_package=pkg.packageName;

                // The listener is attached before setChecked below; applying the row's stored
                // state sets one that checkedItem already holds, which it passes over.
                holder.mark.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CheckBox buttonView, final boolean isChecked) {
                        if (isChecked == checkedItem.contains(cur_package)) {
                            return;
                        }


                        // Only user changes reach here; each one builds a new indefinite Snackbar
                        // whose action closes every package whose saved tick is true.
                        snackbar = Snackbar.make(retv, "", Snackbar.LENGTH_INDEFINITE)
                                .setAction("Close Applications", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Walks the full loaded list rather than boost_packages,
                                        // so the saved runkey_ prefs decide which apps are closed.
                                        for (int i = 0; i < myAllPackages.size(); i++) {
                                            String checkedKey = "runkey_" + myAllPackages.get(i).packageName;
                                            boolean checked = PreferenceManager.getDefaultSharedPreferences(RunningFragment.this.getActivity())
                                                    .getBoolean(checkedKey, false);

                                            if (checked) {
                                                String cleanKey = "runkeyclean_" + myAllPackages.get(i).packageName;
                                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RunningFragment.this.getActivity());
                                                SharedPreferences.Editor editor = prefs.edit();
                                                // Seconds since the epoch; the loader compares this
                                                // with the current time to decide whether the
                                                // package is listed again.
                                                long time = System.currentTimeMillis() / 1000;

                                                editor.putLong(cleanKey, time);
                                                editor.commit();

                                                ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                                                // Asks the system to end the package's background
                                                // processes; this call needs the
                                                // KILL_BACKGROUND_PROCESSES permission.
                                                activityManager.killBackgroundProcesses(myAllPackages.get(i).packageName);

                                                ActivityManager am2 = (ActivityManager) getActivity()
                                                        .getSystemService(Context.ACTIVITY_SERVICE);

                                                am2.killBackgroundProcesses(myAllPackages.get(i).packageName);

                                            }
                                        }

                                        SweetAlertDialog pDialog = new SweetAlertDialog(RunningFragment.this.getActivity(), SweetAlertDialog.SUCCESS_TYPE);
                                        pDialog.setTitleText(getResources().getString(R.string.hibernated))
                                                .setContentText(getResources().getString(R.string.prevented_starting))
                                                .setConfirmText("OK")
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        // Reloads the list after closing, so each row drops
                                                        // or stays by the close-time rule in getRunningApps.
                                                        ApplicationLoader runner = new ApplicationLoader(RunningFragment.this.getActivity());
                                                        runner.execute();
                                                        listView.invalidateViews();
                                                        sDialog.dismissWithAnimation();
                                                    }
                                                }).show();

                                    }
                                });


                        if (snackbar != null && !snackbar.isShownOrQueued()) {
                            snackbar.show();
                        }

                        // checkedItem is updated to the new state, so a later redraw of this row,
                        // and the early return above, agree with it.
                        getCheckList(cur_package, isChecked);
                        if (isChecked == true) {

                            chkArray[position] = true;

                            boost_packages.add(cur_package);

                            String checkedKey = "runkey_" + cur_package;
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RunningFragment.this.getActivity());
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean(checkedKey, true);
                            editor.commit();

                        } else{
                            chkArray[position] = false;

                            String checkedKey = "runkey_" + cur_package;
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RunningFragment.this.getActivity());
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean(checkedKey, false);
                            editor.commit();

                            boost_packages.remove(cur_package);
                        }
                    }
                });
                holder.packageLabel.setText(pkg.packageLabel);
                holder.packageName.setText(pkg.packageName);
                holder.packageVersion.setText("version "+pkg.packageVersion);
                holder.packageFilePath.setText(pkg.packageFilePath);
                holder.packageIcon.setImageDrawable(pkg.packageIcon);

                db.readPackage(pkg.packageName);
                holder.mark.setTag(position);

                // Restores the tick from the saved pref, which getRunningApps reset to false when
                // it first listed the package, so freshly loaded rows start unticked.
                String checkedKey = "runkey_" + cur_package;
                boolean checked = PreferenceManager.getDefaultSharedPreferences(RunningFragment.this.getActivity())
                        .getBoolean(checkedKey, false);

                if(checked)
                {
                    boost_packages.add(cur_package);
                    getCheckList(cur_package, true);
                    chkArray[position]=true;
                }
                else
                {
                    if(boost_packages.contains(cur_package))
                    {
                        boost_packages.remove(cur_package);

                    }

                    chkArray[position]=true;
                    getCheckList(cur_package,false);
                }
                if(checkedItem != null) {
                    if (checkedItem.contains(cur_package)) {
                        holder.mark.setChecked(true);
                    } else {
                        holder.mark.setChecked(false);
                    }
                }
                else
                {
                    holder.mark.setChecked(false);
                }
                if(chkArray.length>0)
                {
                    for(int i=0;i<chkArray.length;i++)
                    {
                        if(chkArray[position] != null)
                        {
                            if(chkArray[position])
                            {
                            }
                        }

                    }
                }
                return view;
            }
        };
        // Setting the adapter replaces any earlier one, so the ticks shown come only from the
        // saved prefs.
        listView.setAdapter(adapter);
        listView.invalidateViews();
        listView.setTextFilterEnabled(true);
        // Tapping a row flips its box, which runs the row listener as a user change, and then
        // starts a scan for the package unless it matches a fixed excluded name.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                // The view's tag is the ViewHolder set in getView, so the box and text views of
                // that row are reachable here.
                ViewHolder holder = (ViewHolder)view.getTag();
                if(holder.mark.isChecked())
                {
                    holder.mark.setChecked(false);
                }
                else
                {
                    holder.mark.setChecked(true);
                }

                final String myApp = "com.njlabs.tester";

                // Case-insensitive substring test on the package name shown in the row.
                if(holder.packageName.getText().toString().toLowerCase().contains(myApp.toLowerCase())){
                    Toast.makeText(getActivity().getApplicationContext(), "The application " + holder.packageName.getText().toString() + " cannot be scanned !", Toast.LENGTH_SHORT).show();
                }else{

                    File sourceDir = new File(Environment.getExternalStorageDirectory() + "/ShowJava/sources/" + holder.packageName.getText().toString());
                    if(Utils.sourceExists(sourceDir)){

                        showAlreadyExistsDialog(holder, sourceDir);
                    }else{

                        showDecompilerSelection(holder);
                    }
                }
            }
        });
    }
    /**
     * @param task background thread utility
     * @return array of installed packages on the phone
     */
    private ArrayList<PackageInfoHolder> getInstalledApps(ApplicationLoader task) {
        // Returns null when CloudApplication.isInBackground is set; otherwise lists non-system
        // installed packages granted RECEIVE_BOOT_COMPLETED, filtered by the close-time rule and
        // sorted by label.
        ArrayList<PackageInfoHolder> apps = null;

        if(!CloudApplication.isInBackground) {
            apps = new ArrayList<>();
            List<PackageInfo> packages = getActivity().getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
            int totalPackages = packages.size();

            for (int i = 0; i < totalPackages; i++) {
                PackageInfo p = packages.get(i);

                if (isSystemPackage(p)) {
                    continue;
                }
                ApplicationInfo appInfo = null;

                try {
                    appInfo = getActivity().getPackageManager().getApplicationInfo(p.packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    Ln.e(e);
                }

                // count runs over all installed packages, skipped system ones included, so the
                // progress text can read 3 of 120 even when fewer rows result.
                final int count = i + 1;
                PackageInfoHolder newInfo = new PackageInfoHolder();
                newInfo.packageLabel = p.applicationInfo.loadLabel(getActivity().getPackageManager()).toString();
                task.doProgress(getResources().getString(R.string.loading_application) + count + getResources().getString(R.string.ofs)  + totalPackages + " (" + newInfo.packageLabel + ")");
                newInfo.packageName = p.packageName;
                newInfo.packageVersion = p.versionName;
                if (appInfo != null) {
                    newInfo.packageFilePath = appInfo.publicSourceDir;
                }
                newInfo.packageIcon = p.applicationInfo.loadIcon(getActivity().getPackageManager());


                // Only packages granted RECEIVE_BOOT_COMPLETED become rows.
                if(getActivity().getPackageManager().checkPermission("android.permission.RECEIVE_BOOT_COMPLETED", p.packageName) == PackageManager.PERMISSION_GRANTED){


                    String cleanKey = "runkeyclean_" + myAllPackages.get(i).packageName;
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RunningFragment.this.getActivity());
                    long tsm = prefs.getLong(cleanKey, 0);
                    long time = System.currentTimeMillis() / 1000;

                    // Kept when never closed (timestamp 0) or closed less than 1000 seconds ago:
                    // closed at 5000 s, the package stays listed while the current time is below
                    // 6000 s.
                    if (tsm != 0) {
                        if (tsm + 1000 > time) {
                            apps.add(newInfo);
                        }
                    }
                    else{
                        apps.add(newInfo);
                    }
                }
            }

            Comparator<PackageInfoHolder> AppNameComparator = new Comparator<PackageInfoHolder>()
            {
                @Override
                public int compare(PackageInfoHolder o1, PackageInfoHolder o2) {
                    return o1.getPackageLabel().compareTo(o2.getPackageLabel());
                }
            };
            // String.compareTo is case-sensitive, so a label starting with an uppercase letter
            // sorts before one starting with lowercase, e.g. "Zoo" before "apple".
            Collections.sort(apps, AppNameComparator);
        }
        return apps;
    }
    /**
     * Runs on the loader's worker thread. Returns null when CloudApplication.isInBackground is
     * set, which onPostExecute treats as no change; otherwise builds one row per distinct
     * non-system package with a running process, this app excluded, sorted by label.
     */
    private ArrayList<PackageInfoHolder> getRunningApps(ApplicationLoader task) {


        ArrayList<PackageInfoHolder> apps = null;
        if(!CloudApplication.isInBackground) {
            final List<AndroidAppProcess> processes=AndroidProcesses.getRunningAppProcesses();
            Log.e("size of process", "" + processes.size());
            apps = new ArrayList<>();
            Integer totalPackages = processes.size();
            String processPackage;
            int i = 0;
            for (AndroidAppProcess process : processes) {


                processPackage = process.getPackageName();

                i++;
                // count counts processes, not rows, so the progress number can exceed the final
                // row count.
                final int count = i;
                // Any exception for one process, such as NameNotFoundException for a process name
                // that is not an installed package, drops only that process and the loop goes on.
                try {

                    PackageInfoHolder newInfo = new PackageInfoHolder();
                    ApplicationInfo ai;
                    ai = getActivity().getPackageManager().getApplicationInfo(processPackage, 0);

                    newInfo.packageLabel = ai.loadLabel(getActivity().getPackageManager()).toString();
                    task.doProgress(getResources().getString(R.string.loading_application)  + count  + getResources().getString(R.string.ofs)  + totalPackages + " (" + newInfo.packageLabel + ")");
                    newInfo.packageName = ai.packageName;
                    newInfo.packageVersion = "";

                    if (ai != null) {
                        newInfo.packageFilePath = ai.publicSourceDir;
                    }
                    newInfo.packageIcon = ai.loadIcon(getActivity().getPackageManager());


                    // This app is excluded by a substring test: a package is skipped when this
                    // app's package name contains its name.
                    if (!isSystemPackage(ai) && !RunningFragment.this.getActivity().getApplicationContext().getPackageName().contains(ai.packageName)) {


                        String cleanKey = "runkeyclean_" + ai.packageName;
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RunningFragment.this.getActivity());
                        long tsm = preferences.getLong(cleanKey, 0);
                        long time = System.currentTimeMillis() / 1000;

                        // several processes may belong to the same package
                        boolean listed = false;
                        // Linear scan over the rows added so far, so each package yields at most
                        // one row however many processes it has.
                        for (PackageInfoHolder listedInfo : apps) {
                            if (listedInfo.packageName.equals(ai.packageName)) {
                                listed = true;
                                break;
                            }
                        }

                        // Listed when never closed or closed under 1000 seconds ago: a timestamp
                        // of 5000 s keeps the package while the current time is below 6000 s.
                        if (tsm == 0 || tsm + 1000 > time) {
                            if(!listed) {
                                // Resets the saved tick as each package is first listed, so every
                                // load starts with all rows unticked.
                                String checkedKey = "runkey_" + ai.packageName;
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RunningFragment.this.getActivity());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean(checkedKey, false);
                                editor.commit();

                                apps.add(newInfo);
                            }
                        }

                    }

                }
                catch(Exception e){

                }
            }

            Comparator<PackageInfoHolder> AppNameComparator = new Comparator<PackageInfoHolder>()
            {
                @Override
                public int compare(PackageInfoHolder o1, PackageInfoHolder o2) {
                    return o1.getPackageLabel().compareTo(o2.getPackageLabel());
                }
            };
            // Same case-sensitive label order as getInstalledApps.
            Collections.sort(apps, AppNameComparator);
        }

        return apps;
    }

    /**
     * True when FLAG_SYSTEM is set; updated system apps also carry this flag, so they are treated
     * as system too.
     */
    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ? true : false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set before a pending loader can deliver, and the dialog is hidden so it does not outlive
        // the view.
        isDestroyed = true;
        dismissProgressDialog();
    }

    @Override
    public void onTaskCompleted(String status) {
        new MpDbHelper(RunningFragment.this.getActivity().getApplicationContext());


        // The redraw is posted with runOnUiThread, so it runs on the UI thread whichever thread
        // delivers the callback.
        RunningFragment.this.getActivity().runOnUiThread(run);
    }


    /**
     * Row data for one package; fields start as empty strings, so a row whose path was not found
     * shows blank text, and running-app rows show an empty version.
     */
    class PackageInfoHolder {
        private String packageLabel = "";
        private String packageName = "";
        private String packageVersion = "";
        private String packageFilePath = "";
        private Drawable packageIcon;
        public String getPackageLabel()
        {
            return packageLabel;
        }

    }

    /**
     * Views of one row; extends the QuickScan holder type so a row's holder can be handed to
     * MainService.QuickScan.
     */
    private static class ViewHolder extends MainService.QuickScan.ViewHolder {

        int position;
        CheckBox mark;
        TextView packageFilePath;
        ImageView packageIcon;
        TextView packageLabel;
        TextView packageName;
        TextView packageVersion;

    }

    private void showAlreadyExistsDialog(ViewHolder holder, File sourceDir){
    }
    /**
     * Sets list_loaded so onResume reloads. In the quick path it scans online through
     * MainService.QuickScan when a network is up, and otherwise shows the result stored in
     * MpDbHelper; the other path opens AppProcessActivity with the row's details or reports that a
     * network is needed.
     */
    private void openProcessActivity(ViewHolder holder, String decompiler){
        list_loaded=true;
        Log.e("List Loaded","true");
        if(quicktype) {
            MalwareDb mdb = db.readPackage(holder.packageName.getText().toString());
            final String packagedetail = holder.packageName.getText().toString();
            if(!NetUtils.isNetworkAvailable(getActivity())) {
                String outString;
                if (mdb != null) {

                    // The stored flag is matched by substring: text containing "false" is checked
                    // first, then "true"; any other text reads as not detected, and no stored
                    // record reads as unknown.
                    if (mdb.getMalwareDetected().contains("false")) {

                        outString = "Not Detected";
                    } else if (mdb.getMalwareDetected().contains("true")) {

                        outString = "Detected\n Malware Details:" + mdb.getMalwareDesc();

                    } else {
                        outString = "Not Detected";
                    }

                } else {

                    outString = "Unknown \n\n   Internet Connection required!";
                }
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(RunningFragment.this.getActivity(), R.style.AlertDialog);
                alertDialog.setTitle("Quick Scan Results");
                alertDialog.setMessage("App Name:\n" + holder.packageLabel.getText().toString() + "\n\nPackage Name:\n " + holder.packageName.getText().toString() + "\n\nPath:\n " + holder.packageFilePath.getText().toString() + "\n\nMalware:" + outString);
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
                // Uninstall hands the package to the system uninstall screen through
                // uninstall_app.
                alertDialog.setNegativeButton("Uninstall", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uninstall_app(packagedetail);
                        dialog.dismiss();
                    }
                });
                alertDialog.show();

            } else{

                // The fragment is passed as the OnTaskCompleted callback, so onTaskCompleted fires
                // when the scan ends.
                currentholder = holder;
                new MainService.QuickScan(RunningFragment.this.getActivity(), holder, this).execute(holder.packageName.getText().toString());
            }
        }else {
            if (NetUtils.isNetworkAvailable(getActivity())) {
                // Extras carry the row's label, path and package name, the passed string and the
                // type "installed".
                Intent i = new Intent(RunningFragment.this.getActivity().getApplicationContext(), AppProcessActivity.class);
                i.putExtra("package_label", holder.packageLabel.getText().toString());
                i.putExtra("package_file_path", holder.packageFilePath.getText().toString());
                i.putExtra("package_name", holder.packageName.getText().toString());
                i.putExtra("decompiler", decompiler);
                i.putExtra("type", "installed");
                startActivity(i);
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialog);
                alertDialog.setTitle("Network Unavailable");
                alertDialog.setMessage("Internet connection required for deep scanning!");
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        }

    }
    /**
     * Reads a string preference, with its default, and passes it straight to openProcessActivity;
     * no choice is shown to the user.
     */
    private void showDecompilerSelection(ViewHolder holder){

        String decompiler = prefs.getString("decompiler", "jadx");

        openProcessActivity(holder, decompiler);
    }
    /**
     * Loads the running-app list off the UI thread: onPreExecute shows the dialog, doInBackground
     * gathers rows through getRunningApps, onProgressUpdate shows its messages and onPostExecute
     * installs the result.
     */
    private class ApplicationLoader extends AsyncTask<String, String, ArrayList<PackageInfoHolder>> {

        /**
         * Checked only before the first progress message; resources and the package manager are
         * reached through the fragment.
         */
        Context mcontext;
        ApplicationLoader(Context context){
            mcontext = context;
        }

        @Override
        protected ArrayList<PackageInfoHolder> doInBackground(String... params) {
            if(mcontext!=null) {
                // A first message is shown before the per-process counts from getRunningApps
                // replace it.
                publishProgress(getResources().getString(R.string.loading_application));
            }
            return getRunningApps(this);
        }

        @Override
        protected void onPostExecute(ArrayList<PackageInfoHolder> AllPackages) {
            // A result that arrives after the view was destroyed is dropped, so setupList and the
            // dialog are not touched then. No result, from a load in the background, leaves the
            // list as it is.
            if (!RunningFragment.this.isDestroyed) {
                if (AllPackages != null) {
                    myAllPackages = AllPackages;
                    setupList(AllPackages);
                }
                dismissProgressDialog();
            }
        }



        /**
         * Lets getRunningApps and getInstalledApps, running inside doInBackground, publish
         * progress through this task.
         */
        public void doProgress(String value) {

            publishProgress(value);
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected void onProgressUpdate(String... text) {
            // packageLoadDialog exists here, since onPreExecute created it before any progress
            // could be published.
            packageLoadDialog.setMessage(text[0]);
        }
    }
    @Override
    public void onResume() {

        super.onResume();
        Log.e("OnResume", "is called");
        // Reloads once after a row was opened, so closed or uninstalled apps can leave the list;
        // nothing happens until setupList has built the adapter.
        if(list_loaded)
        {
            Log.e("OnResume", "refreshing views");
            if (adapter == null | listView==null) {

            } else {
                ApplicationLoader runner = new ApplicationLoader(getActivity());
                runner.execute();
                list_loaded=false;
                adapter.notifyDataSetChanged();
                listView.invalidateViews();
                listView.refreshDrawableState();
            }

        }
    }
    Snackbar snackbar;
    /**
     * Opens the system uninstall prompt for the named package; the user confirms or cancels there.
     */
    public void uninstall_app(String packagename){
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        intent.setData(Uri.parse("package:" + packagename));
        startActivity(intent);
    }
    /**
     * Same FLAG_SYSTEM test as the PackageInfo version, for callers holding only an
     * ApplicationInfo.
     */
    private boolean isSystemPackage(ApplicationInfo applicationInfo) {
        return ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ? true : false;
    }
    public static class NetUtils {

        /**
         * True when any network reported by getAllNetworkInfo is in the CONNECTED state; false
         * when the service or its list is missing or none is connected.
         */
        public static boolean isNetworkAvailable(Activity activity) {
            ConnectivityManager connectivity = (ConnectivityManager)
                    activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

    }
}
