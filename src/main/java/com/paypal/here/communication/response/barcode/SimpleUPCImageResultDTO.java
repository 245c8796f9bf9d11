/*
 * Nested result of an image lookup reply that carries a full image URL and a thumbnail URL, mapped
 * from the JSON keys imageURL and imageThumbURL. Each getter wraps the stored value with
 * Optional.of.
 */
package com.paypal.here.communication.response.barcode;

import com.google.gson.annotations.SerializedName;
import com.paypal.android.base.commons.lang.Optional;

public class SimpleUPCImageResultDTO {

    @SerializedName("imageURL")
    private String _imageURL;

    @SerializedName("imageThumbURL")
    private String _imageThumbnail;

    public Optional<String> getImageURL() {
        return Optional.of(_imageURL);
    }

    public void setImageURL(String imageURL) {
        this._imageURL = imageURL;
    }

    public Optional<String> getImageThumbnail() {
        return Optional.of(_imageThumbnail);
    }

    public void setImageThumbnail(String imageThumbnail) {
        this._imageThumbnail = imageThumbnail;
    }
}
