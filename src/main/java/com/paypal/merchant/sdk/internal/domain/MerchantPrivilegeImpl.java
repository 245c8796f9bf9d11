/*
 * Holds two card-network permission flags behind the MerchantPrivilege interface, read through the
 * overridden getters and changed through same-named one-argument setters.
 */
package com.paypal.merchant.sdk.internal.domain;

import com.paypal.merchant.sdk.domain.MerchantPrivilege;

public class MerchantPrivilegeImpl implements MerchantPrivilege {

    private boolean mCanProcessAmex;
    private boolean mCanProcessDiscover;

    /**
     * Both flags start true, so a merchant may process both networks until a setter turns one off.
     */
    public MerchantPrivilegeImpl() {
        mCanProcessAmex = true;
        mCanProcessDiscover = true;
    }

    @Override
    public boolean canProcessAMEX() {
        return mCanProcessAmex;
    }

    public void canProcessAMEX(boolean canProcessAmex) {
        mCanProcessAmex = canProcessAmex;
    }

    @Override
    public boolean canProcessDiscover() {
        return mCanProcessDiscover;
    }

    public void canProcessDiscover(boolean canProcessDiscover) {
        mCanProcessDiscover = canProcessDiscover;
    }
}
