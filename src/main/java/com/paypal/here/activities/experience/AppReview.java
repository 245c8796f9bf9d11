/*
 * Interfaces for the in-app rating prompt. The view shows the rating, store-review, improvement
 * and customer-service dialogs and reports each choice as a ReviewActions event. The presenter
 * decides when the prompt is due and handles those events. The navigation controller records the
 * rating and leaves for the store, feedback or help screens.
 */
package com.paypal.here.activities.experience;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;

public interface AppReview {

    public interface View extends IView {


        public enum ReviewActions implements EventType {
            REVIEW_SET,

            REVIEW_DISMISSED,

            GO_TO_GOOGLE_PLAY_NOW,
            GO_TO_GOOGLE_PLAY_LATER,
            DO_NOT_GO_TO_GOOGLE_PLAY,

            SEND_APP_FEEDBACK,
            GO_TO_CUSTOMER_CARE,
            GO_TO_HELP_AND_SUPPORT,
            DISMISS_IMPROVEMENT
        }


        public void showRatingDialog();
        public void showAppReviewDialog();
        public void showImproveAppDialog();
        public void showCustomerServiceDialog(IMerchant merchant, TrackingServiceDispatcher dispatcher);
    }


    public interface NavigationFlowController extends NavigationController {

        public void reportRatingToPreferences(String rating);
        public void gotoGooglePlayNow();
        public void gotoSendFeedback();
        public void gotoHelpAndSupport();


    }

    public interface Presenter extends IPresenter<View>  {

        /**
         * When true, AppReviewPresenter first counts one successful transaction; the result says
         * whether the rating prompt should be shown now.
         */
        public boolean checkForReview(boolean incrementCount);

        public void showRatingDialog();
        void resetToDebug();

        void disableReview();

    }


}
