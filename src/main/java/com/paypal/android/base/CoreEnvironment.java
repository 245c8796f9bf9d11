/*
 * Supplies the app-specific context, debug flag, version strings, preferences file name and
 * force-upgrade flag that Core's static methods forward to once Init has stored an implementation.
 */
package com.paypal.android.base;

import android.content.Context;

public interface CoreEnvironment {

    public Context getContext();
    public boolean isDebug();
    public String getVersion();
    public String getVersionShort();
    public String getPrefsFile();
    public void setForceUpgradeOnNextMEPDI(boolean forceUpgrade);
    public boolean getForceUpgradeOnNextMEPDI();

}
