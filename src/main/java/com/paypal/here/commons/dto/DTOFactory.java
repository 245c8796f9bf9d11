/*
 * Copies a PPHInvoice into DTO form: createInvoice copies the totals, then calls createInvoiceItem
 * once per SDK item with the quantity and picture URL the invoice reports for that item. The DTO
 * setters it uses are package-private, so code outside this package cannot fill them.
 */
package com.paypal.here.commons.dto;

import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.merchant.sdk.domain.InvoiceItem;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DTOFactory
{
    private DTOFactory()
    {

    }

    public static InvoiceDTO createInvoice(PPHInvoice invoice)
    {
        InvoiceDTO dto = new InvoiceDTO();

        dto.setGrandTotal(invoice.getGrandTotal());
        dto.setDiscount(invoice.getDiscount());
        dto.setDiscountTotal(invoice.getDiscountTotal());
        dto.setTaxAmount(invoice.getTaxAmount());
        dto.setQuantities(invoice.getTotalOfAllQuantitiesInCart());

        List<InvoiceItem> items = invoice.getItems();
        // LinkedHashMap keeps invoice order for InvoiceDTO.getItems; since the key is the
        // inventory id, a second item with the same id replaces the first one's DTO but keeps its
        // position.
        Map<String, InvoiceItemDTO> myItems = new LinkedHashMap<String, InvoiceItemDTO>();

        for (InvoiceItem item : items)
        {
            InvoiceItemDTO itemDTO = createInvoiceItem(item, invoice.getQuantityForItem(item), invoice.getPictureUrlForItem(item));
            myItems.put(item.getInventoryId(), itemDTO);
        }

        // Id, subtotal, merchant, shipping and tip are never set here and stay null on the result.
        dto.setItems(myItems);

        return dto;
    }

    public static InvoiceItemDTO createInvoiceItem(InvoiceItem item, BigDecimal quantity, String imageUrl)
    {
        InvoiceItemDTO dto = new InvoiceItemDTO();

        dto.setQuantity(quantity);
        dto.setImageUrl(imageUrl);
        dto.setTaxRate(TaxRate.Converters.fromSdk(item.getTaxRate(), false));
        dto.setName(item.getName());
        // The inventory id must be a decimal long: "42" gives 42, while null or "4a" throws
        // NumberFormatException, which also escapes createInvoice.
        dto.setId(Long.parseLong(item.getInventoryId(), 10));
        dto.setPrice(item.getPrice());
        dto.setDescription(item.getDescription());

        return dto;
    }


}
