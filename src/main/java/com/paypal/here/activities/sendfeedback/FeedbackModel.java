/*
 * Holds the screen's bound values: the typed feedback text, the support number shown in the hint,
 * and the app package info used for the version string; each is marked NotEmpty.
 */
package com.paypal.here.activities.sendfeedback;

import android.content.pm.PackageInfo;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;

public class FeedbackModel extends BindingModel {

    @NotEmpty
    public final Property<String> feedback = new Property<String>("FEEDBACK", this);
    @NotEmpty
    public final Property<String> supportNumber = new Property<String>("SUPPORT_NUMBER", this);
    @NotEmpty
    public final Property<PackageInfo> packageInfo = new Property<PackageInfo>("PACKAGE_INFO", this);

    public FeedbackModel() {
        super(false);
        // Runs after the field initialisers, so the NotEmpty properties exist when validation is
        // set up.
        tryInitValidation();
    }
}
