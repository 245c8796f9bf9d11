/*
 * Holds two boolean properties that the status view binds to by key: whether the merchant may
 * order a reader, and whether both chip and audio readers are supported. The controller sets them
 * before the view is hooked up.
 */
package com.paypal.here.activities.charge.cardreadernotification;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;

public class CardReaderStatusModel extends BindingModel {

    @NotEmpty
    public final Property<Boolean> canOrderReader = new Property<Boolean>(
            "CAN_ORDER_READER", this);

    @NotEmpty
    public final Property<Boolean> canSupportBothReaders = new Property<Boolean>(
            "CAN_SUPPORT_BOTH_READERS", this);

}
