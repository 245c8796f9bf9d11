/*
 * Declares the contract for the support screen's model-view-presenter parts: the controller
 * navigates and loads FAQ data, the view reports what the user picked and can hide optional
 * entries, and the presenter selects an FAQ by position. The view's two action events signal a
 * help category press and the arrival of FAQ data.
 */
package com.paypal.here.activities.supportandhelpclassic;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;

public interface SupportAndHelpClassic {

    public interface Controller extends NavigationController {
        void setup();

        void loadHelpCategories();

        void launchToSpecificScreen();

        void goToOrderCardReader();

        /**
         * Returns the FAQ entry at the given position as a JSON string; both implementations shown
         * return an empty string when the entry cannot be read.
         */
        String getFAQ(Integer i);

        void launchFAQController(Integer i);

        void goToLegalAgreements();

        void goToPracticeSwiping();

        void goToPracticeSwipingTips();

        void launchSendFeedback();
    }

    public interface View extends IView {
        enum ViewActions implements EventType {
            HELP_CATEGORY_PRESSED, FAQ_LOADED
        }

        void onFAQSelected(Integer i);

        void onPracticeSwipingSelected();

        void onPracticeSwipingTipsSelected();

        void onLegalAgreementsSelected();

        void launchContactCustomerSupport(IMerchant merchant, TrackingServiceDispatcher dispatcher);

        void hidePracticeSwiping();

        void hideOrderCardReader();

        void setDefaultSelection();
    }

    public interface Presenter extends IPresenter<View> {
        /**
         * Index is zero-based into the loaded FAQ list; the single-pane controller calls it with
         * the faqindex extra when the screen is opened straight to an FAQ.
         */
        void selectFAQAtIndex(int index);
    }
}
