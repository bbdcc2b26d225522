package com.ais.backrun;

/**
 * Receives the result of a quick scan once it is shown.
 */
public interface OnTaskCompleted {

    void onTaskCompleted(String result);
}
