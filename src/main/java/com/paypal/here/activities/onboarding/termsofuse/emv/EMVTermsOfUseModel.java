package com.paypal.here.activities.onboarding.termsofuse.emv;

import com.paypal.here.activities.onboarding.termsofuse.TermsOfUseModel;

public class EMVTermsOfUseModel extends TermsOfUseModel {

    /**
     * Validation is initialized again once this subclass has been constructed.
     */
    public EMVTermsOfUseModel() {
        // TermsOfUseModel's constructor has already called this, so validation setup runs twice
        // for this class.
        tryInitValidation();
    }
}
