/*
 * Bindable state for the check-in settings screen: whether check-in is on, the merchant's address
 * text, the logo URL and a locally loaded logo bitmap. Each is a Property registered with this
 * model and marked NotEmpty for validation.
 */
package com.paypal.here.activities.checkinsettings;

import android.graphics.Bitmap;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;

/**
 * Checkin settings model
 */
public class CheckinSettingsModel extends BindingModel {

    public CheckinSettingsModel() {
        super(false);

        // This runs after the field initializers, so every Property already exists when validation
        // is set up.
        tryInitValidation();
    }

    @NotEmpty
    public final Property<Boolean> checkinEnabled = new Property<Boolean>(
            "CHECKIN_ENABLED", this);

    @NotEmpty
    public final Property<String> logoURL = new Property<String>(
            "MERCHANT_ADDRESS", this);

    @NotEmpty
    public final Property<String> merchantAddress = new Property<String>(
            "LOGO_URL", this);

    @NotEmpty
    public final Property<Bitmap> businessImage = new Property<Bitmap>(
            "BUSINESS_IMAGE", this);


}
