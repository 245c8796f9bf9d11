/*
 * Holds the screen's bound state: the identifier list read from the intent and the identifier
 * picked in the spinner, both annotated NotEmpty.
 */
package com.paypal.here.activities.login.twofa.phone;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.here.domain.merchant.TwoFactorAuthenticationIdentifier;

import java.util.List;

public class TwoFactorAuthenticationCodeModel extends BindingModel {
    @NotEmpty public final Property<List<TwoFactorAuthenticationIdentifier>> tokenIdentifiers = new Property<>(
        "TOKEN_IDENTIFIERS", this);

    /**
     * Set by the view's spinner listener and read by the presenter when the user submits.
     */
    @NotEmpty public final Property<TwoFactorAuthenticationIdentifier> selectedIdentifier = new Property<>(
        "SELECTED_TOKEN_IDENTIFIER", this);

    public TwoFactorAuthenticationCodeModel() {
        super(false);
        tryInitValidation();
    }
}
