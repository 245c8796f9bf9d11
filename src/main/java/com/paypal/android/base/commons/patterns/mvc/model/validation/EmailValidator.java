package com.paypal.android.base.commons.patterns.mvc.model.validation;

/**
 * A {@link ValidationRule} implementation that can ensure a {@link ObservableProperty#getValue() model value}
 * is a valid email address.  If the value is not a valid email address,
 * the {@link com.paypal.android.base.commons.patterns.mvc.model.validation.ValidationResult#isValid()} will be `false`.
 */
public class EmailValidator extends AbstractValidator<Email, String> {

    /**
     * Package-private so ValidatorProvider can create it and then call initialize.
     */
    EmailValidator() {}

    public EmailValidator( String message, boolean validatesOnTargetUpdated ) {
        _message = message;
        _validatesOnTargetUpdated = validatesOnTargetUpdated;
    }

    @Override
    public void initialize( Email annotation ) {
        _message = annotation.message();
        _messageID = annotation.messageID();
        _validatesOnTargetUpdated = annotation.validatesOnTargetUpdated();
    }

    @Override
    public void validate( String target, ValidationResult result ) {
        // The rule's message and ID are written whether the address passes or fails.
        result.withStatus( com.paypal.android.base.commons.validation.EmailValidator.isEmailValid( target )
        ).withMessage( _message ).withMessageID(_messageID);
    }
}
