/*
 * Text-message variant of the send-receipt presenter. Once the layout exists, it puts the activity
 * into phone mode with the current country's dialing prefix and prefills a known buyer phone. Send
 * goes round trip: handleSendClick asks the activity for both fields, and the activity calls back
 * into handleSendPhoneClick. There the number is checked, then stored with its calling code on the
 * buyer info and sent, or the activity shakes the faulty fields.
 */
package com.paypal.merchant.sdk.internal.ui.receipts.sendreceipt;

import android.util.Patterns;

import com.paypal.merchant.sdk.domain.BuyerInfo;
import com.paypal.merchant.sdk.internal.PerCountryData;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.domain.BuyerInfoImpl;
import com.paypal.merchant.sdk.internal.ui.SDKUITransactionController;
import com.paypal.merchant.sdk.internal.util.StringUtil;

public class SendTextReceiptPresenter extends BaseSendReceiptPresenter {

    public SendTextReceiptPresenter(SendReceiptActivity activity, SDKUITransactionController controller) {
        super(activity, controller);
    }

    @Override public void onLayoutInitialized() {
        super.onLayoutInitialized();

        // The prefix already carries "+", so the activity's own "+" check leaves it unchanged.
        String localPrefix = getDialingPrefix();

        mSendReceiptActivity.setUpForTextReceipt(localPrefix);
        // Runs after setUpForTextReceipt, so a session phone replaces any intent-extra prefill.
        populateExistingPhone();
    }

    private void populateExistingPhone() {
        // This populates the phone already known for the buyer
        BuyerInfo buyerInfo = getBuyerInfo();

        // Refund sessions never get a prefill; a null or empty phone is also skipped.
        if (buyerInfo != null && !mTransactionSession.isRefund()) {
            String existingPhone = buyerInfo.getPhone();

            if (existingPhone != null && !existingPhone.isEmpty()) {
                mSendReceiptActivity.setInput(existingPhone);
            }
        }
    }

    private String getDialingPrefix() {
        // Combines "+" with the dialing prefix PerCountryData gives for the current country.
        return "+" + PerCountryData.getDialingPrefix(SDKCore.getCurrentCountry());
    }

    @Override public void handleSendPhoneClick(String destination, String code) {
        // Next is logged before validation, so rejected numbers are counted too.
        reportNextClick();

        // Only the number is validated here; the calling code is passed on as typed and is only
        // inspected by showInvalidPhone.
        if (validEntry(destination)) {
            sendTextReceipt(destination, code);
        } else {
            mSendReceiptActivity.showInvalidPhone();
        }
    }

    @Override SendReceiptActivity.SendMethod getSendMethod() {
        return SendReceiptActivity.SendMethod.PHONE;
    }

    @Override void handleSendClick() {
        mSendReceiptActivity.handlePhoneSendClick();
    }

    private void sendTextReceipt(String phone, String code) {
        BuyerInfoImpl.Builder builder = new BuyerInfoImpl.Builder();
        builder.setPhoneNumber(phone);
        // Number and calling code are stored separately, and sendReceipt receives only the number.
        builder.setPhoneCallingCode(code);

        setupBuyerInfo(builder);
        sendReceipt(phone);
    }

    @Override boolean validEntry(String entry) {
        // Patterns.PHONE must match the whole string and its final part needs at least three
        // characters. For example, "123" passes, while "12" and "" fail.
        return StringUtil.isNotEmpty(entry) && Patterns.PHONE.matcher(entry).matches();
    }
}
