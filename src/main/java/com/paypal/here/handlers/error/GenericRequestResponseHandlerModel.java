/*
 * Binding model with no fields or behavior of its own beyond BindingModel.
 */
package com.paypal.here.handlers.error;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;

public class GenericRequestResponseHandlerModel extends BindingModel {

	public GenericRequestResponseHandlerModel() {
		super();
	}
}
