/*
 * Builds the JSON body for taking a payment against an invoice. Card data, a signature, a check-in
 * tab id and an auth-only flag are optional and must be set through the constructor and setters
 * before getPayloadAsString runs. The body holds the buyer name, card data for credit-card
 * payments, device location, payment type, currency, grand total, invoice id and a resubmit flag.
 * Building the body also writes a default credit-card payment method into the invoice when none is
 * set. Retries are turned off for this request.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import android.location.Location;

import com.paypal.merchant.sdk.domain.PaymentMethod;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The MerchantTakePayment Request.
 */

public class MerchantTakePaymentRequest extends AbstractJsonRequest {
  private static final String LOG_TAG = MerchantTakePaymentRequest.class.getSimpleName();

  /**
   * Request data.
   */
  private InvoiceImpl mInvoice;
  private SecureCreditCard mCardData;
  private String mSignature;
  /**
   * False unless setIsAuthPayment(true) is called; when true, the body gets action=Auth.
   */
  private boolean mIsAuthPayment;
  private String mTabId;

  /**
   * Constructor.
   * 
   * @param invoice
   * @param cardData
   */
  public MerchantTakePaymentRequest(InvoiceImpl invoice, SecureCreditCard cardData) {
    mInvoice = invoice;
    mCardData = cardData;
    mSignature = null; // signature not present.
  }

  /**
   * Used when no card data goes with the payment, so no secureData or postalCode is sent.
   */
  public MerchantTakePaymentRequest(InvoiceImpl invoice) {
    mInvoice = invoice;
    mCardData = null;
    mSignature = null;
  }

  /**
   * Set if this payment is an Auth payment.
   * 
   * @param val
   */
  public void setIsAuthPayment(boolean val) {
    mIsAuthPayment = val;
  }

  /**
   * Set tab id.
   * 
   * @param tabId
   */
  public void setTab(String tabId) {
    mTabId = tabId;
  }

  /**
   * Set signature string for signature-required payment.
   * 
   * @param signature
   */
  public void setSignature(String signature) {
    mSignature = signature;
  }

  @Override
  public int getMaxRetries() {
    return 0; // no retries for payment requests
  }

  @Override
  public String getURI() {
    return AllServers.getUrlForApi("MerchantTakePayment");
  }

  @Override
  public String getLoggingName() {
    return LOG_TAG;
  }

  @Override
  public String getPayloadAsString() {
    JSONObject data = new JSONObject();
    try {
      // request envelope
      data.put("requestEnvelope", new JSONObject().put("errorLanguage", "en_US"));

      // putOpt skips the key when the name is null.
      data.putOpt("firstName", mInvoice.getBuyerInfo().getFirstName());
      data.putOpt("lastName", mInvoice.getBuyerInfo().getLastName());

      // Card data
      Logging.d("PPHSDK", "PaymentMethod on invoice = "+mInvoice.getPaymentMethod());

      // This changes the shared invoice, so anything reading it later also sees CREDITCARD.
      if (mInvoice.getPaymentMethod()==null) {
          mInvoice.setPaymentMethod(PaymentMethod.CREDITCARD);
      }

      // Card data is sent only for credit-card payments; for other payment methods mCardData is
      // ignored even when it is set.
      if (mCardData != null && mInvoice.getPaymentMethod().getMethod() == PaymentMethod.CREDITCARD.getMethod()) {
          // Encrypted cards send the card's secure data as it is. Otherwise a keyed object with
          // account number, expiry and CVV is built, and only this keyed path can add a postal
          // code.
          if (mCardData.getEncryptionMode() == SecureCreditCard.EncryptionMode.Encrypted) {
              data.put("secureData", mCardData.getSecureData());
          } else {
        JSONObject cardData = new JSONObject();
        cardData.put("type", "key");
        cardData.put("acct", mCardData.getRawCardNumber());
        cardData.put("expdate", mCardData.getExpiryDate());
        cardData.put("cvv2", mCardData.getCVVNumber());
        data.put("secureData", cardData);

          // Zip / Postal Code
          if (StringUtil.isNotEmpty(mCardData.getPostalCode())) {
              data.put("postalCode", mCardData.getPostalCode());
          }
      }
      }      

      // signature
      if (mSignature != null) {
        data.put("signature", mSignature);
      }

      // tab id for check-in
      if (mTabId != null) {
        data.put("checkinId", mTabId);
      }

      // device location
      Location location = SDKCore.getLocationService().getCurrentLocation();
      if (null != location) {
        double longitude = location.getLongitude();
        double latitude = location.getLatitude();
        JSONObject locationNode = new JSONObject();
        // A fix at exactly 0,0 counts as no location and is left out; the coordinates are sent as
        // strings.
        if (0.0 != longitude || 0.0 != latitude) {
          locationNode.put("longitude", String.valueOf(longitude));
          locationNode.put("latitude", String.valueOf(latitude));
          data.put("location", locationNode);
        }
      }

      // Payment type
      data.put("paymentType", mInvoice.getPaymentMethod().getMethod());

      // Currency code and payment total
      data.put("currency", mInvoice.getMerchant().getMerchantCurrency());
      // The total is sent as a JSON number taken from doubleValue, so a grand total of 12.50 goes
      // out as 12.5.
      double amount = mInvoice.getGrandTotal().doubleValue();
      data.put("total", amount);

      // Invoice Id
      data.put("invoiceId", mInvoice.getId());

      // Add flags if it exists
      if (mInvoice.getFlags() != null) {
        // Only the first flag is checked; a RESUBMIT that appears later in the list is not sent.
        if ((mInvoice.getFlags().size() > 0)
            && (InvoiceImpl.InvoiceFlag.RESUBMIT == mInvoice.getFlags().get(0))) {
          data.put("flags", "RESUBMIT");
        }
      }

      // isAuthPayment
      if (mIsAuthPayment) {
        data.put("action", "Auth");
      }

    } catch (JSONException ex) {
      // A JSONException ends the building, but whatever was put so far is still returned.
      Logging.e(LOG_TAG, "JSONException in getPayloadAsString of MerchantTakePaymentRequest. Exception: ",ex);
    }
    return data.toString();
  }

}
