/*
 * Fixed link for onboarding tracking: it pairs the page and name given to the package-private
 * constructor, and both getters return them unchanged.
 */
package com.paypal.here.domain.onboarding;

import com.paypal.here.domain.reporting.Link;
import com.paypal.here.domain.reporting.Page;

class OnboardingLink implements Link {

    private final Page _page;
    private final String _name;

    OnboardingLink(Page page, String name) {
        this._page = page;
        this._name = name;
    }

    @Override
    public Page getPage() {
        return _page;
    }

    @Override
    public String getName() {
        return _name;
    }
}
