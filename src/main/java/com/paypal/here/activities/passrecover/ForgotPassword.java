/*
 * Declares the empty controller, view and presenter contracts for the forgot-password screen,
 * which its controller, view and presenter classes implement.
 */
package com.paypal.here.activities.passrecover;

import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public interface ForgotPassword {

    public interface Controller extends NavigationController {
    }

    public interface View extends IView {
    }

    public interface Presenter extends IPresenter<View> {
    }
}
