package com.paypal.merchant.sdk.internal.domain;

import com.paypal.merchant.sdk.domain.ChipAndPinDecisionEvent;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.PaymentApplication;

/**
 * A payment application offered by the chip card; choosing this event selects it on the reader.
 */
public class ChipAndPinDecisionEventImpl implements ChipAndPinDecisionEvent {

    private final PaymentApplication mPaymentApplication;

    public ChipAndPinDecisionEventImpl(PaymentApplication paymentApplication) {
        mPaymentApplication = paymentApplication;
    }

    public PaymentApplication getPaymentApplication() {
        return mPaymentApplication;
    }
}
