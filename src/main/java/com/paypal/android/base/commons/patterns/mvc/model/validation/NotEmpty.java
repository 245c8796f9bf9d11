package com.paypal.android.base.commons.patterns.mvc.model.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation can be applied to a `string` {@link AnnotatedProperty}
 * to determine whether its value exists (String is not "null" or "empty".
 * Typically this validator should be used on a required textField.
 * An optional <code>message</code> parameter can also be provided if the
 * annotated property isn't present.
 * <pre><code>
 * \@Auditable
 * NotEmpty String dateModelField;
 * \@Auditable \@Observable \@Model("dateModelField")
 * \@NotNull(
 * message="A Field is missing.  You and the bank care about this"
 * ) PayPalString field1;
 * </code></pre>
 * All validation annotations should be used with the {@link Auditable}
 * annotation and with the {@link com.paypal.android.base.commons.patterns.mvc.model.annotations.Observable} annotation and
 * {@link Model} annotation.  This will cause the runtime to assign
 * a {@link ValidationRule} when the template class is initialized.
 */
@Validator( validatedBy = NotEmptyValidator.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NotEmpty {
    /**
     * No other parameters. A null or empty value fails the rule.
     */
    String message() default "";
    int messageID() default 0;
    boolean validatesOnTargetUpdated() default false;
}
