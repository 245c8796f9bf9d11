/*
 * Binding model with no properties for the transfer-complete screen; it only runs the base setup
 * with false and then tryInitValidation.
 */
package com.paypal.here.activities.transfercomplete;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;

public class TransferCompleteModel extends BindingModel
{
    public TransferCompleteModel()
    {
        super(false);

        tryInitValidation();
    }
}
