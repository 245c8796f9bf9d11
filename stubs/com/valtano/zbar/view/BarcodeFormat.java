/*
 * Stand-in for the barcode scanner library (ZBar camera view). The real library with its native
 * decoder is not available; these are the parts that the project's scanner screen, order entry and
 * FakeBarcodeScanService use.
 */
package com.valtano.zbar.view;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A barcode symbology (the retail product codes), with the decoder's numeric id and its name.
 */
public class BarcodeFormat {
    public static final BarcodeFormat EAN8 = new BarcodeFormat(8, "EAN8");
    public static final BarcodeFormat UPCE = new BarcodeFormat(9, "UPCE");
    public static final BarcodeFormat UPCA = new BarcodeFormat(12, "UPCA");
    public static final BarcodeFormat EAN13 = new BarcodeFormat(13, "EAN13");

    public static final List<BarcodeFormat> ALL_FORMATS;

    static {
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        Collections.addAll(formats, EAN8, UPCE, UPCA, EAN13);
        ALL_FORMATS = Collections.unmodifiableList(formats);
    }

    private final int mId;
    private final String mName;

    public BarcodeFormat(int id, String name) {
        mId = id;
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
