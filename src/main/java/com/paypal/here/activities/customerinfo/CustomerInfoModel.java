/*
 * Holds the editable customer fields as bound properties, each carrying its declarative validation
 * rule. Length limits cap every text field and country must not be empty. The email gets an extra
 * format check through customValidate, which the presenter calls separately from the
 * annotation-based validate.
 */
package com.paypal.here.activities.customerinfo;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
import com.paypal.android.base.commons.patterns.mvc.model.validation.Length;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.android.base.commons.patterns.mvc.model.validation.ValidationResult;
import com.paypal.android.base.commons.validation.EmailValidator;
import com.paypal.android.base.util.StringUtils;

public class CustomerInfoModel extends BindingModel {
    /**
     * Maximum character counts used by the Length annotations on the properties below.
     */
    private static final int MAXLENGTH_FIRSTNAME = 30;
    private static final int MAXLENGTH_LASTNAME = 30;
    private static final int MAXLENGTH_EMAIL = 260;
    private static final int MAXLENGTH_PHONE = 25;
    private static final int MAXLENGTH_COMPANY = 100;
    private static final int MAXLENGTH_ADDRESS1 = 60;
    private static final int MAXLENGTH_ADDRESS2 = 60;
    private static final int MAXLENGTH_CITY = 60;
    private static final int MAXLENGTH_STATE = 25;
    private static final int MAXLENGTH_NOTES = 40;
    private static final int MAXLENGTH_POSTALCODE = 25;

    /**
     * Set by the presenter from the merchant's country, not from user input.
     */
    @NotEmpty
    final public Property<String> country = new Property<String>("COUNTRY", this);

    @Length(max = MAXLENGTH_FIRSTNAME)
    final public Property<String> firstName = new Property<String>("FIRST_NAME", this);

    @Length(max = MAXLENGTH_LASTNAME)
    final public Property<String> lastName = new Property<String>("LAST_NAME", this);

    @Length(max = MAXLENGTH_EMAIL)
    final public Property<String> email = new Property<String>("EMAIL", this);

    @Length(max = MAXLENGTH_PHONE)
    final public Property<String> phone = new Property<String>("PHONE", this);

    @Length(max = MAXLENGTH_COMPANY)
    final public Property<String> company = new Property<String>("COMPANY", this);

    @Length(max = MAXLENGTH_ADDRESS1)
    final public Property<String> address1 = new Property<String>("ADDRESS1", this);

    @Length(max = MAXLENGTH_ADDRESS2)
    final public Property<String> address2 = new Property<String>("ADDRESS2", this);

    @Length(max = MAXLENGTH_CITY)
    final public Property<String> city = new Property<String>("CITY", this);

    @Length(max = MAXLENGTH_STATE)
    final public Property<String> state = new Property<String>("STATE", this);

    @Length(max = MAXLENGTH_POSTALCODE)
    final public Property<String> postalCode = new Property<String>("POSTAL_CODE", this);

    @Length(max = MAXLENGTH_NOTES)
    final public Property<String> notes = new Property<String>("NOTES", this);

    public CustomerInfoModel() {
        // Runs the framework's validation setup so the annotations on the properties take effect;
        // the field initializers have already created every property by the time the constructor
        // body runs.
        tryInitValidation();
    }

    /**
     * Returns a passing result for every property except email. Email passes when the validator
     * accepts its format or when it is empty, so an absent email is allowed; for example an empty
     * value passes, while a value the validator rejects fails.
     */
    public ValidationResult customValidate(PropertyKeys property) {
        ValidationResult result = ValidationResult.forProperty(property);
        boolean status = true;

        if (property.equals(email)) {
            status = isValidEmail() || StringUtils.isEmpty(email.value());
        }

        result.withStatus(status);
        return result;
    }

    /**
     * Delegates the format check for the current email value to the shared email validator.
     */
    private boolean isValidEmail() {
        String emailAddress = email.value();
        return EmailValidator.isEmailValid(emailAddress);
    }
}
