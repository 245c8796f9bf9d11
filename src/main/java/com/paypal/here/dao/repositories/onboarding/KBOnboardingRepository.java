/*
 * Keeps onboarding request cookies in memory and persists onboarding values in shared preferences
 * under three keys. setRequestCookies stores the list and copies the values of the "selected_flow"
 * and "osi" cookies into the last-selected-flow-type and last-onboarding-ID preferences.
 * clearPersistedOnboardingCookies blanks only those two preferences. It leaves the in-memory
 * cookie list and the stored onboarding flow type unchanged.
 */
package com.paypal.here.dao.repositories.onboarding;

import android.content.Context;

import com.paypal.android.base.util.SharedPreferenceUtil;
import com.paypal.here.services.onboarding.OnboardingService;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class KBOnboardingRepository implements OnboardingRepository {
    private static final String PREFSLASTONBOARDINGFLOW = "PrefsLastOnboardingFlow";
    private static final String PREFSLASTSELECTEDFLOWTYPE = "LastSelectedFlowType";
    private static final String PREFSLASTONBOARDINGID = "LastOnboardingID";


    private final Context _context;
    /**
     * Null until setRequestCookies is called. getCookies hands back this same list reference.
     */
    private List<Cookie> _cookies;

    public KBOnboardingRepository(Context context) {
        _context = context;
    }

    @Override
    public void setRequestCookies(List<Cookie> cookies) {
        _cookies = cookies;
        // A null list throws NullPointerException here. Cookies with other names are ignored, and
        // if a name repeats, the last cookie's value wins because each one overwrites the
        // preference.
        for (Cookie aCookie : cookies) {
            if ("selected_flow".equals(aCookie.getName())) {
                setLastSelectedFlowType(aCookie.getValue());
            } else if ("osi".equals(aCookie.getName())) {
                setLastOnboardingID(aCookie.getValue());
            }
        }
    }

    @Override
    public List<Cookie> getCookies() {
        return _cookies;
    }

    @Override
    public void clearPersistedOnboardingCookies() {
        setLastSelectedFlowType("");
        setLastOnboardingID("");
    }

    @Override
    public void setOnboardingFlowType(OnboardingService.OnboardingFlowType flowType) {
        // Stored as the constant's toString text so that getOnboardingFlowType can turn it back
        // with valueOf.
        SharedPreferenceUtil.setPreference(_context, PREFSLASTONBOARDINGFLOW, flowType.toString());
    }

    @Override
    public OnboardingService.OnboardingFlowType getOnboardingFlowType() {
        // Falls back to DEFAULT when nothing is stored. valueOf accepts only constant names, so
        // any other stored text throws IllegalArgumentException.
        return OnboardingService.OnboardingFlowType.valueOf(
                SharedPreferenceUtil.getStringPreference(_context, PREFSLASTONBOARDINGFLOW,
                        OnboardingService.OnboardingFlowType.DEFAULT.toString())
        );
    }

    @Override
    public void setLastSelectedFlowType(String selectedFlowType) {
        SharedPreferenceUtil.setPreference(_context, PREFSLASTSELECTEDFLOWTYPE, selectedFlowType);
    }

    @Override
    public String getLastSelectedFlowType() {
        return SharedPreferenceUtil.getStringPreference(_context ,PREFSLASTSELECTEDFLOWTYPE, "");
    }

    @Override
    public void setLastOnboardingID(String lastOnboardingId) {
        SharedPreferenceUtil.setPreference(_context, PREFSLASTONBOARDINGID, lastOnboardingId);
    }

    @Override
    public String getLastOnboardingID() {
        return SharedPreferenceUtil.getStringPreference(_context, PREFSLASTONBOARDINGID, "");
    }
}
