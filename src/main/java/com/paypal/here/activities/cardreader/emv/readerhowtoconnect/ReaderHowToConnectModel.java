/*
 * Holds the two emv reader display names as bindable properties. The presenter sets them from the
 * merchant's country, and the view reads them for the button labels.
 */
package com.paypal.here.activities.cardreader.emv.readerhowtoconnect;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;

public class ReaderHowToConnectModel extends BindingModel {
    public final Property<String> blackEmvReaderName = new Property<String>("BLACK_EMV_READER_NAME", this);
    public final Property<String> whiteEmvReaderName = new Property<String>("WHITE_EMV_READER_NAME", this);

    public ReaderHowToConnectModel() {
        super(false);
        tryInitValidation();
    }
}
