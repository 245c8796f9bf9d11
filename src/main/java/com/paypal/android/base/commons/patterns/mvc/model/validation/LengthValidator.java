/*
 * Checks a string's length against an exact length, a min/max range or a single bound, taken from
 * a constructor or a Length annotation, and records the outcome in the given ValidationResult.
 */
package com.paypal.android.base.commons.patterns.mvc.model.validation;

import com.paypal.android.base.util.StringUtils;

public class LengthValidator extends AbstractValidator<Length, String> {
    private int _min;
    private int _max;
    private int _length;

    LengthValidator() {}

    public LengthValidator( int min, int max, String message, boolean validatesOnTargetUpdated ) {
        _min = min;
        _max = max;
        _message = message;
        _validatesOnTargetUpdated = validatesOnTargetUpdated;
    }

    public LengthValidator( int length, String message, boolean validatesOnTargetUpdated ) {
        _length = length;
        _message = message;
        _validatesOnTargetUpdated = validatesOnTargetUpdated;
    }

    @Override
    public void initialize( Length annotation ) {
        _message = annotation.message();
        _messageID = annotation.messageID();
        _validatesOnTargetUpdated = annotation.validatesOnTargetUpdated();
        _min = annotation.min();
        _max = annotation.max();
        _length = annotation.length();
    }

    @Override
    public void validate( String target, ValidationResult result ) {
        boolean isValid = true;
        // Only positive values count as set, so the annotation default of -1 and a zero both
        // switch a bound off; each constructor leaves the fields it does not take at 0.
        boolean minSet = _min > 0;
        boolean maxSet = _max > 0;
        boolean lengthSet = _length > 0;
        int targetLen;

        // An empty target is measured as length 0, so with min 1 it fails, and with no bound set
        // isValid stays true.
        targetLen = StringUtils.isEmpty( target ) ? 0 : target.length();

        // An exact length wins over min and max; with length 12 and min 5, a 10-character target
        // fails.
        if ( lengthSet ) {
            isValid = targetLen == _length;
        } else if ( (maxSet && minSet )) {
            isValid = targetLen >= _min && targetLen <= _max;
        } else if ( maxSet ) {
            isValid = targetLen <= _max;
        } else if ( minSet ) {
            isValid = targetLen >= _min;
        }

        result.withStatus( isValid ).withMessage( _message ).withMessageID(_messageID);
    }
}
