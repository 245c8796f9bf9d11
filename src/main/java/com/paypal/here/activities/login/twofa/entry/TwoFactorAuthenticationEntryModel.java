/*
 * Holds the code typed on the two-factor entry screen as a bound property named ENTRY_CODE, which
 * is marked NotEmpty for validation.
 */
package com.paypal.here.activities.login.twofa.entry;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;

public class TwoFactorAuthenticationEntryModel extends BindingModel {

	@NotEmpty
	public final Property<String> entryCode = new Property<String>("ENTRY_CODE", this);
	
	public TwoFactorAuthenticationEntryModel()
	{
		super(false);
		// Runs after the field initializers, so entryCode already exists when validation is set
		// up.
		tryInitValidation();
	}
	
}
