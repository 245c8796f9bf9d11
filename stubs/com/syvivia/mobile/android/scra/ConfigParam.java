/*
 * Stand-in for the vendor's magnetic stripe reader library (SCRA SDK). The real library is not
 * available, and no reader hardware is driven here: this class only carries what the project's
 * SyviViaSCRA and SyviviaSwiper call.
 */
package com.syvivia.mobile.android.scra;

/**
 * One NAME=VALUE audio setting of a reader configuration.
 */
public class ConfigParam {
    public String Name;
    public String Value;
}
