/*
 * Holds a card reader's display capabilities in plain mutable fields; the setters fill them in and
 * the CardReaderLED getters return them as they are.
 */
package com.paypal.merchant.sdk.readers.chipnpin;

import com.paypal.merchant.sdk.domain.CardReaderCapabilities;

/**
 * The display a reader reports: its resolution and whether it is backlit.
 */
public class CardReaderLEDImpl implements CardReaderCapabilities.CardReaderLED {

    /**
     * Null until setResolutionDimensions is called.
     */
    private Size mResolutionDimensions;
    /**
     * False until setBackLightPresent sets it.
     */
    private boolean mBackLightPresent;

    @Override
    public Size getResolutionDimensions() {
        return mResolutionDimensions;
    }

    public void setResolutionDimensions(Size resolutionDimensions) {
        mResolutionDimensions = resolutionDimensions;
    }

    @Override
    public boolean isBackLightPresent() {
        return mBackLightPresent;
    }

    public void setBackLightPresent(boolean backLightPresent) {
        mBackLightPresent = backLightPresent;
    }
}
