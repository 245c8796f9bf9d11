/*
 * Immutable holder of two screen points, one for a text and one for an image, set once in the
 * constructor and read back through getters; toString prints them for logging.
 */
package com.paypal.merchant.sdk.internal;

/**
 * Where a text and an image go on a reader's display.
 */
public class DisplayMediaCoOrdinates {

    private final int mTextPositionX;
    private final int mTextPositionY;
    private final int mImagePositionX;
    private final int mImagePositionY;

    public DisplayMediaCoOrdinates(int textPositionX, int textPositionY, int imagePositionX, int imagePositionY) {
        mTextPositionX = textPositionX;
        mTextPositionY = textPositionY;
        mImagePositionX = imagePositionX;
        mImagePositionY = imagePositionY;
    }

    public int getTextPositionX() {
        return mTextPositionX;
    }

    public int getTextPositionY() {
        return mTextPositionY;
    }

    public int getImagePositionX() {
        return mImagePositionX;
    }

    public int getImagePositionY() {
        return mImagePositionY;
    }

    @Override
    public String toString() {
        // With the text at (10,20) and the image at (0,5), this gives "text(10,20) image(0,5)".
        return "text(" + mTextPositionX + "," + mTextPositionY + ") image(" + mImagePositionX + "," + mImagePositionY + ")";
    }
}
