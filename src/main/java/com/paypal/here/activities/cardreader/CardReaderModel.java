/*
 * Model holding a single bound flag, IS_EMV_TRANSACTION, marked NotEmpty; the constructor calls
 * tryInitValidation after the superclass is set up.
 */
package com.paypal.here.activities.cardreader;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;

public class CardReaderModel extends BindingModel {

    @NotEmpty
    public final Property<Boolean> isEmvTransaction = new Property<Boolean>("IS_EMV_TRANSACTION", this);

    public CardReaderModel() {
        super(false);
        tryInitValidation();
    }
}
