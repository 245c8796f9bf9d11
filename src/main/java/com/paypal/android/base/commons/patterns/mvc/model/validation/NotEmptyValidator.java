/*
 * Fails a string that StringUtils.isEmpty reports as empty and passes any other, writing the
 * message and ID into the given ValidationResult.
 */
package com.paypal.android.base.commons.patterns.mvc.model.validation;

import com.paypal.android.base.util.StringUtils;

public class NotEmptyValidator extends AbstractValidator<NotEmpty, String> {

    /**
     * Sets a non-null empty message and turns target-update validation off, so an instance used
     * without initialize still reports a message.
     */
    public NotEmptyValidator() {
        _message = "";
        _validatesOnTargetUpdated = false;
    }

    public NotEmptyValidator( String message, boolean validatesOnTargetUpdated ) {
        _message = message;
        _validatesOnTargetUpdated = validatesOnTargetUpdated;
    }

    @Override
    public void initialize( NotEmpty annotation ) {
        _message = annotation.message();
        _messageID = annotation.messageID();
        _validatesOnTargetUpdated = annotation.validatesOnTargetUpdated();
    }

    @Override
    public void validate( String target, ValidationResult result ) {
        result.withStatus(
                !StringUtils.isEmpty( target )
        ).withMessage( _message ).withMessageID(_messageID);
    }
}
