/*
 * Binding model for the military-address notice. It adds no properties of its own and only sets up
 * validation when constructed.
 */
package com.paypal.here.activities.onboarding.militaryaddress;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;

public class MilitaryAddressModel extends BindingModel {

    public MilitaryAddressModel() {
        super( false );
        tryInitValidation();
    }

}
