/*
 * Holds an invoice's totals, discount, tip, shipping, seller and line items for reading. Totals,
 * items, id and merchant are written only through package-private setters, as
 * DTOFactory.createInvoice does, while tip and shipping have public setters. Items live in a map
 * keyed by the SDK inventory id string and are read either as a list or one at a time.
 */
package com.paypal.here.commons.dto;

import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.merchant.sdk.domain.BuyerInfo;
import com.paypal.merchant.sdk.domain.PaymentMethod;
import com.paypal.merchant.sdk.domain.shopping.Discount;
import com.paypal.merchant.sdk.domain.shopping.Shipping;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class InvoiceDTO
{
    private BigDecimal _tip;
    /**
     * _discount holds the SDK Discount object; the BigDecimal _discountTotal is set separately and
     * neither is derived from the other here.
     */
    private Discount _discount;
    private BigDecimal _taxAmount;
    /**
     * Keyed by the inventory id string as it came from the SDK item, not by its parsed long.
     */
    private Map<String, InvoiceItemDTO> _items;
    private Shipping _shipping;

    private String _id;
    private BigDecimal _quantities;
    private BigDecimal _grandTotal;
    private BigDecimal _subtotal;
    private BigDecimal _discountTotal;
    private IMerchant _merchant;

    public BigDecimal getGrandTotal()
    {
        return _grandTotal;
    }

    public BigDecimal getSubTotal()
    {
        return _subtotal;
    }

    public Discount getDiscount()
    {
        return _discount;
    }

    void setDiscount(Discount discount)
    {
        _discount = discount;
    }

    public BigDecimal getDiscountTotal()
    {
        return _discountTotal;
    }

    public BigDecimal getTipAmount()
    {
        return _tip;
    }

    public void setTipAmount(BigDecimal tip)
    {
        _tip = tip;
    }

    public BigDecimal getTaxAmount()
    {
        return _taxAmount;
    }

    public List<InvoiceItemDTO> getItems()
    {
        // Copies the values into a new list in map order, so edits to the list leave the DTO
        // unchanged; setItems must have run first, or _items is null and this throws
        // NullPointerException.
        return new ArrayList<InvoiceItemDTO>(_items.values());
    }

    public String getId()
    {
        return _id;
    }

    public BigDecimal getTotalOfAllQuantities()
    {
        return _quantities;

    }

    public Shipping getShipping()
    {
        return _shipping;
    }

    public void setShipping(Shipping shipping)
    {
        _shipping = shipping;
    }

    public BuyerInfo getBuyerInfo()
    {
        return null;
    }

    public void setBuyerInfo(BuyerInfo buyerInfo)
    {
    }

    public String getBuyerEmail()
    {
        return null;
    }

    void setBuyerEmail(String email)
    {
    }

    public IMerchant getSeller()
    {
        return _merchant;
    }

    public void setCustomAmount(BigDecimal amount, String name)
    {
    }

    public String getMemo()
    {
        return null;
    }

    public PaymentMethod getPaymentMethod()
    {
        return null;
    }

    public void setDueDate(Date date)
    {
    }

    public Date getDueDate()
    {
        return null;
    }

    public Date getInvoiceDate()
    {
        return null;
    }

    public InvoiceItemDTO getItem(String id)
    {
        // Returns null for an unknown id. The lookup uses the original string, so for a key "007"
        // the value String.valueOf(getInventoryId()) is "7" and misses.
        return _items.get(id);
    }

    public boolean getTaxInclusive()
    {
        return false;
    }

    public void setTaxInclusive(boolean taxInclusive)
    {
    }

    void setDiscountTotal(BigDecimal discountTotal)
    {
        _discountTotal = discountTotal;
    }

    void setTaxAmount(BigDecimal taxAmount)
    {
        _taxAmount = taxAmount;
    }

    void setItems(Map<String, InvoiceItemDTO> items)
    {
        _items = items;
    }

    void setQuantities(BigDecimal quantities)
    {
        _quantities = quantities;
    }

    void setId(String id)
    {
        _id = id;
    }

    void setGrandTotal(BigDecimal grandTotal)
    {
        _grandTotal = grandTotal;
    }

    void setSubtotal(BigDecimal subtotal)
    {
        _subtotal = subtotal;
    }

    void setMerchant(IMerchant merchant)
    {
        _merchant = merchant;
    }

}
