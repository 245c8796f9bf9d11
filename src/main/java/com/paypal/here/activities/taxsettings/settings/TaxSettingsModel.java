/*
 * Bindable state for the tax settings screen: whether tax is on, the list of rates, the rate
 * picked for editing and whether item prices include tax. The presenter fills it from the tax
 * service and reacts in modelChanged to changes of the last three properties, but not to taxList.
 */
package com.paypal.here.activities.taxsettings.settings;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.here.domain.shopping.TaxRate;

import java.util.List;

public class TaxSettingsModel extends BindingModel {

    @NotEmpty
    public final Property<Boolean> isTaxEnabled = new Property<Boolean>("TAX_ENABLED", this);
    @NotEmpty
    public final Property<List<TaxRate>> taxList = new Property<List<TaxRate>>("TAX_LIST", this);
    @NotEmpty
    public final Property<TaxRate> taxToEdit = new Property<TaxRate>("TAX_TO_EDIT", this);
    @NotEmpty
    public final Property<Boolean> isTaxInclusive = new Property<Boolean>("TAX_INCLUDED_IN_ITEM_PRICE", this);

    public TaxSettingsModel() {
        super(false);
        tryInitValidation();
    }

}
