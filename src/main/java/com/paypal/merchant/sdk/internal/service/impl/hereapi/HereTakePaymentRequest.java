package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import android.location.Location;

import com.paypal.merchant.sdk.domain.PayCode;
import com.paypal.merchant.sdk.domain.PaymentMethod;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.internal.CreditCardInternals;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.LocationServiceImpl;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.networking.ServiceRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request class to take payment for the invoice using Here API.
 */
public class HereTakePaymentRequest extends AbstractHereJsonRequest {
    private static final String LOG_TAG = HereTakePaymentRequest.class.getSimpleName();

    /**
     * @exclude
     */
    enum PaymentType {
        Card,
        Tab,
        PayCode,
        CashOrCheck
    }

    private InvoiceImpl mInvoice;
    private PaymentType mPaymentType;
    private SecureCreditCard mCreditCard;
    // Tab holds the id of the tab behind which the payments need to be posted.
    private String mTabId;
    private String mPayCode;
    private boolean mIsAuthPayment;
    private String mSignature;

    /**
     * Each public constructor sets the type and then only its own field. The other payment fields
     * stay null.
     */
    private HereTakePaymentRequest(InvoiceImpl invoice, PaymentType paymentType) {
        mInvoice = invoice;
        mPaymentType = paymentType;
    }

    /**
     * Constructor for the credit card payments.
     * 
     * @param invoice
     *            contains the data about items, merchant, customer and payment to be taken.
     * @param creditCard
     *            contains either the swiped credit card data or the secure chip and pin data of the credit card.
     */
    public HereTakePaymentRequest(InvoiceImpl invoice, SecureCreditCard creditCard) {
        this(invoice, PaymentType.Card);
        mCreditCard = creditCard;
    }

    /**
     * Constructor for tab payments.
     * 
     * @param invoice
     *            contains the data about items, merchant, customer and payment to be taken.
     * @param tabId
     *            contains the unique identifier of the tab to which the payment is to be added.
     */
    public HereTakePaymentRequest(InvoiceImpl invoice, String tabId) {
        this(invoice, PaymentType.Tab);
        mTabId = tabId;
    }

    /**
     * Constructor for the PayCode payment.
     * 
     * @param invoice
     *            contains the data about items, merchant, customer and payment to be taken.
     * @param payCode
     *            contains the PayCode for the invoice.
     */
    public HereTakePaymentRequest(InvoiceImpl invoice, PayCode payCode) {
        this(invoice, PaymentType.PayCode);
        // payCode must be non-null, since getPayCode is called here.
        mPayCode = payCode.getPayCode();
    }

    /**
     * Constructor for the cash or check payment.
     * 
     * @param invoice
     *            contains the data about items, merchant, customer and payment to be taken.
     */
    public HereTakePaymentRequest(InvoiceImpl invoice) {
        this(invoice, PaymentType.CashOrCheck);
    }

    /**
     * Sets the flag to indicate to the backend that this action should be only an authorization hold on the underlying
     * credit card, and no capture should be initiated.
     * If not set, explicit capture will need to be triggered to settle the transaction into merchant's account.
     * 
     * @param isAuthPayment
     *            Set to indicate it is an authorization transaction.
     */
    public void setIsAuthPayment(boolean isAuthPayment) {
        mIsAuthPayment = isAuthPayment;
    }

    /**
     * Sets the data representing signature.
     * 
     * @param signature
     *            The signature data.
     */
    public void setSignature(String signature) {
        mSignature = signature;
    }

    /**
     * Returns the maximum number of retries associated with this request.
     * This overrides the default number of retries.
     *
     * @return Returns the maximum number of retries for this request.
     */
    @Override
    public int getMaxRetries() {
        // Retries are disabled for take payment.
        return 0;
    }

