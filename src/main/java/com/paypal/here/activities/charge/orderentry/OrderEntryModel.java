/*
 * Holds the order entry screen's state as named properties: inventory, search text, last
 * calculator result, categories and filters, filter visibility and whether the barcode tab is on.
 * It adds these to the calculator model it extends. Validation runs once from the constructor,
 * after every property field exists.
 */
package com.paypal.here.activities.charge.orderentry;

import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.here.activities.charge.calculator.SimpleCalculatorModel;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.shopping.InventoryItem;
import com.paypal.here.domain.shopping.ProductCategory;

import java.util.List;

public class OrderEntryModel extends SimpleCalculatorModel {

    /**
     * Passed to the inventory list adapter when the item selection page is built.
     */
    @NotEmpty
    public final Property<List<InventoryItem>> inventoryList = new Property<List<InventoryItem>>(
            "INVENTORY_LIST", this);

    @NotEmpty
    public final Property<String> searchFilter = new Property<String>(
            "SEARCH_INVENTORY_FILTER", this);

    @NotEmpty
    public final Property<String> lastCalculatedResult = new Property<String>("LAST_CALCULATED_RESULT", this);

    @NotEmpty
    public final Property<List<ProductCategory>> categoryList = new Property<List<ProductCategory>>("CATEGORIES", this);

    @NotEmpty
    public final Property<ProductCategory.FilterType> categoryFilterType = new Property<ProductCategory.FilterType>("CATEGORY_FILTER_TYPE", this);

    @NotEmpty
    public final Property<List<Integer>> activeFilterIndex = new Property<List<Integer>>("FILTER_INDEXES", this);

    @NotEmpty
    public final Property<Boolean> isFilterVisible = new Property<Boolean>("FILTERS_VISIBLE", this);

    /**
     * Read once when the pager pages are built, to decide whether a barcode page exists at all.
     */
    @NotEmpty
    public final Property<Boolean> barcodeTabEnabled = new Property<Boolean>("BARCODE_ENABLED", this);

    /**
     * -1 can never collide with a real list index, which is 0 or more.
     */
    public static final int ALL_FILTER_INDEX = -1;

    /**
     * Constructor.
     *
     * @param merchant the merchant.
     */
    public OrderEntryModel(IMerchant merchant) {
        // Field initializers run only after the superclass constructor returns, so the properties
        // above are still null inside it; validation therefore starts here.
        super(merchant);

        // Run validation now since we are ready (all properties are defined).
        tryInitValidation();
    }

    /**
     * Clears the filter to an empty string rather than null.
     */
    public void clearSearchInventoryFilter() {
        searchFilter.set("");
    }
}
