/*
 * Declares the page tree the SDK reports, as shared PageImpl constants. Each nested class holds
 * one branch with a Root page, and each child page is given its parent when it is created.
 * TrackingService.getFullPageName builds a page's reported name by walking from the page up to the
 * root. The same short name can therefore appear on different branches without the reports
 * clashing.
 */
package com.paypal.merchant.sdk.internal.tracking;

/**
 * The pages the SDK's screens report. A parent is declared before its children.
 */
public final class TrackingPages {

    /**
     * Has no parent, so it reports as just "unknown".
     */
    public static final PageImpl Unknown = PageImpl.createPage("unknown");

    private TrackingPages() {
    }

    public static final class Transaction {
        /**
         * A parent must be declared above its children. Static fields initialise top to bottom, so
         * a child that named a later field would be given null as its parent.
         */
        public static final PageImpl Root = PageImpl.createPage("transaction");
        public static final PageImpl Payment = PageImpl.createPage("payment", Root);
        /**
         * Three levels deep, so PaymentComplete reports as "transaction:payment:complete".
         */
        public static final PageImpl PaymentComplete = PageImpl.createPage("complete", Payment);
        public static final PageImpl PaymentCanceled = PageImpl.createPage("canceled", Payment);
        public static final PageImpl PaymentDecline = PageImpl.createPage("decline", Payment);
        public static final PageImpl Refund = PageImpl.createPage("refund", Root);
        /**
         * Short names repeat under Payment and Refund. RefundComplete reports as
         * "transaction:refund:complete" and differs from PaymentComplete only by its parent.
         */
        public static final PageImpl RefundComplete = PageImpl.createPage("complete", Refund);
        public static final PageImpl RefundCanceled = PageImpl.createPage("canceled", Refund);
        public static final PageImpl RefundDecline = PageImpl.createPage("decline", Refund);
        /**
         * EMV and Swipe are children of Payment, giving "transaction:payment:emv" and
         * "transaction:payment:swipe".
         */
        public static final PageImpl EMV = PageImpl.createPage("emv", Payment);
        public static final PageImpl Swipe = PageImpl.createPage("swipe", Payment);
    }

    public static final class Receipt {
        public static final PageImpl Root = PageImpl.createPage("receipt");
        public static final PageImpl Options = PageImpl.createPage("options", Root);
        public static final PageImpl Email = PageImpl.createPage("email", Root);
        public static final PageImpl Text = PageImpl.createPage("text", Root);
        /**
         * ReceiptRefund has its own email and text children, so "receipt:refund:email" stays apart
         * from "receipt:email".
         */
        public static final PageImpl ReceiptRefund = PageImpl.createPage("refund", Root);
        public static final PageImpl ReceiptRefundEmail = PageImpl.createPage("email", ReceiptRefund);
        public static final PageImpl ReceiptRefundText = PageImpl.createPage("text", ReceiptRefund);
    }

    public static final class SoftwareUpdate {
        /**
         * Every software-update page is a direct child of this root. For example, UpdatesOSFailed
         * reports as "updates:failed_os".
         */
        public static final PageImpl Root = PageImpl.createPage("updates");
        public static final PageImpl UpdatesCardReaderUninitialized = PageImpl.createPage("reader_uninitialized", Root);
        public static final PageImpl UpdatesRequireOnlyOS = PageImpl.createPage("require_os", Root);
        public static final PageImpl UpdatesRequireOnlyMPI = PageImpl.createPage("require_mpi", Root);
        public static final PageImpl UpdatesRequireOnlyConfig = PageImpl.createPage("require_config", Root);
        public static final PageImpl UpdatesRequireOSMPI = PageImpl.createPage("require_os_mpi", Root);
        public static final PageImpl UpdatesRequireOSConfig = PageImpl.createPage("require_os_config", Root);
        public static final PageImpl UpdatesRequireMPIConfig = PageImpl.createPage("require_mpi_config", Root);
        public static final PageImpl UpdatesRequireOSMPIConfig = PageImpl.createPage("require_os_mpi_config", Root);
        public static final PageImpl UpdatesDownloading = PageImpl.createPage("downloading", Root);
        public static final PageImpl UpdatesOS = PageImpl.createPage("os", Root);
        public static final PageImpl UpdatesMPI = PageImpl.createPage("mpi", Root);
        public static final PageImpl UpdatesConfig = PageImpl.createPage("config", Root);
        public static final PageImpl UpdatesRKI = PageImpl.createPage("rki", Root);
        public static final PageImpl UpdatesReboot = PageImpl.createPage("reboot", Root);
        public static final PageImpl UpdatesComplete = PageImpl.createPage("complete", Root);
        public static final PageImpl UpdatesRetried = PageImpl.createPage("retried", Root);
        public static final PageImpl UpdatesFailed = PageImpl.createPage("failed", Root);
        public static final PageImpl UpdatesOSFailed = PageImpl.createPage("failed_os", Root);
        public static final PageImpl UpdatesMPIFailed = PageImpl.createPage("failed_mpi", Root);
        public static final PageImpl UpdatesConfigFailed = PageImpl.createPage("failed_config", Root);
        public static final PageImpl UpdatesRKIFailed = PageImpl.createPage("failed_rki", Root);
    }
}
