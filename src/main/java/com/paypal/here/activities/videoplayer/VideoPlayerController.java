/*
 * Hosts the video screen and ties the player's lifetime to the activity lifecycle. initComponents
 * copies the "url" and "title" extras into the model, substituting an empty string and logging an
 * error when either is absent, then wires the model, view and presenter. onStop pauses playback,
 * onRestart asks the view to build a player only if none exists, and onDestroy stops and releases
 * the player.
 */
package com.paypal.here.activities.videoplayer;

import android.os.Bundle;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.handlers.dialog.PPHDialog;

public class VideoPlayerController extends DefaultController<VideoPlayerModel> implements VideoPlayer.Controller
{
    private VideoPlayerView _videoPlayerView;

    @Override
    public void initComponents()
    {
        Bundle bundle = getIntent().getExtras();
        _videoPlayerView = new VideoPlayerView(getSupportActionBar());
        _model = new VideoPlayerModel();

        if (bundle != null)
        {
            if (bundle.containsKey("url"))
            {
                _model.url.set(bundle.getString("url"));
            }
            else
            {
                // An empty url makes the view show its cannot-play dialog instead of creating a
                // player.
                _model.url.set("");
                Logging.e(Logging.LOG_PREFIX, "No URL provided to videoplayer");
            }

            if (bundle.containsKey("title"))
            {
                _model.title.set(bundle.getString("title"));
            }
            else
            {
                _model.title.set("");
                Logging.e(Logging.LOG_PREFIX, "No TITLE provided to videoplayer");
            }
        }

        // The presenter receives the tracking dispatcher, which it uses to log the page view and
        // the completion and error links.
        VideoPlayer.Presenter videoPlayerPresenter = new VideoPlayerPresenter(_model, _videoPlayerView, this, _trackingDispatcher);
        setContentView(MVPFactory.hookupMVP(this, _model, videoPlayerPresenter, _videoPlayerView));
    }

    @Override
    public void closeVideoScreen()
    {
        PPHDialog.dismiss();
        finish();
    }

    @Override
    protected void onStop()
    {
        _videoPlayerView.pauseVideoPlayer();
        super.onStop();
    }

    @Override
    public void onRestart()
    {
        _videoPlayerView.setupVideoPlayer();
        super.onRestart();
    }

    @Override
    public void onDestroy()
    {
        _videoPlayerView.destroyVideoPlayer();
        super.onDestroy();
    }
}
