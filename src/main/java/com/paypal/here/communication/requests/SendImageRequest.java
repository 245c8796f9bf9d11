/*
 * Sends a bitmap as JSON: its width, its height, a fixed expiration in days and its PNG bytes as
 * an uppercase hex string. getPayloadAsString builds the JSON on each call and compresses the
 * bitmap anew each time.
 */
package com.paypal.here.communication.requests;

import android.graphics.Bitmap;

import com.paypal.android.base.Logging;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonRequest;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class SendImageRequest extends  AbstractJsonRequest {
    /**
     * Read for its size and pixels only when the payload is built.
     */
    private Bitmap _imageBitmap;

    public SendImageRequest (final Bitmap imageBitmap){
        _imageBitmap = imageBitmap;
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi("SendImage");
    }

    @Override
    public String getPayloadAsString() {
        return createRequestString();
    }

    private String createRequestString(){
        JSONObject jsonRequest = new JSONObject();
        JSONObject requestEnvelope = new JSONObject();
        try{
            requestEnvelope.put("errorLanguage","en_US");
            jsonRequest.put("requestEnvelope",requestEnvelope);
            jsonRequest.put("imageWidth",_imageBitmap.getWidth());
            jsonRequest.put("imageHeight", _imageBitmap.getHeight());
            jsonRequest.put("expirationDays", 36500);

            // Logged before the encoded image is added.
            Logging.d(Logging.LOG_PREFIX, "Send image request with no image data: " + jsonRequest.toString());
            jsonRequest.put("imageData",bitmapToHex(_imageBitmap));

        } catch (final JSONException e){
            // On a JSONException only the message is logged, and the partly filled object is still
            // returned.
            Logging.e(Logging.LOG_PREFIX, e.getMessage());
        }

        // This log line includes the full hex image, so its length grows by two characters per PNG
        // byte.
        Logging.d(Logging.LOG_PREFIX, "Send image request with image data: " + jsonRequest.toString());
        return jsonRequest.toString();
    }

    private String bitmapToHex(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] data = byteArrayOutputStream.toByteArray();
        // Signum 1 treats the bytes as a non-negative magnitude, so a leading byte of 0x80 or more
        // does not produce a minus sign.
        BigInteger bigInt = new BigInteger(1, data);
        // The width is two hex digits per byte with zero padding, which restores leading zero
        // bytes that BigInteger drops. For example, bytes 00 0A give the value 10 and the format
        // %04X, which yields 000A.
        String hexText = String.format("%0" + (data.length << 1) + "X", bigInt);

        return hexText;
    }
}
