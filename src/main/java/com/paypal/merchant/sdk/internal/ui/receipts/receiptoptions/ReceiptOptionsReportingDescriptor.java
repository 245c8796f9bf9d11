/*
 * Chooses and implements the analytics descriptor used by the receipt options screen.
 * getDescriptor picks a class from the session's refund, cancelled and declined flags. The payment
 * and refund families each log their own email, text, none and print link events, while the base
 * class logs nothing. Cancelled and declined subclasses change only the reported page and inherit
 * link logging from their family.
 */
package com.paypal.merchant.sdk.internal.ui.receipts.receiptoptions;

import com.paypal.merchant.sdk.TransactionSession;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.internal.tracking.PageImpl;
import com.paypal.merchant.sdk.internal.tracking.ReportingDescriptor;
import com.paypal.merchant.sdk.internal.tracking.TrackingLinks;
import com.paypal.merchant.sdk.internal.tracking.TrackingPages;
import com.paypal.merchant.sdk.internal.tracking.TrackingService;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class ReceiptOptionsReportingDescriptor {

    /**
     * Refund is checked first, then cancelled before declined, and every other state falls to the
     * plain payment or refund descriptor. A declined refund gets
     * DeclineRefundReceiptDeliveryReportingDescriptor, and a successful payment gets
     * PaymentReceiptDeliveryReportingDescriptor. Only the payment descriptors receive the
     * transaction record, and the Boolean flags are unwrapped with booleanValue().
     */
    public static Descriptor getDescriptor(TrackingService trackingService, TransactionSession session) {

        Descriptor descriptor;

        if (session.isRefund()) {
            if (session.isTransactionCancelled().booleanValue()) {
                descriptor = new CancelRefundReceiptDeliveryReportingDescriptor(trackingService);
            } else if(session.isTransactionDeclined().booleanValue()) {
                descriptor = new DeclineRefundReceiptDeliveryReportingDescriptor(trackingService);
            } else {
                descriptor = new RefundReceiptDeliveryReportingDescriptor(trackingService);
            }
        } else {
            if (session.isTransactionCancelled().booleanValue()) {
                descriptor = new CancelPaymentReceiptDeliveryReportingDescriptor(trackingService, session.getTransactionRecord());
            } else if(session.isTransactionDeclined().booleanValue()) {
                descriptor = new DeclinePaymentReceiptDeliveryReportingDescriptor(trackingService, session.getTransactionRecord());
            } else {
                descriptor = new PaymentReceiptDeliveryReportingDescriptor(trackingService, session.getTransactionRecord());
            }
        }

        return descriptor;
    }

    /**
     * A concrete fallback whose package-private link methods do nothing, so subclasses override
     * only the events they report.
     */
    public static class Descriptor extends ReportingDescriptor {

        public Descriptor(TrackingService trackingService) {
            super(trackingService);
        }

        void logEmailLink() {
            // no op
        }

        void logTextLink() {
            // no op
        }

        void logNoneLink() {
            // no op
        }

        void logPrintLink() {
            // no op
        }
    }

    static class PaymentReceiptDeliveryReportingDescriptor extends Descriptor {

        /**
         * May be null; it only feeds the transaction id into the page's additional info.
         */
        private TransactionRecord mTransactionRecord;

        public PaymentReceiptDeliveryReportingDescriptor(TrackingService trackingService,  TransactionRecord transactionRecord) {
            super(trackingService);
            mTransactionRecord = transactionRecord;
        }

        /**
         * Copies the name and parent of the shared PaymentComplete page into a new page and
         * attaches the additional info to that new page rather than to the shared constant.
         */
        @Override
        public PageImpl getPageName() {
            PageImpl rootPage = TrackingPages.Transaction.PaymentComplete;
            PageImpl receiptDeliveryPage = PageImpl.createPage(rootPage.getPageName(), rootPage.getParent());
            receiptDeliveryPage.withAdditionalInfo(buildAdditionalInfo());

            return receiptDeliveryPage;
        }

        @Override
        void logEmailLink() {
            mTrackingService.logLink(TrackingLinks.Receipt.EmailReceiptOptions);
        }

        @Override
        void logTextLink() {
            mTrackingService.logLink(TrackingLinks.Receipt.TextReceiptOptions);
        }

        @Override
        void logNoneLink() {
            mTrackingService.logLink(TrackingLinks.Receipt.NoneReceiptOptions);
        }

        @Override
        void logPrintLink() {
            mTrackingService.logLink(TrackingLinks.Receipt.PrintReceiptOptions);
        }

        /**
         * Returns an empty map when there is no record or the transaction id is empty; otherwise
         * it holds one entry keyed by the TRANSACTION_ID attribute name.
         */
        private Map<String, String> buildAdditionalInfo() {

            Map<String, String> transactionAdditionalInfo = new HashMap<String, String>();

            if (mTransactionRecord != null) {
                String transactionId = mTransactionRecord.getTransactionId();
                if (StringUtil.isNotEmpty(transactionId)) {
                    transactionAdditionalInfo
                            .put(TrackingService.TrackingAttributes.TRANSACTION_ID
                                    .getAttrName(), transactionId);
                }
            }

            return transactionAdditionalInfo;
        }
    }

    /**
     * Overrides only the page, so a cancelled payment reports PaymentCanceled without the
     * transaction id but still logs the payment link events. The private constructor is reachable
     * from getDescriptor because nested classes share access with their enclosing class.
     */
    static class CancelPaymentReceiptDeliveryReportingDescriptor extends PaymentReceiptDeliveryReportingDescriptor {

        private CancelPaymentReceiptDeliveryReportingDescriptor(TrackingService trackingService,  TransactionRecord transactionRecord) {
            super(trackingService,transactionRecord);
        }

        @Override
        public PageImpl getPageName() {
            return TrackingPages.Transaction.PaymentCanceled;
        }
    }

    /**
     * Like the cancelled variant, but reported against PaymentDecline.
     */
    static class DeclinePaymentReceiptDeliveryReportingDescriptor extends PaymentReceiptDeliveryReportingDescriptor {

        private DeclinePaymentReceiptDeliveryReportingDescriptor(TrackingService trackingService,  TransactionRecord transactionRecord) {
            super(trackingService,transactionRecord);
        }

        @Override
        public PageImpl getPageName() {
            return TrackingPages.Transaction.PaymentDecline;
        }
    }

    /**
     * Refund pages carry no additional info, and link events use the refund-specific link
     * constants.
     */
    static class RefundReceiptDeliveryReportingDescriptor extends Descriptor {

        public RefundReceiptDeliveryReportingDescriptor(TrackingService trackingService) {
            super(trackingService);
        }

        @Override
        public PageImpl getPageName() {
            return TrackingPages.Transaction.RefundComplete;
        }

        @Override
        void logEmailLink() {
            mTrackingService.logLink(TrackingLinks.Receipt.RefundEmailReceiptOptions);
        }

        @Override
        void logTextLink() {
            mTrackingService.logLink(TrackingLinks.Receipt.RefundTextReceiptOptions);
        }

        @Override
        void logNoneLink() {
            mTrackingService.logLink(TrackingLinks.Receipt.RefundNoneReceiptOptions);
        }

        @Override
        void logPrintLink() {
            mTrackingService.logLink(TrackingLinks.Receipt.RefundPrintReceiptOptions);
        }
    }

    /**
     * Logs the same refund link events, reported against the RefundCanceled page.
     */
    static class CancelRefundReceiptDeliveryReportingDescriptor extends RefundReceiptDeliveryReportingDescriptor {

        private CancelRefundReceiptDeliveryReportingDescriptor(TrackingService trackingService) {
            super(trackingService);
        }

        @Override
        public PageImpl getPageName() {
            return TrackingPages.Transaction.RefundCanceled;
        }
    }

    /**
     * Logs the same refund link events, reported against the RefundDecline page.
     */
    static class DeclineRefundReceiptDeliveryReportingDescriptor extends RefundReceiptDeliveryReportingDescriptor {

        private DeclineRefundReceiptDeliveryReportingDescriptor(TrackingService trackingService) {
            super(trackingService);
        }

        @Override
        public PageImpl getPageName() {
            return TrackingPages.Transaction.RefundDecline;
        }
    }
}
