/*
 * Holds the one bound property, the terms address, which the controller fills and the view loads;
 * NotEmpty marks it for the model's validation.
 */
package com.paypal.here.activities.onboarding.termsofuse;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;

public class TermsOfUseModel extends BindingModel {

    @NotEmpty
    public final Property<String> termsSite = new Property<String>("TERMS_SITE",this);

    /**
     * Validation is initialized here, once the annotated fields have been assigned.
     */
    public TermsOfUseModel(){
        super(false);
        tryInitValidation();
    }
}
