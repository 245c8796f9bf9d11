/*
 * Converts the "locations" array of a successful response into CheckedInMerchantLocationImpl
 * objects, copying status, names, id, coordinates, dates, tab settings and availability. Most
 * fields are read with getString and are required, so one missing field ends parsing, clears the
 * success flag and adds a processing error. phoneNumber and tabExpirationDate are optional and
 * default to empty text. The list is built in the constructor and read through
 * getCheckedInMerchantLocations.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.domain.CheckedInMerchantLocation;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.internal.CheckedInMerchantLocationImpl;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response holding the merchant's check-in locations.
 *
 */
public class CheckedInMerchantLocationsResponse extends AbstractHereJsonResponse {
	private static final String LOG_TAG = CheckedInMerchantLocationsResponse.class.getSimpleName();
	/**
	 * Never null; after a parse error it holds the locations completed before the failing entry.
	 */
	private List<CheckedInMerchantLocation> mCheckedInMerchantLocations;

	public CheckedInMerchantLocationsResponse() {
		super();

		this.mCheckedInMerchantLocations = new ArrayList<CheckedInMerchantLocation>();
	}

	@Override
	public void onSuccess(JSONObject jsonObject) {
		try {
			JSONArray merchantsArray = jsonObject.getJSONArray("locations");

			for (int i = 0; i < merchantsArray.length(); i++) {
				JSONObject checkedInMerchant = merchantsArray.getJSONObject(i);

				CheckedInMerchantLocationImpl checkedInMerchantImpl = new CheckedInMerchantLocationImpl();
				checkedInMerchantImpl.setStatus(checkedInMerchant.getString("status"));
				checkedInMerchantImpl.setName(checkedInMerchant.getString("name"));
				checkedInMerchantImpl.setLocationId(checkedInMerchant.getString("id"));

				// Coordinates are read as text and converted with Double.valueOf, so "37.5"
				// becomes 37.5.
				checkedInMerchantImpl.setLatitude(Double.valueOf(checkedInMerchant.getString("latitude")));
				checkedInMerchantImpl.setLongitude(Double.valueOf(checkedInMerchant.getString("longitude")));

				checkedInMerchantImpl.setCreateDate(checkedInMerchant.getString("createDate"));
				checkedInMerchantImpl.setUpdateDate(checkedInMerchant.getString("updateDate"));
				checkedInMerchantImpl.setInternalName(checkedInMerchant.getString("internalName"));
				checkedInMerchantImpl.setMobility(checkedInMerchant.getString("mobility"));

				// optString returns an empty string when the key is absent, so this field and
				// tabExpirationDate never abort the parse.
				checkedInMerchantImpl.setPhoneNumber(checkedInMerchant.optString("phoneNumber"));
				checkedInMerchantImpl.setGratuityType(checkedInMerchant.getString("gratuityType"));
				checkedInMerchantImpl.setTabType(checkedInMerchant.getString("tabType"));
				checkedInMerchantImpl.setTabExpirationDate(checkedInMerchant.optString("tabExpirationDate"));
				// The availability text is mapped to the enum through getEnum.
				checkedInMerchantImpl.setAvailabilityType(Merchant.AvailabilityTypeEnum.getEnum(checkedInMerchant.getString("availability")));

				mCheckedInMerchantLocations.add(checkedInMerchantImpl);
			}

			// Reached only when every entry has parsed; an empty locations array also yields
			// success with an empty list.
			this.isSuccess = true;
		} catch (JSONException e) {
			this.isSuccess = false;
			Logging.e(LOG_TAG, "Exception while parsing checked in merchants JSON response. Exception: ", e);
			addError(new ServiceError("01020", "Error while processing JSON response.", ""));
		}
	}

	@Override
	public void onFailure(ServiceNetworkResponse networkResponse) {
		this.isSuccess = false;
	}

	public List<CheckedInMerchantLocation> getCheckedInMerchantLocations() {
		return this.mCheckedInMerchantLocations;
	}
}
