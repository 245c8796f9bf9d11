package com.paypal.here.activities.onboarding.cardreadermailer;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;

public class CardReaderMailerModel extends BindingModel {

    /**
     * The shipping address as shown, and the id the server knows it by.
     */
    public final Property<String> address = new Property<String>("ADDRESS", this);

    public final Property<String> addressId = new Property<String>("ADDRESS_ID", this);

    /**
     * True while an address is chosen and no order is on its way.
     */
    public final Property<Boolean> canOrder = new Property<Boolean>("CAN_ORDER", this);

    public CardReaderMailerModel() {
        super(false);
        tryInitValidation();
    }
}
