/*
 * Turns the checkins array of a GetCustomerCheckins reply into CheckedInClientImpl objects,
 * collected in the list that getCheckedInClients returns. Five fields per check-in are required
 * and the rest are optional. A missing array counts as success with an empty list, while a missing
 * required field counts as failure with error 01020.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.domain.CheckedInClient;
import com.paypal.merchant.sdk.internal.CheckedInClientImpl;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the checked-in customers from the "checkins" array.
 */
public class GetCustomerCheckinsResponse extends AbstractJsonResponse {

    private static final String LOG_TAG = GetCustomerCheckinsResponse.class.getSimpleName();
    /**
     * Filled by onSuccess and never cleared, so a second onSuccess call appends to the first
     * result.
     */
    private List<CheckedInClient> mCheckedInClientList = new ArrayList<CheckedInClient>();

    @Override
    public void onSuccess(JSONObject json) {
        try {
            JSONArray checkins = json.optJSONArray("checkins");
            // The null check inside the loop condition turns an absent checkins array into zero
            // iterations.
            for (int i = 0; checkins != null && i < checkins.length(); i++) {
                JSONObject checkin = checkins.getJSONObject(i);
                // getString throws on a missing status, checkinId, createDate, customerId or
                // customerName. Clients added before the failing entry stay in the list even
                // though isSuccess becomes false.
                CheckedInClientImpl client = CheckedInClientImpl.createNewInstance(checkin.getString("status"),
                        checkin.getString("checkinId"), checkin.getString("createDate"));
                client.setClientId(checkin.getString("customerId"));
                client.setClientsName(checkin.getString("customerName"));
                // optString gives an empty string for an absent expiration date, update date or
                // photo url instead of failing.
                client.setDateExpires(checkin.optString("expirationDate"));
                client.setDateUpdated(checkin.optString("updateDate"));
                client.setPhotoUrl(checkin.optString("photoUrl"));
                mCheckedInClientList.add(client);
            }
            isSuccess = true;
        } catch (JSONException e) {
            isSuccess = false;
            addError(new ServiceError("01020", "Error while processing JSON response.", ""));
            Logging.e(LOG_TAG, "Exception while processing customer checkins JSON response. Exception: ", e);
        }
    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        isSuccess = false;
    }

    public List<CheckedInClient> getCheckedInClients() {
        // Returns the live list, not a copy.
        return mCheckedInClientList;
    }
}
