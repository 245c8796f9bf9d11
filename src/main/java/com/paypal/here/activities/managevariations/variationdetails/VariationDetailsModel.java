/*
 * Holds the observable state of the variation details screen: name, price, unsaved-changes flag,
 * locale and barcode. Each is a named Property on this model, which validation annotations mark as
 * required.
 */
package com.paypal.here.activities.managevariations.variationdetails;

import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotNull;
import com.paypal.here.activities.merchantlocaleinfo.MerchantLocaleInfoModel;
import com.paypal.here.domain.merchant.IMerchant;

import java.math.BigDecimal;
import java.util.Locale;

public class VariationDetailsModel extends MerchantLocaleInfoModel {

    @NotEmpty
    public final Property<String> variationName = new Property<>("VARIATION_NAME", this);
    @NotNull
    public final Property<BigDecimal> variationPrice = new Property<>("VARIATION_PRICE", this);
    /**
     * Set false when the presenters load the model, and set true by the price formatter when the
     * parsed price differs.
     */
    @NotEmpty
    public final Property<Boolean> itemHasUnsavedChanges =
            new Property<>("ITEM_HAS_UNSAVED_CHANGES", this);
    @NotEmpty
    public final Property<Locale> locale = new Property<>("LOCALE", this);
    @NotEmpty
    public final Property<String> variationBarcode = new Property<>("VARIATION_BARCODE", this);

    public VariationDetailsModel(IMerchant merchant) {
        super(merchant);
        // Runs after the inherited constructor, with the annotated properties already created by
        // their field initializers.
        tryInitValidation();
        // The presenter sets this value again from the active user when the view is ready.
        locale.set(merchant.getCountry().getLocale());
    }
}
