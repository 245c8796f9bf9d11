/*
 * Empty binding model for the terms screen; it declares no properties of its own.
 */
package com.paypal.here.activities.tos;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;

public class TermsOfServiceModel extends BindingModel {
    public TermsOfServiceModel() {
        super(false);
        tryInitValidation();

    }
}
