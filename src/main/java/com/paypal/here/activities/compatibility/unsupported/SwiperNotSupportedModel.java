/*
 * Binding model with one boolean property, keyed CAN_ORDER_SWIPER_ONLINE and marked NotEmpty; the
 * controller fills it and the view reads it to decide which text lines to show.
 */
package com.paypal.here.activities.compatibility.unsupported;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;

public class SwiperNotSupportedModel extends BindingModel {

    @SuppressWarnings("unused")
    @NotEmpty
    public final Property<Boolean> canOrderSwiperOnline = new Property<Boolean>("CAN_ORDER_SWIPER_ONLINE", this);

    public SwiperNotSupportedModel() {
        super(false);
        tryInitValidation();
    }

}
