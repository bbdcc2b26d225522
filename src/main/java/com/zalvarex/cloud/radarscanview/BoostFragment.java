/*
 * Lists the installed non-system apps that hold a granted RECEIVE_BOOT_COMPLETED permission. The
 * list is loaded on a background task behind a progress dialog and sorted by label. Each row's
 * checkbox state is saved in the default SharedPreferences under "mykey_" plus the package name.
 * Checking a row, or drawing one already stored as checked, asks ActivityManager to kill that
 * app's background processes. Tapping a row toggles its checkbox and then runs a quick scan:
 * offline it shows the cached MpDbHelper result, and online it starts MainService.QuickScan, whose
 * completion refreshes the list through onTaskCompleted.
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
import com.zallavo.protect.utils.Utils;
import com.zallavo.protect.utils.logging.Ln;
import com.zalvarex.speedboster.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements OnTaskCompleted so that a MainService.QuickScan started from a row can call back into
 * this fragment when it finishes.
 */
public class BoostFragment extends Fragment implements OnTaskCompleted {

    /**
     * Built lazily on the first load and then reused, so later loads show the same dialog again.
     */
    ProgressDialog packageLoadDialog;

    /**
     * Cleared in onCreateView and set in onDestroyView. A load that finishes after the view is
     * gone checks it and then leaves the list and dialog alone.
     */
    private boolean isDestroyed = false;

    protected SharedPreferences prefs = null;
    /**
     * The row whose quick scan is running, assigned just before QuickScan is executed.
     */
    ViewHolder currentholder;
    MpDbHelper db;

    /**
     * Runs getInstalledApps off the UI thread. onPreExecute shows the dialog before the work
     * starts, so packageLoadDialog already exists when onProgressUpdate sets its message on the UI
     * thread.
     */
    private class ApplicationLoader extends AsyncTask<String, String, ArrayList<PackageInfoHolder>> {

        @Override
        protected ArrayList<PackageInfoHolder> doInBackground(String... params) {
            // This first message replaces the dialog's initial text before any per-package
            // progress arrives.
            publishProgress(getResources().getString(R.string.ret_malware));
            return getInstalledApps(this);
        }

        @Override
        protected void onPostExecute(ArrayList<PackageInfoHolder> AllPackages) {
            if (!isDestroyed) {
                // The list is rebuilt with a new adapter on each completed load, replacing any
                // earlier one.
                setupList(AllPackages);
                dismissProgressDialog();
            }
        }

        /**
         * publishProgress is protected, so getInstalledApps reports per-package progress through
         * this wrapper.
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
            // Only the first string of each update is shown.
            packageLoadDialog.setMessage(text[0]);
        }

    }
    AppBarLayout appBarLayout;
    ArrayAdapter<PackageInfoHolder> adapter ;
    Snackbar snackbar ;
    View retv;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because the snackbar shown on checking a row is anchored to it.
        retv = inflater.inflate(R.layout.mpant_boost_fraglist, container, false);
        isDestroyed = false;
        // The helper is opened once per view creation and shared by getView and
        // openProcessActivity.
        db = new MpDbHelper(getActivity().getApplicationContext());

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        getActivity().getIntent();
        // quick scan mode is always used
        quicktype=true;
        listView = (ListView) retv.findViewById(com.zallavo.protect.R.id.list);
        // Each view creation starts a fresh load. The result reaches the list only through
        // onPostExecute.
        ApplicationLoader runner = new ApplicationLoader();
        runner.execute();
        appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appbar);
        // When scrolling stops, the app bar collapses if the last visible row is within the final
        // four rows. It expands if the first visible row is 0, 1 or 2. Example: with 20 rows, last
        // visible 16 > 15 collapses it. Both checks run, so when a short list meets both
        // conditions, the expansion applied second wins.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int first = view.getFirstVisiblePosition();
                int last = view.getLastVisiblePosition();
                if(last>listView.getCount()-5){
                    appBarLayout.setExpanded(false);
                }
                if(first<3){
                    appBarLayout.setExpanded(true);
                }

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        return retv;
    }

    private void showProgressDialog() {
        if (packageLoadDialog == null) {
            packageLoadDialog = new ProgressDialog(getActivity());
            packageLoadDialog.setIndeterminate(false);
            // The dialog cannot be cancelled by back or by an outside touch, so it stays up until
            // the load finishes or the view is destroyed.
            packageLoadDialog.setCancelable(false);
            packageLoadDialog.setInverseBackgroundForced(false);
            packageLoadDialog.setCanceledOnTouchOutside(false);
            packageLoadDialog.setMessage(getResources().getString(R.string.load_processer_aps));
        }
        packageLoadDialog.show();
    }

    private void dismissProgressDialog() {
        // Both onPostExecute and onDestroyView call this, so it does nothing when there is no
        // dialog or it is not showing.
        if (packageLoadDialog != null && packageLoadDialog.isShowing()) {
            packageLoadDialog.dismiss();
        }
    }

    ListView listView = null;
    /**
     * Starts false but is set to true in onCreateView before any row can be tapped. That makes
     * openProcessActivity take its quick-scan branch.
     */
    boolean quicktype = false;
    /**
     * Package names of checked rows. Entries are appended on each user check and on each draw of a
     * row stored as checked, with no presence check. Unchecking removes one occurrence.
     */
    ArrayList<String> boost_packages = new ArrayList<>();

