/*
 * Plain stand-in for the Fabric SDK's io.fabric.sdk.android.Fabric (crash reporting is a service
 * that isn't rebuilt): with() starts no kit and sends nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
