package com.paypal.merchant.sdk.domain;

/**
 * A choice the chip card asks for (one of its payment applications). The application answers by
 * passing the chosen event to CardReaderManager.providePaymentDecision.
 */
public interface ChipAndPinDecisionEvent {
}
