/*
 * Keeps three track flags behind the capability interface. The setters exist only on this class,
 * so callers holding the interface type can read the flags but not change them.
 */
package com.paypal.merchant.sdk.readers.chipnpin;

import com.paypal.merchant.sdk.domain.CardReaderCapabilities;

/**
 * Which magnetic stripe tracks a reader reads.
 */
public class SupportedMagstripeTracksImpl implements CardReaderCapabilities.SupportedMagstripeTracks {

    /**
     * All three flags start false, so a track counts as unsupported until its setter is called.
     */
    private boolean mTrack1Supported;
    private boolean mTrack2Supported;
    private boolean mTrack3Supported;

    @Override
    public boolean isTrack1Supported() {
        return mTrack1Supported;
    }

    public void setTrack1Supported(boolean supported) {
        mTrack1Supported = supported;
    }

    @Override
    public boolean isTrack2Supported() {
        return mTrack2Supported;
    }

    public void setTrack2Supported(boolean supported) {
        mTrack2Supported = supported;
    }

    @Override
    public boolean isTrack3Supported() {
        return mTrack3Supported;
    }

    public void setTrack3Supported(boolean supported) {
        mTrack3Supported = supported;
    }
}