    /**
     * Returns the HERE REST API URI corresponding to a given API.
     * 
     * @return String the URI for an API.
     */
    @Override
    public String getURI() {
        String url = AllServers.getHereAPIBaseURI();
        return url + "/webapps/hereapi/merchant/v1/pay";
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    /**
     * Returns the HTTP request method for the API.
     * 
     * @return RequestMethod the HTTP request method for this API.
     */
    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.POST;
    }

    /**
     * Returns the entire HTTP request payload as a String.
     * 
     * @return the JSON payload, or null if it could not be built.
     */
    @Override
    public String getPayloadAsString() {
        JSONObject invoiceJson = new JSONObject();
        try {
            // The invoice method wins over the constructor. CHECKIN gives "tab", then PayCode
            // gives "payCode", then CashOrCheck gives the method's own name, else "card". So a tab
            // request whose invoice is not CHECKIN is sent as "card".
            invoiceJson.put("paymentType", mInvoice.getPaymentMethod() == PaymentMethod.CHECKIN ? "tab"
                            : mPaymentType == PaymentType.PayCode ? "payCode" : mPaymentType == PaymentType.CashOrCheck ?
                                    mInvoice.getPaymentMethod().getMethod() : "card");

            if (this.mIsAuthPayment) {
                invoiceJson.put("paymentAction", "authorization");
            }

            // intValue drops the fraction, e.g. a total of 12.99 is sent as 12.
            if (SDKCore.isMockServerBeingUsed()) {
                // The amount is only sent when the mock server is used.
                invoiceJson.put("amount", mInvoice.getGrandTotal().intValue());
            }

            invoiceJson.put("invoiceId", mInvoice.getId());

            // The card branch runs only for CREDITCARD invoices that are not PayCode requests, and
            // there mCreditCard must be non-null. Any other combination sends only the fields
            // above.
            if (mInvoice.getPaymentMethod() == PaymentMethod.CHECKIN) {
                invoiceJson.put("tabId", mTabId);
            }
            else if (mPaymentType == PaymentType.PayCode) {
                invoiceJson.put("payCode", mPayCode);
            }
            else if (mInvoice.getPaymentMethod() == PaymentMethod.CREDITCARD) {
                // Encrypted data with an "emv" value takes the chip/contactless path. Encrypted
                // data without it takes the swipe path. Unencrypted data, or no secure data, is
                // keyed entry.
                boolean isEncrypted = (mCreditCard.getEncryptionMode() == SecureCreditCard.EncryptionMode.Encrypted);
                JSONObject card = new JSONObject();
                JSONObject secureData = mCreditCard.getSecureData();
                if (isEncrypted && null != secureData) {
                    String emvData = secureData.optString("emv");

                    // If emv tag is available, then it is considered as ChipNPIN transaction.
                    // Otherwise it would be swipe transaction.
                    if (StringUtil.isNotEmpty(emvData)) {
                        // On the chip path, cardReader and its serial and deviceModel are
                        // required. A missing one throws, and the whole payload becomes null.
                        JSONObject cardReaderInfo = secureData.getJSONObject("cardReader");

                        JSONObject reader = new JSONObject();
                        reader.put("readerSerialNumber", cardReaderInfo.getString("serial"));
                        reader.put("deviceModel", cardReaderInfo.getString("deviceModel"));
                        reader.put("vendor", "Miura");
                        card.put("reader", reader);

                        // Only the two contactless data sources get their own input type; every
                        // other source is sent as "chip".
                        card.put("inputType", mCreditCard.getDataSourceType().equals(
                                SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_MSD) ? "CONTACTLESS_MSD"
                                                : mCreditCard.getDataSourceType().equals(
                                                        SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_CHIP) ?
                                                                "CONTACTLESS_CHIP" : "chip");
                        // The simulator receives a fixed literal instead of the reader's EMV data.
                        if (SDKCore.isMockServerBeingUsed()) {
                            card.put("emvData", "FAKE_EMV_DATA_FOR_SIMULATOR");
                        } else {
                            card.put("emvData", emvData);
                        }
                        card.put("signatureRequired", secureData.optBoolean("signaturePresent", false));
                        card.put("pinPresent", secureData.optBoolean("pinPresent", false));
                    }
                    else {
                        card.put("inputType", "swipe");
                        // isNull is true for both a missing key and a JSON null, so only present
                        // values are copied. The swipe path never throws for a missing field.
                        if (!secureData.isNull("track1")) {
                            card.put("track1", secureData.get("track1"));
                        }
                        if (!secureData.isNull("track2")) {
                            card.put("track2", secureData.get("track2"));
                        }
                        if (!secureData.isNull("track3")) {
                            card.put("track3", secureData.get("track3"));
                        }

                        if (!secureData.isNull("mp")) {
                            card.put("magnePrintData", secureData.get("mp"));
                        }
                        if (!secureData.isNull("mpstatus")) {
                            card.put("magnePrintStatus", secureData.get("mpstatus"));
                        }

                        // The reader object is sent even when none of its keys were present, as
                        // "{}".
                        JSONObject reader = new JSONObject();
                        if (!secureData.isNull(CreditCardInternals.KSN_TAG)) {
                            reader.put("keySerialNumber", secureData.get(CreditCardInternals.KSN_TAG));
                        }
                        if (!secureData.isNull("serial")) {
                            reader.put("readerSerialNumber", secureData.get("serial"));
                        }
                        if (!secureData.isNull("type")) {
                            reader.put("vendor", secureData.get("type"));
                        }
                        JSONObject cardReader = secureData.optJSONObject("cardReader");
                        if (cardReader != null) {
                            // A missing deviceModel is sent as "".
                            reader.put("deviceModel", cardReader.optString("deviceModel"));
                        }
                        card.put("reader", reader);
                        card.put("signatureRequired", secureData.optBoolean("signaturePresent", false));
                    }
                }
                // else it is keyed transaction
                else {
                    card.put("inputType", "keyIn");
                    card.put("accountNumber", mCreditCard.getRawCardNumber());
                    // The first two characters are the month and the rest is the year, e.g. "0927"
                    // gives 9 and 27. A shorter or non-numeric date throws a runtime exception
                    // that the JSONException catch does not handle.
                    card.put("expirationMonth", Integer.valueOf(mCreditCard.getExpiryDate().substring(0, 2)));
                    card.put("expirationYear", Integer.valueOf(mCreditCard.getExpiryDate().substring(2)));
                    card.put("cvv", mCreditCard.getCVVNumber());
                }

                if (secureData != null) {
                    String dateTime = secureData.optString("datetime");
                    if (StringUtil.isNotEmpty(dateTime)) {
                        invoiceJson.put("dateTime", dateTime);
                    }
                }

                // Location is sent only for card payments, as strings. A fix at exactly 0,0 counts
                // as no location; one non-zero coordinate is enough.
                Location currentDeviceLocation = LocationServiceImpl.getInstance().getCurrentLocation();
                if (currentDeviceLocation != null) {
                    double lat = currentDeviceLocation.getLatitude();
                    double lon = currentDeviceLocation.getLongitude();
                    if (0.0 != lon || 0.0 != lat) {
                        invoiceJson.put("longitude", String.valueOf(lon));
                        invoiceJson.put("latitude", String.valueOf(lat));
                    }
                }

                // Only the first flag is checked, so RESUBMIT in a later position does not set
                // isResubmit.
                if (mInvoice.getFlags() != null && mInvoice.getFlags().size() > 0
                        && InvoiceImpl.InvoiceFlag.RESUBMIT == mInvoice.getFlags().get(0)) {
                    invoiceJson.put("isResubmit", true);
                }

                invoiceJson.put("card", card);
            }
            return invoiceJson.toString();
        } catch (JSONException exp) {
            // Any JSONException yields null rather than a partial body.
            Logging.e(LOG_TAG, "Exception while creating invoice JSON. Exception: ", exp);
            return null;
        }
    }
}
