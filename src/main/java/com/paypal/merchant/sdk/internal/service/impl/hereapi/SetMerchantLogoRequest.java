/*
 * Builds a POST that uploads a logo image for a location. The bitmap is compressed to PNG, Base64
 * encoded and sent as the request body, and the Content-Type header is set to multipart/form-data
 * on top of the headers from the base class.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.Base64;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.networking.ServiceRequest;

import java.io.ByteArrayOutputStream;
import java.util.Map;

public class SetMerchantLogoRequest extends AbstractHereJsonRequest {
    private static final String LOG_TAG = SetMerchantLogoRequest.class.getSimpleName();
    private String mLocationId;
    private Bitmap mImage;
    public SetMerchantLogoRequest(String locationId, Bitmap image) {
        mLocationId = locationId;
        mImage = image;

    }

    @Override
    public Map<String, String> getHeaderValues() {
        // The map returned by the base class is modified in place, and any Content-Type it already
        // held is replaced.
        Map<String, String> map = super.getHeaderValues();
        map.put("Content-Type", "multipart/form-data");
        return map;
    }

    @Override
    public String getURI() {
        return String.format(AllServers.getHereAPIBaseURI()
                + "/webapps/hereapi/merchant/v1/locations/%s/logo", mLocationId);
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.POST;
    }

    @Override
    public String getPayloadAsString() {
        // Encoding runs again on every call, so the image is recompressed each time the payload is
        // requested.
        return encodeToString();
    }

    @SuppressLint("NewApi")
    public String encodeToString() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 100 for this format.
        mImage.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] bytes = byteArrayOutputStream.toByteArray();

        // Base64.DEFAULT inserts line breaks into the output every 76 characters.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }
}
