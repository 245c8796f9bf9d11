/*
 * Onboarding flow kind; isNative is true only for NATIVE.
 */
package com.paypal.here.domain.onboarding;

public enum OnboardingType {
    NATIVE, WEB;

    public boolean isNative() {
        return equals(NATIVE);
    }
}
