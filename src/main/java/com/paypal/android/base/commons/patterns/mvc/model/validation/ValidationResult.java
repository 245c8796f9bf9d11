/*
 * Holds the outcome of one rule for one property: forProperty creates it, a rule's validate fills
 * it through chained with-calls, and callers read it through the getters. A status never set reads
 * as false.
 */
package com.paypal.android.base.commons.patterns.mvc.model.validation;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;

public class ValidationResult {
    PropertyKeys _property;
    boolean _isValid;
    String _message;
    int _messageID;

    /**
     * The private constructor forces creation through forProperty.
     */
    private ValidationResult() {}

    public static ValidationResult forProperty( PropertyKeys property ) {
        ValidationResult result = new ValidationResult();
        result._property = property;
        return result;
    }

    /**
     * Each with-method returns this so a rule can set status, message and ID in one expression.
     */
    public ValidationResult withStatus( boolean isValid ) {
        _isValid = isValid;
        return this;
    }

    public ValidationResult withMessage( String message ) {
        _message = message;
        return this;
    }

    public ValidationResult withMessageID( int messageID ) {
        _messageID = messageID;
        return this;
    }

    public boolean isValid() {
        return _isValid;
    }

    public Optional<String> getMessage() {
        // A null message yields an absent Optional.
        return _message == null ? Optional.<String>absent() : Optional.of( _message );
    }

    public Optional<Integer> getMessageID() {
        // An ID of 0, the annotation default, counts as no ID and yields absent.
        return _messageID == 0
            ? Optional.<Integer>absent()
            : Optional.of(_messageID);
    }

    public PropertyKeys getProperty() {
        return _property;
    }
}
