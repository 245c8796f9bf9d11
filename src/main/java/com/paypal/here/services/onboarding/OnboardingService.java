package com.paypal.here.services.onboarding;

import java.util.List;

import org.apache.http.cookie.Cookie;

public interface OnboardingService {

    public enum OnboardingFlowType{
        DEFAULT,
        NATIVE,
        MOBILE_WEB
    }

    /**
     * Retrieves the list of cookies used for onboarding
     *
     * @return List of {@link org.apache.http.cookie.Cookie} elements
     */
    public List<Cookie> getCookies();

    /**
     * Stores the given onboarding id.
     */
    public void updateOnboardingID(final String onboardingId);

    /**
     * Returns the ID last stored through updateOnboardingID.
     */
    public String getOnboardingID();

    /**
     * Returned as a string rather than an OnboardingFlowType.
     */
    public String getLastSelectedFlowType();

    public void clearPersistedOnboardingCookies();

}
