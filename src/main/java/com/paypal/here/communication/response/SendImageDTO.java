/*
 * Holds the image-upload reply that Gson fills from the JSON keys imageId, specifiedSizeImageUrl,
 * resizedImageUrlDetails and imageFormat, mapped by @SerializedName onto the underscore-prefixed
 * fields. Each getter starts from an absent Optional and replaces it only when its field is
 * non-null, so a key that is missing or null in the reply reads as absent while any present value
 * comes back wrapped. Setters store values exactly as given, and extending JSONObject lets the
 * response class hand this object to onSuccess.
 */
package com.paypal.here.communication.response;

import com.google.gson.annotations.SerializedName;
import com.paypal.android.base.commons.lang.Optional;

import java.util.List;

import org.json.JSONObject;

public class SendImageDTO extends JSONObject {

    @SerializedName("imageId")
    private String _imageId;

    @SerializedName("specifiedSizeImageUrl")
    private String _specifiedSizeImageUrl;

    @SerializedName("resizedImageUrlDetails")
    private List<ResizedImageUrlDetails> _resizedImageDetailsList;

    @SerializedName("imageFormat")
    private String _imageFormat;

    public void setImageId(String imageId) {
        this._imageId = imageId;
    }

    /**
     * For example, a reply with imageId "abc" yields Optional.of("abc"), while a reply without
     * imageId leaves the Optional absent.
     */
    public Optional<String> getImageId() {
        Optional<String> imageId = Optional.absent();
        if (_imageId != null) {
            imageId = Optional.of(_imageId);
        }
        return imageId;
    }

    public void setSpecifiedSizeImageUrl(String specifiedSizeImageUrl) {
        this._specifiedSizeImageUrl = specifiedSizeImageUrl;
    }

    public Optional<String> getSpecifiedSizeImageUrl() {
        Optional<String> specifiedSizeImageUrl = Optional.absent();
        if (_specifiedSizeImageUrl != null) {
            specifiedSizeImageUrl = Optional.of(_specifiedSizeImageUrl);
        }
        return specifiedSizeImageUrl;
    }

    public void setResizedImageUrlDetails(List<ResizedImageUrlDetails> resizedImageDetailsList) {
        this._resizedImageDetailsList = resizedImageDetailsList;
    }

    public Optional<List<ResizedImageUrlDetails>> getResizedImageUrlDetails() {
        Optional<List<ResizedImageUrlDetails>> resizeImageList = Optional.absent();
        if (_resizedImageDetailsList != null) {
            resizeImageList = Optional.of(_resizedImageDetailsList);
        }
        return resizeImageList;
    }

    public void setImageFormat(String imageFormat) {
        this._imageFormat = imageFormat;
    }

    public Optional<String> getImageFormat() {
        Optional<String> imageFormat = Optional.absent();
        if (_imageFormat != null) {
            imageFormat = Optional.of(_imageFormat);
        }
        return imageFormat;
    }

}
