/*
 * Checks that a string equals one fixed value. The value, message, message ID and target-update
 * flag come either from the three-argument constructor or from initialize reading an Equals
 * annotation. validate then writes the status, message and ID into the caller's ValidationResult.
 */
package com.paypal.android.base.commons.patterns.mvc.model.validation;

import com.paypal.android.base.util.StringUtils;

/**
 * See description on {@link Equals}
 */
public class EqualsValidator extends AbstractValidator<Equals, String> {
    private String _value;

    public EqualsValidator() {}

    public EqualsValidator( String value, String message, boolean validatesOnTargetUpdated ) {
        _value = value;
        _message = message;
        _validatesOnTargetUpdated = validatesOnTargetUpdated;
    }

    @Override
    public void initialize( Equals annotation ) {
        _message = annotation.message();
        _validatesOnTargetUpdated = annotation.validatesOnTargetUpdated();
        _messageID = annotation.messageID();
        _value = annotation.value();
    }

    @Override
    public void validate( String target, ValidationResult result ) {
        // When StringUtils.isEmpty reports the target empty, the check fails whatever _value
        // holds, so equals is only called on a target that passed this test.
        if ( StringUtils.isEmpty( target ) ) {
            result.withStatus( false ).withMessage( _message ).withMessageID(_messageID);
        } else {
            result.withStatus( target.equals( _value ) ).withMessage( _message ).withMessageID(_messageID);
        }
    }

    @Override
    public boolean validatesOnTargetUpdated() {
        // Returns the setting given by the constructor or annotation.
        return _validatesOnTargetUpdated;
    }
}
