/*
 * Generic response that marks success for any non-error JSON body and keeps that body's full text
 * for getResponsePayload.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultHereJsonResponse extends AbstractHereJsonResponse {
	private static final String LOG_TAG = DefaultHereJsonResponse.class.getSimpleName();

	private String mPiggybackData;

	@Override
	public void onSuccess(JSONObject jsonObject) {
		// Success is set first, and the error handler below does not clear it.
		this.isSuccess = true;

		if (jsonObject != null) {
			try {
				this.mPiggybackData = jsonObject.toString();

				// The only effect of this lookup is to throw when deviceUpdateInfo is absent or
				// not an object. That adds a processing error while isSuccess stays true, and the
				// payload text has already been saved.
				jsonObject.getJSONObject("deviceUpdateInfo");

			} catch (JSONException e) {
				Logging.e(LOG_TAG,"Exception in onSuccess of DefaultHereJsonResponse. Exception: ", e);
				addError(new ServiceError("01020", "Error while processing JSON response.", ""));
			}
		}
	}

	@Override
	public void onFailure(ServiceNetworkResponse networkResponse) {
		this.isSuccess = false;
	}

	public String getResponsePayload() {
		return this.mPiggybackData;
	}

}
