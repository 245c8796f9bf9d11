/*
 * Bindable state for the tax calculation screen: whether tax is included in the item price, plus
 * the merchant locale and the currency fraction digits used to format the example amounts. Each
 * property is marked NotEmpty. Field initialisers run before the constructor body, so validation
 * starts with all three properties already created.
 */
package com.paypal.here.activities.taxsettings.calculation;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;

import java.util.Locale;

public class TaxCalculationModel extends BindingModel
{
    @NotEmpty
    public final Property<Boolean> taxIncludedInPrice = new Property<Boolean>("TAX_INCLUDED_IN_ITEM_PRICE", this);
    
    @NotEmpty
    public final Property<Locale> locale = new Property<Locale>("LOCALE", this);

    @NotEmpty
    public final Property<Integer> fractionDigits = new Property<Integer>("NUMBER_DIGITS", this);
    
    public TaxCalculationModel()
    {
        super(false);        
        this.tryInitValidation();
    }
}
