/*
 * Builds the JSON body for the CustomerSearchMerchants call from a latitude and longitude fixed at
 * construction. getPayloadAsString nests the coordinates under location and requests page 1 with a
 * page size of 1. It also adds an English request envelope and an empty parameters object.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for searching merchants near a given location.
 */
public class SearchMerchantsRequest extends AbstractJsonRequest {
	
	/**
     * Logging tag.
     */
    private static final String LOG_TAG = SearchMerchantsRequest.class.getSimpleName();
    
    /**
     * Double that contains the longitude of the store's location
     */
    private double mSearchLong;
    
    /**
     * Double that contains the latitude of the store's location
     */
    private double mSearchLat;

	/**
	 * Constructor for SearchMerchantRequest.
	 */
	public SearchMerchantsRequest(double latitude, double longitude) {
		// The constructor takes latitude first and longitude second. The fields are assigned in
		// the opposite order, so keep the mapping straight when editing.
		super();
		mSearchLong = longitude;
		mSearchLat = latitude;
	}
	
	/**
     * {@inheritDoc}
     */
    @Override
    public String getURI() {
        return AllServers.getUrlForApi("CustomerSearchMerchants");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPayloadAsString() {

        JSONObject json = new JSONObject();

        try {
        	JSONObject parameters = new JSONObject();
        	JSONObject location = new JSONObject();

            // Paging values are sent as strings, not numbers.
            json.put("page", "1");
            json.put("pageSize", "1");
            
            // String.valueOf uses Java's default double form: 37.7749 stays "37.7749", but 0.0001
            // becomes "1.0E-4".
            location.put("latitude", String.valueOf(mSearchLat));
            location.put("longitude", String.valueOf(mSearchLong));
            
            json.put("location", location);
            
            JSONObject requestEnvelope = new JSONObject();
            
            requestEnvelope.put("errorLanguage", "en_US");

            json.put("requestEnvelope", requestEnvelope);
            json.put("parameters", parameters);
        } catch (JSONException exp) {
            // A failure is only logged, and the partly built object is still returned.
            Logging.e(LOG_TAG, "Exception in getPayloadAsString of SearchMerchantsRequest. Exception: ", exp);
        }

        return json.toString();
    }

}
