/*
 * Groups the view, presenter and controller contracts for the check payment notes screen. The view
 * raises NEXT_PRESSED, and the controller either opens the scan instructions or goes to the
 * thank-you screen.
 */
package com.paypal.here.activities.paymentcheck;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

/**
 * The Interfaces for the Optional Notes page MVP pattern
 */
public class PaymentCheck {

    public interface View extends IView {

        /**
         * The only view event, raised when the user asks to continue past the notes.
         */
        public static enum OptionalNotesActions implements EventType {
            NEXT_PRESSED
        }
    }

    public interface Presenter extends IPresenter<View> {

    }

    public interface Controller extends NavigationController {

        void goToScanCheck();

        void skipScanCheck(boolean receiptSend);
    }
}
