/*
 * Holds the screen's state as observable properties: the selectable tax rates, the invoice items,
 * and a map from inventory id to the rate the user picked. editedTaxRates starts as an empty
 * HashMap once validation is set up. Each edit puts into that map and sets the property again so
 * listeners see the change. clearEditedTaxRates empties the map in place without setting the
 * property.
 */
package com.paypal.here.activities.charge.editItemTax;

import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.here.activities.merchantlocaleinfo.MerchantLocaleInfoModel;
import com.paypal.here.commons.dto.InvoiceItemDTO;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.shopping.TaxRate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditItemTaxModel extends MerchantLocaleInfoModel
{
    @NotEmpty
    public final Property<List<TaxRate>> taxList;

    @NotEmpty
    public final Property<Map<Long, TaxRate>> editedTaxRates;

    @NotEmpty
    public final Property<List<InvoiceItemDTO>> shoppingList;

    public EditItemTaxModel(
            IMerchant merchant)
    {
        super(merchant);
        taxList = new Property<>("TAXES_LIST", this);
        editedTaxRates = new Property<>("EDITED_TAXES", this);
        shoppingList = new Property<>("SHOPPING_ITEMS_LIST", this);
        tryInitValidation();

        editedTaxRates.set(new HashMap<Long, TaxRate>());
    }

    public void setEditedTaxRate(long inventoryId, TaxRate taxRate)
    {
        Map<Long, TaxRate> taxRates = editedTaxRates.value();
        taxRates.put(inventoryId, taxRate);
        editedTaxRates.set(taxRates);
    }

    public TaxRate getEditedTaxRate(long inventoryId)
    {
        // Returns null for an item with no recorded edit, and the presenter treats that as
        // unchanged.
        return editedTaxRates.value().get(inventoryId);
    }

    public void clearEditedTaxRates()
    {
        editedTaxRates.value().clear();
    }
}
