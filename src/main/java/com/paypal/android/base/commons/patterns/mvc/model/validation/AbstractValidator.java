package com.paypal.android.base.commons.patterns.mvc.model.validation;

import java.lang.annotation.Annotation;

/**
 * Convenience implementation of {@link ValidationRule} which initialize this class'
 * internal properties with the provided annotation.
 * All other implementations should extend this class instead of implementing {@link ValidationRule}
 * directly.
 *
 * @param <A> The <code>Annotation</code> type to initialize.
 */
public abstract class AbstractValidator<A extends Annotation, T> implements ValidationRule<A, T> {
    /**
     * Set either by initialize from the annotation or by a subclass constructor. Constructors take
     * no message ID, so it stays 0, which ValidationResult reports as absent.
     */
    protected boolean _validatesOnTargetUpdated;
    protected String _message;
    protected int _messageID;

    @Override
    public boolean validatesOnTargetUpdated() {
        // Subclasses may override this and ignore the field.
        return _validatesOnTargetUpdated;
    }

    /**
     * Returns the message ID associated with the validation rule.
     *
     * @return Returns the message ID associated with the validation rule.
     */
    public int getMessageID() {
        return _messageID;
    }

    /**
     * Returns the message associated with the validation rule.  If the property that
     * this validation rule is assigned to contains an error or warning, this it the message
     * that will be displayed to notify users of the problem.
     * 
     * @return Returns the message associated with the validation rule.
     */
    public String getMessage() {
        return _message;
    }
}
