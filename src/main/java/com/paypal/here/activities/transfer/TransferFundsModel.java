/*
 * Binding model for the transfer screen. It holds the merchant's accounts and balances, the chosen
 * indices, the entered amount, the currency and the withdrawal details as named properties. Each
 * property carries @NotEmpty, so validation covers all of them once tryInitValidation runs.
 */
package com.paypal.here.activities.transfer;

import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.android.base.util.Money;
import com.paypal.here.activities.merchantlocaleinfo.MerchantLocaleInfoModel;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.money.AbstractFundingSourceObject;
import com.paypal.here.domain.money.WithdrawObject;

import java.util.Currency;
import java.util.List;

public class TransferFundsModel extends MerchantLocaleInfoModel {

    /**
     * The list of accounts
     */
    @NotEmpty
    public final Property<List<AbstractFundingSourceObject>> accounts = new Property<List<AbstractFundingSourceObject>>("ACCOUNTS", this);


    /**
     * The available balances
     */
    @NotEmpty
    public final Property<List<Money>> balances = new Property<List<Money>>("BALANCES", this);

    /**
     * Index of the chosen balance; like every other property here, it is validated as not empty.
     */
    @NotEmpty
    public final Property<Integer> selectedBalanceIndex = new Property<Integer>("SELECTED_BALANCE_INDEX", this);

    /**
     * The selected account index to transfer to
     */
    @NotEmpty
    public final Property<Integer> selectedAccountIndex = new Property<Integer>("SELECTED_ACCOUNT_INDEX", this);

    /**
     * This is the transfer amount value that the user has entered
     */
    @NotEmpty
    public final Property<Money> transferAmount = new Property<Money>("ENTERED_TRANSFER_AMOUNT", this);

    /**
     * Currency
     */
    @NotEmpty
    public final Property<Currency> currency = new Property<Currency>("CURRENCY", this);

    /**
     * The withdrawal details
     */
    @NotEmpty
    public final Property<WithdrawObject> withdrawObject = new Property<WithdrawObject>("WITHDRAW_OBJECT", this);


    public TransferFundsModel(final IMerchant merchant) {
        super(merchant);
        // Called from the constructor body because Java runs the property field initializers only
        // after super(merchant) returns. Validation set up any earlier would see these properties
        // as null.
        tryInitValidation();
    }

}
