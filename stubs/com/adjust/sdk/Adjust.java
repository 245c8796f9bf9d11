/*
 * Plain stand-in for the Adjust SDK's com.adjust.sdk.Adjust (ad attribution is a service that
 * isn't rebuilt): every call is accepted and nothing is sent.
 */
package com.adjust.sdk;

public class Adjust {

    private Adjust() {
    }

    public static void onCreate(AdjustConfig config) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void trackEvent(AdjustEvent event) {
    }
}
