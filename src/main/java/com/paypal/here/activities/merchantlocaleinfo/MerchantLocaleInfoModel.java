/*
 * Holds a merchant's currency code, currency symbol and country as bindable properties, each
 * marked as required non-empty for validation, and fills all three once from the merchant given to
 * the constructor.
 */
package com.paypal.here.activities.merchantlocaleinfo;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.android.base.domain.Country;
import com.paypal.here.domain.merchant.IMerchant;

/**
 * The view model for Merchant Locale Page.
 */
public class MerchantLocaleInfoModel extends BindingModel
{

    @NotEmpty
    public final Property<String> currencySymbol = new Property<String>("CURRENCY_SYMBOL", this);
    @NotEmpty
    public final Property<String> currencyCode = new Property<String>("CURRENCY_CODE", this);
    @NotEmpty
    public final Property<Country> country = new Property<Country>("COUNTRY", this);

    public MerchantLocaleInfoModel(IMerchant merchant)
    {
        super(false);
        // Validation is set up before any property is given a value.
        this.tryInitValidation();

        // The merchant must not be null; each getter's result is stored as returned, with no
        // conversion.
        this.currencyCode.set(merchant.getCurrencyCode());
        this.currencySymbol.set(merchant.getCurrencySymbol());
        this.country.set(merchant.getCountry());
    }

}
