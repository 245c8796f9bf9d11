/*
 * Holds the values the tip screen binds to: the currency symbol, the preset tip list, the invoice
 * total and subtotal, and the tax and manual-entry flags. Each property is marked @NotEmpty for
 * the base model's validation.
 */
package com.paypal.here.activities.tip;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.merchant.sdk.domain.shopping.Tip;

import java.math.BigDecimal;
import java.util.List;

public class AddTipModel extends BindingModel {

    @NotEmpty
    public final Property<String> currencySymbol = new Property<String>("CURRENCY", this);
    @NotEmpty
    public final Property<List<Tip>> tipValues = new Property<List<Tip>>("TIP_VALUES", this);
    @NotEmpty
    public final Property<BigDecimal> totalAmount = new Property<BigDecimal>("TOTAL_AMOUNT", this);
    @NotEmpty
    public final Property<BigDecimal> subTotalAmount = new Property<BigDecimal>("SUB_TOTAL_AMOUNT", this);
    @NotEmpty
    public final Property<Boolean> isTaxEnabled = new Property<Boolean>("TAX_ENABLED", this);
    @NotEmpty
    public final Property<Boolean> isManualEntry = new Property<Boolean>("IS_MANUAL_ENTRY", this);

    public AddTipModel() {
        super(false);
        // The field initialisers have already run when this line is reached, so validation can be
        // set up over every property.
        tryInitValidation();
    }
}
