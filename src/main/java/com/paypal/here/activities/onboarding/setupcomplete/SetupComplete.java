/*
 * Groups the marker interfaces for the setup-complete screen's controller, view and presenter
 * roles; none adds members, so each only ties its role to the base MVC types.
 */
package com.paypal.here.activities.onboarding.setupcomplete;

import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public interface SetupComplete {

    public interface Controller extends NavigationController {
    }

    public interface View extends IView {
    }

    public interface Presenter extends IPresenter<SetupComplete.View> {
    }
}
