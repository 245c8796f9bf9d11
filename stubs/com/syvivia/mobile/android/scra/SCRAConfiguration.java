/*
 * Stand-in for the vendor's magnetic stripe reader library (SCRA SDK). The real library is not
 * available, and no reader hardware is driven here: this class only carries what the project's
 * SyviViaSCRA and SyviviaSwiper call.
 */
package com.syvivia.mobile.android.scra;

import java.util.Vector;

/**
 * The audio settings for one phone model and reader type.
 */
public class SCRAConfiguration {
    public Vector<ConfigParam> ConfigParams = new Vector<ConfigParam>();
    public SCRAConfigurationDeviceInfo DeviceInfo = new SCRAConfigurationDeviceInfo();
    public SCRAConfigurationReaderType ReaderType = new SCRAConfigurationReaderType();
}
