/*
 * Holds a reader's payment capabilities as plain flags plus a nested track description. They are
 * exposed read-only through the capability interface, while the setters stay on this class for
 * whoever assembles it.
 */
package com.paypal.merchant.sdk.readers.chipnpin;

import com.paypal.merchant.sdk.domain.CardReaderCapabilities;

/**
 * The ways a reader takes cards: swipe (and on which tracks), chip and PIN, contactless.
 */
public class SupportedPaymentTypesImpl implements CardReaderCapabilities.SupportedPaymentTypes {

    /**
     * Each flag is false until set, so a fresh instance reports no payment type at all.
     */
    private boolean mSwipeSupport;
    private boolean mChipAndPinEMVSupport;
    private boolean mContactlessSupport;
    /**
     * This stays null until it is set, and the getter returns it as is. Nothing ties it to the
     * swipe flag, so swipe support and the track object are set independently.
     */
    private CardReaderCapabilities.SupportedMagstripeTracks mSupportedMagstripeTracks;

    @Override
    public boolean hasSwipeSupport() {
        return mSwipeSupport;
    }

    public void setSwipeSupport(boolean swipeSupport) {
        mSwipeSupport = swipeSupport;
    }

    @Override
    public boolean hasChipAndPinEMVSupport() {
        return mChipAndPinEMVSupport;
    }

    public void setChipAndPinEMVSupport(boolean chipAndPinEMVSupport) {
        mChipAndPinEMVSupport = chipAndPinEMVSupport;
    }

    @Override
    public boolean hasContactlessSupport() {
        return mContactlessSupport;
    }

    public void setContactlessSupport(boolean contactlessSupport) {
        mContactlessSupport = contactlessSupport;
    }

    @Override
    public CardReaderCapabilities.SupportedMagstripeTracks getSupportedMagstripeTracks() {
        return mSupportedMagstripeTracks;
    }

    public void setSupportedMagstripeTracks(CardReaderCapabilities.SupportedMagstripeTracks supportedMagstripeTracks) {
        mSupportedMagstripeTracks = supportedMagstripeTracks;
    }
}
