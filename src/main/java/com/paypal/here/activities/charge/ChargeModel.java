/*
 * Holds the charge screen's state as named `Property` fields on top of `OrderEntryModel`: business
 * name, cart total, currency decimals, tax and discount flags, the checked-in customer, available
 * features and sideloader start-up. Each property is created with a string key and this model as
 * its owner, and each is marked `@NotEmpty`. The constructor runs the superclass setup with the
 * merchant, then `tryInitValidation`, and only then sets the default item description from a
 * string resource.
 */
package com.paypal.here.activities.charge;

import android.content.Context;

import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.here.R;
import com.paypal.here.activities.charge.orderentry.OrderEntryModel;
import com.paypal.here.domain.merchant.AvailableFeatures;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.merchant.sdk.domain.CheckedInClient;

import java.math.BigDecimal;

public class ChargeModel extends OrderEntryModel
{
    @NotEmpty public final Property<String> defaultItemDescription = new Property<String>("DEFAULT_DESCRIPTION", this);
    @NotEmpty public final Property<String> merchantBusinessName = new Property<String>("MERCHANT_BUSINESS_NAME", this);
    @NotEmpty public final Property<BigDecimal> totalAmountForShoppingCart = new Property<BigDecimal>("TOTAL_AMOUNT_FOR_SHOPPING_CART", this);
    @NotEmpty public final Property<String> amountHint = new Property<String>("AMOUNT_HINT", this);
    @NotEmpty public final Property<Integer> currencyDecimal = new Property<Integer>("CURRENCY_DECIMAL", this);
    /**
     * `taxEnabled` and `discountEnabled` decide whether the cart list adds a tax row and a
     * discount row.
     */
    @NotEmpty public final Property<Boolean> taxEnabled = new Property<Boolean>("TAX_ENABLED", this);
    @NotEmpty public final Property<Boolean> taxIncludedInPrice = new Property<Boolean>("TAX_INCLUDED_IN_PRICE", this);
    @NotEmpty public final Property<Boolean> discountEnabled = new Property<Boolean>("IS_DISCOUNT_ENABLED", this);
    @NotEmpty public final Property<CheckedInClient> activeCustomer = new Property<CheckedInClient>("CHECKED_IN_CUSTOMER", this);
    @NotEmpty public final Property<Integer> checkedInCustomerListSize = new Property<Integer>("CHECKED_IN_CUSTOMER_LIST_SIZE", this);
    @NotEmpty public final Property<Boolean> payWithPaypal = new Property<Boolean>("PAY_WITH_PAYPAL", this);
    @NotEmpty public final Property<AvailableFeatures> availableFeatures = new Property<AvailableFeatures>("AVAILABLE_FEATURES", this);
    @NotEmpty public final Property<Boolean> initalizedWithSideloader = new Property<Boolean>("INITIALIZED_WITH_SIDELOADER",this);

    public ChargeModel(final Context context, final IMerchant merchant)
    {
        super(merchant);
        tryInitValidation();
        // `tryInitValidation` is called before this first `set`, and the text comes from the app's
        // localized resources, so `context` must not be null.
        defaultItemDescription.set(context.getResources().getString(R.string.NewTempSellableItemName));
    }
}
