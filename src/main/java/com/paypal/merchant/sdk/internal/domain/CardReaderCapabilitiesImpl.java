/*
 * Holds what one card reader can do as plain mutable fields. Each field is read through its
 * CardReaderCapabilities getter and written through a matching setter, with no checks and no
 * copying. Until a setter runs, the object fields read as null and the flags as false.
 */
package com.paypal.merchant.sdk.internal.domain;

import com.paypal.merchant.sdk.domain.CardReaderCapabilities;

/**
 * Settable {@link CardReaderCapabilities}; a reader family fills it from what its device reports
 * (the Miura reader with the part objects of readers.chipnpin).
 */
public class CardReaderCapabilitiesImpl implements CardReaderCapabilities {

    /**
     * Null until setDisplayInformation is called; the getter returns whatever object was last set.
     */
    private CardReaderLED mDisplayInformation;
    private CardReaderKeyPad mKeyPadInformation;
    private boolean mBuiltInPrinter;
    private boolean mBeeperPresent;
    /**
     * Null until setPaymentCapabilities runs, so a caller reading capabilities before the reader
     * family fills them gets null here, not an empty set.
     */
    private SupportedPaymentTypes mPaymentCapabilities;

    /**
     * Leaves every field at its Java default; the reader family is expected to call the setters
     * afterwards.
     */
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
}
