/*
 * Declares the contracts that wire the per-user sales report screen together, with one view, one
 * presenter and one controller that the presenter can call to leave the screen.
 */
package com.paypal.here.activities.merchantreports.userreports;

import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

/**
 * 
 * MVP for User Reports View 
 *
 */
public class MerchantUserReports {
    public interface View extends IView{}
    public interface Controller extends NavigationController {
        /**
         * Closes the report screen; the presenter calls this when the action-bar back image is
         * tapped.
         */
        void goBack();
    }
    public interface Presenter extends IPresenter<View> {}
}
