/*
 * Holds one bound boolean under the key "ALREADY_HAS_SWIPER"; SetupCompleteController sets it
 * before building the view, true only for JP merchants.
 */
package com.paypal.here.activities.onboarding.setupcomplete;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;

public class SetupCompleteModel extends BindingModel {
    public final Property<Boolean> hasSwiperAlreaday;

    public SetupCompleteModel() {
        super(false);

        hasSwiperAlreaday = new Property<>("ALREADY_HAS_SWIPER", this);

        // Called after the property is created, so validation setup can see it.
        tryInitValidation();
    }
}
