/*
 * Holds the barcode that the debug screen looks up, as a bound property that must not be empty.
 */
package com.paypal.here.activities.debug.product;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;

public class ProductDebugModel extends BindingModel {
	@NotEmpty
    public final Property<String> barcode = new Property<String>("BARCODE", this);

	public ProductDebugModel() {
		super(false);
		// This runs after the field initialisers, so the annotated barcode property already exists
		// when validation is set up.
		tryInitValidation();
	}
	
}
