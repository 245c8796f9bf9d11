package com.paypal.merchant.sdk.domain;

import com.paypal.merchant.sdk.domain.shopping.Discount;
import com.paypal.merchant.sdk.domain.shopping.Shipping;
import com.paypal.merchant.sdk.domain.shopping.Tip;
import com.paypal.android.base.commons.exception.InvalidArgumentException;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * DomainFactory hands out InvoiceImpl instances of this interface.
 */
public interface Invoice {

    /**
     * Get the invoice id
     *
     * @return String id
     */
    String getId();

    /**
     * Add a {@link com.paypal.merchant.sdk.domain.InvoiceItem} to the invoice
     * with the specified quantity.
     *
     * @param item     this is the item to be added to the invoice.
     * @param quantity the quantity of the item.
     */
    void addItem(InvoiceItem item, BigDecimal quantity);

    /**
     * Add a {@link com.paypal.merchant.sdk.domain.InvoiceItem} to the invoice
     * with the specified quantity.
     *
     * @param item       The item to be added to the invoice.
     * @param quantity   The quantity to set the item to after it has been added or incremented.
     * @param overwrite  Instead of incrementing the quantity, we will reset the quantity to the provided value.
     */
    void addItem(InvoiceItem item, BigDecimal quantity, boolean overwrite);

    /**
     * Remove the specified {@link com.paypal.merchant.sdk.domain.InvoiceItem} from the invoice.
     *
     * @param item The item to be removed from the invoice.
     */
    void removeItem(InvoiceItem item);

    /**
     * Clears all items from the invoice
     */
    void clearAllItems();

    /**
     * Gets the quantity of the given {@link com.paypal.merchant.sdk.domain.InvoiceItem} in the invoice.
     *
     * @param item  The item whose quantity is to be returned.
     * @return Quantity of the specified item.
     */
    BigDecimal getQuantityForItem(InvoiceItem item);

    /**
     * Sets the quantity of the specified {@link com.paypal.merchant.sdk.domain.InvoiceItem} in the invoice.
     *
     * @param invoiceItem The item whose quantity needs to be set
     * @param quantity  The quantity to set the item to
     */
    void setQuantityForItem(InvoiceItem invoiceItem, BigDecimal quantity);

    /**
     * Gets an {@link com.paypal.merchant.sdk.domain.InvoiceItem} given its id
     *
     * @param invoiceItemId  The id of the item to be returned
     * @return {@link com.paypal.merchant.sdk.domain.InvoiceItem} with the given id
     */
    InvoiceItem getItemById(String invoiceItemId);

    /**
     * The outcome arrives through the handler, not through a return value.
     */
    void cancel(DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> handler);

    /**
     * Gets a list of the {@link com.paypal.merchant.sdk.domain.InvoiceItem}s in the invoice
     *
     * @return  List&lt;InvoiceItem&gt; the list of InvoiceItems
     */
    List<InvoiceItem> getItems();

    /**
     * Get a Map of quantities which the {@link com.paypal.merchant.sdk.domain.InvoiceItem}s in the invoice
     * are mapped to.
     *
     * @return  Map&lt;InvoiceItem, BigDecimal&gt; InvoiceItems mapped to quantity
     */
    HashMap<InvoiceItem, BigDecimal> getItemQuantities();

    /**
     * @param shipping  the shipping for the invoice
     */
    void setShipping(Shipping shipping);

    /**
     * @return  the shipping for the invoice
     */
    Shipping getShipping();

    /**
     * @param discount the discount for the invoice
     */
    void setDiscount(Discount discount);

    /**
     * @return  the discount for the invoice
     */
    Discount getDiscount();

    /**
     * @param tip  the tip for the invoice
     */
    void setTip(Tip tip);

    /**
     * @return  the tip for the invoice
     */
    Tip getTip();

    /**
     * @param taxEnabled  boolean letting us know if tax is enabled
     */
    void setTaxEnabled(boolean taxEnabled);

    /**
     * @return boolean letting us know if tax is enabled
     */
    boolean getTaxEnabled();

    /**
     * @return Amount of the tip applied to the bill.
     */
    BigDecimal getTipAmount();

    /**
     * @param taxInclusive  boolean whether the tax included in the price of the InvoiceItem or not
     */
    void setTaxInclusive(boolean taxInclusive);

    /**
     * @return  boolean whether the tax included in the price of the InvoiceItem or not
     */
    boolean getTaxInclusive();

    /**
     * @param taxCalculatedAfterDiscount    boolean letting us know if the tax is calculated after the discount or not
     */
    void setTaxCalculatedAfterDiscount(boolean taxCalculatedAfterDiscount);

