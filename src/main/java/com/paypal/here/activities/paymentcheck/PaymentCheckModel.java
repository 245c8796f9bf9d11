/*
 * Holds the bindable state of the check notes screen: the typed note, the note warning text and
 * the displayed check total, each marked NotEmpty.
 */
package com.paypal.here.activities.paymentcheck;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;

/**
 * Model for the Optional notes screen
 */
public class PaymentCheckModel extends BindingModel {
    @NotEmpty
    public final Property<String> checkNotes = new Property<String>("CHECK_NOTES", this);

    @NotEmpty
    public final Property<String> maxMessage = new Property<String>("MAX_MESSAGE", this);

    @NotEmpty
    public final Property<String> checkTotal = new Property<String>("CHECK_TOTAL", this);

    public PaymentCheckModel() {
        super(false);
        // Runs after the field initializers, so the three annotated properties already exist when
        // validation is set up.
        tryInitValidation();
    }
}
