/*
 * Defines each link the SDK's screens report as a shared LinkImpl constant, grouped by flow. A
 * constant only pairs a page from TrackingPages with a short name. TrackingService.logLink reports
 * it as the page's colon-joined full name, followed by '|' and that name.
 */
package com.paypal.merchant.sdk.internal.tracking;

/**
 * The links (taps) the SDK's screens report, each on one of the {@link TrackingPages}.
 */
public final class TrackingLinks {

    /**
     * Private constructor; the class exists only to group the nested constant holders.
     */
    private TrackingLinks() {
    }

    /**
     * Links shown while taking or refunding a card payment. Names repeat across pages, so only the
     * page tells two links apart. For example, EMVAmountTooHigh reports
     * "transaction:payment:emv|amount_too_high", while SwipeAmountTooHigh reports
     * "transaction:payment:swipe|amount_too_high".
     */
    public static final class Payment {
        /**
         * Each constant is created once, when this holder class is first used, and the same
         * instance is reported every time.
         */
        public static final LinkImpl EMVAmountTooHigh = new LinkImpl(TrackingPages.Transaction.EMV, "amount_too_high");
        public static final LinkImpl EMVAmountTooLow = new LinkImpl(TrackingPages.Transaction.EMV, "amount_too_low");
        public static final LinkImpl EMVBrokenChip = new LinkImpl(TrackingPages.Transaction.EMV, "broken_chip");
        public static final LinkImpl EMVContactlessFallback = new LinkImpl(TrackingPages.Transaction.EMV, "contactless_fallback");
        public static final LinkImpl EMVContactlessTapRetry = new LinkImpl(TrackingPages.Transaction.EMV, "contactless_tap_retry");
        public static final LinkImpl EMVContactlessTimeout = new LinkImpl(TrackingPages.Transaction.EMV, "contactless_timeout");
        public static final LinkImpl EMVEnterPin = new LinkImpl(TrackingPages.Transaction.EMV, "enter_pin");
        public static final LinkImpl EMVInsertOrSwipeCard = new LinkImpl(TrackingPages.Transaction.EMV, "insert_or_swipe");
        public static final LinkImpl EMVInsertTapOrSwipeCard = new LinkImpl(TrackingPages.Transaction.EMV, "insert_tap_or_swipe");
        public static final LinkImpl EMVLowBattery = new LinkImpl(TrackingPages.Transaction.EMV, "low_battery");
        public static final LinkImpl EMVPinBlocked = new LinkImpl(TrackingPages.Transaction.EMV, "pin_blocked");
        public static final LinkImpl EMVPinLastAttempt = new LinkImpl(TrackingPages.Transaction.EMV, "pin_last_attempt");
        public static final LinkImpl EMVPinOk = new LinkImpl(TrackingPages.Transaction.EMV, "pin_ok");
        public static final LinkImpl EMVPinWrong = new LinkImpl(TrackingPages.Transaction.EMV, "pin_wrong");
        public static final LinkImpl EMVProcessing = new LinkImpl(TrackingPages.Transaction.EMV, "processing");
        public static final LinkImpl EMVProcessingDNRCard = new LinkImpl(TrackingPages.Transaction.EMV, "processing_dnr_card");
        public static final LinkImpl EMVRemoveCard = new LinkImpl(TrackingPages.Transaction.EMV, "remove_card");
        public static final LinkImpl EMVTransactionCancel = new LinkImpl(TrackingPages.Transaction.EMV, "transaction_cancel");
        public static final LinkImpl EMVTransactionDecline = new LinkImpl(TrackingPages.Transaction.EMV, "transaction_decline");
        public static final LinkImpl EMVTransactionFailed = new LinkImpl(TrackingPages.Transaction.EMV, "transaction_failed");
        /**
         * These three refund links are declared in Payment but attach to the Refund page. They
         * therefore report under "transaction:refund", not "transaction:payment:emv".
         */
        public static final LinkImpl EMVTransactionRefundFailed = new LinkImpl(TrackingPages.Transaction.Refund, "refund_failed");
        public static final LinkImpl EMVTransactionRefundProcessing = new LinkImpl(TrackingPages.Transaction.Refund, "refund_processing");
        public static final LinkImpl EMVTransactionRefundSuccess = new LinkImpl(TrackingPages.Transaction.Refund, "refund_success");
        /**
         * The swipe links reuse EMV names on the swipe page, so reports of the same event differ
         * only in their page part.
         */
        public static final LinkImpl SwipeAmountTooHigh = new LinkImpl(TrackingPages.Transaction.Swipe, "amount_too_high");
        public static final LinkImpl SwipeAmountTooLow = new LinkImpl(TrackingPages.Transaction.Swipe, "amount_too_low");
        public static final LinkImpl SwipeProcessing = new LinkImpl(TrackingPages.Transaction.Swipe, "processing");
    }

    /**
     * Receipt choices and navigation. Each set exists twice, once on the sale pages and once under
     * the refund branch, so the same tap reports a different page. For example, NoneReceiptOptions
     * gives "receipt:options|none" and RefundNoneReceiptOptions gives "receipt:refund|none".
     */
    public static final class Receipt {
        public static final LinkImpl EmailReceiptOptions = new LinkImpl(TrackingPages.Receipt.Options, "email");
        public static final LinkImpl TextReceiptOptions = new LinkImpl(TrackingPages.Receipt.Options, "text");
        public static final LinkImpl NoneReceiptOptions = new LinkImpl(TrackingPages.Receipt.Options, "none");
        public static final LinkImpl PrintReceiptOptions = new LinkImpl(TrackingPages.Receipt.Options, "print");
        /**
         * The refund receipt options sit on the refund page itself, not on an options page below
         * it.
         */
        public static final LinkImpl RefundEmailReceiptOptions = new LinkImpl(TrackingPages.Receipt.ReceiptRefund, "email");
        public static final LinkImpl RefundTextReceiptOptions = new LinkImpl(TrackingPages.Receipt.ReceiptRefund, "text");
        public static final LinkImpl RefundNoneReceiptOptions = new LinkImpl(TrackingPages.Receipt.ReceiptRefund, "none");
        public static final LinkImpl RefundPrintReceiptOptions = new LinkImpl(TrackingPages.Receipt.ReceiptRefund, "print");
        public static final LinkImpl EmailBack = new LinkImpl(TrackingPages.Receipt.Email, "back");
        public static final LinkImpl EmailNext = new LinkImpl(TrackingPages.Receipt.Email, "next");
        public static final LinkImpl TextBack = new LinkImpl(TrackingPages.Receipt.Text, "back");
        public static final LinkImpl TextNext = new LinkImpl(TrackingPages.Receipt.Text, "next");
        /**
         * These back and next links belong to the refund email and text pages, giving names such
         * as "receipt:refund:email|back".
         */
        public static final LinkImpl RefundReceiptEmailBack = new LinkImpl(TrackingPages.Receipt.ReceiptRefundEmail, "back");
        public static final LinkImpl RefundReceiptEmailNext = new LinkImpl(TrackingPages.Receipt.ReceiptRefundEmail, "next");
        public static final LinkImpl RefundReceiptTextBack = new LinkImpl(TrackingPages.Receipt.ReceiptRefundText, "back");
        public static final LinkImpl RefundReceiptTextNext = new LinkImpl(TrackingPages.Receipt.ReceiptRefundText, "next");
    }
}
