package com.paypal.android.base.commons.patterns.mvc.model.validation;

/**
 * A {@link ValidationRule} implementation that can ensure a {@link ObservableProperty#getValue()}
 * is not null.  If the value is null, the {@link com.paypal.android.base.commons.patterns.mvc.model.validation.ValidationResult#isValid()}
 * will be `false`.
 */
public class NotNullValidator extends AbstractValidator<NotNull, Object> {

    /**
     * Package-private so ValidatorProvider can create it and then call initialize.
     */
    NotNullValidator() {
        super();
    }

    public NotNullValidator( String message, boolean validatesOnTargetUpdated ) {
        this();
        _message = message;
        _validatesOnTargetUpdated = validatesOnTargetUpdated;
    }

    @Override
    public void initialize( NotNull annotation ) {
        _message = annotation.message();
        _messageID = annotation.messageID();
        _validatesOnTargetUpdated = annotation.validatesOnTargetUpdated();
    }

    @Override
    public void validate( Object target, ValidationResult result ) {
        // The target type is Object, so this rule applies to any field type.
        result.withStatus( target != null ).withMessage( _message ).withMessageID(_messageID);
    }
}
