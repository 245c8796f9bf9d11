package com.paypal.here.activities.videoplayer.mediaplayer;

/**
 * Interface for wrapping {@link android.media.MediaPlayer}
 * or other utility media player classes providing audio/video
 * playback.
 */
public interface IMediaPlayer {
	/**
	 * Start playback of the media content
	 */
	void start();

	/**
	 * Pause the media content currently playing
	 */
	void pause();

	/**
	 * Seek to a position in the media file
	 * @param msec the position to seek to, in milliseconds
	 */
	void seekTo(int msec);

	/**
	 * Return the current position within the media file
	 * @return the position in milliseconds
	 */
	int getCurrentPosition();

	/**
	 * Return the length of the media file
	 * @return the length of the media file in milliseconds
	 */
	int getDuration();

	/**
	 * Check to see if the media is currently being played
	 * @return true if the media is currently being played
	 */
	boolean isPlaying();

	/**
	 * Check to see if the player is able to pause the video currently playing
	 * @return true if the video is able to be paused
	 */
	boolean canPause();
}