    /**
     * @return Whether the tax is calculated after the discount or not
     */
    boolean getTaxCalculatedAfterDiscount();

    Status getStatus();

    void setBuyerEmail(String buyerEmail);

    String getBuyerEmail();

    /**
     * @return The cardLastFour at the time of payment
     */
    String getCardLastFour();

    /**
     * @param referrerCode  Referrer code for the invoice
     */
    void setReferrerCode(String referrerCode);
    /**
     * @return  Referrer code for the invoice
     */
    String getReferrerCode();

    /**
     * @return Total amount of the bill including the items quantity, tax, discount, tip and shipping
     */
    BigDecimal getGrandTotal();

    /**
     * @return Subtotal for the invoice
     */
    BigDecimal getSubTotal();

    /**
     * @return Invoice Date for the invoice
     */
    Date getInvoiceDate();

    /**
     * @param dueDate    Due Date for the invoice
     */
    void setDueDate(Date dueDate);

    /**
     * @return Due Date for the invoice
     */
    Date getDueDate();

    /**
     * @return String cashier ID
     */
    public String getCashierId();

    /**
     * @param cashierId  String for the cashier ID
     */
    public void setCashierId(String cashierId);

    public String getMemo();

    public PaymentMethod getPaymentMethod();

    /**
     * @return String the json string of the invoice
     */
    String getAsJSON();

    /**
     * @return buyer info such as email, firstName, lastName, phone etc.
     */
    BuyerInfo getBuyerInfo();

    /**
     * @param  buyerInfo  Buyer information to set for this invoice.
     */
    void setBuyerInfo(BuyerInfo buyerInfo);

    /**
     * @return  The seller who is selling the items in the invoice
     */
    Merchant getSeller();

    /**
     * Gets the discount total.
     * This is the immediate discount percentage off of the subtotal.
     * Calling getDiscount().getValue() may give you a different result
     * depending on what Discount.Type was used.
     *
     * @return The discount total for the invoice if there is a discount.
     */
    BigDecimal getDiscountTotal();

    /**
     * Receipt details
     */
    public void addReceiptDetails(ReceiptDetails receiptDetails);
    public ReceiptDetails getReceiptDetails();

    /**
     * Custom methods for invoice
     */
    void setCustomAmount(BigDecimal amount, String label);

    /**
     * The outcome arrives through the handler, not through a return value.
     */
    void send(DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> handler);

    /**
     * The outcome arrives through the handler, not through a return value.
     */
    void save(DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> handler);

    void recalculate();

    public BigDecimal getTotalOfAllQuantities();

    public BigDecimal getTaxAmount();

    public Invoice getCopy();

    public static class Formatter {
        public static String formatTotalAsString (Invoice invoice) {
            // "%.2f" on a BigDecimal rounds half-up to two places and uses the default locale's
            // decimal separator. For example, 12.345 becomes "12.35", or "12,35" in a locale that
            // writes decimals with commas.
            return String.format("%.2f", invoice.getGrandTotal());

        }

    }

    /**
     * Each status keeps a server-style name alongside the constant name, and fromString accepts
     * either.
     */
    public enum Status {
        NEW("New"),
        PENDING("PaymentPending"),
        MARKED_AS_PAID("MarkedAsPaid"),
        MARKED_AS_REFUNDED("MarkedAsRefunded"),
        PAID("Paid"),
        SAVED("Saved"),
        DRAFT("Draft"),
        SENT("Sent"),
        FAILURE("Failure"),
        REFUNDED("Refunded"),
        PARTIAL_REFUNDED("PartiallyRefunded"),
        CANCELED("Canceled"),
        PARTIALLY_CAPTURED("Partially_captured"),
        PARTIALLY_PAID("PartiallyPaid"),
        EXPIRED("Expired");

        private String _name;

        Status(String name) {
            this._name = name;
        }

        public static Status fromString(String status)  {
           for (Status inv : Status.values()) {
                // Matching ignores case against both names. "PaymentPending" and "pending" both
                // give PENDING, and "partially_captured" gives PARTIALLY_CAPTURED.
                if (status.equalsIgnoreCase(inv.name()) || status.equalsIgnoreCase(inv.getName())) {
                    return inv;
                }
            }
            // An unrecognized string throws instead of returning null. A null status throws
            // NullPointerException at equalsIgnoreCase before this point.
            throw new InvalidArgumentException("Status.fromString(str)", status+" not recognized");
        }

        public String getName() {
            return _name;
        }
    }


}
