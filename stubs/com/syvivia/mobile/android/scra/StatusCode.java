/*
 * Stand-in for the vendor's magnetic stripe reader library (SCRA SDK). The real library is not
 * available, and no reader hardware is driven here: this class only carries what the project's
 * SyviViaSCRA and SyviviaSwiper call.
 */
package com.syvivia.mobile.android.scra;

/**
 * The status of a configuration reply.
 */
public class StatusCode {
    public String Number;
    public String Description;
}
