/*
 * Holds the two values the order-card-reader view needs: the action bar to configure and the
 * customer service number shown in its text.
 */
package com.paypal.here.activities.ordercardreader;

import android.support.v7.app.ActionBar;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;

public class OrderCardReaderModel extends BindingModel {

    /**
     * Both properties are annotated NotEmpty, and the controller sets each one before hooking up
     * the screen.
     */
    @NotEmpty
    final public Property<ActionBar> actionBar = new Property<ActionBar>("ACTION_BAR", this);

    @NotEmpty
    final public Property<String> customerServiceNumber =
            new Property<String>("CUSTOMER_SERVICE_NUMBER", this);

    public OrderCardReaderModel() {
        super(false);
        tryInitValidation();
    }
}
