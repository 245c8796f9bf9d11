/*
 * Empty binding model for the registration-complete screen; its constructor attempts validation
 * setup.
 */
package com.paypal.here.activities.onboarding.registrationcomplete;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;

public class RegistrationCompleteModel extends BindingModel {
	public RegistrationCompleteModel() {
		super(false);
		tryInitValidation();
	}

}
