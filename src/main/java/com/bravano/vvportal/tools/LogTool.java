/*
 * Writes to Android's log under two tags, one for general messages and errors and one for flow
 * steps.
 */
package com.bravano.vvportal.tools;

import android.util.Log;

public class LogTool {

    private static final String TAG = "vvportal";
    private static final String FLOW_TAG = "vvportal-flow";

    public static void logI(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Steps of a payment or another flow worth following.
     */
    public static void logFlow(String msg) {
        Log.i(FLOW_TAG, msg);
    }

    public static void logE(Exception e) {
        // String.valueOf lets an exception with no message log as "null" instead of failing.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
