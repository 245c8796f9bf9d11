/*
 * Empty binding model for the order-card-reader screen; its constructor attempts validation setup.
 */
package com.paypal.here.activities.onboarding.ordercardreader;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;

public class OrderCardReaderModel extends BindingModel {

	public OrderCardReaderModel() {
		super(false);
		tryInitValidation();
	}
}
