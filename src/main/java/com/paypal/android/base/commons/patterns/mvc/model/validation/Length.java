package com.paypal.android.base.commons.patterns.mvc.model.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation can be applied to a `string` {@link AnnotatedProperty}
 * to determine whether its length fell within some desired rule.
 * <p/>
 * String dataModelField;
 * \@Auditable \@Observable \@Model("dataModelField")
 * \@Length( length="12, message="value must be 12 digits long" ) PayPalString field1;
 * <p/>
 * All validation annotations should be used with the {@link Auditable}
 * annotation and with the {@link Observable} annotation and
 * {@link Model} annotation.  This will cause the runtime to assign
 * a {@link ValidationRule} when the template class is initialized.
 */
@Validator( validatedBy = com.paypal.android.base.commons.patterns.mvc.model.validation.LengthValidator.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Length {
    /**
     * -1 means unset. LengthValidator treats any value of 0 or below as unset, so 0 also disables
     * a bound.
     */
    int min() default -1;
    int max() default -1;
    /**
     * When set, length takes precedence and min and max are ignored.
     */
    int length() default -1;
    String message() default "";
    int messageID() default 0;
    boolean validatesOnTargetUpdated() default false;
}
