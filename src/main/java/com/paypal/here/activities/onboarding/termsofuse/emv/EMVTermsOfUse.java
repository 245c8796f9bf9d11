/*
 * Defines the contracts for the card-reader terms screen. Its view is a plain marker, its
 * presenter offers accept and cancel commands, and its controller supplies the screens and actions
 * those commands lead to.
 */
package com.paypal.here.activities.onboarding.termsofuse.emv;

import com.paypal.android.base.commons.patterns.mvc.annotations.Command;
import com.paypal.android.base.commons.patterns.mvc.annotations.CommandType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public interface EMVTermsOfUse {

    public interface View extends IView {
    }

    public interface Controller extends NavigationController {
        public void showLocationDisabledAlert();
        public void showOrderCardReader();
        /**
         * Declared here so the presenter can close the screen through the controller.
         */
        void finish();
    }

    public interface Presenter extends IPresenter<View> {
        public void doAcceptTos();

        @Command(name = "doCancel", type = CommandType.CLICK)
        public void doCancel();
    }

}
