/*
 * Declares the MVP contracts for the terms-of-service screen. The view reports loading and accept
 * events, the presenter shows or hides a loading dialog in response, and the controller handles
 * the move to the next screen.
 */
package com.paypal.here.activities.tos;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public interface TermsOfService {

    interface Controller extends NavigationController {
        void onNextPressed();
    }

    interface Presenter extends IPresenter<View> {
    }

    interface View extends IView {
        enum TermsOfServiceActions implements EventType {
            LOADING_COMPLETED,
            ERROR_LOADING_CONTENT,
            NEXT_PRESSED
        }

        void showLoadingDialog();

        void hideLoadingDialog();
    }

}
