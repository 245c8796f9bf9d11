/*
 * Nested product details from a product lookup: a brand, a description and an image-present flag,
 * mapped from the JSON keys brand, description and ProductHasImage.
 */
package com.paypal.here.communication.response.barcode;

import com.google.gson.annotations.SerializedName;
import com.paypal.android.base.commons.lang.Optional;

public class SimpleUPCProductResultDTO {

    @SerializedName("brand")
    private String _brand;

    @SerializedName("description")
    private String _description;

    /**
     * The JSON key is capitalized, unlike the others, and a reply without it leaves the flag at
     * false.
     */
    @SerializedName("ProductHasImage")
    private boolean _hasImage;

    public void setBrand(String brand) {
        this._brand = brand;
    }

    public Optional<String> getBrand() {
        return Optional.of(_brand);
    }

    public void setDescription(String description) {
        this._description = description;
    }

    public Optional<String> getDescription() {
        return Optional.of(_description);
    }

    public void setHasImage(boolean hasImage) {
        _hasImage = hasImage;
    }

    public boolean hasImage() {
        return _hasImage;
    }

    /**
     * Returns true only when both the brand and the description Optionals hold a value; because &&
     * short-circuits, description is not checked when brand has none.
     */
    public boolean isValidItemName() {
        return getBrand().hasValue() && getDescription().hasValue();
    }
}
