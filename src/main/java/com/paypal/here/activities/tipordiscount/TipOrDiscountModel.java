/*
 * Holds the observable state of the tip or discount screen as Property fields, each named by a
 * string key and owned by this model. The presenter writes the amount, its type, the totals and
 * the previous tip and discount, and reads them back to validate and recompute.
 */
package com.paypal.here.activities.tipordiscount;

import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.here.activities.merchantlocaleinfo.MerchantLocaleInfoModel;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.merchant.sdk.domain.shopping.Discount;

import java.math.BigDecimal;

/**
 *
 * The model for the Tip, or discount screen
 */
public class TipOrDiscountModel extends MerchantLocaleInfoModel
{
    public final Property<ITipOrDiscount.TipDiscount> type = new Property<>("TIP_DISCOUNT", this);
    public final Property<ITipOrDiscount.AmountType> amountType = new Property<>("AMOUNT_TYPE", this);
    /**
     * Holds a currency amount or a percent, depending on amountType.
     */
    public final Property<BigDecimal> amount = new Property<>("AMOUNT", this);
    public final Property<BigDecimal> subTotal = new Property<>("SUBTOTAL", this);
    public final Property<BigDecimal> grandTotal = new Property<>("GRAND_TOTAL", this);
    public final Property<Discount> previousDiscount = new Property<>("PREVIOUS_DISCOUNT", this);
    public final Property<BigDecimal> previousTip = new Property<>("PREVIOUS_TIP", this);
    public final Property<BigDecimal> previousDiscountAmount = new Property<>("PREVIOUS_DISCOUNT_AMOUNT", this);

    public TipOrDiscountModel(final IMerchant merchant) {
        super(merchant);
        // Field initializers run right after super returns, so every Property above exists when
        // validation setup runs.
        tryInitValidation();
    }

}
