/*
 * Parses the name-value-pair reply to a TransactionSearch call. The body is split on '&', and each
 * piece is URL-decoded and split on '='. Well-formed pairs go into a local lookup map and, in
 * arrival order, into the response list callers read. The outcome is decided by ACK: any value
 * other than "Failure" is success, and a failure whose first error code is 10004 is also success.
 * Other failures, a missing ACK or an empty body are failures.
 */
package com.paypal.here.communication.requests.invoicing;

import com.paypal.android.base.Logging;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.networking.ServiceResponse;
import com.paypal.networking.domain.AbstractResponse;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class TransactionSearchResponse extends AbstractResponse implements ServiceResponse<List<BasicNameValuePair>, ServiceNetworkResponse> {

    /**
     * Only compared with L_ERRORCODE0, the first error code in the reply.
     */
    public static final String TransactionServerError10004 = "10004";
    private static final String LOG_TAG = TransactionSearchResponse.class.getSimpleName();
    /**
     * Filled by parseResponse and never cleared, so parsing a second reply appends to the same
     * list.
     */
    private List<BasicNameValuePair> _responseList;
    private ServiceNetworkResponse _networkResponse;


    public TransactionSearchResponse() {

        _responseList = new ArrayList<>();
    }

    public List<BasicNameValuePair> getResponseList() {
        return _responseList;
    }

    @Override
    public void parseResponse(ServiceNetworkResponse serviceNetworkResponse) {
        _networkResponse = serviceNetworkResponse;
        // Decoded with the platform default charset.
        String data = new String(serviceNetworkResponse.data);
        if (data.length() == 0) {
            onFailure(serviceNetworkResponse);
        } else {
            // Data received
            Map<String, String> nvp = new HashMap<>();
            String[] nvpArrayTemp = data.split("&");
            for (int i = 0; i < nvpArrayTemp.length; i++) {
                // If decoding fails, nvps stays empty, splits into one element and the piece is
                // skipped.
                String nvps = "";
                try {
                    // The whole piece is decoded before splitting on '='. NAME=a%3Db therefore
                    // decodes to NAME=a=b, splits into three parts and is dropped.
                    nvps = URLDecoder.decode(nvpArrayTemp[i], "UTF-8");
                } catch (UnsupportedEncodingException e) { Logging.e(LOG_TAG, e.getMessage());}

                String[] nameValue = nvps.split("=");
                int len = nameValue.length;
                // Only exact pairs are kept; X= splits to just ["X"], because trailing empty
                // strings are removed, so an empty value is dropped.
                if (len == 2) {
                    // With duplicate names the map keeps the last value while the list keeps every
                    // occurrence.
                    nvp.put(nameValue[0], nameValue[1]);

                    BasicNameValuePair basicNameValuePair = new BasicNameValuePair(nameValue[0], nameValue[1]);
                    _responseList.add(basicNameValuePair);
                    Logging.d(LOG_TAG, nameValue[0] + ": " + nameValue[1]);
                }
            }

            if (nvp.containsKey("ACK")) {
                // The comparison is case-sensitive, so values such as SuccessWithWarning take the
                // success branch.
                if (nvp.get("ACK").equals("Failure")) {
                    // error check
                    if (TransactionServerError10004.equals(nvp.get("L_ERRORCODE0"))) {
                        // If the error is no payments found, do not treat it as an error case

                        // Success case.
                        onSuccess(null);
                    } else {
                        // Error case.
                        onFailure(serviceNetworkResponse);
                    }
                } else {

                    // Success case.
                    onSuccess(null);
                }
            } else {

                // Unknown error.
                onFailure(serviceNetworkResponse);
            }

        }
    }

    @Override
    public void basicHttpFailureResponse(ServiceNetworkResponse networkResponse) {
        // Records the HTTP status and body as an error; isSuccess and the stored network response
        // are not changed here.
        this.addError(new ServiceError(String.valueOf(networkResponse.statusCode), "", new String(networkResponse.data)));
    }

    @Override
    public void onSuccess(List<BasicNameValuePair> parsedObject) {
        isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        isSuccess = false;
    }

    /**
     * Correlation IDs are not tracked: the getter returns empty text and the setter ignores its
     * input.
     */
    @Override
    public String getCorrelationId() {
        return "";
    }

    @Override
    public void setCorrelationId(String s) {

    }

    @Override
    public ServiceNetworkResponse getNetworkResponse() {
        return _networkResponse;
    }

    @Override
    public boolean canHandleEmptyResponse() {
        return false;
    }
}
