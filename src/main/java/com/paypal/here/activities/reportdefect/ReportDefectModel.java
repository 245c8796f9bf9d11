/*
 * Holds the three string properties shared by the defect-report screen: the screenshot file path,
 * the calling screen's class text, and the report body built by the presenter.
 */
package com.paypal.here.activities.reportdefect;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;

public class ReportDefectModel extends BindingModel {
    public final Property<String> screenshotPath =
            new Property<String>("PATH_TO_SCREENSHOT", this);
    public final Property<String> deviceInfo =
            new Property<String>("DEFECT_DEVICE_INFO", this);
    public final Property<String> callingScreen =
            new Property<String>("CALLING_SCREEN", this);

    public ReportDefectModel() {
        super(false);

        tryInitValidation();
    }
}
