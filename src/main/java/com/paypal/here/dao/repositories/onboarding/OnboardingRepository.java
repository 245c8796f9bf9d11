/*
 * Contract for onboarding state. It covers the request cookies, the chosen onboarding flow type,
 * and the last selected flow type and onboarding ID taken from those cookies, plus clearing of the
 * persisted cookie-derived values.
 */
package com.paypal.here.dao.repositories.onboarding;

import com.paypal.here.services.onboarding.OnboardingService;

import java.util.List;

import org.apache.http.cookie.Cookie;

/***
 * Repository interface used for the onboarding data
 */
public interface OnboardingRepository {
    /*
        Context
     */
    void setRequestCookies(List<Cookie> cookies);

    List<Cookie> getCookies();

    /**
     * Clears the values saved from cookies, not the cookie list itself.
     */
    void clearPersistedOnboardingCookies();

    /*
        Onboarding Flow Type
     */
    void setOnboardingFlowType(OnboardingService.OnboardingFlowType flowType);

    OnboardingService.OnboardingFlowType getOnboardingFlowType();

    /*
        Selected Flow Type
     */
    void setLastSelectedFlowType(String selectedFlowType);

    String getLastSelectedFlowType();


    /*
        Onboarding ID
     */
    void setLastOnboardingID(String lastOnboardingId);

    String getLastOnboardingID();
}
