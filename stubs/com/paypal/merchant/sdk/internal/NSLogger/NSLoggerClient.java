package com.paypal.merchant.sdk.internal.NSLogger;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the NSLogger remote log viewer client (outside code). It sends nothing over the
 * network: the entries it is given go to the device log, tagged with the session's ids.
 */
public class NSLoggerClient {

    private static final String LOG_TAG = "NSLogger";

    private String mPayerId;
    private String mSessionId;

    public NSLoggerClient(Context context) {
    }

    /**
     * The viewer's host is noted only; no connection is made.
     */
    public void setRemoteHost(String host, int port, boolean useSSL) {
        Log.i(LOG_TAG, "remote viewer " + host + ":" + port + " not contacted (stand-in)");
    }

    public void logMark(String mark) {
        Log.i(LOG_TAG, "---- " + mark + " ----");
    }

    public void LoggerSetPayPalPayerId(String payerId) {
        mPayerId = payerId;
    }

    public void LoggerSetPayPalSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    /**
     * @param level 2 error, 3 warning, 4 debug, 5 info, 6 verbose
     */
    public void log(String tag, int level, String message) {
        String entry = "[" + mPayerId + "/" + mSessionId + "] " + tag + ": " + message;
        switch (level) {
            case 2:
                Log.e(LOG_TAG, entry);
                break;
            case 3:
                Log.w(LOG_TAG, entry);
                break;
            case 4:
                Log.d(LOG_TAG, entry);
                break;
            case 5:
                Log.i(LOG_TAG, entry);
                break;
            default:
                Log.v(LOG_TAG, entry);
        }
    }
}
