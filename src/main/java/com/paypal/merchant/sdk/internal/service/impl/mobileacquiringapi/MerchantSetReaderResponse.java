/*
 * Parses the MerchantSetReader reply, keeping only its status field and the success flag.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

/**
 * The MerchantSetReader Response.
 */
public class MerchantSetReaderResponse extends AbstractJsonResponse {

  private static final String LOG_TAG = "MerchantSetReaderResponse";

  /**
   * Parsed response data.
   */
  private String mStatus;

  @Override
  public void onSuccess(JSONObject data) {
    // A missing status is stored as ""; getStatus returns null until onSuccess has run.
    mStatus = data.optString("status", "");
    isSuccess = true;
  }

  @Override
  public void onFailure(ServiceNetworkResponse networkResponse) {
    isSuccess = false;
  }

  /**
   * Getter for status.
   * 
   * @return the status
   */
  public String getStatus() {
    return mStatus;
  }

}
