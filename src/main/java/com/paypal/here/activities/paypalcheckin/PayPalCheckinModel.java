/*
 * Holds the check-in screen's state as observable properties that views and presenters bind to by
 * key. Each property is registered with this model when it is created and is marked @NotEmpty for
 * the model's validation. The fields cover the currency, country, checked-in customer list, the
 * active customer, whether the first customer request has finished, the action bar, whether
 * check-in is enabled, and the merchant's business name and logo URL.
 */
package com.paypal.here.activities.paypalcheckin;

import android.support.v7.app.ActionBar;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.android.base.domain.Country;
import com.paypal.merchant.sdk.domain.CheckedInClient;

import java.util.Currency;
import java.util.List;

public class PayPalCheckinModel extends BindingModel {

    @NotEmpty
    public final Property<Currency> currency = new Property<Currency>("CURRENCY", this);

    @NotEmpty
    public final Property<Country> country = new Property<Country>("COUNTRY", this);

    @NotEmpty
    public final Property<List<CheckedInClient>> customerList = new Property<List<CheckedInClient>>("CUSTOMERS_LIST",
            this);

    @NotEmpty
    public final Property<CheckedInClient> activeCustomer = new Property<CheckedInClient>(
            "ACTIVE_CUSTOMER", this);

    /**
     * The binding key is longer than the field name, so anything that looks this property up by
     * key must use this exact string.
     */
    @NotEmpty
    public final Property<Boolean> isFirstRequestCompleted = new Property<Boolean>(
            "IS_FIRST_GET_CUSTOMERS_REQUEST_COMPLETED", this);

    @NotEmpty
    public final Property<ActionBar> actionBar = new Property<ActionBar>("ACTION_BAR", this);

    @NotEmpty
    public final Property<Boolean> isCheckinEnabled = new Property<Boolean>("CHECKIN_ENABLED", this);

    @NotEmpty
    public final Property<String> merchantBusinessName = new Property<String>("MERCHANT_BUSINESS_NAME", this);

    @NotEmpty
    public final Property<String> logoURL = new Property<String>("MERCHANT_LOGO_URL", this);

    /**
     * Java runs the field initialisers after super returns and before the rest of this body, so
     * every Property already exists and is registered when tryInitValidation runs.
     */
    public PayPalCheckinModel() {
        super(false);
        this.tryInitValidation();
    }
}
