/*
 * Holds the bindable state that a catalog presenter and view share: the inventory item list, the
 * elements shown on screen, the element picked for editing, currency, locale and the search filter
 * text. Each Property is created with a string key and this model as owner, and validation is
 * initialised only after every property exists.
 */
package com.paypal.here.activities.managecatalog;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.here.domain.shopping.InventoryItem;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class GenericManageCatalogModel<T> extends BindingModel {

    @NotEmpty
    public final Property<List<InventoryItem>> items;

    @NotEmpty
    public final Property<List<T>> listElements;

    @NotEmpty
    public final Property<T> elementToEdit;

    @NotEmpty
    public final Property<Currency> currency;

    @NotEmpty
    public final Property<Locale> locale;

    @NotEmpty
    public final Property<String> searchFilter;

    public GenericManageCatalogModel() {
        super(false);

        items = new Property<List<InventoryItem>>("INVENTORY_ITEMLIST", this);
        listElements = new Property<List<T>>("ELEMENTS", this);
        // Setting this property triggers navigation, because the presenter's modelChanged passes
        // the new value to the controller's goToEdit.
        elementToEdit = new Property<T>("ELEMENTS_TO_EDIT", this);
        currency = new Property<Currency>("CURRENCY", this);
        locale = new Property<Locale>("LOCALE", this);
        searchFilter = new Property<String>("SEARCH_FILTER", this);

        tryInitValidation();
    }
}
