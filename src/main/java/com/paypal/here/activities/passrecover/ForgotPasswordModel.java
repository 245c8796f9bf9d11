/*
 * Empty binding model for the forgot-password screen; it holds no properties of its own.
 */
package com.paypal.here.activities.passrecover;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;

public class ForgotPasswordModel extends BindingModel {

    public ForgotPasswordModel() {
        super(false);
        tryInitValidation();
    }
}
