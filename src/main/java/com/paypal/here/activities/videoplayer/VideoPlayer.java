/*
 * Declares the video screen's contracts. The view reports three event types to the presenter: the
 * user confirming a load failure, playback finishing, and a player error. The controller offers
 * closeVideoScreen for leaving the screen.
 */
package com.paypal.here.activities.videoplayer;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public interface VideoPlayer
{
    public interface View extends IView
    {
        public enum VideoPlayerActions implements EventType
        {
            VIDEO_FAILED_TO_LOAD_CONFIRMED,
            VIDEO_COMPLETED,
            VIDEO_ERROR
        }
    }

    public interface Presenter extends IPresenter<View>
    {
    }

    public interface Controller extends NavigationController
    {
        void closeVideoScreen();
    }
}
