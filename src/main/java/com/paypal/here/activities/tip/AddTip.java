/*
 * Declares the MVP contracts for the tip-selection screen. The View raises an event for each of
 * its buttons and shows progress and applied tips. The Presenter applies or clears the invoice tip
 * and follows the controller's pause and resume. The Controller handles navigation to custom tip
 * entry, finishing, and error dialogs.
 */
package com.paypal.here.activities.tip;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.android.base.commons.ui.components.dialog.DialogAction;
import com.paypal.merchant.sdk.domain.shopping.Tip;

public interface AddTip {
    interface Controller extends NavigationController {
        void goToOtherTip();
        void finish();
        void onBackPressed();
        void showInvoicePaidErrorDialog();
        void showNoNetworkConnectionDialog();
    }

    interface View extends IView {
        public enum Events implements EventType {
            /**
             * TIP1 to TIP3 stand for the first three preset tips in the model's tip value list.
             */
            NO_TIP, TIP1, TIP2, TIP3, OTHER_TIP, CONTINUE
        }

        void showProgressBar();
        void hideProgressBar();
        void showAppliedTip(Tip tip);
        void setOtherTipText(Tip tip);
        DialogAction showRemoveCardMessage();
    }

    interface Presenter extends IPresenter<View> {
        void applyTip(Tip tip);
        void clearTip();
        void setOtherTipText(Tip tip);
        void onControllerResumed();
        void onControllerPaused();
        /**
         * Records whether a tip was chosen explicitly, so that continuing without one applies an
         * empty tip.
         */
        void registerTipSet(boolean wasTipSelected);
    }
}
