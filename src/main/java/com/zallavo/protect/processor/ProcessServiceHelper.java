package com.zallavo.protect.processor;

import android.os.Handler;

/**
 * Base of the processing steps: the state they take from the ProcessService and the status they
 * report through it.
 */
public class ProcessServiceHelper {

    protected ProcessService processService;
    protected Handler UIHandler;
    protected String packageFilePath;
    protected String packageName;
    protected Thread.UncaughtExceptionHandler exceptionHandler;
    protected String sourceOutputDir;
    protected String javaSourceOutputDir;

    /**
     * Broadcasts status through the service, with an empty detail.
     */
    public void broadcastStatus(String status) {
        processService.broadcastStatus(status, "");
    }
}
