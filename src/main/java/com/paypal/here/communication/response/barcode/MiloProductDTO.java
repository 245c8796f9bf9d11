/*
 * Holds one product from a product search reply; Gson maps the JSON keys name and image_100 onto
 * the two fields, which can also be filled through the constructor or the setters.
 */
package com.paypal.here.communication.response.barcode;

import com.google.gson.annotations.SerializedName;
import com.paypal.android.base.commons.lang.Optional;

public class MiloProductDTO {

    @SerializedName("name")
    private String _name;

    @SerializedName("image_100")
    private String _imageUrl;

    public MiloProductDTO(String name, String imageUrl){
        _name = name;
        _imageUrl = imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this._imageUrl = imageUrl;
    }

    /**
     * Wraps the stored value with Optional.of, and this getter has no branch that returns absent.
     */
    public Optional<String> getImageUrl() {
        return Optional.of(_imageUrl);
    }

    public void setName(String name) {
        this._name = name;
    }

    public Optional<String> getName() {
        return Optional.of(_name);
    }
}
