/*
 * Turns a CSV report download into a MerchantReportDTO that holds the raw CSV text. parseResponse
 * branches on the HTTP status. A 200 body is decoded to a string and handed to the injected
 * handler, which builds the DTO. Any other status only clears isSuccess and leaves responseObject
 * untouched. A delivery step then reads isSuccess and responseObject once parsing has run.
 */
package com.paypal.here.services.merchant.reports;

import com.paypal.android.base.Logging;
import com.paypal.here.domain.merchant.reports.MerchantReportDTO;
import com.paypal.networking.ServiceResponse;
import com.paypal.networking.domain.AbstractResponse;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.net.HttpURLConnection;

public class MerchantCsvReportResponse extends AbstractResponse implements ServiceResponse<String, ServiceNetworkResponse> {
    private static final String LOG_TAG = "MERCHANT_REPORT";

    private ServiceNetworkResponse _networkResponse;

    MerchantReportResponseHandler<String> _handler;
    MerchantReportDTO<String> responseObject;

    public MerchantCsvReportResponse(MerchantReportResponseHandler<String> handler) {
        this._handler = handler;
    }

    @Override
    public void parseResponse(ServiceNetworkResponse networkResponse) {
        _networkResponse = networkResponse;
        // Only exactly 200 counts as success; every other status, including other 2xx codes, goes
        // to onFailure.
        if (networkResponse.statusCode == HttpURLConnection.HTTP_OK) {
            // The body bytes are decoded with the platform default charset, and the whole CSV is
            // kept as one string.
            String response = new String(networkResponse.data);
            onSuccess(response);
        } else {
            onFailure(networkResponse);
        }
    }

    @Override
    public void basicHttpFailureResponse(ServiceNetworkResponse serviceNetworkResponse) {

    }

    @Override
    public boolean canHandleEmptyResponse() {
        return false;
    }

    @Override
    public void onSuccess(String response) {
        Logging.d(LOG_TAG, "Reporting request successful. Asking handler to parse response.");
        isSuccess = true;
        // responseObject is assigned only here, so after a failure a fresh instance still has it
        // null.
        responseObject = _handler.parse(response);
    }

    @Override
    public void onFailure(ServiceNetworkResponse response) {
        Logging.d(LOG_TAG, "Reporting request unsuccessful. Network response status code: " + response.statusCode);
        isSuccess = false;
    }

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
}
