/*
 * Serves onboarding data by passing each call straight to the injected repository, which holds the
 * cookies, the last onboarding ID and the last selected flow type. The class keeps no state of its
 * own.
 */
package com.paypal.here.services.onboarding;

import com.paypal.here.dao.repositories.onboarding.OnboardingRepository;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * Service implementation for retrieving onboarding information from the repository
 */
public class KBOnboardingService implements OnboardingService {

    /**
     * Used by every method; the constructor does not check it for null.
     */
    private final OnboardingRepository _onboardingRepository;

    public KBOnboardingService(OnboardingRepository onboardingRepository){
        _onboardingRepository = onboardingRepository;
    }

    /**
     * @see OnboardingService#getCookies
     */
    @Override
    public List<Cookie> getCookies() {
        return _onboardingRepository.getCookies();
    }

    /**
     * @see OnboardingService#updateOnboardingID(String onboardingId)
     */
    @Override
    public void updateOnboardingID(String onboardingId) {
        // A value stored here is what getOnboardingID later reads back from the same repository.
        _onboardingRepository.setLastOnboardingID(onboardingId);
    }

    @Override
    public String getOnboardingID() {
        return _onboardingRepository.getLastOnboardingID();
    }

    @Override
    public String getLastSelectedFlowType() {
        return _onboardingRepository.getLastSelectedFlowType();
    }

    @Override
    public void clearPersistedOnboardingCookies() {
        _onboardingRepository.clearPersistedOnboardingCookies();
    }
}
