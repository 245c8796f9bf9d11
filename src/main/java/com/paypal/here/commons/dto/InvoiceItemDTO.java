/*
 * Holds one invoice line: a numeric inventory id, price, quantity, tax rate, name, description,
 * image URL, an optional Bitmap and a barcode. Only the image URL and Bitmap setters are public;
 * the rest are package-private, so values come from dto-package code such as
 * DTOFactory.createInvoiceItem.
 */
package com.paypal.here.commons.dto;

import android.graphics.Bitmap;

import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.here.util.invoice.InvoiceItemUtil;

import java.math.BigDecimal;

public class InvoiceItemDTO
{
    /**
     * Defaults to 0 until setId runs.
     */
    private long _id;
    private BigDecimal _price;
    private BigDecimal _quantity;
    private TaxRate _taxRate;
    private String _name;
    private String _description;
    private String _imageUrl;
    private Bitmap _image;
    /**
     * DTOFactory.createInvoiceItem sets neither the barcode nor the Bitmap, so both stay null on
     * items it builds.
     */
    private String _barcode;

    void setId(long id)
    {
        _id = id;
    }

    /**
     * Rebuilds a decimal string from the long id, so leading zeros are lost ("007" is checked as
     * "7") and an unset id is checked as "0".
     */
    public boolean isFromInventory()
    {
        return InvoiceItemUtil.isItemFromInventory(String.valueOf(_id));
    }

    void setPrice(BigDecimal price)
    {
        _price = price;
    }

    void setTaxRate(TaxRate taxRate)
    {
        _taxRate = taxRate;
    }

    void setName(String name)
    {
        _name = name;
    }

    void setDescription(String description)
    {
        _description = description;
    }

    public long getInventoryId()
    {
        return _id;
    }

    public BigDecimal getQuantity()
    {
        return _quantity;
    }

    public BigDecimal getPrice()
    {
        return _price;
    }

    public TaxRate getTaxRate()
    {
        return _taxRate;
    }

    public String getName()
    {
        return _name;
    }

    public int getOrder()
    {
        return 0;
    }

    public String getDescription()
    {
        return _description;
    }

    void setQuantity(BigDecimal quantity)
    {
        _quantity = quantity;
    }

    public String getImageUrl()
    {
        return _imageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        _imageUrl = imageUrl;
    }

    public Bitmap getImage()
    {
        return _image;
    }

    public void setImage(Bitmap image)
    {
        _image = image;
    }

    public String getBarcode()
    {
        return _barcode;
    }

    void setBarcode(String barcode)
    {
        _barcode = barcode;
    }
}
