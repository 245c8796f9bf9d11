package com.paypal.android.base.commons.patterns.mvc.model.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Instructs the validation system to ensure that the annotated property
 * is equal to the {@link #value()} parameter.  This annotation is very
 * useful when a password and a password-confirmation field are presented.
 * <br/><br/>
 * <pre>
 * \@Auditable
 * NotNull String passwordField;
 * \@Auditable \@Observable \@Model("passwordField")
 * \@Equals("passwordField") String confirmField;
 * </pre>
 * <br/>
 * In the above example, the `confirmField` will cause user interface
 * components to display errors until the `confirmField` matches the
 * value defined on the `passwordField`.
 * <p/>
 * All validation annotations should be used with the `@Auditable` annotation
 * and with the `@Observable` annotation and `@Model()` annotation.  This will
 * cause the runtime to assign a `ValidationRule` when the templateClass
 * is initialized.
 */
@Validator( validatedBy=EqualsValidator.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface  Equals {
    /**
     * EqualsValidator compares the target against this string exactly as written. A case or
     * whitespace difference makes the comparison fail.
     */
    String value() default "";
    String message() default "";
    int messageID() default 0;
    /**
     * EqualsValidator reports false for this regardless of what is set here.
     */
    boolean validatesOnTargetUpdated() default false;
}
