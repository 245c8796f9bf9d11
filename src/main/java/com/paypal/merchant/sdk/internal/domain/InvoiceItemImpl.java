/*
 * Represents one invoice line with a name, inventory id, price, tax rate, order, description and
 * an optional discount. Constructors without a tax rate use TaxRateImpl.NoTax, and those without
 * an inventory id use "0", which equals treats as "no id". equals and compare test different
 * things. equals checks inventory id and order but ignores name and discount. compare checks name,
 * tax, price, order and discount but not the inventory id.
 */
package com.paypal.merchant.sdk.internal.domain;

import com.paypal.merchant.sdk.domain.InvoiceItem;
import com.paypal.merchant.sdk.domain.shopping.Discount;
import com.paypal.merchant.sdk.domain.shopping.TaxRate;
import com.paypal.merchant.sdk.internal.domain.shopping.TaxRateImpl;
import com.paypal.android.base.commons.exception.InvalidArgumentException;

import java.math.BigDecimal;

/**
 * A single line item within an invoice
 */
public final class InvoiceItemImpl implements InvoiceItem {

    private String    mInventoryId;
    private String    mName;
    private BigDecimal mPrice;
    private TaxRate    mTaxRate;
    /**
     * Order starts at 0 in every constructor and is part of both equals and the hash.
     */
    private int        mOrder;
    private String mDescription;
    /**
     * Null means no discount, and compare treats two null discounts as equal.
     */
    private Discount mDiscount = null;

    public InvoiceItemImpl(String name, String inventoryId, BigDecimal price) {
        mName  = name;
        mInventoryId = inventoryId;
        mPrice = price;
        mTaxRate = TaxRateImpl.NoTax;
        mOrder = 0;
    }
    public InvoiceItemImpl(String name, String inventoryId, BigDecimal price, TaxRate taxRate) {
        mName  = name;
        mInventoryId = inventoryId;
        mPrice = price;
        mTaxRate = taxRate;
        mOrder = 0;
    }

    public InvoiceItemImpl(String name, BigDecimal price, TaxRate taxRate) {
        mName  = name;
        mPrice = price;
        mTaxRate = taxRate;
        mOrder = 0;
        mInventoryId = "0";
    }
    public InvoiceItemImpl(String name, BigDecimal price) {
        mName  = name;
        mPrice = price;
        mTaxRate = TaxRateImpl.NoTax;
        mOrder = 0;
        mInventoryId = "0";
    }

    @Override
    public String getInventoryId() {
        return mInventoryId;
    }

    @Override
    public void setInventoryId(String inventoryId) {
        mInventoryId = inventoryId;
    }

    @Override
    public BigDecimal getPrice() {
        return mPrice;
    }

    @Override
    public void setPrice(BigDecimal price) {
        mPrice = price;
    }

    @Override
    public TaxRate getTaxRate() {
        return mTaxRate;
    }

    @Override
    public void setTaxRate(TaxRate taxRate) {
        mTaxRate = taxRate;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    @Override
    public int getOrder() {
        return mOrder;
    }

    @Override
    public void setOrder(int order) {
        mOrder = order;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    @Override
    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * Can throw InvalidArgumentException for two items with the same inventory id other than "0",
     * so callers such as collections may see an exception from equals. Equality depends only on
     * tax rate, price, inventory id and order.
     */
    @Override
    public boolean equals(Object o) {
        boolean equalsVal = false;

        if (o instanceof InvoiceItemImpl) {
            InvoiceItemImpl item1 = this;
            InvoiceItemImpl item2 = (InvoiceItemImpl) o;

            boolean invIdsEqual = (item1.getInventoryId() == null) ? item2.getInventoryId() == null : item1.getInventoryId().equals(item2.getInventoryId());
            boolean namesEqual = item1.getName().equals(item2.getName());
            boolean taxRatesEqual = item1.getTaxRate().equals(item2.getTaxRate());
            // compareTo ignores scale, so prices of 1.0 and 1.00 count as equal.
            boolean pricesEqual = (0==item1.getPrice().compareTo(item2.getPrice())) ? true : false;
            boolean ordersEqual  = (item1.getOrder() == item2.getOrder()) ? true : false;
            boolean discountsEqual = item1.getLineItemDiscount() == null ? item2.getLineItemDiscount() == null : item1.getLineItemDiscount().equals(item2.getLineItemDiscount());
            boolean itemsEqual = taxRatesEqual && pricesEqual;
            // matchingIds is false only when invIdsEqual is true while the tax rate or price
            // differ. Items made without an inventory id all share "0", so for them a
            // difference only makes the items unequal.
            boolean matchingIds = (invIdsEqual && !"0".equals(item1.getInventoryId()) && (itemsEqual==false))==false;

            // Example: two items with id "SKU1" and prices 5 and 6 give invIdsEqual true, a
            // non-"0" id and itemsEqual false, so matchingIds is false and the exception is
            // thrown.
            if (matchingIds == false) {
                throw new InvalidArgumentException(item2.getName(),"An item with the same inventory id already exists with "
                        + "either a different name, price or tax value.");
            }
            equalsVal = (taxRatesEqual && pricesEqual && invIdsEqual && ordersEqual);
        }
        return equalsVal;
    }

    @Override
    public int hashCode() {
        // The hash uses only the inventory id and order, both of which equals checks, so equal
        // items get equal hashes. For example, id "0" with order 2 gives 31 * 48 + 2 = 1490.
        int result = mInventoryId == null ? 0 : mInventoryId.hashCode();
        return 31 * result + mOrder;
    }

    /**
     * Never throws for matching ids, unlike equals. It needs a non-null item2 and a non-null name,
     * tax rate and price on this item, because those are dereferenced directly. Two items with
     * different inventory ids can still compare as true.
     */
    public boolean compare(InvoiceItem item2) {
        InvoiceItem item1 = this;

        boolean namesEqual = item1.getName().equals(item2.getName());
        boolean taxRatesEqual = item1.getTaxRate().equals(item2.getTaxRate());
        boolean pricesEqual = (0==item1.getPrice().compareTo(item2.getPrice())) ? true : false;
        boolean ordersEqual  = (item1.getOrder() == item2.getOrder()) ? true : false;
        boolean discountsEqual = item1.getLineItemDiscount() == null ? item2.getLineItemDiscount() == null : item1.getLineItemDiscount().equals(item2.getLineItemDiscount());

        return namesEqual && taxRatesEqual && pricesEqual && ordersEqual && discountsEqual;
    }

    @Override
    public Discount getLineItemDiscount() {
        return mDiscount;
    }

    @Override
    public void setLineItemDiscount(Discount discount) {
        mDiscount = discount;
    }
}
