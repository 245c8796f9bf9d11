/*
 * Holds the instructions screen's bindable state: the front and back check image files and the
 * invoice grand total. Each is marked @NotEmpty for the validation that tryInitValidation sets up;
 * in the shown controller, only grandTotal is filled.
 */
package com.paypal.here.activities.check.scancheck;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;

import java.io.File;
import java.math.BigDecimal;

public class ScanCheckInstructionsModel extends BindingModel {

    @NotEmpty
    public final Property<File> frontImageFile
            = new Property<File>("FONT_CHECK", this);
    @NotEmpty
    public final Property<File> backImageFile
            = new Property<File>("BACK_CHECK", this);
    @NotEmpty
    public final Property<BigDecimal> grandTotal
            = new Property<BigDecimal>("GRAND_TOTAL", this);

    public ScanCheckInstructionsModel() {
        super(false);
        // Field initializers have already run, so all three annotated properties exist when
        // validation is set up.
        tryInitValidation();
    }
}
