/*
 * Picks and implements tracking for the send-receipt screen. getDescriptor maps the send method
 * and refund flag to one of four Descriptor subclasses. Each subclass returns its own tracking
 * page and logs its own back and next links through the TrackingService passed to its constructor.
 * Callers only see the abstract Descriptor and use it for the page view and for back and next
 * clicks.
 */
package com.paypal.merchant.sdk.internal.ui.receipts.sendreceipt;

import com.paypal.merchant.sdk.internal.tracking.PageImpl;
import com.paypal.merchant.sdk.internal.tracking.ReportingDescriptor;
import com.paypal.merchant.sdk.internal.tracking.TrackingLinks;
import com.paypal.merchant.sdk.internal.tracking.TrackingPages;
import com.paypal.merchant.sdk.internal.tracking.TrackingService;

public class SendReceiptReportingDescriptor {

    public static Descriptor getDescriptor(TrackingService trackingService, SendReceiptActivity.SendMethod sendMethod, boolean isRefund) {

        // Any method other than EMAIL, including null, gets a text descriptor. For example, PHONE
        // with isRefund true gives RefundTextReceiptReportingDescriptor.
        if (SendReceiptActivity.SendMethod.EMAIL.equals(sendMethod)) {
            return isRefund ? new RefundEmailReceiptReportingDescriptor(trackingService)
                    : new EmailReceiptReportingDescriptor(trackingService);
        } else {
            return isRefund ? new RefundTextReceiptReportingDescriptor(trackingService)
                    : new TextReceiptReportingDescriptor(trackingService);
        }
    }

    /**
     * Refund text-message screen: refund text page, refund text back and next links.
     */
    static class RefundTextReceiptReportingDescriptor extends Descriptor {

        private RefundTextReceiptReportingDescriptor(TrackingService trackingService) {
            super(trackingService);
        }

        @Override
        public PageImpl getPageName() {
            return TrackingPages.Receipt.ReceiptRefundText;
        }

        @Override
        void logBackLink() {
            mTrackingService.logLink(TrackingLinks.Receipt.RefundReceiptTextBack);
        }

        @Override
        void logNextLink() {
            mTrackingService.logLink(TrackingLinks.Receipt.RefundReceiptTextNext);
        }
    }

    /**
     * Refund email screen: refund email page, refund email back and next links.
     */
    static class RefundEmailReceiptReportingDescriptor extends Descriptor {

        private RefundEmailReceiptReportingDescriptor(TrackingService trackingService) {
            super(trackingService);
        }

        @Override
        public PageImpl getPageName() {
            return TrackingPages.Receipt.ReceiptRefundEmail;
        }

        @Override
        void logBackLink() {
            mTrackingService.logLink(TrackingLinks.Receipt.RefundReceiptEmailBack);
        }

        @Override
        void logNextLink() {
            mTrackingService.logLink(TrackingLinks.Receipt.RefundReceiptEmailNext);
        }
    }

    /**
     * Sale text-message screen: text page, text back and next links.
     */
    static class TextReceiptReportingDescriptor extends Descriptor {

        private TextReceiptReportingDescriptor(TrackingService trackingService) {
            super(trackingService);
        }

        @Override
        public PageImpl getPageName() {
            return TrackingPages.Receipt.Text;
        }

        @Override
        void logBackLink() {
            mTrackingService.logLink(TrackingLinks.Receipt.TextBack);
        }

        @Override
        void logNextLink() {
            mTrackingService.logLink(TrackingLinks.Receipt.TextNext);
        }
    }

    /**
     * Sale email screen: email page, email back and next links.
     */
    static class EmailReceiptReportingDescriptor extends Descriptor {

        private EmailReceiptReportingDescriptor(TrackingService trackingService) {
            super(trackingService);
        }

        @Override
        public PageImpl getPageName() {
            return TrackingPages.Receipt.Email;
        }

        @Override
        void logBackLink() {
            mTrackingService.logLink(TrackingLinks.Receipt.EmailBack);
        }

        @Override
        void logNextLink() {
            mTrackingService.logLink(TrackingLinks.Receipt.EmailNext);
        }
    }

    /**
     * Its constructor is private, so only classes nested in SendReceiptReportingDescriptor can
     * extend it, and getDescriptor is the only way to get an instance.
     */
    public static abstract class Descriptor extends ReportingDescriptor {

        private Descriptor(TrackingService trackingService) {
            super(trackingService);
        }

        /**
         * Package-private, so only code in this package, such as the presenters, can log these
         * links.
         */
        abstract void logBackLink();

        abstract void logNextLink();
    }

}
