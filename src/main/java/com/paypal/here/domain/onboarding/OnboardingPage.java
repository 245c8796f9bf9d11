/*
 * Fixed, parentless Page for onboarding tracking. The name given at construction serves as both
 * the short and the full page name, and setPageName ignores later names. There is never another
 * version, and the additional info is always empty.
 */
package com.paypal.here.domain.onboarding;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.here.domain.reporting.Page;

import java.util.Collections;
import java.util.Map;

class OnboardingPage implements Page {

    private final String _pageName;

    OnboardingPage(String pageName) {
        this._pageName = pageName;
    }

    @Override
    public void setPageName(String pageName) {
        // do nothing, page name is already set
    }

    @Override
    public Page getParent() {
        return null;
    }

    @Override
    public boolean hasParent() {
        return false;
    }

    @Override
    public String getPageName() {
        return _pageName;
    }

    @Override
    public String getFullPageName() {
        // Unlike PageImpl in PageBuilder, no "::" suffix is added, so the full name is exactly the
        // constructor argument.
        return _pageName;
    }

    @Override
    public Optional<String> getOtherVersion() {
        return Optional.absent();
    }

    @Override
    public Map<String, String> getAdditionalInfo() {
        // The returned map is immutable, so callers can't add entries to it.
        return Collections.emptyMap();
    }
}
