/*
 * Holds the summary of one invoice as read from JSON through Gson names: ids, emails, number,
 * billing and shipping names, total and currency, status, origin, flags and dates. Setters for the
 * dates, status and origin take text and convert it; Gson writes fields directly, so those
 * conversions run only when code calls the setters. Converter carries an instance through an
 * Android Bundle keyed by the class name.
 */
package com.paypal.here.domain.invoicing;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;
import com.paypal.here.util.DateTimeUtils;
import com.paypal.merchant.sdk.domain.Invoice;

import java.io.Serializable;
import java.util.Date;

public final class InvoiceSummary implements Serializable{

    @SerializedName("invoiceID") private String _invoiceID;
    @SerializedName("merchantEmail") private String _merchantEmail;
    @SerializedName("payerEmail") private String _payerEmail;
    @SerializedName("number") private String _number;
    private String _billingBusinessName;
    private String _billingFirstName;
    private String _billingLastName;
    private String _shippingBusinessName;
    private String _shippingFirstName;
    private String _shippingLastName;
    /**
     * The total stays a string; no number parsing happens in this class.
     */
    @SerializedName("totalAmount") private String _totalAmount;
    @SerializedName("currencyCode") private String _currencyCode;
    /**
     * Gson binds status and origin by its own enum rules, not through setStatus or setOrigin.
     */
    @SerializedName("status") private Invoice.Status _status;
    @SerializedName("origin") private InvoiceOrigin _invoiceOrigin;
    /**
     * Both flags stay false when the JSON leaves them out.
     */
    @SerializedName("isCancelled") private boolean _isCancelled;
    @SerializedName("taxCalculatedAfterDiscount") private boolean _taxCalculatedAfterDiscount;
    @SerializedName("invoiceDate") private Date _invoiceDate;
    @SerializedName("dueDate") private Date _dueDate;

    /**
     * These two start as empty strings, so their getters return empty text rather than null until
     * set.
     */
    private String _invoiceDescription = "";
    private String _transactionID = "";

    public boolean getTaxIsCalculatedsAfterDiscount(){
        return _taxCalculatedAfterDiscount;
    }

    public void setTaxIsCalculatedAfterDiscount(boolean taxCalculatedAfterDiscount){
        _taxCalculatedAfterDiscount = taxCalculatedAfterDiscount;
    }

    public boolean getIsCancelled() {
        return _isCancelled;
    }

    public void setIsCancelled(boolean isCancelled) {
        this._isCancelled = isCancelled;
    }

    public String getInvoiceID() {
        return _invoiceID;
    }

    public void setInvoiceID(String invoiceID) {
        this._invoiceID = invoiceID;
    }

    public String getMerchantEmail() {
        return _merchantEmail;
    }

    public void setMerchantEmail(String merchantEmail) {
        this._merchantEmail = merchantEmail;
    }

    public String getPayerEmail() {
        return _payerEmail;
    }

    public void setPayerEmail(String payerEmail) {
        this._payerEmail = payerEmail;
    }

    public String getNumber() {
        return _number;
    }

    public void setNumber(String number) {
        this._number = number;
    }

    public String getBillingBusinessName() {
        return _billingBusinessName;
    }

    public void setBillingBusinessName(String billingBusinessName) {
        this._billingBusinessName = billingBusinessName;
    }

    public String getBillingFirstName() {
        return _billingFirstName;
    }

    public void setBillingFirstName(String billingFirstName) {
        this._billingFirstName = billingFirstName;
    }

    public String getBillingLastName() {
        return _billingLastName;
    }

    public void setBillingLastName(String billingLastName) {
        this._billingLastName = billingLastName;
    }

    public String getShippingBusinessName() {
        return _shippingBusinessName;
    }

    public void setShippingBusinessName(String shippingBusinessName) {
        this._shippingBusinessName = shippingBusinessName;
    }

    public String getShippingFirstName() {
        return _shippingFirstName;
    }

    public void setShippingFirstName(String shippingFirstName) {
        this._shippingFirstName = shippingFirstName;
    }

    public String getShippingLastName() {
        return _shippingLastName;
    }

    public void setShippingLastName(String shippingLastName) {
        this._shippingLastName = shippingLastName;
    }

    public String getTotalAmount() {
        return _totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this._totalAmount = totalAmount;
    }

    public String getCurrencyCode() {
        return _currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this._currencyCode = currencyCode;
    }

    public String getInvoiceDescription() {
        return this._invoiceDescription;
    }

    public void setInvoiceDescription(String invoiceDescription) {
        this._invoiceDescription = invoiceDescription;
    }

    public String getTransactionID() {
        return this._transactionID;
    }

    public void setTransactionID(String transactionID) {
        this._transactionID = transactionID;
    }

    public Date getInvoiceDate() {
        // Returns the stored Date object itself, so changes made to it alter this summary.
        return _invoiceDate;
    }

    public void setInvoiceDate(String invoiceDate) {
        // Text is parsed with the pattern in formatDate; what text in another form yields depends
        // on DateTimeUtils.parseStr.
        this._invoiceDate = formatDate(invoiceDate);
    }

    public Date getDueDate() {
        return _dueDate;
    }

    public void setDueDate(String dueDate) {
        this._dueDate = formatDate(dueDate);
    }

    public Invoice.Status getStatus() {
        return _status;
    }

    public void setStatus(String status) {
        // Text is converted by the SDK's Invoice.Status.fromString; unknown text is handled as
        // that method decides.
        this._status = Invoice.Status.fromString(status);
    }

    public InvoiceOrigin getInvoiceOrigin() {
        return _invoiceOrigin;
    }

    public void setOrigin(String origin) {
        // Accepts only Web or API exactly; any other text throws InvalidArgumentException before
        // assignment, leaving the old origin in place.
        this._invoiceOrigin = InvoiceOrigin.getOriginByName(origin);
    }

    private Date formatDate(String date) {
        // One pattern serves both dates: date and time to the millisecond, a literal T between
        // them, then a zone field.
        return DateTimeUtils.parseStr("yyyy-MM-dd'T'HH:mm:ss.SSSZ", date);
    }

    public static final class Converter {
        public static Bundle toBundle(InvoiceSummary invoiceSummary) {
            Bundle bundle = new Bundle();

            // Keyed by the class name; fromBundle reads the same key, so the two must stay in
            // step.
            bundle.putSerializable(InvoiceSummary.class.getName(), invoiceSummary);

            return bundle;
        }

        public static InvoiceSummary fromBundle(Bundle bundle) {
            // Returns null for a bundle without that key; a value of another type under the key
            // fails the cast with ClassCastException.
            return (InvoiceSummary) bundle.getSerializable(InvoiceSummary.class.getName());
        }
    }
}
