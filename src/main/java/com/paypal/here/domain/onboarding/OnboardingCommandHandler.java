/*
 * Single callback that receives a command's raw data string.
 */
package com.paypal.here.domain.onboarding;

public interface OnboardingCommandHandler {

    public void invoke(String data);

}
