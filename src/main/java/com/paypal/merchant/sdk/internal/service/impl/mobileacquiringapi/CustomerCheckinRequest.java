/*
 * Builds the JSON body for a customer check-in call from a latitude, longitude and merchant id
 * given at construction, and targets the URL that AllServers maps to the "CustomerCheckin" API
 * name.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CustomerCheckinRequest
 * CustomerCheckinRequest
 *
 */
public class CustomerCheckinRequest extends AbstractJsonRequest {
    private static final String LOG_TAG = CustomerCheckinRequest.class.getSimpleName();

	private double mCustomerLat;
	private double mCustomerLon;
	private String mMerchantId;
	
	/**
	 * Constructor.
	 * @param lat the customer lattitude.
	 * @param lon the customer longitude.
	 * @param merchantId the merchant id.
	 */
	public CustomerCheckinRequest(double lat, double lon, String merchantId) {
		mCustomerLon = lon;
		mCustomerLat = lat;
		mMerchantId = merchantId;
	}

	@Override
	public String getURI() {
		return AllServers.getUrlForApi("CustomerCheckin");
	}

	@Override
	public String getLoggingName() {
		return LOG_TAG;
	}
	
	@Override
	public String getPayloadAsString() {
		// For lat 37.5, lon -122.0 and merchant "M1", the result holds location
		// {"latitude":"37.5","longitude":"-122.0"}, merchantId "M1", requestEnvelope
		// {"errorLanguage":"en_US"} and parameters {}. The coordinates are sent as strings.
		JSONObject requestPayload = new JSONObject();
	    try {
	    	JSONObject locationObj = new JSONObject();
	    	JSONObject merchObj = new JSONObject();
	    	
	    	locationObj.put("latitude", String.valueOf(mCustomerLat));
	    	locationObj.put("longitude", String.valueOf(mCustomerLon));
	    	
	    	requestPayload.put("location", locationObj);
	    	requestPayload.put("merchantId", mMerchantId);
	    	requestPayload.put("requestEnvelope", new JSONObject().put("errorLanguage","en_US"));
	    	
	    	// Nothing here to fill in, just change from null to a real object!
	    	requestPayload.put("parameters", merchObj);
	    } catch (JSONException ejs) {
	        // On a JSON error the object built so far is still serialised, so the body may be
	        // missing later keys.
	        Logging.e(LOG_TAG, "Exception while getting the payload as string ", ejs);
        }
        
        return requestPayload.toString();
	}
}
