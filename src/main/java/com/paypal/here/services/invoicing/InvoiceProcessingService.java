/*
 * Maps the invoicing service's error code strings to named constants, letting callers look up a
 * constant by its code or test whether a code means failed authentication.
 */
package com.paypal.here.services.invoicing;

public interface InvoiceProcessingService {
    public enum InvoicingErrorCode {
        INTERNAL_ERROR                  ("520002"),
        AUTHENTICATION_FAILED           ("520003"),
        AUTHENTICATION_FAILED2          ("520005"),
        ACCOUNT_RESTRICTED              ("520009"),
        UNAUTHORIZED_ATTEMPT_PARTNER    ("550026"),
        UNAUTHORIZED_ATTEMPT_MERCHAT    ("550027"),
        ITEMS_NUM_EXCEEDED              ("570045"),
        INVALID_DUE_DATE                ("570046"),
        INVALID_INVOICE_DATE            ("570047"),
        INVALID_TAX_NAME                ("570048"),
        NEGATIVE_AMOUNT                 ("570049"),
        INVALID_MERCHANT_EMAIL          ("570050"),
        TAXES_NUM_EXCEEDED              ("570051"),
        INVALID_TOKEN                   ("570058"),
        INVOICE_NUM_TOO_LONG            ("570059"),
        INVOICE_UPDATE_UNAVAILABLE      ("570060"),
        VALIDATION_ERROR                ("580022"),
        INVOICE_ALREADY_EXISTS          ("580046");

        /**
         * Holds the service's code string; it is compared by getBy and isAuthenticationError.
         */
        private String _errorCode;

        private InvoicingErrorCode(String errorCode){
            _errorCode = errorCode;
        }

        /**
         * Linear scan over all constants comparing code strings exactly: for example "570049"
         * returns NEGATIVE_AMOUNT, while an unknown or null code falls through to an
         * IllegalArgumentException.
         */
        public static InvoicingErrorCode getBy(String code) {
            for(InvoicingErrorCode e : InvoicingErrorCode.values()) {
                if (e._errorCode.equals(code))
                    return e;
            }
            throw new IllegalArgumentException("Invalid error code!");
        }

        /**
         * Matches only AUTHENTICATION_FAILED ("520003"): "520005" returns false, and a null code
         * returns false instead of throwing.
         */
        public static boolean isAuthenticationError(String code) {
            return AUTHENTICATION_FAILED._errorCode.equals(code);
        }
    }
}
