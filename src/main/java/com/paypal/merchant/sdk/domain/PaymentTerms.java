/*
 * Lists invoice payment terms, each tied to the string it is read from and written as.
 */
package com.paypal.merchant.sdk.domain;

public enum PaymentTerms {
    DUE_ON_RECEIPT("DueOnReceipt"),
    DUE_ON_DATE_SPECIFIED("DueOnDateSpecified"),
    NET10("Net10"),
    NET15("Net15"),
    NET30("Net30"),
    NET45("Net45");

    private String mTerms;

    PaymentTerms(String terms) {
        mTerms = terms;
    }

    /**
     * Matches the term string without regard to case, not the constant name: "net30" gives NET30,
     * "NET_30" gives null, and a null argument throws.
     */
    public static PaymentTerms fromString(String terms) {
        for (PaymentTerms paymentTerms : PaymentTerms.values()) {
            if (terms.equalsIgnoreCase(paymentTerms.getTerms())) {
                return paymentTerms;
            }
        }
        return null;
    }

    public String getTerms() {
        return mTerms;
    }
}
