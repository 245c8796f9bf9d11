package com.paypal.here.activities.tipordiscount;

import android.content.Intent;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.StringFormatter;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public interface ITipOrDiscount {

    /**
     * Callbacks for the mode switches, confirm and cancel actions on the tip or discount screen.
     */
    interface Presenter extends IPresenter<View> {
        void onDoneTapped();
        void onPercentTapped();
        void onFlatTapped();
        void onControllerResumed();
        void onBackPressed();
    }

    interface View extends IView {
        void displayInvalidTipWarning();
        void displayInvalidDiscountWarning();
        void setAmountFormatter(final StringFormatter amountFormatter);
        void resetAmountTextView();

        /**
         * All possible events that the view can pass to the presenter.
         */
        public enum TipOrDiscountActions implements EventType {
            /**
             * EnterTipPresenter.processViewEvent reacts only to UPDATE_TOTAL and DONE_PRESSED.
             */
            PERCENT_PRESSED,
            FLAT_PRESSED,
            UPDATE_TOTAL,
            DONE_PRESSED
        }
    }

    interface Controller extends NavigationController {
        void onCancelTapped();
        /**
         * The intent carries the result; EnterTipPresenter puts the tip bundle under "tip".
         */
        void apply(final Intent data);
    }

    /**
     * An enum of the two ways a discount or tip can be represented
     */
    static enum AmountType {
        /**
         * PERCENT amounts are in percent units, FLAT amounts are in currency.
         */
        PERCENT, FLAT
    }

    /**
     * An enum declaring whether the current operation is tip or discount
     */
    static enum TipDiscount {
        /**
         * EnterTipPresenter always sets TIP.
         */
        TIP, DISCOUNT
    }
}
