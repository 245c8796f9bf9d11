/*
 * Binding model holding one boolean property that picks the chip-and-PIN or signature variant of
 * the payment tutorial.
 */
package com.paypal.here.activities.emvtutorial.emvpaymenttutorial;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;

public class EMVPaymentTutorialModel extends BindingModel
{
    /**
     * Registered with this model under the key IS_CHIP_PIN_TUTORIAL; the controller sets it from
     * its arguments and the view reads it once in initLayout.
     */
    public final Property<Boolean> isChipAndPinTutorial = new Property<>(
        "IS_CHIP_PIN_TUTORIAL", this);

    public EMVPaymentTutorialModel()
    {
        super(false);
        tryInitValidation();
    }
}
