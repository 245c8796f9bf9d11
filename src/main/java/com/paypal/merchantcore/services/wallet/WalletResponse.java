/*
 * Turns a raw network response into a WalletDTO with Gson and records the outcome in the inherited
 * isSuccess flag. parseResponse stores the response, decodes the body bytes as text, and calls
 * onSuccess or onFailure depending on whether Gson throws. basicHttpFailureResponse instead adds a
 * ServiceError built from the status code and the body. Callers read the results through
 * getWalletDTO and getNetworkResponse.
 */
package com.paypal.merchantcore.services.wallet;

import com.google.gson.Gson;
import com.paypal.merchantcore.domain.wallet.WalletDTO;
import com.paypal.networking.ServiceResponse;
import com.paypal.networking.domain.AbstractResponse;
import com.paypal.networking.domain.ServiceError;
import com.paypal.networking.domain.ServiceNetworkResponse;

public class WalletResponse extends AbstractResponse implements ServiceResponse<WalletDTO, ServiceNetworkResponse> {
    private WalletDTO _walletDTO;
    private Gson _objectMapper;
    private ServiceNetworkResponse _networkingResponse;

    public WalletResponse(Gson objectMapper) {
        _objectMapper = objectMapper;
    }

    @Override
    public void parseResponse(ServiceNetworkResponse networkingResponse) {
        String resultJson = new String(networkingResponse.data);

        // Stored before parsing, so getNetworkResponse returns it even when JSON decoding fails.
        this._networkingResponse = networkingResponse;

        try {
            _walletDTO = _objectMapper.fromJson(resultJson, WalletDTO.class);
            onSuccess(_walletDTO);
        } catch (Exception e) {
            onFailure(networkingResponse);
        }
    }

    @Override
    public void basicHttpFailureResponse(ServiceNetworkResponse networkingResponse) {
        ServiceError serviceError = new ServiceError(networkingResponse, String.valueOf(networkingResponse.statusCode), "", new String(networkingResponse.data), "");
        this.addError(serviceError);
    }

    @Override
    public void onSuccess(WalletDTO walletDTO) {
        isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse networkingResponse) {
        isSuccess = false;
    }

    public WalletDTO getWalletDTO() {
        return _walletDTO;
    }

    @Override
    public boolean canHandleEmptyResponse() {
        return false;
    }

    public ServiceNetworkResponse getNetworkResponse() {
        return _networkingResponse;
    }

    /**
     * Overriding the inherited setter leaves the correlation id at its initial empty string.
     */
    @Override
    public void setCorrelationId(final String correlationId) {
        // no-op
    }
}
