/*
 * Shared presenter for the send-receipt screen. initComponents picks a tracking descriptor from
 * the subclass's send method and the session's refund flag, then logs a page view. After that,
 * back, next and text-change events from SendReceiptActivity go to that descriptor and to the
 * activity's Send button. Subclasses supply the send method, the entry check and the send action.
 */
package com.paypal.merchant.sdk.internal.ui.receipts.sendreceipt;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.ui.SDKUITransactionController;
import com.paypal.merchant.sdk.internal.ui.receipts.BaseReceiptPresenter;

public abstract class BaseSendReceiptPresenter extends BaseReceiptPresenter {

    protected SendReceiptActivity mSendReceiptActivity;
    protected SendReceiptReportingDescriptor.Descriptor mReportingDescriptor;


    public BaseSendReceiptPresenter(SendReceiptActivity activity, SDKUITransactionController controller) {
        super(activity, controller);
        mSendReceiptActivity = activity;
    }

    @Override
    public void initComponents() {
        super.initComponents();

        // handleBackClick and reportNextClick both dereference mReportingDescriptor, so they
        // depend on initComponents having run first.
        mReportingDescriptor = SendReceiptReportingDescriptor.getDescriptor(SDKCore.getTrackingService(),
                getSendMethod(), mTransactionSession.isRefund());
        mReportingDescriptor.logPageView();
    }

    /* Methods required by implementers */

    abstract SendReceiptActivity.SendMethod getSendMethod();

    abstract boolean validEntry(String entry);

    abstract void handleSendClick();

    /* View interactions this controller responds to */

    public void handleSendEmailClick(String destination) {

    }

    /**
     * SendTextReceiptPresenter overrides this; in the email presenter it stays a no-op, as
     * handleSendEmailClick does for text.
     */
    public void handleSendPhoneClick(String destination, String code) {

    }

    public void handleBackClick() {
        mReportingDescriptor.logBackLink();
        mSendReceiptActivity.finishNoReceiptSent();
    }

    /**
     * Called on every edit of the destination field, so the Send button always follows the latest
     * validEntry result. Empty or malformed text leaves Send disabled.
     */
    public void validateEntry(String entry) {

        if (validEntry(entry)) {
            mSendReceiptActivity.enableSendButton();
        } else {
            mSendReceiptActivity.disableSendButton();
        }
    }

    public void reportNextClick() {
        mReportingDescriptor.logNextLink();
    }

}
