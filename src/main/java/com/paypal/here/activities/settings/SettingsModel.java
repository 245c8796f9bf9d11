/*
 * Holds the bindable state of the settings screen: the merchant's currency and country, the
 * default tax rate, and one boolean flag per settings section. Each value is a named Property
 * owned by this model. SettingsPresenter fills the currency and country once when the model is
 * empty, and it rewrites all the other values each time it reloads.
 */
package com.paypal.here.activities.settings;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.android.base.domain.Country;
import com.paypal.here.domain.shopping.TaxRate;

import java.util.Currency;

public class SettingsModel extends BindingModel {

    @NotEmpty
    public final Property<Currency> currency = new Property<>("CURRENCY", this);
    @NotEmpty
    public final Property<Country> country = new Property<>("COUNTRY", this);

    @NotEmpty
    public final Property<TaxRate> defaultTaxRate = new Property<>("DEFAULT_TAX", this);

    // this value is set on the presenter level during the create process of the model
    // using the getter from the service through the presenter
    @NotEmpty
    public final Property<Boolean> taxEnabled = new Property<>("TAX_ENABLED", this);
    @NotEmpty
    public final Property<Boolean> tipEnabled = new Property<>("TIPPING_ENABLED", this);
    @NotEmpty
    public final Property<Boolean> discountEnabled = new Property<>("DISCOUNT_ENABLED", this);
    @NotEmpty
    public final Property<Boolean> checkinEnabled = new Property<>("CHECKIN_ENABLED", this);
    @NotEmpty
    public final Property<Boolean> printingEnabled = new Property<>("PRINTING_DRAWER_ENABLED", this);
    @NotEmpty
    public final Property<Boolean> signatureEnabled = new Property<>("SIGNATURE_ENABLED", this);
    @NotEmpty
    public final Property<Boolean> signatureOptionEnabled = new Property<>("SIGNATURE_OPTION_AVAILABLE", this);
    /**
     * True only when the merchant may manage users and the feature map holds a web_manage_users
     * value.
     */
    @NotEmpty
    public final Property<Boolean> manageUsers = new Property<>("MANAGE_USERS", this);

    public SettingsModel() {
        super(false);
        // Called in the constructor after the properties are created, so every NotEmpty-annotated
        // property exists when validation is set up.
        tryInitValidation();
    }
}