    /**
     * Called on the UI thread from onPostExecute with the sorted list. It wires both the row
     * drawing and the row tap handling.
     */
    public void setupList(final ArrayList<PackageInfoHolder> AllPackages) {
        Log.e("entered setup list", "true");

        adapter = new ArrayAdapter<PackageInfoHolder>(getActivity().getBaseContext(), R.layout.mpant_boost_list_item,  AllPackages) {
            // Indexed by row position, so it holds positions 0 to 799.
            Boolean[] chkArray = new Boolean[800];
            // Package names checked in this adapter. The checkbox listener compares against it to
            // tell user changes from state set while drawing.
            ArrayList<String> checkedItem = new ArrayList<String>();


            // Adds the name only when status is true and it is absent, and removes it only when
            // status is false and it is present. Example: calling it twice with ("a", true) leaves
            // one "a".
            public void getCheckList(String value, boolean status) {
                if(!checkedItem.contains(value) && status){
                    checkedItem.add(value);
                }
                if(checkedItem.contains(value) && !status){
                    checkedItem.remove(value);
                }
            }

            @Override
            @SuppressLint("InflateParams")
            public View getView(final int position, View convertView, ViewGroup parent) {


                final PackageInfoHolder pkg = getItem(position);
                // A new holder per row, stored as the view's tag so the item click handler can
                // reach the checkbox and text views.
                final ViewHolder holder = new ViewHolder();



                View view = getActivity().getLayoutInflater().inflate(R.layout.mpant_boost_list_item, null);
                holder.packageLabel = (TextView) view.findViewById(com.zallavo.protect.R.id.pkg_name);
                holder.packageName = (TextView) view.findViewById(com.zallavo.protect.R.id.pkg_id);
                holder.packageVersion = (TextView) view.findViewById(com.zallavo.protect.R.id.pkg_version);
                holder.packageFilePath = (TextView) view.findViewById(com.zallavo.protect.R.id.pkg_dir);
                holder.packageIcon = (ImageView) view.findViewById(com.zallavo.protect.R.id.pkg_img);
                holder.mark = (CheckBox) view.findViewById(com.zallavo.protect.R.id.mark);
                holder.position = position;
                view.setTag(holder);
                String cur_package = pkg.packageName;

                // The listener captures this row's position and package name, because every call
                // inflates a new view and never reuses convertView. Drawing a row stored as checked
                // sets a state checkedItem already holds, and that is no user's choice.
                holder.mark.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CheckBox buttonView, boolean isChecked) {
                        // Example: drawing a row stored as checked adds its name to checkedItem
                        // first. The following setChecked(true) then sees isChecked equal to
                        // contains(...) and returns here, so preferences are not rewritten and no
                        // snackbar appears.
                        if (isChecked == checkedItem.contains(cur_package)) {
                            return;
                        }



                        // Records the new state in checkedItem, so the guard above and later
                        // redraws agree with the user's choice.
                        if (isChecked) {
                            getCheckList(cur_package, isChecked);
                        } else {
                            getCheckList(cur_package, isChecked);
                        }


                        if (isChecked) {



                            chkArray[position] = true;

                            boost_packages.add(cur_package);
                            // Same key format that getView reads to restore the checkbox on the
                            // next draw or load.
                            String checkedKey = "mykey_" + cur_package;
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean(checkedKey, true);
                            // commit writes synchronously, so a redraw right after this reads the
                            // new value.
                            editor.commit();
                            ActivityManager activityManager = (ActivityManager)getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                            // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES
                            // permission and affects only that package's background processes.
                            activityManager.killBackgroundProcesses(cur_package);
                            ActivityManager mgr = (ActivityManager) getActivity().getSystemService(getActivity().ACTIVITY_SERVICE);
                            mgr.killBackgroundProcesses(cur_package);

                            // A new indefinite, textless snackbar is built on each check. Its
                            // Hibernate action shows a success dialog whose confirm button
                            // finishes the hosting activity.
                            snackbar = Snackbar.make(retv,"", Snackbar.LENGTH_INDEFINITE)
                                    .setAction("Hibernate", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                                                    .setTitleText(getResources().getString(R.string.hibernated))
                                                    .setContentText(getResources().getString(R.string.prevented_starting))
                                                    .setConfirmText("OK")
                                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                        @Override
                                                        public void onClick(SweetAlertDialog sDialog) {
                                                            sDialog.dismissWithAnimation();
                                                            getActivity().finish();
                                                        }
                                                    })
                                                    .show();



                                        }
                                    });
                            // Shows the snackbar unless it is already shown or queued.
                            if (snackbar != null && !snackbar.isShownOrQueued()) {
                                snackbar.show();
                            }

                        } else {

                            chkArray[position] = false;
                            String checkedKey = "mykey_" + cur_package;
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            SharedPreferences.Editor editor = prefs.edit();
                            // Unchecking stores false rather than removing the key. getView reads
                            // false and a missing key the same way.
                            editor.putBoolean(checkedKey, false);
                            editor.commit();


                            boost_packages.remove(cur_package);
                        }
                    }
                });

                holder.packageLabel.setText(pkg.packageLabel);
                holder.packageName.setText(pkg.packageName);
                holder.packageVersion.setText("version " + pkg.packageVersion);
                holder.packageFilePath.setText(pkg.packageFilePath);
                holder.packageIcon.setImageDrawable(pkg.packageIcon);
                db.readPackage(pkg.packageName);
                // The checkbox tag is the row position.
                holder.mark.setTag(position);


                String checkedKey = "mykey_" + cur_package;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // A package never seen before has no key and reads as unchecked.
                boolean checked = prefs.getBoolean(checkedKey, false);

                // A stored-checked row repeats the kill request every time it is drawn, including
                // redraws while scrolling.
                if (checked) {
                    boost_packages.add(cur_package);
                    getCheckList(cur_package, true);
                    chkArray[position] = true;
                    ActivityManager activityManager = (ActivityManager)getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                    activityManager.killBackgroundProcesses(cur_package);
                    ActivityManager mgr = (ActivityManager) getActivity().getSystemService(getActivity().ACTIVITY_SERVICE);
                    mgr.killBackgroundProcesses(cur_package);

                } else {

                    if (boost_packages.contains(cur_package)) {
                        boost_packages.remove(cur_package);
                    }
                    chkArray[position] = true;
                    getCheckList(cur_package, false);
                }

                // The checkbox is set only after checkedItem is updated, and after the listener
                // above is attached. In this order the listener's guard sees matching state and
                // ignores the change. Reversing the order would treat each draw as a user check.
                if (checkedItem != null && checkedItem.contains(cur_package)) {
                    holder.mark.setChecked(true);
                } else {
                    holder.mark.setChecked(false);
                }

                if (chkArray.length > 0) {
                    for (int i = 0; i < chkArray.length; i++) {
                        if (chkArray[position] != null) {
                            if (chkArray[position]) {
                            }
                        }
                    }
                }

                return view;
            }

        };
        // Replaces the list's adapter with the one built for this load.
        listView.setAdapter(adapter);

        listView.setTextFilterEnabled(true);
        // A tap first flips the checkbox, which runs the row's change listener, and then starts
        // the scan flow for that package.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                final ViewHolder holder = (ViewHolder) view.getTag();
                if (holder.mark.isChecked()) {
                    holder.mark.setChecked(false);
                } else {
                    holder.mark.setChecked(true);
                }
                String myApp = "com.njlabs.tester";
                // A package whose name contains this fixed string, ignoring case, only gets a
                // toast and is not scanned.
                if (holder.packageName.getText().toString().toLowerCase().contains(myApp.toLowerCase())) {
                    Toast.makeText(getActivity().getApplicationContext(), "The application " + holder.packageName.getText().toString() + " cannot be scanned !",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Path under the external storage root named by the package. If it exists, the
                    // existing-source handler is called instead of the scan.
                    File sourceDir = new File(Environment.getExternalStorageDirectory() + "/ShowJava/sources/" + holder.packageName.getText().toString());
                    if (Utils.sourceExists(sourceDir)) {
                        showAlreadyExistsDialog(holder, sourceDir);
                    } else {
                        showDecompilerSelection(holder);
                    }
                }
            }
        });
    }

    /**
     * Runs on the loader's background thread. It keeps apps without FLAG_SYSTEM, reports progress
     * for each one it builds, keeps only those granted RECEIVE_BOOT_COMPLETED, and sorts the
     * result by label.
     */
    private ArrayList<PackageInfoHolder> getInstalledApps(ApplicationLoader task){

        ArrayList<PackageInfoHolder> res = new ArrayList<>();
        List<PackageInfo> packages =  getActivity().getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
        int totalPackages = packages.size();

        for(int i = 0; i < totalPackages; i++) {
            PackageInfo p = packages.get(i);
            if (!isSystemPackage(p)) {
                ApplicationInfo appInfo = null;
                try {
                    // On NameNotFoundException appInfo stays null, and the row keeps an empty file
                    // path.
                    appInfo = getActivity().getPackageManager().getApplicationInfo(p.packageName, 0);
                } catch(PackageManager.NameNotFoundException e) {
                    Ln.e(e);
                }

                // Counted over all installed packages, system ones included, so the progress count
                // skips numbers. Example: the 37th of 120 packages reports 37 even when earlier
                // ones were system apps.
                int count = i + 1;
                PackageInfoHolder newInfo = new PackageInfoHolder();
                newInfo.packageLabel = p.applicationInfo.loadLabel(getActivity().getPackageManager()).toString();
                task.doProgress(getResources().getString(R.string.loading_application) + count + getResources().getString(R.string.ofs) + totalPackages + " (" + newInfo.packageLabel + ")");
                newInfo.packageName = p.packageName;
                newInfo.packageVersion = p.versionName;
                if (appInfo!=null) {
                    newInfo.packageFilePath = appInfo.publicSourceDir;
                }
                newInfo.packageIcon = p.applicationInfo.loadIcon(getActivity().getPackageManager());


                // Apps without the permission granted are still labelled and reported in progress,
                // but are dropped here.
                if(getActivity().getPackageManager().checkPermission("android.permission.RECEIVE_BOOT_COMPLETED",
                        p.packageName) == PackageManager.PERMISSION_GRANTED){
                    res.add(newInfo);
                }





            }
        }
        // String.compareTo is case-sensitive, so uppercase labels sort before lowercase. Example:
        // "Zoo" sorts before "apple".
        Comparator<PackageInfoHolder> AppNameComparator
                = new Comparator<PackageInfoHolder>() {


            @Override
            public int compare(PackageInfoHolder o1, PackageInfoHolder o2) {

                String AppName1 = o1.getPackageLabel();
                String AppName2 = o2.getPackageLabel();


                return AppName1.compareTo(AppName2);

            }
        };

        Collections.sort(res, AppNameComparator);

        return res;
    }

    class PackageInfoHolder {

        /**
         * Fields default to empty strings, so a row whose path lookup failed shows an empty path.
         */
        private String packageLabel = "";
        private String packageName = "";
        private String packageVersion = "";
        private String packageFilePath = "";
        private Drawable packageIcon;

        public String getPackageLabel() {
            return packageLabel;
        }
    }



    private boolean isSystemPackage(PackageInfo pkgInfo) {
        // Tests the FLAG_SYSTEM bit of the application flags. Preinstalled apps carry it,
        // including updated ones.
        return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set before dismissing, so a load completing afterwards skips setupList.
        isDestroyed = true;
        dismissProgressDialog();
    }

    /**
     * Refreshes the current adapter and list. onTaskCompleted posts it to the UI thread.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
            listView.invalidateViews();
            listView.refreshDrawableState();
        }
    };



    String quickKey;

    @Override
    public void onTaskCompleted(String result) {
        MpDbHelper db = new MpDbHelper(getActivity().getApplicationContext());
        getActivity().runOnUiThread(run);

    }


    private void showAlreadyExistsDialog(final ViewHolder holder, File sourceDir) {
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("OnResume","is called");
        // list_loaded is set when a row's scan is opened. Returning to this fragment afterwards
        // starts one reload and clears the flag. The refresh below redraws the old adapter until
        // the new load replaces it.
        if (list_loaded)
        {
            Log.e("OnResume","refreshing views");
            if (listView != null & adapter != null)
            {
                ApplicationLoader runner = new ApplicationLoader();
                runner.execute();
                list_loaded=false;
                adapter.notifyDataSetChanged();
                listView.invalidateViews();
                listView.refreshDrawableState();
            }
        }

    }

    boolean list_loaded=false;



    /**
     * Extends QuickScan's holder type so a row's holder can be handed straight to the QuickScan
     * constructor.
     */
    private static class ViewHolder extends MainService.QuickScan.ViewHolder {
        CheckBox mark;
        TextView packageFilePath;
        ImageView packageIcon;
        TextView packageLabel;
        TextView packageName;
        TextView packageVersion;
        int position;
    }
    /**
     * Sets list_loaded so the next onResume reloads the list. With quicktype set, it either
     * reports the cached result offline or starts QuickScan online. The second argument is used
     * only in the other branch.
     */
    private void openProcessActivity(final ViewHolder holder, String decompiler) {
        list_loaded=true;
        Log.e("List Loaded","true");
        if(quicktype) {

            // A null result means no cached record for the package, and it is reported as unknown.
            final MalwareDb mdb = db.readPackage(holder.packageName.getText().toString());

            final String outString;
            final String packagedetail = holder.packageName.getText().toString();
            if(!NetUtils.isNetworkAvailable(getActivity())){
                if (mdb!=null) {
                    // "false" is tested first, so a value containing both words counts as not
                    // detected. A value containing neither also reads as not detected.
                    if (mdb.getMalwareDetected().contains("false")) {
                        outString = "Not Detected";
                    } else if (mdb.getMalwareDetected().contains("true")) {
                        outString = "Detected\n Malware Details:"+mdb.getMalwareDesc();
                    }
                    else{
                        outString = "Not Detected";
                    }
                }

                else {
                    outString = "Unknown \n\n   Internet Connection required!";
                }

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialog);
                alertDialog.setTitle("Quick Scan Results");

                alertDialog.setMessage("App Name:\n"+holder.packageLabel.getText().toString()+"\n\nPackage Name:\n "+holder.packageName.getText().toString()+"\n\nPath:\n "+holder.packageFilePath.getText().toString()+"\n\nMalware:"+outString);
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Opens the system uninstall prompt for the package shown in the dialog.
                alertDialog.setNegativeButton("Uninstall", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uninstall_app(packagedetail);
                        dialog.dismiss();
                    }
                });
                alertDialog.show();


            }
            else {
                currentholder = holder;
                // The fragment passes itself as the completion callback, so onTaskCompleted
                // refreshes the list when the scan ends.
                new MainService.QuickScan(getActivity(), holder, this).execute(holder.packageName.getText().toString());


            }

        }
        else {
            // Starts AppProcessActivity with the row's label, path and package name, plus the
            // passed preference value and type "installed".
            if(NetUtils.isNetworkAvailable(getActivity())) {
                Intent i = new Intent(getActivity().getApplicationContext(), AppProcessActivity.class);
                i.putExtra("package_label", holder.packageLabel.getText().toString());
                i.putExtra("package_file_path", holder.packageFilePath.getText().toString());
                i.putExtra("package_name", holder.packageName.getText().toString());
                i.putExtra("decompiler", decompiler);
                i.putExtra("type", "installed");
                startActivity(i);
            }
            else{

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

    public static class NetUtils
    {

        /**
         * Returns true as soon as any network reports CONNECTED. It returns false when the
         * service, the array or every network is unavailable.
         */
        public static boolean isNetworkAvailable(Activity activity)
        {
            @SuppressWarnings("static-access")
            ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(activity.CONNECTIVITY_SERVICE);
            if (connectivity != null)
            {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null)
                {
                    for (int i = 0; i < info.length; i++)
                    {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED)
                        {
                            return true;
                        }
                    }


                }
            }
            return false;
        }

    }
    private void showDecompilerSelection(final ViewHolder holder) {
        // Reads the string preference with its default value and passes it on. openProcessActivity
        // uses it only outside quick-scan mode.
        openProcessActivity(holder, prefs.getString("decompiler", "jadx"));
    }



    public void uninstall_app(String packagename) {

        // 执行卸载操作
        // Opens the system uninstall confirmation for the package. The data must be a "package:"
        // URI.
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        intent.setData(Uri.parse("package:" + packagename));
        startActivity(intent);

    }
}
