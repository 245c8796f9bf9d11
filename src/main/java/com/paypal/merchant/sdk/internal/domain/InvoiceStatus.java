package com.paypal.merchant.sdk.internal.domain;

/**
 * What the server answers to an invoice create, update, send, cancel or refund: the invoice's id,
 * number and URL, and the total the server computed.
 */
public class InvoiceStatus {

    private String mInvoiceId;
    private String mInvoiceNumber;
    private String mUrl;
    private double mServiceComputedTotal;

    public String getInvoiceId() {
        return mInvoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        mInvoiceId = invoiceId;
    }

    public String getInvoiceNumber() {
        return mInvoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        mInvoiceNumber = invoiceNumber;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public double getServiceComputedTotal() {
        return mServiceComputedTotal;
    }

    public void setServiceComputedTotal(double serviceComputedTotal) {
        mServiceComputedTotal = serviceComputedTotal;
    }
}
