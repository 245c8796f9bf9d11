/*
 * Builds the checked-in client list from the "tabs" array of a successful Here API response,
 * creating one CheckedInClientImpl per entry and exposing the list through getCheckedInClients.
 * Every field except photoUrl is required, so a missing one stops the loop, clears the success
 * flag and adds a processing error. The list is created empty in the constructor, so callers get
 * an empty list rather than null when nothing parses.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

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

public class CheckedInClientsResponse extends AbstractHereJsonResponse {
	private static final String LOG_TAG = CheckedInClientsResponse.class.getSimpleName();

	/**
	 * Filled only by onSuccess. After an error partway through the array, it keeps the clients
	 * added before the failing entry.
	 */
	private List<CheckedInClient> mCheckedInClientList;

	public CheckedInClientsResponse() {
		super();
		this.mCheckedInClientList = new ArrayList<CheckedInClient>();
	}

	@Override
	public void onSuccess(JSONObject jsonObject) {
		try {
			// A missing or non-array "tabs" key goes straight to the error handler and leaves the
			// list empty.
			JSONArray tabsArray = jsonObject.getJSONArray("tabs");

			for (int i = 0; i < tabsArray.length(); i++) {
				JSONObject checkedInClient = tabsArray.getJSONObject(i);

				String status = checkedInClient.getString("status");
				String clientId = checkedInClient.getString("id"); // id is
																	// PayPal's
																	// id for
																	// this
																	// object
				String datePaired = checkedInClient.getString("createDate"); // Time
																				// at
																				// which
																				// Checked
																				// in
																				// client
																				// was
																				// paired

				CheckedInClientImpl checkedInClientImpl = CheckedInClientImpl.createNewInstance(status, clientId,
						datePaired);
				// customerId is set after creation, separately from the "id" value passed to
				// createNewInstance.
				checkedInClientImpl.setClientId(checkedInClient.getString("customerId"));
				checkedInClientImpl.setClientsName(checkedInClient.getString("customerName"));
				checkedInClientImpl.setDateExpires(checkedInClient.getString("expirationDate"));
				checkedInClientImpl.setDateUpdated(checkedInClient.getString("updateDate"));

				// photoUrl alone is optional: a failure to read it is logged, and the client is
				// still added.
				try {
					checkedInClientImpl.setPhotoUrl(checkedInClient.getString("photoUrl"));
				} catch (JSONException e) {
					// Possible Null value from PayPal
					Logging.e(LOG_TAG, "Exception while finding the photo url in JSON response. Exception: ",e);
				}

				this.mCheckedInClientList.add(checkedInClientImpl);
			}

			// Set only after every entry has parsed; an empty tabs array also counts as success.
			this.isSuccess = true;

		} catch (JSONException e) {
			this.isSuccess = false;
			addError(new ServiceError("01020", "Error while processing JSON response.", ""));
			Logging.e(LOG_TAG,"Exception while processing checked in clients JSON response. Exception: " + e.getMessage());
		}
	}

	@Override
	public void onFailure(ServiceNetworkResponse networkResponse) {
		this.isSuccess = false;
	}

	public List<CheckedInClient> getCheckedInClients() {
		return this.mCheckedInClientList;
	}

}
