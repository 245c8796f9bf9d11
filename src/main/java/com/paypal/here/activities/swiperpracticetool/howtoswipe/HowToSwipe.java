/*
 * Groups the practice-swipe tutorial's MVP roles: the presenter's step enum decides which render
 * method the view shows, and the controller is a navigation host.
 */
package com.paypal.here.activities.swiperpracticetool.howtoswipe;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

/**
 * Swipe practice tutorial contract
 */
public interface HowToSwipe {

    interface Presenter extends IPresenter<View> {
        /**
         * Each step is stored in HowToSwipeModel.tutorialStep, and HowToSwipePresenter maps each
         * one to exactly one render method below.
         */
        public enum TutorialStep implements EventType {
            ACTIVATE_CARD_READER,
            INSERT_CARD_READER,
            SWIPE_CARD,
            READING,
            SUCCESS,
            SWIPE_AGAIN
        }

    }
    interface View extends IView {
        /**
         * No view actions are declared.
         */
        public enum ViewActions implements EventType {
        }

        public void renderInsertCardReader();
        public void renderSwipeCard();
        public void renderReading();
        public void renderSuccess();
        public void renderSwipeAgain();
        public void renderActivateAudioReader();
    }
    interface Controller extends NavigationController {
    }
}
