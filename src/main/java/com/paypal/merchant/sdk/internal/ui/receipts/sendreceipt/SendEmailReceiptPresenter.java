/*
 * Email variant of the send-receipt presenter. Once the layout exists, it switches the activity
 * into email mode and prefills a known buyer email. Send goes round trip: handleSendClick asks the
 * activity to read its field, and the activity calls back into handleSendEmailClick here. There
 * the address is checked and either stored on the buyer info and sent, or rejected with a toast.
 */
package com.paypal.merchant.sdk.internal.ui.receipts.sendreceipt;

import android.util.Patterns;

import com.paypal.merchant.sdk.domain.BuyerInfo;
import com.paypal.merchant.sdk.internal.domain.BuyerInfoImpl;
import com.paypal.merchant.sdk.internal.ui.SDKUITransactionController;
import com.paypal.merchant.sdk.internal.util.StringUtil;

public class SendEmailReceiptPresenter extends BaseSendReceiptPresenter {

    public SendEmailReceiptPresenter(SendReceiptActivity activity, SDKUITransactionController controller) {
        super(activity, controller);
    }

    @Override public void onLayoutInitialized() {
        super.onLayoutInitialized();

        mSendReceiptActivity.setUpForEmailReceipt();
        // Runs after setUpForEmailReceipt has prefilled from the intent extra, so a buyer email
        // from the session replaces that value.
        populateExistingEmail();
    }

    private void populateExistingEmail() {
        // This populates the email already known for the buyer
        BuyerInfo buyerInfo = getBuyerInfo();

        // Refund sessions never get a prefill. The DEFAULT_EMAIL placeholder and empty strings are
        // also never shown.
        if (buyerInfo != null && !mTransactionSession.isRefund()) {
            String existingEmail = buyerInfo.getEmail();

            if (existingEmail != null && !existingEmail.equals(SendReceiptActivity.DEFAULT_EMAIL) && !existingEmail.isEmpty()) {
                mSendReceiptActivity.setInput(existingEmail);
            }
        }
    }

    @Override public void handleSendEmailClick(String destination) {
        // Next is logged before validation, so rejected addresses are counted too.
        reportNextClick();

        if (validEntry(destination)) {
            sendEmailReceipt(destination);
        } else {
            mSendReceiptActivity.showInvalidEmailToast();
        }
    }

    @Override SendReceiptActivity.SendMethod getSendMethod() {
        return SendReceiptActivity.SendMethod.EMAIL;
    }

    @Override void handleSendClick() {
        mSendReceiptActivity.handleEmailSendClick();
    }

    private void sendEmailReceipt(String email) {
        BuyerInfoImpl.Builder builder = new BuyerInfoImpl.Builder();
        builder.setEmail(email);

        // The address is stored on the buyer info before sendReceipt is called with the same
        // string.
        setupBuyerInfo(builder);
        sendReceipt(email);
    }

    @Override boolean validEntry(String entry) {
        return StringUtil.isNotEmpty(entry) && Patterns.EMAIL_ADDRESS.matcher(entry).matches();
    }
}
