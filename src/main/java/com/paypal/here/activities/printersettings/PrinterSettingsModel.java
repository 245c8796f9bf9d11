/*
 * Binding model holding a single NotEmpty-validated boolean property, PRINTING_ENABLED, which the
 * view's switch and the presenter read and write; the constructor starts validation after the
 * super call.
 */
package com.paypal.here.activities.printersettings;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;

public class PrinterSettingsModel extends BindingModel {

    @NotEmpty
    public final Property<Boolean> printingEnabled = new Property<>("PRINTING_ENABLED", this);

    public PrinterSettingsModel() {
        super(false);
        tryInitValidation();
    }
}
