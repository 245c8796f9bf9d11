package com.valtano.zbar.view;

/**
 * Zbar result wrapper object.
 */
public class Result {

    /** Barcode type */
    private BarcodeFormat mBarcodeFormat;

    /** Barcode contents */
    private String mContents;

    /**
     * Setter of the barcode contents.
     * 
     * @param aContents
     *            The data contained in the barcode.
     */
    public void setContents(String aContents) {

        mContents = aContents;
    }

    /**
     * Setter of the barcode type.
     * 
     * @param aBarcodeFormat
     *            The barcode type.
     */
    public void setBarcodeFormat(BarcodeFormat aBarcodeFormat) {

        mBarcodeFormat = aBarcodeFormat;
    }

    /**
     * Getter of the barcode type.
     * 
     * @return The barcode type.
     */
    public BarcodeFormat getBarcodeFormat() {

        // Stays null until setBarcodeFormat is called, and ZBarScannerActivity.handleResult calls
        // getName() on it without a check.
        return mBarcodeFormat;
    }

    /**
     * Getter of the barcode contents.
     * 
     * @return The contents of the barcode.
     */
    public String getContents() {

        // Null until setContents is called.
        return mContents;
    }
}
