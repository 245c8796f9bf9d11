/*
 * Declares the view contract for the dialog that confirms a charge to a checked-in customer.
 */
package com.paypal.here.activities.charge.activecustomer;

import com.paypal.android.base.commons.patterns.mvc.view.IView;

import java.math.BigDecimal;

public class ActiveCustomerCharge {

    public interface View extends IView {
        void show();

        void dismiss();

        void onAmountTooHighForCheckin(BigDecimal totalAmount);
    }

}
