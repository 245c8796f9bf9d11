/*
 * Binding model for the session-timeout login that holds login type, active merchant, password,
 * email and phone number as named properties, each marked NotEmpty.
 */
package com.paypal.here.handlers.error;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.android.base.domain.PhoneNumber;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.merchant.LoginType;

public class SessionTimeoutModel extends BindingModel {
	@NotEmpty
	public final Property<LoginType> loginType = new Property<LoginType>("LOGIN_TYPE", this);

	@NotEmpty
	public final Property<IMerchant> merchant = new Property<IMerchant>("ACTIVE_MERCHANT", this);

	@NotEmpty
	public final Property<String> password = new Property<String>("PASSWORD", this);

	@NotEmpty
	public final Property<String> email = new Property<String>("EMAIL", this);

	@NotEmpty
	public final Property<PhoneNumber> phonenumber = new Property<PhoneNumber>("PHONE_NUMBER", this);

	public SessionTimeoutModel() {
		// Field initializers run after the super call, so every property exists before validation
		// is set up.
		super(false);
		tryInitValidation();
	}
}
