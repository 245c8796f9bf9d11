/*
 * A binding model for the send-invoice form. It holds eight properties, each keyed by an
 * upper-case name and annotated @NotEmpty: total, locale, email, due text and date, first and last
 * name, and country code.
 */
package com.paypal.here.activities.invoice;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.android.base.util.Money;

import java.util.Date;
import java.util.Locale;

public class SendInvoiceModel extends BindingModel {

    @NotEmpty
    public final Property<Money> total = new Property<Money>("TOTAL", this);

    @NotEmpty
    public final Property<Locale> locale = new Property<Locale>("LOCALE", this);

    @NotEmpty
    public final Property<String> email = new Property<String>("EMAIL", this);

    @NotEmpty
    public final Property<String> paymentDue = new Property<String>("PAYMENT_DUE", this);

    @NotEmpty
    public final Property<Date> paymentDueDate = new Property<Date>("PAYMENT_DUE_DATE", this);

    @NotEmpty
    public final Property<String> firstName = new Property<String>("FIRST_NAME", this);

    @NotEmpty
    public final Property<String> lastName = new Property<String>("LAST_NAME", this);

    @NotEmpty
    public final Property<String> countryCode = new Property<String>("COUNTRY_CODE", this);

    public SendInvoiceModel() {
        super(false);
        // Field initializers run before the constructor body, so every annotated property already
        // exists when validation is set up here.
        tryInitValidation();
    }
}
