/*
 * Bindable form state for the tax screen: the name, the rate as a percent, the default flag and
 * the merchant country, each marked @NotEmpty.
 */
package com.paypal.here.activities.managetax;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.android.base.domain.Country;

import java.math.BigDecimal;

public class ManageTaxModel extends BindingModel {

  public ManageTaxModel() {
    super(false);
    // Field initializers run after super(false) and before this call, so all four properties
    // already exist when validation is set up.
    tryInitValidation();
  }

  @NotEmpty
  public final Property<String> taxName = new Property<String>("TAX_NAME", this);
  @NotEmpty
  public final Property<BigDecimal> taxRate = new Property<BigDecimal>("TAX_RATE", this);
  @NotEmpty
  public final Property<Boolean> isDefaultTax = new Property<Boolean>("IS_DEFAULT", this);
  @NotEmpty
  public final Property<Country> country = new Property<Country>("COUNTRY", this);
}
