/*
 * Contract for merchant session state. It covers the current merchant and its context, and the
 * list of accepted payment methods with a reset to defaults. It also covers per-payer
 * previous-login records with the last logged-in payer ID, and recording the last country a login
 * succeeded in.
 */
package com.paypal.here.dao.repositories.merchant;

import com.paypal.android.base.domain.Country;
import com.paypal.here.domain.merchant.IMutableMerchant;
import com.paypal.here.domain.merchant.MerchantContext;
import com.paypal.here.domain.merchant.PreviousLoginInfo;
import com.paypal.merchant.sdk.domain.PaymentMethod;

import java.util.List;
import java.util.Map;

public interface MerchantRepository {
    /*
        IMerchant Related Methods.
     */
    IMutableMerchant getMerchant();

    void setMerchant(IMutableMerchant merchant);

    /*
        Payment Method Accepted Methods.
     */
    void resetAcceptedPayments();

    void setAcceptedPaymentMethods(List<PaymentMethod> paymentMethods);

    List<PaymentMethod> getAcceptedPaymentMethods();

    /*
        Previous login methods
     */

    String getLastLoggedInPayerId();

    /**
     * Returns the record belonging to the last logged-in payer, if one exists.
     */
    PreviousLoginInfo getPreviousLoginInfo();

    Map<String, PreviousLoginInfo> getPreviousLoginInfoMap();

    void updatePreviousLoginInfo(PreviousLoginInfo previousLoginInfo, String payerId);

    void removePreviousLoginInfo(PreviousLoginInfo info);

    void clearPreviousLoginInfoMap();

    void setLastGoodLoginCountry(Country country);

    /*
        Merchant Context Methods
     */

    void setMerchantContext(MerchantContext merchantContext);

    MerchantContext getMerchantContext();
}
