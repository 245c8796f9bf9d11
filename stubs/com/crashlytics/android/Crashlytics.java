/*
 * Plain stand-in for the Crashlytics kit com.crashlytics.android.Crashlytics (crash reporting is
 * a service that isn't rebuilt): a kit that Fabric.with takes and that reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
