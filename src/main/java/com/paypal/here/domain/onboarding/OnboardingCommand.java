/*
 * Marks a method, kept at runtime for reflection, as the handler for one OnboardingAction.
 */
package com.paypal.here.domain.onboarding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnboardingCommand {
    OnboardingAction commandName();
}
