/*
 * Defines the contract for the send-receipt screen: the controller handles back navigation and
 * moving on to the thank-you step, the view reports send presses and validated input and toggles
 * the send button and progress state, and the presenter links the two.
 */
package com.paypal.here.activities.sendreceipt;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

/**
 * The main MVP interface for the feature to send an SMS or TXT receipt to a customer.
 */
public interface SendSMSorTXTReceipt {

    /**
     * Each constant maps to a lowercase method string, read through getMethod.
     */
    enum SendMethod{
        EMAIL("email"),
        PHONE("phone"),
        NONE("none");

        private final String _method;

        SendMethod(String s) {
            _method = s;
        }

        public String getMethod(){
            return _method;
        }
    }

    interface Controller extends NavigationController {
        public void onBackPressed();
        public void goToThankYou();
    }

    interface Presenter extends IPresenter<View> {
    }

    interface View extends IView{
        public void showInProgress();
        public void validateInput();
        public void enableSend();
        public void disableSend();
        public void hideInProgress();

        public void showExistingCustomerAddress(String address);

        public enum SendReceiptActions implements EventType {
            SEND_PRESSED,
            INPUT_VALIDATED
        }
    }
}
