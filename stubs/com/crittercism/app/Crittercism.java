/*
 * Plain stand-in for the Crittercism SDK's com.crittercism.app.Crittercism (crash reporting and
 * monitoring is a service that isn't rebuilt): every call is accepted and nothing is sent.
 */
package com.crittercism.app;

import android.content.Context;

import org.json.JSONObject;

public class Crittercism {

    private Crittercism() {
    }

    public static void initialize(Context context, String appId, CrittercismConfig config) {
    }

    public static void leaveBreadcrumb(String breadcrumb) {
    }

    public static void logHandledException(Throwable throwable) {
    }

    public static void beginTransaction(String name) {
    }

    public static void endTransaction(String name) {
    }

    public static void failTransaction(String name) {
    }

    public static void setUsername(String username) {
    }

    public static void setMetadata(JSONObject metadata) {
    }
}
