/*
 * Groups the view, controller and presenter contracts for the terms-of-use screen; the view loads
 * the page and reports user choices and page-load outcomes as events to its listener.
 */
package com.paypal.here.activities.onboarding.termsofuse;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public interface TermsOfUse {

    public interface View extends IView {
        public void loadWebsite();
        enum ViewEvents implements EventType {
            ACCEPT, CANCEL, PAGE_LOADED, PAGE_ERROR
        }
    }

    public interface Controller extends NavigationController {

    }

    public interface Presenter extends IPresenter<View> {

    }

}
