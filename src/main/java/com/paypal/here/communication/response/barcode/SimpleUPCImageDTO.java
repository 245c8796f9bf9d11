/*
 * Holds an image lookup reply: Gson fills the success flag and the nested result object from the
 * JSON keys success and result, and extending JSONObject lets SimpleUPCImageResponse hand it to
 * onSuccess.
 */
package com.paypal.here.communication.response.barcode;

import com.google.gson.annotations.SerializedName;
import com.paypal.android.base.commons.lang.Optional;

import org.json.JSONObject;

public class SimpleUPCImageDTO extends JSONObject{

    /**
     * A reply without a success key leaves this at false, the Java boolean default.
     */
    @SerializedName("success")
    private boolean _success;

    @SerializedName("result")
    private SimpleUPCImageResultDTO _result;

    public Optional<SimpleUPCImageResultDTO> getResult() {
        return Optional.of(_result);
    }

    public void setResult(SimpleUPCImageResultDTO result) {
        this._result = result;
    }

    public boolean isSuccess() {
        return _success;
    }

    public void setSuccess(boolean success) {
        this._success = success;
    }

}
