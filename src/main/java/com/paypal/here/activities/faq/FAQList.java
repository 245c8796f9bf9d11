/*
 * Declares the contracts for the FAQ topic screen's presenter, view and navigation controller; the
 * view must fill its question list when asked and reports taps as one event type,
 * QUESTION_PRESSED.
 */
package com.paypal.here.activities.faq;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public class FAQList {

    public interface Presenter extends IPresenter<View> {

    }

    public interface View extends IView {
        void popuplateQuestions();

        public static enum ViewActions implements EventType {
            QUESTION_PRESSED
        }
    }

    public static interface Controller extends NavigationController{
        
    }
}
