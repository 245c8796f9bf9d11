package com.paypal.merchant.sdk.internal.domain;

import com.paypal.merchant.sdk.domain.CardReaderCapabilities;

/**
 * Settable {@link CardReaderCapabilities}; a reader family fills it from what its device reports.
 */
public class CardReaderCapabilitiesImpl implements CardReaderCapabilities {

    private CardReaderLED mDisplayInformation;
    private CardReaderKeyPad mKeyPadInformation;
    private boolean mBuiltInPrinter;
    private boolean mBeeperPresent;
    private SupportedPaymentTypes mPaymentCapabilities;

    public CardReaderCapabilitiesImpl() {
    }

    @Override
    public CardReaderLED getDisplayInformation() {
        return mDisplayInformation;
    }

    public void setDisplayInformation(CardReaderLED displayInformation) {
        mDisplayInformation = displayInformation;
    }

    @Override
    public CardReaderKeyPad getKeyPadInformation() {
        return mKeyPadInformation;
    }

    public void setKeyPadInformation(CardReaderKeyPad keyPadInformation) {
        mKeyPadInformation = keyPadInformation;
    }

    @Override
    public boolean hasBuiltInPrinter() {
        return mBuiltInPrinter;
    }

    public void setBuiltInPrinter(boolean builtInPrinter) {
        mBuiltInPrinter = builtInPrinter;
    }

    @Override
    public boolean isBeeperPresent() {
        return mBeeperPresent;
    }

    public void setBeeperPresent(boolean beeperPresent) {
        mBeeperPresent = beeperPresent;
    }

    @Override
    public SupportedPaymentTypes getPaymentCapabilities() {
        return mPaymentCapabilities;
    }

    public void setPaymentCapabilities(SupportedPaymentTypes paymentCapabilities) {
        mPaymentCapabilities = paymentCapabilities;
    }

    public static class CardReaderLEDImpl implements CardReaderLED {
        private Size mResolutionDimensions;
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

    public static class CardReaderKeyPadImpl implements CardReaderKeyPad {
        private boolean mBackLightPresent;

        @Override
        public boolean isBackLightPresent() {
            return mBackLightPresent;
        }

        public void setBackLightPresent(boolean backLightPresent) {
            mBackLightPresent = backLightPresent;
        }
    }

    public static class SupportedPaymentTypesImpl implements SupportedPaymentTypes {
        private boolean mSwipeSupport;
        private boolean mChipAndPinEMVSupport;
        private boolean mContactlessSupport;
        private SupportedMagstripeTracks mSupportedMagstripeTracks;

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
        public SupportedMagstripeTracks getSupportedMagstripeTracks() {
            return mSupportedMagstripeTracks;
        }

        public void setSupportedMagstripeTracks(SupportedMagstripeTracks supportedMagstripeTracks) {
            mSupportedMagstripeTracks = supportedMagstripeTracks;
        }
    }

    public static class SupportedMagstripeTracksImpl implements SupportedMagstripeTracks {
        private boolean mTrack1Supported;
        private boolean mTrack2Supported;
        private boolean mTrack3Supported;

        @Override
        public boolean isTrack1Supported() {
            return mTrack1Supported;
        }

        public void setTrack1Supported(boolean track1Supported) {
            mTrack1Supported = track1Supported;
        }

        @Override
        public boolean isTrack2Supported() {
            return mTrack2Supported;
        }

        public void setTrack2Supported(boolean track2Supported) {
            mTrack2Supported = track2Supported;
        }

        @Override
        public boolean isTrack3Supported() {
            return mTrack3Supported;
        }

        public void setTrack3Supported(boolean track3Supported) {
            mTrack3Supported = track3Supported;
        }
    }
}
