package com.paypal.here.communication.response;

import com.google.gson.annotations.SerializedName;
import com.paypal.android.base.commons.lang.Optional;

/**
 * Details pertaining to a resized image's url and size.
 */
public class ResizedImageUrlDetails {

    /**
     * Gson maps the JSON keys imageHeight, imageUrl and imageWidth onto these fields by the names
     * given.
     */
    @SerializedName("imageHeight")
    private Integer _imageHeight;

    @SerializedName("imageUrl")
    private String _imageUrl;

    @SerializedName("imageWidth")
    private Integer _imageWidth;

    /**
     * Sets the image url
     */
    public void setImageUrl(final String imageUrl) {
        _imageUrl = imageUrl;
    }

    /**
     * Gets an optional with the image url, and the absent optional if the URL is NULL
     */
    public Optional<String> getImageUrl() {
        // Absent for a null URL; an empty string still counts as present.
        Optional<String> imgUrl = Optional.absent();
        if (_imageUrl != null) {
            imgUrl = Optional.of(_imageUrl);
        }
        return imgUrl;
    }

    /**
     * 
     * Sets the image height
     */
    public void setImageHeight(final Integer imageHeight) {
        _imageHeight = imageHeight;
    }

    /**
     * 
     * Gets an optional integer for the image height, absent if there is no image url.
     */
    public Optional<Integer> getImageHeight() {
        // Presence depends on the URL, not on the height: a height without a URL is reported
        // absent.
        Optional<Integer> imageHeight = Optional.absent();
        if (_imageUrl != null) {
            imageHeight = Optional.of(_imageHeight);
        }
        return imageHeight;
    }

    /**
     * Sets the image width
     * 
     * @param imageWidth to set for the resized image
     */
    public void setImageWidth(final Integer imageWidth) {
        _imageWidth = imageWidth;
    }

    /**
     * 
     * Gets an optional integer for the image width, absent if there is no image url.
     */
    public Optional<Integer> getImageWidth() {
        // Like the height, presence depends on the URL, not on the width itself.
        Optional<Integer> imageWidth = Optional.absent();
        if (_imageUrl != null) {
            imageWidth = Optional.of(_imageWidth);
        }
        return imageWidth;
    }
}
