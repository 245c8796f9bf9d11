/*
 * Declares the navigation hooks a transaction screen exposes: signature, finishing, receipt
 * sending, its host Activity and whether it is on the receipt screen.
 */
package com.paypal.merchant.sdk.internal.ui.interfaces;

import android.app.Activity;

public interface SDKTxNavigationFlow {

    void startSignatureActivity();

    void finishActivity();

    void sendReceipt();

    Activity getActivity();

    boolean isOnReceiptScreen();
}
