package com.paypal.android.base.commons.patterns.mvc.model.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Put on a public Property of a BindingModel, it attaches a {@link EmailValidator} to that property.
 * A value that is not an email address fails the rule.
 */
@Validator( validatedBy = EmailValidator.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Email {
    String message() default "";
    int messageID() default 0;
    boolean validatesOnTargetUpdated() default false;
}
