/*
 * Chooses which tracking descriptor a receipt screen reports under, from two intent extras: the
 * receipt request method and the transaction type. Each of the four nested descriptors names one
 * page and maps the action bar's right button and left image to its next and back links.
 */
package com.paypal.here.activities.sendreceipt;

import android.content.Intent;

import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.domain.invoicing.TransactionType;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;
import com.paypal.merchantcore.services.reporting.ReportingDescriptor;

public class SendReceiptReportingDescriptor {

    public static ReportingDescriptor createNew(Intent intent) {
        // A missing extra gives null, which counts as not email, so an SMS descriptor is picked.
        String receiptRequestMethod = intent.getStringExtra("receiptrequestmethod");
        boolean isEmailReceiptMethod = isEmailReceiptMethod(receiptRequestMethod);

        String transactionTypeStr = intent.getStringExtra("transactiontype");
        // True only for an exact match with Refund's string form; a missing extra counts as a
        // payment.
        boolean isRefund = transactionTypeStr != null && transactionTypeStr.equals(TransactionType.Refund.toString());

        // For example, transaction type Refund with method email gives
        // RefundSendEmailReceiptReportingDescriptor, while method phone or none gives the refund
        // SMS descriptor.
        if (isRefund) {
            if (isEmailReceiptMethod) {
                return new RefundSendEmailReceiptReportingDescriptor();
            } else {
                return new RefundSendSMSReceiptReportingDescriptor();
            }
        } else {
            if (isEmailReceiptMethod) {
                return new PaymentSendEmailReceiptReportingDescriptor();
            } else {
                return new PaymentSendSMSReceiptReportingDescriptor();
            }
        }
    }

    private static boolean isEmailReceiptMethod(String receiptRequestMethod) {
        // Compares against the controller's SendMethod.EMAIL string, "email"; the emptiness check
        // keeps a null method away from equals.
        return StringUtils.isNotEmpty(receiptRequestMethod)
                && receiptRequestMethod.equals(SendSMSorTXTReceiptController.SendMethod.EMAIL.getMethod());
    }

    /**
     * Private constructors keep creation inside createNew, which the enclosing class can still
     * call.
     */
    static class PaymentSendEmailReceiptReportingDescriptor extends DefaultReportingDescriptor {
        private PaymentSendEmailReceiptReportingDescriptor() {
            // Each entry maps a clicked view id to the tracking link reported for it.
            _links.put(R.id.ab_right_button, Links.ReceiptEmailNext);
            _links.put(R.id.ab_left_image, Links.ReceiptEmailBack);
        }

        @Override
        public Page getPageName() {
            return Pages.ReceiptEmail;
        }
    }

    static class PaymentSendSMSReceiptReportingDescriptor extends DefaultReportingDescriptor {
        private PaymentSendSMSReceiptReportingDescriptor() {
            _links.put(R.id.ab_right_button, Links.ReceiptTextNext);
            _links.put(R.id.ab_left_image, Links.ReceiptTextBack);
        }

        @Override
        public Page getPageName() {
            return Pages.ReceiptText;
        }
    }

    static class RefundSendEmailReceiptReportingDescriptor extends DefaultReportingDescriptor {
        private RefundSendEmailReceiptReportingDescriptor() {
            _links.put(R.id.ab_right_button, Links.RefundReceiptEmailNext);
            _links.put(R.id.ab_left_image, Links.RefundReceiptEmailBack);
        }

        @Override
        public Page getPageName() {
            return Pages.ReceiptRefundEmail;
        }
    }

    static class RefundSendSMSReceiptReportingDescriptor extends DefaultReportingDescriptor {
        private RefundSendSMSReceiptReportingDescriptor() {
            _links.put(R.id.ab_right_button, Links.RefundReceiptSMSNext);
            _links.put(R.id.ab_left_image, Links.RefundReceiptSMSBack);
        }

        @Override
        public Page getPageName() {
            return Pages.ReceiptRefundText;
        }
    }
}
