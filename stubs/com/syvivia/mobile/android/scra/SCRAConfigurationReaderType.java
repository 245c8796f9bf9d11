/*
 * Stand-in for the vendor's magnetic stripe reader library (SCRA SDK). The real library is not
 * available, and no reader hardware is driven here: this class only carries what the project's
 * SyviViaSCRA and SyviviaSwiper call.
 */
package com.syvivia.mobile.android.scra;

import java.util.Hashtable;

/**
 * Describes the reader a configuration is for, by numbered property (1 is the reader type, 3 the
 * SDK version it needs).
 */
public class SCRAConfigurationReaderType {
    private final Hashtable<Integer, Object> mProperties = new Hashtable<Integer, Object>();

    public Object getProperty(int index) {
        return mProperties.get(index);
    }

    public void setProperty(int index, Object value) {
        mProperties.put(index, value);
    }
}
