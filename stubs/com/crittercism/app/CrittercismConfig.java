/*
 * Plain stand-in for the Crittercism SDK's com.crittercism.app.CrittercismConfig (crash reporting
 * is a service that isn't rebuilt): the settings are accepted and not used.
 */
package com.crittercism.app;

public class CrittercismConfig {

    public void setCustomVersionName(String customVersionName) {
    }

    public void setLogcatReportingEnabled(boolean enabled) {
    }

    public void setServiceMonitoringEnabled(boolean enabled) {
    }
}
