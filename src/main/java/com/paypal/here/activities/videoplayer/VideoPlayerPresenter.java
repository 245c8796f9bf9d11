/*
 * Turns video view events into navigation and tracking. On initialisation it logs a page view
 * named after the video title. After that, each view event maps to one outcome: a confirmed load
 * failure closes the screen, completion logs a "completed" link, and a player error logs an
 * "error" link, both on that same page. Any other event type matches no branch and is ignored.
 */
package com.paypal.here.activities.videoplayer;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.merchantcore.reporting.LinkBuilder;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.reporting.PageBuilder;

public class VideoPlayerPresenter extends AbstractPresenter<VideoPlayer.View, VideoPlayerModel, VideoPlayer.Controller> implements VideoPlayer.Presenter
{
    private TrackingServiceDispatcher _trackingServiceDispatcher;

    protected VideoPlayerPresenter(VideoPlayerModel model, VideoPlayer.View view, VideoPlayer.Controller controller, TrackingServiceDispatcher trackingServiceDispatcher)
    {
        super(model, view, controller);

        _trackingServiceDispatcher = trackingServiceDispatcher;
    }

    @Override
    public void initComponents()
    {
        _trackingServiceDispatcher.logPageView(getPageForVideoTitle());
    }

    @Override
    public void processViewEvent(ViewEvent evt)
    {
        EventType actionType = evt.type;

        if (actionType.equals(VideoPlayer.View.VideoPlayerActions.VIDEO_FAILED_TO_LOAD_CONFIRMED))
        {
            _controller.closeVideoScreen();
        }
        else if (actionType.equals(VideoPlayer.View.VideoPlayerActions.VIDEO_COMPLETED))
        {
            // Completion is only reported; the screen stays open.
            logVideoCompleted();
        }
        else if (actionType.equals(VideoPlayer.View.VideoPlayerActions.VIDEO_ERROR))
        {
            logVideoError();
        }
    }

    @Override
    public void modelChanged(ModelChangeEvent evt)
    {
    }

    private void logVideoCompleted()
    {
        LinkBuilder builder = new LinkBuilder();
        builder.setPage(getPageForVideoTitle());
        builder.setName("completed");

        _trackingServiceDispatcher.logLink(builder.create());
    }


    private void logVideoError()
    {
        LinkBuilder builder = new LinkBuilder();
        builder.setPage(getPageForVideoTitle());
        builder.setName("error");

        _trackingServiceDispatcher.logLink(builder.create());
    }

    private Page getPageForVideoTitle()
    {
        PageBuilder pageBuilder = new PageBuilder();
        // Spaces are removed from the title to form the page name, so "Getting Started" becomes
        // "GettingStarted", placed under the VideoTutorial parent. A new Page is built on every
        // call, so the page view and later links share the same name only while the title is
        // unchanged.
        pageBuilder.setName(_model.title.value().replace(" ", ""));
        pageBuilder.setParent(Pages.VideoTutorial);
        return pageBuilder.create();
    }
}
