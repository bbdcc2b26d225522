package com.zallavo.protect.processor;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

/**
 * Processes one package file in the background and broadcasts each status of the run (action
 * STATUS_ACTION, extras STATUS and DETAIL), which AppProcessActivity shows. The start intent
 * carries package_file_path, package_name and package_label.
 */
public class ProcessService extends Service {

    public static final String STATUS_ACTION = "com.zallavo.protect.processor.STATUS";
    public static final String STATUS = "status";
    public static final String DETAIL = "detail";

    /** Stack size of the processing thread. */
    public final long STACK_SIZE = 20 * 1024 * 1024;
    /** True ignores the full list of libraries, false only the basic one. */
    public boolean IGNORE_LIBS = true;

    public Handler UIHandler = new Handler(Looper.getMainLooper());
    public String packageFilePath;
    public String packageName;
    public String packageLabel;
    public String sourceOutputDir;
    public String javaSourceOutputDir;

    /**
     * An error on the processing thread ends the run with the status exit_process_on_error.
     */
    public Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            Log.e("ProcessService", "processing failed", ex);
            broadcastStatus("exit_process_on_error", ex.toString());
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        packageFilePath = intent.getStringExtra("package_file_path");
        packageName = intent.getStringExtra("package_name");
        packageLabel = intent.getStringExtra("package_label");
        sourceOutputDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AISCloud/" + packageName;
        javaSourceOutputDir = sourceOutputDir + "/java";
        Processor.extract(this, false);
        return START_NOT_STICKY;
    }

    /**
     * Sends status and its detail to the app's receivers.
     */
    public void broadcastStatus(String status, String detail) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(STATUS_ACTION)
                .putExtra(STATUS, status).putExtra(DETAIL, detail));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
