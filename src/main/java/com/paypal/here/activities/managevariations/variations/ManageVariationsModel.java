/*
 * Bindable state for the variation list screen. It holds the variations, the row picked for
 * editing, the merchant's currency and locale, and whether the product is variable-priced. All
 * five properties carry @NotEmpty.
 */
package com.paypal.here.activities.managevariations.variations;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.here.domain.shopping.ProductVariation;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class ManageVariationsModel extends BindingModel {

    @NotEmpty
    public final Property<List<ProductVariation>> variationList = new Property<List<ProductVariation>>(
            "VARIATIONS", this);

    /**
     * The view sets this when a row is tapped. The presenter reacts to that change by opening the
     * edit page.
     */
    @NotEmpty
    public final Property<ProductVariation> variationToEdit = new Property<ProductVariation>(
            "VARIATION_TO_EDIT", this);

    @NotEmpty
    public final Property<Currency> currency = new Property<Currency>("CURRENCY",
            this);

    @NotEmpty
    public final Property<Locale> locale = new Property<Locale>("LOCALE", this);

    /**
     * True when the product's price type is VARIABLE. It is handed to the list adapter together
     * with the list and locale.
     */
    @NotEmpty
    public final Property<Boolean> isVariablePriced = new Property<>("VARIABLE_PRICED_ITEM", this);

    public ManageVariationsModel() {
        super(false);
        tryInitValidation();
    }
}
