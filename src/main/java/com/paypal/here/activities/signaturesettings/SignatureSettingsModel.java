/*
 * Holds the four values the signature screen shows: country, currency, per-country signature
 * threshold and the signature-required flag. All are marked @NotEmpty, and the presenter fills
 * them only while isEmpty() reports the model empty.
 */
package com.paypal.here.activities.signaturesettings;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.android.base.domain.Country;

import java.math.BigDecimal;
import java.util.Currency;

public class SignatureSettingsModel extends BindingModel {

    @NotEmpty
    public final Property<Country> country = new Property<Country>("COUNTRY", this);

    @NotEmpty
    public final Property<Currency> currency = new Property<Currency>("CURRENCY", this);

    @NotEmpty
    public final Property<BigDecimal> signatureThreshold = new Property<BigDecimal>("SIGNATURE_REQUIREMENT_THESHOLD", this);

    @NotEmpty
    public final Property<Boolean> signatureOn = new Property<Boolean>("SIGNATURE_REQUIREMENT", this);

    public SignatureSettingsModel() {
        super(false);
        tryInitValidation();
    }
}
