/*
 * Parses a take-payment reply into strings: the response code, transaction handle and number, and
 * auth code. It also keeps the masked buyer contact details along with the customer id and receipt
 * preference token. Every field starts as "", so a getter returns "" for a value that was never
 * sent or when onSuccess has not run. onFailure only clears the success flag.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The MerchantTakePayment Response.
 */
public class MerchantTakePaymentResponse extends AbstractJsonResponse {

  /**
   * Parsed response data.
   */
  private String mTxNum = "";
  private String mTxHandle = "";
  private String mResponseCode = "";
  private String mAuthCode = "";
  private String mCustomerId = "";
  private String mReceiptPreferenceToken = "";
  private String mMaskedEmail = "";
  private String mMaskedPhone = "";
  private String mPhoneCallingCode = "";

  @Override
  public void onSuccess(JSONObject data) {
    // optString with no fallback still returns "" for a missing key, so these four fields never
    // become null.
    mResponseCode = data.optString("responseCode");
    mTxHandle = data.optString("txnHandle");
    mTxNum = data.optString("txn_num");
    mAuthCode = data.optString("authCode");

    // Store the masked buyer info, if present
    JSONObject maskedBuyerInfoObject = data.optJSONObject("maskedBuyerInfo");
    // Without maskedBuyerInfo, the customer id, token and masked contact fields keep their earlier
    // values.
    if(maskedBuyerInfoObject != null) {
      mCustomerId = maskedBuyerInfoObject.optString("customerId");
      mReceiptPreferenceToken = maskedBuyerInfoObject.optString("receiptPreferenceToken");

      JSONArray maskedEmailArray = maskedBuyerInfoObject.optJSONArray("maskedEmail");
      // Only the first masked email is kept; an empty or absent array leaves the earlier value.
      if (maskedEmailArray != null && maskedEmailArray.length() > 0) {
        mMaskedEmail = maskedEmailArray.optString(0);
      }

      JSONArray maskedPhoneArray = maskedBuyerInfoObject.optJSONArray("maskedPhones");
      if (maskedPhoneArray != null && maskedPhoneArray.length() > 0) {
        // Only the first phone entry is read: its countryCode becomes the calling code and its
        // phoneNumber becomes the masked phone.
        JSONObject maskedPhoneObject = maskedPhoneArray.optJSONObject(0);
        mPhoneCallingCode = maskedPhoneObject.optString("countryCode","");
        mMaskedPhone = maskedPhoneObject.optString("phoneNumber","");
      }
    }

    // everything fine -- set success to true
    isSuccess = true;
  }

  @Override
  public void onFailure(ServiceNetworkResponse networkResponse) {
    isSuccess = false;
  }

  /**
   * Getter for tx num.
   * 
   * @return the tx num
   */
  public String getTxNum() {
    return mTxNum;
  }

  /**
   * Getter for tx handle.
   * 
   * @return the tx handle
   */
  public String getTxHandle() {
    return mTxHandle;
  }

  /**
   * Getter for response code.
   * 
   * @return the response code
   */
  public String getResponseCode() {
    return mResponseCode;
  }

  /**
   * Getter for auth code.
   * 
   * @return the auth code
   */
  public String getAuthCode() {
    return mAuthCode;
  }

  public String getCustomerId() {
    return mCustomerId;
  }

  public String getReceiptPreferenceToken() {
    return mReceiptPreferenceToken;
  }

  public String getMaskedEmail() {
    return mMaskedEmail;
  }

  public String getMaskedPhone() {
    return mMaskedPhone;
  }

  public String getPhoneCallingCode() {
    return mPhoneCallingCode;
  }

}
