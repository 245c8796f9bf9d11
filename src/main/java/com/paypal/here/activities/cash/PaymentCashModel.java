/*
 * Holds the bindable state of the cash screen: merchant currency, country and locale, the maximum
 * charge, whether a cash register is present, the invoice total, the cash entered and the change
 * due. Each value is a named Property, and setting it reaches the presenter and the view through
 * their modelChanged methods.
 */
package com.paypal.here.activities.cash;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.android.base.domain.Country;

import java.math.BigDecimal;
import java.util.Locale;

public class PaymentCashModel extends BindingModel {

    public PaymentCashModel() {
        super(false);
        // Field initializers have already run by this point in the constructor, so every annotated
        // property exists when validation is set up.
        tryInitValidation();
    }

    @NotEmpty
    public final Property<Boolean> cashRegisterEnabled = new Property<Boolean>(
            "CASH_REGISTER_ENABLED", this);

    @NotEmpty
    public final Property<BigDecimal> maxCharge = new Property<BigDecimal>("MAX_CHARGE",
            this);

    @NotEmpty
    public final Property<String> currencyCode = new Property<String>("CURRENCY", this);

    @NotEmpty
    public final Property<String> currencySymbol = new Property<String>("CURRENCY_SYMBOL", this);

    @NotEmpty
    public final Property<Country> country = new Property<Country>("COUNTRY", this);

    @NotEmpty
    public final Property<Locale> locale = new Property<Locale>("LOCALE", this);

    @NotEmpty
    public final Property<BigDecimal> totalAmount = new Property<BigDecimal>(
            "TOTAL_AMOUNT", this);

    /**
     * Written by the presenter's formatter from the typed text; each change makes the presenter
     * recompute changeAmount.
     */
    @NotEmpty
    public final Property<BigDecimal> cashRecieved = new Property<BigDecimal>(
            "CASH_RECEIVED", this);

    /**
     * The presenter keeps this at zero when the cash is below the total and otherwise sets it to
     * cash minus total, so it is never negative.
     */
    @NotEmpty
    public final Property<BigDecimal> changeAmount = new Property<BigDecimal>(
            "CHANGE_AMOUNT", this);

}
