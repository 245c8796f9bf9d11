/*
 * Plays a remote video on a SurfaceView using an Android MediaPlayer and overlays playback
 * controls. initLayout inflates the video layout and registers a surface callback. If the url is
 * empty or there is no data connection, it shows an error dialog; otherwise it creates a player.
 * Setup runs in stages: setupVideoPlayer sets the data source and listeners, surfaceCreated starts
 * prepareAsync, and onPrepared attaches the controls and starts playback. Player errors notify the
 * presenter and show the same dialog, whose OK button leads to closing the screen.
 */
package com.paypal.here.activities.videoplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.activities.videoplayer.mediaplayer.IMediaPlayer;
import com.paypal.here.activities.videoplayer.mediaplayer.MediaPlayerView;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.ui.views.actionbarViews.PopupActionBar;
import com.paypal.here.util.NetworkUtils;

import java.io.IOException;

public class VideoPlayerView extends BindingView<VideoPlayerModel> implements VideoPlayer.View
{
    /**
     * Anchor view for the playback controls, attached in onPrepared.
     */
    @ViewWithId(R.id.videoSurfaceContainer)
    private FrameLayout _videoSurfaceContainer;
    @ViewWithId(R.id.video_surface)
    private SurfaceView _videoPlayer;
    private MediaPlayer _mediaPlayer;
    private MediaPlayerView _mediaPlayerView;
    /**
     * Set once the surface has been given to a player and preparation has begun, so a repeated
     * surfaceCreated does not prepare the same player a second time.
     */
    private boolean _setDataSource = false;
    private ActionBar _supportActionBar;

    public VideoPlayerView(ActionBar supportActionBar)
    {
        super(R.layout.layout_destination_page_template);
        _supportActionBar = supportActionBar;
    }

    @Override
    protected void initLayout()
    {
        ((ViewStub)findViewById(R.id.content_stub, ViewStub.class)).inflate(_inflater, R.layout.video_player_layout);
        super.initLayout();
        setupActionBar();

        // Preparation waits for this callback because the player needs the surface as its display
        // before prepareAsync can run.
        _videoPlayer.getHolder().addCallback(new SurfaceCallbackHolder());

        // Playback needs both a non-empty url and a data connection. For example, a missing "url"
        // extra leaves an empty string, so no player is created and the dialog appears
        // immediately.
        if (!StringUtils.isEmpty(_model.url.value()) && NetworkUtils.hasDataConnection(getContext()))
        {
            setupVideoPlayer();
        }
        else
        {
            showVideoCanNotPlayError();
        }
    }

    private void setupActionBar()
    {
        if (_supportActionBar == null)
        {
            // No action bar from the activity, so use a popup action bar in the layout
            _supportActionBar = new PopupActionBar(_layoutDelegate);
        }

        ActionBarFactory.createBackTitle(getContext(), _model.title.value(), _supportActionBar);
    }

    public void pauseVideoPlayer()
    {
        if (_mediaPlayer != null)
        {
            // The controls' play/pause state is refreshed so that it matches the paused player.
            _mediaPlayer.pause();
            _mediaPlayerView.updatePausePlay();
        }
    }

    public void destroyVideoPlayer()
    {
        if (_mediaPlayer != null)
        {
            // The controls are detached first so they stop calling into a player that is about to
            // be released. The player is then stopped, reset and released, and the field is
            // cleared so setupVideoPlayer can build a new one.
            _mediaPlayerView.setMediaPlayer(null);
            _mediaPlayer.stop();
            _mediaPlayer.reset();
            _mediaPlayer.release();
            _mediaPlayer = null;
        }
    }

