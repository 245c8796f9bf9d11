/*
 * Declares the contract for the send-feedback screen: the view fires a single SEND_FEEDBACK event,
 * the presenter reacts to it, and the controller supplies a stored app rating and closes the
 * screen once feedback is sent.
 */
package com.paypal.here.activities.sendfeedback;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public interface Feedback {

    interface Presenter extends IPresenter<View> { }

    interface View extends IView {

        void showLoadingDialog();
        void dismissDialog();
        void showFeedbackSentToast();
        void showFeedbackSentErrorToast();

        public static enum FeedBackActions implements EventType{
            SEND_FEEDBACK;
        }
    }

    interface Controller extends NavigationController {
        void finishSendingFeedback();
        String getAppRating();
    }
}
