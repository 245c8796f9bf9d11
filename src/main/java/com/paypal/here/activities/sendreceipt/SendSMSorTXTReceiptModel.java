package com.paypal.here.activities.sendreceipt;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.here.domain.shopping.PPHInvoice;

/**
 * MVP Model for sending an SMS Receipt to a Customer.
 */
public class SendSMSorTXTReceiptModel extends BindingModel {

    /**
     * Either email, phone, or none, depending on how the merchant wishes to
     * send the receipt to a customer.
     */
    @NotEmpty
    public final Property<String> sendMethod = new Property<String>("SEND_METHOD", this);

    /**
     * This is the calling code for the merchant country.  For example, the calling code for the US is "+1".
     */
    @NotEmpty
    public final Property<String> merchantPhoneCode = new Property<String>("MERCHANT_COUNTRY_PHONE_CODE", this);

    /**
     * This is a code like US or AU depending on the country of the logged in merchant
     */
    @NotEmpty
    public final Property<String> merchantCountryCode = new Property<String>("MERCHANT_COUNTRY_CODE", this);

    /**
     * Invoice to which to associate the send request.
     */
    @NotEmpty
    public final Property<PPHInvoice> invoice = new Property<PPHInvoice>("INVOICE", this);

    /**
     * This is the phone number or email address to which to send.
     */
    @NotEmpty
    public final Property<String> sendAddress = new Property<String>("SEND_ADDRESS", this);

    /**
     * This is the calling code for the selected country or no country if the method is email.
     * For example, if the selected country is the US, then this value would be +1.
     */
    @NotEmpty
    public final Property<String> selectedCallingCode = new Property<String>("CALLING_CODE", this);

    /**
     * A boolean value indicating whether to send a refund receipt or not.
     */
    @NotEmpty
    public final Property<Boolean> isRefund = new Property<>("IS_REFUND", this);

    /**
     * The controller sets sendMethod, isRefund, merchantCountryCode and merchantPhoneCode itself,
     * before the view and presenter are created.
     */
    public SendSMSorTXTReceiptModel() {
        super(false);
        // Java runs the field initialisers above before this line, so every @NotEmpty property
        // exists when validation is set up.
        tryInitValidation();
    }
}
