/*
 * Handles the JSON reply to a customer check-in by reading the "checkinId" field into mCheckInId
 * and recording success or failure in isSuccess. The client list is created empty in the
 * constructor.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.domain.CheckedInClient;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CustomerCheckinResponse.
 * <code>CustomerCheckinResponse<br>
 * * <br>
 * Response object corresponding to the <b>CustomerCheckin</b> API call.</code>
 *
 */
public class CustomerCheckinResponse extends AbstractJsonResponse {

    private static final String LOG_TAG = CustomerCheckinResponse.class.getSimpleName();
	private String mCheckInId;
	private List<CheckedInClient> mCheckedInClientList;
	
	/**
	 * Constructor.
	 */
	public CustomerCheckinResponse() {
		mCheckedInClientList = new ArrayList<CheckedInClient>();
	}

	@Override
	public void onSuccess(JSONObject data) {
		try {
			// If "checkinId" is missing, the exception is logged, mCheckInId stays null and the
			// call is still marked successful.
			mCheckInId = data.getString("checkinId");
		} catch (JSONException ejs) {
            Logging.e(LOG_TAG, "Exception while parsing the response. Exception: ", ejs);
		}
		isSuccess = true;
	}

	@Override
	public void onFailure(ServiceNetworkResponse response) {
		isSuccess = false;
	}
	
	/**
	 * Returns a List of CheckedInClient objects.
	 * 
	 * @return List<CheckedInClient>
	 */
	public List<CheckedInClient> getCheckedInClients() {
		// Returns the field itself, so callers see and can change the same list instance.
		return mCheckedInClientList;
	}
}
