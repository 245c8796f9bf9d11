/*
 * Bindable form state for the business info screen, with one named Property per editable value.
 * The presenter fills the properties from the active merchant when the view initializes and reads
 * them back when validating and saving. Most properties carry @NotEmpty. Only zipRequired and
 * abnRequired, the flags the presenter sets to drive validation, lack it.
 */
package com.paypal.here.activities.businessinfo;

import android.support.v7.app.ActionBar;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;

public class BusinessInfoModel extends BindingModel {


    @NotEmpty
    public final Property<String> logoURL = new Property<String>("LOGO_URL", this);

    @NotEmpty
    public final Property<String> address1 = new Property<String>("ADDRESS1", this);

    @NotEmpty
    public final Property<String> address2 = new Property<String>("ADDRESS2", this);

    @NotEmpty
    public final Property<String> city = new Property<String>("CITY", this);

    @NotEmpty
    public final Property<String> state = new Property<String>("STATE", this);

    @NotEmpty
    public final Property<String> postal = new Property<String>("POSTAL", this);

    @NotEmpty
    public final Property<String> phone = new Property<String>("PHONE", this);

    @NotEmpty
    public final Property<String> website = new Property<String>("WEBSITE", this);

    @NotEmpty
    public final Property<String> email = new Property<String>("EMAIL", this);

    @NotEmpty
    public final Property<String> twitter = new Property<String>("TWITTER", this);

    @NotEmpty
    public final Property<String> vatNumber = new Property<String>("VAT_NUMBER", this);

    @NotEmpty
    public final Property<String> statementName = new Property<String>("STATEMENT_NAME", this);

    @NotEmpty
    public final Property<String> returnPolicy = new Property<String>("RETURN_POLICY", this);

    @NotEmpty
    public final Property<ActionBar> actionBar  = new Property<ActionBar>("ACTION_BAR", this);

    @NotEmpty
    public final Property<String> businessName  = new Property<String>("BUSINESS_NAME", this);

    /**
     * Set by the controller from the active user's country during initComponents.
     */
    @NotEmpty
    public final Property<String> countryCode = new Property<String>("COUNTRY_CODE", this);

    /**
     * Must be set before validateFields runs, because that method unboxes this value.
     */
    public final Property<Boolean> zipRequired = new Property<Boolean>("ZIP_REQUIRED", this);

    /**
     * True only for Australian merchants with tax ID support; it makes a non-empty VAT number
     * subject to the ABN check.
     */
    public final Property<Boolean> abnRequired = new Property<Boolean>("ABN_REQUIRED", this);

    @NotEmpty
    public final Property<String> note = new Property<String>("NOTE", this);

    public BusinessInfoModel() {
        // Java runs all field initializers after this super call returns, so every Property exists
        // by the time tryInitValidation runs.
        super(false);
        tryInitValidation();
    }
}
