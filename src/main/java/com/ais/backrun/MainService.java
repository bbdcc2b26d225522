package com.ais.backrun;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.zalvarex.speedboster.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Keeps hibernated apps from running in the background: each start kills the background
 * processes of every package stored as hibernated. It stays started, so AlarmReceiver finds it
 * running.
 */
public class MainService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // BoostFragment stores a hibernated package as "mykey_" + package name set to true.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith("mykey_") && Boolean.TRUE.equals(entry.getValue())) {
                activityManager.killBackgroundProcesses(entry.getKey().substring("mykey_".length()));
            }
        }
        return START_STICKY;
    }

    /**
     * Asks the scan server about one package, stores its verdict and shows the "Quick Scan
     * Results" dialog. The server answers GET scan url + package name with 200 and the malware
     * description when malware is detected, and 404 when not. Any other answer, or no
     * connection, gives Unknown and stores nothing.
     */
    public static class QuickScan extends AsyncTask<String, Void, String> {

        /**
         * Row holders of the lists extend this to be handed to a scan.
         */
        public static class ViewHolder {
        }

        private final Activity activity;
        private final ViewHolder holder;
        private final OnTaskCompleted listener;
        private String packageName;

        /**
         * holder and listener may be null.
         */
        public QuickScan(Activity activity, ViewHolder holder, OnTaskCompleted listener) {
            this.activity = activity;
            this.holder = holder;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            packageName = params[0];
            // The server address is a setting, falling back to the one given in the resources.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            String scanUrl = prefs.getString("scan_url", activity.getString(R.string.scan_url));
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(scanUrl + packageName).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                try {
                    int code = connection.getResponseCode();
                    MpDbHelper db = new MpDbHelper(activity.getApplicationContext());
                    if (code == HttpURLConnection.HTTP_OK) {
                        String desc = readBody(connection.getInputStream());
                        db.savePackage(packageName, "true", desc);
                        return "Detected\n Malware Details:" + desc;
                    } else if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                        db.savePackage(packageName, "false", "");
                        return "Not Detected";
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                // no answer from the server: the verdict stays unknown
            }
            return "Unknown";
        }

        private static String readBody(InputStream in) throws IOException {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return out.toString("UTF-8").trim();
            } finally {
                in.close();
            }
        }

        @Override
        protected void onPostExecute(final String outString) {
            // Label and path come from the package manager; a package that is not installed
            // shows its name and no path.
            PackageManager pm = activity.getPackageManager();
            String label = packageName;
            String path = "";
            try {
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                label = info.loadLabel(pm).toString();
                path = info.publicSourceDir;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.AlertDialog);
            alertDialog.setTitle("Quick Scan Results");
            alertDialog.setMessage("App Name:\n" + label + "\n\nPackage Name:\n " + packageName + "\n\nPath:\n " + path + "\n\nMalware:" + outString);
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.setNegativeButton("Uninstall", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                    intent.setData(Uri.parse("package:" + packageName));
                    activity.startActivity(intent);
                    dialog.dismiss();
                }
            });
            alertDialog.show();

            if (listener != null) {
                listener.onTaskCompleted(outString);
            }
        }
    }
}
