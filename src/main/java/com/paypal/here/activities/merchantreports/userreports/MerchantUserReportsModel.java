/*
 * Holds the values shown on the per-user report as string properties, including the user name, the
 * gross sale count and the monetary amounts, plus the currency symbol used to format them. The
 * presenter fills every property once from the launching intent. The view reads them when its
 * layout is built.
 */
package com.paypal.here.activities.merchantreports.userreports;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;

/**
 * 
 *Model for User Report
 */

public class MerchantUserReportsModel extends BindingModel {
	/**
	 * Amounts are kept as unformatted strings; the view turns them into display text with
	 * BigDecimalUtils and the currency pattern.
	 */
	@NotEmpty
	public final Property<String> currencySymbol = new Property<String>("CURRENCY_SYMBOL", this);
	@NotEmpty
	public final Property<String> userName = new Property<String>("USER_NAME", this);
	@NotEmpty
	public final Property<String> grossAmount = new Property<String>("GROSS_AMOUNT", this);
	@NotEmpty
	public final Property<String> grossQuantity = new Property<String>("GROSS_QUANTITY", this);
	@NotEmpty
	public final Property<String> discountAmount = new Property<String>("DISCOUNT_AMOUNT", this);
	@NotEmpty
	public final Property<String> taxAmount = new Property<String>("TAX_AMOUNT", this);
	@NotEmpty
	public final Property<String> tipAmount = new Property<String>("TIP_AMOUNT", this);
	@NotEmpty
	public final Property<String> totalAmount = new Property<String>("TOTAL_AMOUNT", this);

/**
 * Java runs field initializers before the constructor body, so all eight properties already exist
 * when tryInitValidation runs.
 */
public MerchantUserReportsModel() {
		super(false);
		tryInitValidation();
	}
}
