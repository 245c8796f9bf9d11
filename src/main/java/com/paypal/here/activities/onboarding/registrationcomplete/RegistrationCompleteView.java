/*
 * Static view for the registration-complete screen, built from the registration_complete layout
 * with a LinearLayout root.
 */
package com.paypal.here.activities.onboarding.registrationcomplete;

import android.widget.LinearLayout;

import com.paypal.android.base.commons.patterns.mvc.view.DefaultView;
import com.paypal.here.R;

public class RegistrationCompleteView extends DefaultView<RegistrationCompleteModel, LinearLayout> {

	public RegistrationCompleteView() {
		super(R.layout.registration_complete);
	}
}
