package com.paypal.here.activities.splash;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;

/**
 * Splash state; shouldShowTOS must be set before goToLogin reads it to pick the next screen.
 */
public class SplashModel extends BindingModel {
    // indicates whether this is the first startup of the app
    public final Property<Boolean> isFirstStartup = new Property<Boolean>(
            "IS_FIRST_STARTUP", this);

    // indicates whether we should show terms of service
    public final Property<Boolean> shouldShowTOS = new Property<Boolean>(
            "SHOULD_SHOW_TERMS_OF_SERVICE", this);

    public SplashModel() {
        super(false);
        tryInitValidation();
    }
}
