package com.paypal.merchant.sdk.domain;

/**
 * What a card reader can do: its display, keypad, printer, beeper and the card inputs it takes.
 */
public interface CardReaderCapabilities {

    /**
     * @return the display, or null when the reader has none
     */
    CardReaderLED getDisplayInformation();

    /**
     * @return the keypad, or null when the reader has none
     */
    CardReaderKeyPad getKeyPadInformation();

    boolean hasBuiltInPrinter();

    boolean isBeeperPresent();

    SupportedPaymentTypes getPaymentCapabilities();

    public interface CardReaderLED {

        Size getResolutionDimensions();

        boolean isBackLightPresent();

        public static class Size {
            public float width;
            public float height;
        }
    }

    public interface CardReaderKeyPad {

        boolean isBackLightPresent();
    }

    public interface SupportedPaymentTypes {

        boolean hasSwipeSupport();

        boolean hasChipAndPinEMVSupport();

        boolean hasContactlessSupport();

        /**
         * @return the magnetic stripe tracks read, or null when not reported
         */
        SupportedMagstripeTracks getSupportedMagstripeTracks();
    }

    public interface SupportedMagstripeTracks {

        boolean isTrack1Supported();

        boolean isTrack2Supported();

        boolean isTrack3Supported();
    }
}
