/*
 * Extends the swiper model with the merchant's currency code, currency symbol and country, filled
 * from the merchant at construction and again on each model reset.
 */
package com.paypal.here.activities.swiper;

import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.android.base.domain.Country;
import com.paypal.here.domain.merchant.IMerchant;

/**
 * Swiper model that also holds the merchant's currency and country
 */
public class SwiperModelWithMerchantLocaleInfo extends SwiperModel {

    @NotEmpty
    public final Property<String> currencySymbol = new Property<String>("CURRENCY_SYMBOL", this);

    @NotEmpty
    public final Property<String> currencyCode = new Property<String>("CURRENCY_CODE", this);

    @NotEmpty
    public final Property<Country> country = new Property<Country>("COUNTRY", this);

    private IMerchant _merchant;

    public SwiperModelWithMerchantLocaleInfo(IMerchant merchant) {
        super();
        // SwiperModel's constructor ran its own tryInitValidation before these three fields were
        // assigned, so this second call is what covers them.
        tryInitValidation();
        _merchant = merchant;

        currencyCode.set(merchant.getCurrencyCode());
        currencySymbol.set(merchant.getCurrencySymbol());
        country.set(merchant.getCountry());
    }

    /**
     * Refills from the merchant kept at construction rather than clearing, so after a reset the
     * values match the merchant's current getters.
     */
    @Override
    public void modelReset() {
        currencyCode.set(_merchant.getCurrencyCode());
        currencySymbol.set(_merchant.getCurrencySymbol());
        country.set(_merchant.getCountry());
    }
}
