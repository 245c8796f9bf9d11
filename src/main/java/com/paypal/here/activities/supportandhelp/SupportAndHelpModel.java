/*
 * Holds the three FAQ page URLs for the support screen. The presenter fills all three when its
 * view initializes, and both controllers read them when the user opens a section.
 */
package com.paypal.here.activities.supportandhelp;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;

/**
 * The model which houses the data for the view
 */
public class SupportAndHelpModel extends BindingModel {

    public final Property<String> topFaqsUrl = new Property<String>(
            "TOP_FAQS_URL",
            this);

    public final Property<String> businessSetupUrl = new Property<String>(
            "BUSINESS_SETUP_URL",
            this);

    public final Property<String> takingPaymentsUrl = new Property<String>(
            "TAKING_PAYMENTS_URL",
            this);
}
