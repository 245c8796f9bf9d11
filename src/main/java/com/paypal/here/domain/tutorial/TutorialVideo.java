/*
 * Mutable holder for one tutorial list item, filled through setters. The url and thumbnail address
 * are plain strings. The downloaded thumbnail is held only in memory.
 */
package com.paypal.here.domain.tutorial;

import android.graphics.Bitmap;

/**
 * One tutorial entry: a video to play, or the practice-swiping screen when isPracticeSwiping is
 * set. The thumbnail bitmap is kept once downloaded.
 */
public class TutorialVideo {

    private String _title;
    private String _url;
    private String _thumbnailURL;
    private boolean _isPracticeSwiping;
    /**
     * transient makes Java serialisation skip the bitmap, and Gson by default as well. After a
     * round trip it is null and has to be loaded again from thumbnailURL.
     */
    private transient Bitmap _thumbnailImage;

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        _url = url;
    }

    public String getThumbnailURL() {
        return _thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        _thumbnailURL = thumbnailURL;
    }

    public boolean getIsPracticeSwiping() {
        return _isPracticeSwiping;
    }

    public void setIsPracticeSwiping(boolean isPracticeSwiping) {
        _isPracticeSwiping = isPracticeSwiping;
    }

    public Bitmap getThumbnailImage() {
        return _thumbnailImage;
    }

    public void setThumbnailImage(Bitmap thumbnailImage) {
        _thumbnailImage = thumbnailImage;
    }
}
