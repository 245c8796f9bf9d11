package com.paypal.here.communication.response;

import com.google.gson.Gson;

/*
* Json POJO container to deserialize response
* payload from the service calls.
* */
public class SendInventoryImageResponse extends SendImageResponse{

    /**
     * Adds nothing; parsing and callbacks are those of SendImageResponse.
     */
    public SendInventoryImageResponse(Gson mapper) {
        super(mapper);
    }

}
