/*
 * Extends the default reply with the invoice id, URL and number, a transaction handle, auth and
 * response codes, and the invoice itself. Each getter wraps the field's current value in a new
 * Optional, so an Optional already handed out does not follow later setter calls.
 */
package com.paypal.here.domain.helpers;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.here.domain.shopping.PPHInvoice;

/**
 * Invoicing response object. <br/>
 */
public class InvoicingResponse extends DefaultResponse {

    private String _invoiceID;

    private String _invoiceURL;

    private String _invoiceNumber;

    private String _txnHandle;

    private String _authCode;

    private String _responseCode;

    private PPHInvoice _invoice;

    public Optional<String> getInvoiceID() {
        return Optional.of(_invoiceID);
    }

    /**
     * The parameter shadows its field here and in the next four setters, so the this. qualifier is
     * what makes the assignment reach the field.
     */
    public void setInvoiceID(final String _invoiceID) {
        this._invoiceID = _invoiceID;
    }

    public Optional<String> getInvoiceURL() {
        return Optional.of(_invoiceURL);
    }

    public void setInvoiceURL(final String _invoiceURL) {
        this._invoiceURL = _invoiceURL;
    }

    public Optional<String> getInvoiceNumber() {
        return Optional.of(_invoiceNumber);
    }

    public void setInvoiceNumber(final String _invoiceNumber) {
        this._invoiceNumber = _invoiceNumber;
    }

    public Optional<String> getTxnHandle() {
        return Optional.of(_txnHandle);
    }

    public void setTxnHandle(final String _txnHandle) {
        this._txnHandle = _txnHandle;
    }

    public Optional<String> getAuthCode() {
        return Optional.of(_authCode);
    }

    public void setAuthCode(final String _authCode) {
        this._authCode = _authCode;
    }

    public void setResponseCode(final String responseCode) {
        _responseCode = responseCode;
    }

    public Optional<String> getResponseCode() {
        return Optional.of(_responseCode);
    }

    public void setInvoice(PPHInvoice invoice) {
        _invoice = invoice;
    }

    public Optional<PPHInvoice> getInvoice() {
        // Returns the invoice object as stored; nothing in this class keeps it in step with the id
        // and number fields.
        return Optional.of(_invoice);
    }
}
