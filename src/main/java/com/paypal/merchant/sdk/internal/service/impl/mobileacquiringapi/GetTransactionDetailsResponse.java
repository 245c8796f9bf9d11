package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.networking.domain.ServiceNetworkResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Parses GetTransactionDetailsResponse
 */
public class GetTransactionDetailsResponse extends AbstractXmlResponse {

    public static final String TransactionServerError10004 = "10004";
    /**
     * Null until a non-empty body has been parsed.
     */
    Map<String, String> mNameValueMap;

    @Override
    public void onSuccess(Document response) {
        isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        isSuccess = false;
    }

    @Override
    public boolean canHandleEmptyResponse() {
        // Response is not an XML. Set isSuccess based on networkResponse
        return false;
    }

    /**
     * The body is split on "&" into name-value pairs instead of being parsed as XML.
     */
    @Override
    public void parseResponse(ServiceNetworkResponse networkResponse) {
        this.networkResponse = networkResponse;
        String responseStr = new String(networkResponse.data);

        // Response is in name-value pair format, not XML, so it is parsed here
        if (responseStr.length() == 0) {
            onFailure(networkResponse);
        } else {
            mNameValueMap = new HashMap<String, String>();
            String[] nameValue = responseStr.split("&");
            for (int i = 0; i < nameValue.length; i++) {
                String str = null;
                try {
                    str = URLDecoder.decode(nameValue[i], "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Each pair is decoded before it is split on "=". A pair with no value, or with
                // more than one "=" after decoding, is left out of the map.
                String[] strArr = str.split("=");
                if (strArr.length == 2) {
                    mNameValueMap.put(strArr[0], strArr[1]);
                }
            }

            // A body without "ACK" is a failure. Any ACK other than "Failure" counts as success.
            if (!mNameValueMap.containsKey("ACK")) {
                onFailure(networkResponse);
            } else if (mNameValueMap.get("ACK").equals("Failure")) {
                // When ACK is "Failure" with first error code 10004, the response is still marked
                // a success. Callers must read ACK from the result map to tell the two apart.
                if(TransactionServerError10004.equals(mNameValueMap.get("L_ERRORCODE0"))){
                    //10004 Generic Transaction Failures have been streamlined to return this same error code
                    onSuccess(null);  //Setting this value so that we can handle all 10004 scenarios together
                }else {
                    onFailure(networkResponse);
                }
            } else {
                onSuccess(null);
            }
        }
    }

    public Map<String, String> getResultMap() {
        return mNameValueMap;
    }

}
