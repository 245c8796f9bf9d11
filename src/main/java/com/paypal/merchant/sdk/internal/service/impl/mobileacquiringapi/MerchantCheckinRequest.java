package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;

import org.json.JSONException;
import org.json.JSONObject;

/***********************************************************************************************************************
 * This class represents the JSON request sent to the server to check in a merchant.
 **********************************************************************************************************************/
public class MerchantCheckinRequest extends AbstractJsonRequest {

    private static final String LOG_TAG = MerchantCheckinRequest.class.getSimpleName();

    /**
     * The hardware fingerprint; not sent in the payload.
     */
    private static String mFingerprint = "";

    /**
     * The latitude of checking-in merchant.
     */
    private double mlatitude;

    /**
     * The longitude of checking-in merchant.
     */
    private double mLongitude;

    /**
     * The status text sent to the server.
     */
    private String mBanner;

    /*******************************************************************************************************************
     * The types of status text that can be sent to the server on a merchant checkin.
     ******************************************************************************************************************/
    public enum Status {
        /**
         * Listed status kinds. The constructor takes the banner as a free string, not this enum.
         */
        SWIPER_IN, SWIPER_OUT
    }

    /**
     * banner is sent as "status". latitude and longitude are sent as numbers inside "location".
     */
    public MerchantCheckinRequest(double latitude, double longitude, String banner) {
        mlatitude = latitude;
        mLongitude = longitude;
        mBanner = banner;
    }

    /*******************************************************************************************************************
     * {@inheritDoc}
     ******************************************************************************************************************/
    @Override
    public String getURI() {
        return AllServers.getUrlForApi("MerchantCheckin");
    }

    /*******************************************************************************************************************
     * {@inheritDoc}
     ******************************************************************************************************************/
    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    /*******************************************************************************************************************
     * {@inheritDoc}
     ******************************************************************************************************************/
    @Override
    public String getPayloadAsString() {
        JSONObject payload = new JSONObject();
        try {

            JSONObject location = new JSONObject();
            // org.json rejects NaN and infinite doubles with JSONException. The payload is then
            // returned without "location" or "status".
            location.put("latitude", mlatitude);
            location.put("longitude", mLongitude);
            payload.put("location", location);
            // A null banner leaves out the "status" key.
            payload.put("status", mBanner);
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "Exception in getPayloadAsString of MerchantCheckinRequest. Exception: ", e);
        }

        return payload.toString();
    }
}
