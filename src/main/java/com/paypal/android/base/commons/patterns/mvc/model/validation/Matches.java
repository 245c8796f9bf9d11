package com.paypal.android.base.commons.patterns.mvc.model.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation can be applied to a `String` {@link AnnotatedProperty}
 * to determine whether its value matches some desired {@link #pattern}.
 * <p/>
 * An optional <code>message</code> parameter can also be provided if the
 * annotated property isn't compatible with {@link #pattern}.
 * <pre><code>
 * \@Auditable
 * \@Observable \@Model("dataModelField")
 * \@Matches( pattern="^(?=.*)(1|6)$", message="Must be 10 or 16 Digits")
 * String cardUsage;
 * </code></pre>
 * All validation annotations should be used with the {@link Auditable} annotation
 * and with the {@link Observable} annotation and {@link Model} annotation.
 * <br/><br/>
 * The pattern is compiled with {@link java.util.regex.Pattern}.
 */
@Validator( validatedBy=MatchesValidator.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Matches {
    /**
     * Compiled when the validator is initialized, so an invalid pattern throws
     * PatternSyntaxException at that point, not during validation.
     */
    String pattern() default "";
    String message() default "";
    int messageID() default 0;
    boolean validatesOnTargetUpdated() default false;
}