    public void setupVideoPlayer()
    {
        // Does nothing while a player already exists. Because onStop only pauses, onRestart finds
        // the existing player and keeps it.
        if (_mediaPlayer == null)
        {
            _mediaPlayer = new MediaPlayer();
            _mediaPlayerView = new MediaPlayerView(getContext());

            try
            {
                _mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                _mediaPlayer.setDataSource(getContext(), Uri.parse(_model.url.value()));

                // A single listener object handles the prepared, error and completion events; it
                // wraps the field-backed player in a PPHMediaPlayer adapter for the controls.
                MediaPlayerListener listener = new MediaPlayerListener(new PPHMediaPlayer());
                _mediaPlayer.setOnPreparedListener(listener);
                _mediaPlayer.setOnErrorListener(listener);
                _mediaPlayer.setOnCompletionListener(listener);
            }
            catch (IllegalArgumentException | IOException e)
            {
                // On failure the partly configured player is released and the field is cleared, so
                // later pause and destroy calls skip it and the surface callback does not prepare
                // it.
                _mediaPlayer.release();
                _mediaPlayer = null;
                showVideoCanNotPlayError();
                Logging.e(Logging.LOG_PREFIX, e.getMessage());
            }
        }
    }

    private void showVideoCanNotPlayError()
    {
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);

        builder.setTitle(R.string.video_player_error_title);
        builder.setMessage(R.string.video_player_error_message);
        builder.setPositiveButton(R.string.OK, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Confirming the dialog sends VIDEO_FAILED_TO_LOAD_CONFIRMED, which the presenter
                // turns into closeVideoScreen.
                notifyViewListener(VideoPlayerView.this, VideoPlayerActions.VIDEO_FAILED_TO_LOAD_CONFIRMED);
            }
        });

        builder.show();
    }

    /**
     * Adapter that passes the controls' calls to the current _mediaPlayer field; it reads the
     * field on every call, so it works only while a player exists.
     */
    class PPHMediaPlayer implements IMediaPlayer
    {
        private PPHMediaPlayer()
        {
        }

        @Override
        public boolean canPause()
        {
            return true;
        }

        @Override
        public int getCurrentPosition()
        {
            return _mediaPlayer.getCurrentPosition();
        }

        @Override
        public int getDuration()
        {
            return _mediaPlayer.getDuration();
        }

        @Override
        public boolean isPlaying()
        {
            return _mediaPlayer.isPlaying();
        }

        @Override
        public void pause()
        {
            _mediaPlayer.pause();
        }

        @Override
        public void seekTo(int pos)
        {
            _mediaPlayer.seekTo(pos);
        }

        @Override
        public void start()
        {
            _mediaPlayer.start();
        }
    }

    class SurfaceCallbackHolder implements SurfaceHolder.Callback
    {
        private SurfaceCallbackHolder()
        {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            // Acts only when a player exists and preparation has not yet begun. It binds the
            // surface as the display and starts asynchronous preparation, which finishes in
            // onPrepared or onError.
            if (!_setDataSource && _mediaPlayer != null)
            {
                _setDataSource = true;
                _mediaPlayer.setDisplay(holder);
                _mediaPlayer.prepareAsync();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
        }
    }

    class MediaPlayerListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener
    {
        IMediaPlayer _iMediaPlayer;

        private MediaPlayerListener(IMediaPlayer iMediaPlayer)
        {
            _iMediaPlayer = iMediaPlayer;
        }

        @Override
        public void onPrepared(MediaPlayer mp)
        {
            // The controls receive the adapter and anchor only after preparation, once the player
            // is ready to start.
            _mediaPlayerView.setMediaPlayer(_iMediaPlayer);
            _mediaPlayerView.setAnchorView(_videoSurfaceContainer);
            _mediaPlayer.start();

            _mediaPlayerView.show();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra)
        {
            // The presenter logs the error link, and then the user sees the cannot-play dialog,
            // whose OK button closes the screen.
            notifyViewListener(VideoPlayerView.this, VideoPlayerActions.VIDEO_ERROR);
            showVideoCanNotPlayError();
            // Returning true marks the error as handled, so MediaPlayer does not also call
            // onCompletion for it.
            return true;
        }

        @Override
        public void onCompletion(MediaPlayer mp)
        {
            // Completion is only reported to the presenter; the player and controls stay as they
            // are.
            notifyViewListener(VideoPlayerView.this, VideoPlayerActions.VIDEO_COMPLETED);
        }
    }
}
