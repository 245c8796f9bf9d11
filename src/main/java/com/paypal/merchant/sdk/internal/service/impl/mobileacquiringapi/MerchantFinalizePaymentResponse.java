package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

/**
 * The finalize answer carries the fields of a take-payment answer: txn_num, txnHandle, the codes
 * and the masked buyer info for receipts.
 */
public class MerchantFinalizePaymentResponse extends MerchantTakePaymentResponse {
}
