/*
 * Empty binding model for the quick tips screen; it declares no properties and only sets up
 * validation.
 */
package com.paypal.here.activities.swiperpracticetool.quicktips;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;

public class QuickTipsModel extends BindingModel
{

    public QuickTipsModel()
    {
        super(false);
        this.tryInitValidation();
    }
}
