/*
 * Reads the "email" field from a JSON response body into the account info and sets isSuccess only
 * when that field is non-empty.
 */
package com.paypal.here.communication.debug;

import com.paypal.android.base.util.StringUtils;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonResponse;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

public class GetAccountResponse extends AbstractJsonResponse
{
    private String _accountInfo;


    public GetAccountResponse()
    {
        super();

        // Starts empty so that getAccountInfo returns "" rather than null before any parse.
        _accountInfo = "";
    }


    /**
     * parses the response body ourselves and reads the account e-mail from it; an empty or unparsable
     * e-mail marks the response as failed
     */
    @Override
    public void parseResponse(ServiceNetworkResponse response)
    {
        String responseString = new String(response.data);

        try
        {
            JSONObject jsonObject = new JSONObject(responseString);
            // optString gives "" for a missing key, so a body without "email" is marked as failed.
            _accountInfo = jsonObject.optString("email");

            if (StringUtils.isEmpty(_accountInfo))
            {
                onFailure(response);
            }
            else
            {
                isSuccess = true;
            }
        }
        catch (Exception e)
        {
            // Invalid JSON lands here and leaves the account info at its previous value.
            onFailure(response);
        }
    }


    @Override
    public void onSuccess(JSONObject jsonObject)
    {
        isSuccess = true;
    }


    @Override
    public void onFailure(ServiceNetworkResponse response)
    {
        isSuccess = false;
    }


    public String getAccountInfo()
    {
        return _accountInfo;
    }
}
