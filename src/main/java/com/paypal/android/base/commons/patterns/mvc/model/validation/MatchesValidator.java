/*
 * Checks a string against a regular expression compiled once, in the constructor or in initialize,
 * and records the outcome with the message and ID.
 */
package com.paypal.android.base.commons.patterns.mvc.model.validation;

import java.util.regex.Pattern;

/**
 * See description on {@link Matches}
 */
public class MatchesValidator extends AbstractValidator<Matches, String> {
    private Pattern _pattern;

    MatchesValidator() {}

    public MatchesValidator( String pattern, String message, boolean validatesOnTargetUpdated ) {
        _pattern = Pattern.compile( pattern );
        _message = message;
        _validatesOnTargetUpdated = validatesOnTargetUpdated;
    }

    @Override
    public void initialize( Matches annotation ) {
        _message = annotation.message();
        _messageID = annotation.messageID();
        _validatesOnTargetUpdated = annotation.validatesOnTargetUpdated();
        // Compiling here means a malformed pattern throws from initialize rather than during
        // validate.
        _pattern = Pattern.compile( annotation.pattern() );
    }

    @Override
    public void validate( String target, ValidationResult result ) {
        // find succeeds when any substring matches, so "\d" accepts "a1"; anchors are needed to
        // match the whole value. A null target fails.
        result.withStatus( target != null && _pattern.matcher( target ).find() ).withMessage( _message ).withMessageID(_messageID);
    }
}
