/*
 * Model for the tip settings screen, built on the merchant locale model. It holds the three
 * editable tip values, the enabled and flat-or-percent flags, the stored flat and percent value
 * lists, and tipFocus, which holds one of the amount properties itself (the presenter sets it to
 * amount1). The field initializers run after super(merchant) and before tryInitValidation, so
 * validation set-up can see every @NotEmpty property.
 */
package com.paypal.here.activities.tipsettings;

import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.here.activities.merchantlocaleinfo.MerchantLocaleInfoModel;
import com.paypal.here.domain.merchant.IMerchant;

import java.math.BigDecimal;
import java.util.List;

public class TipSettingsModel extends MerchantLocaleInfoModel {
    @NotEmpty
    public final Property<BigDecimal> amount1 = new Property<BigDecimal>("TIP_AMOUNT1", this);
    @NotEmpty
    public final Property<BigDecimal> amount2 = new Property<BigDecimal>("TIP_AMOUNT2", this);
    @NotEmpty
    public final Property<BigDecimal> amount3 = new Property<BigDecimal>("TIP_AMOUNT3", this);
    @NotEmpty
    public final Property<Boolean> tipsEnabled = new Property<Boolean>("TIP_ENABLE", this);
    /**
     * True means flat currency tips; false means percentage tips.
     */
    @NotEmpty
    public final Property<Boolean> isFlatTipType = new Property<Boolean>("TIP_TYPE", this);
    @NotEmpty
    public final Property<Property>tipFocus = new Property<Property>("TIP_FOCUS", this);
    @NotEmpty
    public final Property<List<BigDecimal>>percentAmounts = new Property<List<BigDecimal>>("PERCENT_TIPS",this);
    @NotEmpty
    public final Property<List<BigDecimal>>flatAmounts = new Property<List<BigDecimal>>("FLAT_TIPS",this);

    public TipSettingsModel(IMerchant merchant) {
        super(merchant);
        tryInitValidation();
    }
}
