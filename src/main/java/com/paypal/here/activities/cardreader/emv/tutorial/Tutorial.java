/*
 * Declares the tutorial screen's contract: the view raises a video or practice-swiping click
 * event, the presenter turns it into a controller call, and the controller opens the video player
 * or practice swiping.
 */
package com.paypal.here.activities.cardreader.emv.tutorial;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public class Tutorial {
    public static interface Presenter extends IPresenter<View> {
    }

    public static interface View extends IView {
        public static enum ViewActions implements EventType {
            VIDEO_CLICKED, PRACTICE_SWIPING_CLICKED
        }

        /**
         * The white reader name comes first and the black one second.
         */
        void setCardReaderTitles(String whiteReader, String blackReader);
    }

    public static interface Controller extends NavigationController {
        void openVideoPlayer(String videoTitle, String videoUrl);

        void goToPracticeSwiping();
    }
}
