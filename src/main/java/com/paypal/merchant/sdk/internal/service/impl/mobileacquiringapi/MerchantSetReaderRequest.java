/*
 * Builds the JSON body that reports a card reader to the MerchantSetReader endpoint.
 * getPayloadAsString nests the reader's status, serial, batch and family under a swiper object.
 * When no reader info was given, the body is an empty object "{}".
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.domain.CardReaderInfo;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The MerchantSetReader Request.
 */

public class MerchantSetReaderRequest extends AbstractJsonRequest {
  private static final String LOG_TAG = MerchantSetReaderRequest.class.getSimpleName();

  /**
   * Request data.
   */
  private CardReaderInfo mCardReaderInfo;

  /**
   * Constructor.
   * 
   * @param cardReaderInfo
   */
  public MerchantSetReaderRequest(CardReaderInfo cardReaderInfo) {
    mCardReaderInfo = cardReaderInfo;
  }

  @Override
  public String getURI() {
    return AllServers.getUrlForApi("MerchantSetReader");
  }

  @Override
  public String getLoggingName() {
    return LOG_TAG;
  }

  @Override
  public String getPayloadAsString() {
    JSONObject payload = new JSONObject();
    // The swiper object is attached only after all four fields are put, so a JSONException from
    // any of them leaves the body as "{}".
    try {

      if (mCardReaderInfo != null) {
        JSONObject reader = new JSONObject();
        reader.put("status", mCardReaderInfo.getStatus());
        reader.put("serial", mCardReaderInfo.getSerial());
        reader.put("batch", mCardReaderInfo.getBatch());
        reader.put("family", mCardReaderInfo.getFamily());
        payload.put("swiper", reader);
      }
    } catch (JSONException ex) {
      Logging.e(LOG_TAG, "Exception in getPayloadAsString of MerchantSetReaderRequest. Exception: ",ex);
    }
    return payload.toString();
  }

}
