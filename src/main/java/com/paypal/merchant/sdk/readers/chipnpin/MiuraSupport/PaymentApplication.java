package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

/**
 * A payment application on the card (its AID as hex and its label) offered for the customer to
 * choose when the card holds more than one.
 */
public class PaymentApplication {

    private String aid;
    private String applicationLabel;

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getApplicationLabel() {
        return applicationLabel;
    }

    public void setApplicationLabel(String applicationLabel) {
        this.applicationLabel = applicationLabel;
    }
}
