/*
 * Stand-in for the vendor's magnetic stripe reader library (SCRA SDK). The real library is not
 * available, and no reader hardware is driven here: this class only carries what the project's
 * SyviViaSCRA and SyviviaSwiper call.
 */
package com.syvivia.mobile.android.scra;

import android.util.Log;

/**
 * Debug logging of the reader library.
 */
public class DebugMessage {
    public static void debugMsg(String id, String message) {
        Log.d(id, message);
    }
}
