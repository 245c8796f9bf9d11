package com.paypal.android.base.commons.patterns.mvc.model.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Put on a public Property of a BindingModel, it attaches a {@link NotNullValidator} to that property.
 * A null value fails the rule.
 */
@Validator( validatedBy = NotNullValidator.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NotNull {
    String message() default "";
    int messageID() default 0;
    boolean validatesOnTargetUpdated() default false;
}
