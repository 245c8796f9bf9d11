/*
 * Holds a product lookup reply: Gson fills the success flag and the nested product details from
 * the JSON keys success and result, and extending JSONObject lets SimpleUPCResponse pass it to
 * onSuccess.
 */
package com.paypal.here.communication.response.barcode;

import com.google.gson.annotations.SerializedName;
import com.paypal.android.base.commons.lang.Optional;

import org.json.JSONObject;

public class SimpleUPCProductDTO extends JSONObject{

    /**
     * A reply without a success key leaves this at false, the Java boolean default.
     */
    @SerializedName("success")
    private boolean _success;

    @SerializedName("result")
    private SimpleUPCProductResultDTO _result;

    public void setResult(SimpleUPCProductResultDTO result) {
        this._result = result;
    }

    public Optional<SimpleUPCProductResultDTO> getResult() {
        return Optional.of(_result);
    }

    public void setSuccess(boolean success) {
        this._success = success;
    }

    public boolean isSuccess() {
        return _success;
    }
}
