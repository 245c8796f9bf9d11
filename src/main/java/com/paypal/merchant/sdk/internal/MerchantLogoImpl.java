package com.paypal.merchant.sdk.internal;

import com.paypal.merchant.sdk.domain.MerchantLogo;

/**
 * {@link MerchantLogo} holding the status of the logo call.
 */
public class MerchantLogoImpl implements MerchantLogo {

    private final String mStatus;

    public MerchantLogoImpl(String status) {
        mStatus = status;
    }

    @Override
    public String getStatus() {
        return mStatus;
    }
}
