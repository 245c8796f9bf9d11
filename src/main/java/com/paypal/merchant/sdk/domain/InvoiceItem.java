package com.paypal.merchant.sdk.domain;

import com.paypal.merchant.sdk.domain.shopping.Discount;
import com.paypal.merchant.sdk.domain.shopping.TaxRate;

import java.math.BigDecimal;

/**
 * A line of an invoice: a priced item with its tax rate and an optional line discount. The
 * quantity is held by the invoice.
 */
public interface InvoiceItem {

    String getInventoryId();

    void setInventoryId(String inventoryId);

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    BigDecimal getPrice();

    void setPrice(BigDecimal price);

    TaxRate getTaxRate();

    void setTaxRate(TaxRate taxRate);

    int getOrder();

    void setOrder(int order);

    Discount getLineItemDiscount();

    void setLineItemDiscount(Discount discount);
}
