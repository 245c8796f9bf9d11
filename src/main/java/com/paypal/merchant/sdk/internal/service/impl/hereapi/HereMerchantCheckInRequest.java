/*
 * Builds a HereAPI POST that checks the merchant in at a location, sending business name, latitude
 * and longitude, mobility, internal name, phone, a fixed tab type, availability, a banner message
 * and the current address. Optional fields are added only when non-null. Unlike the invoice
 * payload, a JSONException is logged and the method still returns the JSON built up to that point,
 * not null.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.domain.Address;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.ServiceRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @exclude
 * 
 *          Builds request for the <code><em>merchant check-in</em></code> operation that
 *          posts the merchant's location, details and address to the HereAPI.
 * 
 */
public class HereMerchantCheckInRequest extends AbstractHereJsonRequest {

    private static final String LOG_TAG = HereMerchantCheckInRequest.class.getSimpleName();

    // Members
    private Merchant mMerchant;
    /**
     * Coordinates are stored and sent as given, with no range check.
     */
    private double mLat;
    private double mLong;
    private String mBannerMsg;

    /**
     * lat and lng become the latitude and longitude keys, and bannerMsg becomes displayMessage.
     */
    public HereMerchantCheckInRequest(Merchant merchant, double lat, double lng, String bannerMsg) {
        super();
        mMerchant = merchant;
        mLat = lat;
        mLong = lng;
        mBannerMsg = bannerMsg;
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    @Override
    public String getURI() {
        return AllServers.getHereAPIBaseURI() + "/webapps/hereapi/merchant/v1/locations";
    }

    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.POST;
    }

    @Override
    public String getPayloadAsString() {
        final JSONObject requestPayload = new JSONObject();

        try {

            // The name is always the business name; the merchant's first and last names are not
            // used.
            requestPayload.put("name", mMerchant.getBusinessName());
            requestPayload.put("latitude", mLat);
            requestPayload.put("longitude", mLong);

            // Mobility and availability send the getName value of their type and are omitted when
            // the type is null.
            if (mMerchant.getMobilityType() != null) {
                requestPayload.put("mobility", mMerchant.getMobilityType().getName());
            }

            // Sending internal name from mMerchant
            requestPayload.put("internalName", mMerchant.getInternalName());

            if (mMerchant.getPhoneNumber() != null) {
                requestPayload.put("phoneNumber", mMerchant.getPhoneNumber());
            }

            // tabType is always the constant "standard".
            requestPayload.put("tabType", "standard");

            if (mMerchant.getAvailabilityType() != null) {
                requestPayload.put("availability", mMerchant.getAvailabilityType().getName());
            }

            // Only null leaves the banner out; an empty string is still sent.
            if (mBannerMsg != null) {
                requestPayload.put("displayMessage", mBannerMsg);
            }

            final JSONObject addressParams = new JSONObject();

            // The merchant must have a current address, since it is dereferenced directly.
            final Address currAddress = mMerchant.getCurrentAddress();
            addressParams.put("line1", currAddress.getLine1());
            final String line2 = currAddress.getLine2(); // not mandatory
            // line2 is dropped when null or only whitespace, e.g. "  " trims to "" and is not
            // sent.
            if (line2 != null && !(line2.trim().equalsIgnoreCase(""))) {
                addressParams.put("line2", line2);
            }
            addressParams.put("city", currAddress.getCity());
            addressParams.put("state", currAddress.getState());
            // postalCode goes through put here, whereas the invoice payload sends it with putOpt.
            addressParams.put("postalCode", currAddress.getPostalCode());
            addressParams.put("country", currAddress.getCountryCode());

            requestPayload.put("address", addressParams);

        } catch (final JSONException je) {
            // Only logged; the keys added before the failure are still returned.
            Logging.e(LOG_TAG, "Exception while setting the JSON request. Exception: ", je);
        }

        return requestPayload.toString();
    }

}
