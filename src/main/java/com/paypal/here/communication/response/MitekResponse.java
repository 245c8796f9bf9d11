/*
 * Holds a single image token, written by setImageToken and read by getImageToken.
 */
package com.paypal.here.communication.response;

public class MitekResponse {

    private String _imageToken;

    public void setImageToken(String token) {
        _imageToken = token;
    }

    public String getImageToken() {
        return _imageToken;
    }

}
