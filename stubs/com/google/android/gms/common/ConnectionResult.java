/*
 * Plain stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (Google
 * services aren't rebuilt, and the served AARs need their own resources and manifest entries).
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return false;
    }
}
