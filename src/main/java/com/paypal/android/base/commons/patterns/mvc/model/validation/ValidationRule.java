package com.paypal.android.base.commons.patterns.mvc.model.validation;

import java.lang.annotation.Annotation;

/**
 * Assistant that can validate a {@link ObservableProperty} object.
 * A property that has a `@NotNull` anotation is an example of where
 * a validation handler is needed to deliver the desired `isRequired` rule.
 *
 * @param <A> The annotation type to initialize the validator with.
 */
public interface ValidationRule<A extends Annotation, T> {
    /**
     * The factories call this once, before validate, and only when the annotation type matches.
     */
    void initialize( A annotation );

    /**
     * Writes into the given result instead of returning one.
     */
    void validate( T target, ValidationResult result );
    
    boolean validatesOnTargetUpdated();
}
