package com.paypal.android.base.commons.patterns.mvc.model.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The {@link Auditable} class works by examining a {@link Model} class
 * and looking for fields defined on the class that have {@link ValidationRule}
 * instances associated to them.  By using this annotation, you bind a specific
 * {@link ValidationRule} templateClass to the {@link AnnotatedProperty} being annotated.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface Validator {
    /**
     * RUNTIME retention lets reflection read this class. It must also be registered in
     * ValidatorProvider, otherwise get returns null.
     */
    Class<? extends ValidationRule<?,?>> validatedBy();
}
