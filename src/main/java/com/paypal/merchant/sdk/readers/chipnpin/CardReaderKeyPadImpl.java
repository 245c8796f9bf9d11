package com.paypal.merchant.sdk.readers.chipnpin;

import com.paypal.merchant.sdk.domain.CardReaderCapabilities;

/**
 * The keypad a reader reports, and whether it is backlit.
 */
public class CardReaderKeyPadImpl implements CardReaderCapabilities.CardReaderKeyPad {

    private boolean mBackLightPresent;

    @Override
    public boolean isBackLightPresent() {
        return mBackLightPresent;
    }

    public void setBackLightPresent(boolean backLightPresent) {
        mBackLightPresent = backLightPresent;
    }
}
