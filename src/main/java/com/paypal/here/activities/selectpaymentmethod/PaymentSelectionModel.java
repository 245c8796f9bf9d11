/*
 * Holds the bindable state of the payment selection screen: the currency symbol, the currency, the
 * accepted payment methods and the merchant's available features. Each is a named Property marked
 * @NotEmpty. The constructor passes false to BindingModel and then starts validation. The
 * presenter fills the properties from the active invoice and merchant.
 */
package com.paypal.here.activities.selectpaymentmethod;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.here.domain.merchant.AvailableFeatures;
import com.paypal.merchant.sdk.domain.PaymentMethod;

import java.util.Currency;
import java.util.List;

public class PaymentSelectionModel extends BindingModel {

    @NotEmpty
    public final Property<String> currencySymbol = new Property<>("CURRENCY_SYMBOL", this);

    @NotEmpty
    public final Property<Currency> currency = new Property<>("CURRENCY", this);

    @NotEmpty
    public final Property<List<PaymentMethod>> acceptedPaymentMethods = new Property<>("AVAILABLE_PAYMENT_TYPES", this);
    
    @NotEmpty
    public final Property<AvailableFeatures> avaliableFeatures = new Property<>("AVAILABLE_FEATURES", this);

    public PaymentSelectionModel() {
        super(false);
        tryInitValidation();
    }

    /**
     * Reads acceptedPaymentMethods, so it relies on the presenter having set that list.
     */
    public boolean isPaymentTypeAccepted(PaymentMethod paymentMethod) {
        return acceptedPaymentMethods.value().contains(paymentMethod);
    }

}
