/*
 * Routes the merchant SDK's payment operations to one of two backend request families. These cover
 * card, check-in, pay code, cash and check payments, refund eligibility, refunds, finalization,
 * receipts, capture, void and captured refunds. The family is chosen on each call by the type of
 * the session credentials from SDKCore: OAuthCredentials use the Here request classes, and
 * HybridCredentials use the Merchant or NVP classes. Each supported branch builds a request and an
 * empty response object and wraps the caller's ServiceCallback in an InternalServiceCallback. It
 * then submits both to one shared ServiceInterface, whose invoke later logs the call and either
 * reports a result with success or maps the backend errors and reports failure. Credentials of any
 * other type end the call at once through respondWith_NoAuthMethodSpecified, with no network
 * request. The class is a lazily created singleton, so all callers share the single transport it
 * binds on creation.
 */
package com.paypal.merchant.sdk.internal.service;

import com.paypal.merchant.sdk.domain.BuyerInfo;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.PayCode;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.domain.credentials.Credentials;
import com.paypal.merchant.sdk.domain.credentials.HybridCredentials;
import com.paypal.merchant.sdk.domain.credentials.OAuthCredentials;
import com.paypal.merchant.sdk.internal.LibraryErrors;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.TransactionRecordImpl;
import com.paypal.merchant.sdk.internal.domain.BuyerInfoImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereCaptureRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereCaptureResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereCapturedRefundRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereCapturedRefundResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereCashOrCheckPaymentResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereCheckRefundEligibilityRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereCheckRefundEligibilityResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereFinalizePaymentRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereFinalizePaymentResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereTakePaymentRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereTakePaymentResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereVoidRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereVoidResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.RefundRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.RefundResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.SendReceiptRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.SendReceiptResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.CashOrCheckPaymentResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantCheckRefundEligibilityRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantCheckRefundEligibilityResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantFinalizePaymentRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantFinalizePaymentResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantSendReceiptRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantSendReceiptResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantTakePaymentRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantTakePaymentResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.NVPCaptureRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.NVPCaptureResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.NVPCapturedRefundRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.NVPCapturedRefundResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.NVPRefundRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.NVPRefundResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.NVPVoidRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.NVPVoidResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.RefundInvoiceRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.RefundInvoiceResponse;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceInterface;
import com.paypal.networking.domain.ServiceError;

import java.math.BigDecimal;

/**
 * Stateless apart from the transport: every public method reads the credentials afresh, so one
 * instance can serve calls made under different sessions, and no result or request is kept between
 * calls.
 */
public class PaymentServiceImpl implements PaymentService {

    /**
     * Tag for the Logging.e messages written when a call meets credentials of an unsupported type.
     */
    private static final String LOG_TAG = PaymentServiceImpl.class.getSimpleName();

    /**
     * Holds the instance returned by getInstance, typed as the PaymentService interface so that
     * callers work only against the interface methods.
     */
    private static PaymentService sInstance = null;
    /**
     * Transport for every submitted request. It is assigned once in the private constructor from
     * ServiceInterfaceVolleyImpl.getInstance() and never replaced, so every operation in this
     * class goes through that one object.
     */
    private ServiceInterface mServiceInterface;

    /**
     * Get an instance of the class.
     *
     * @return the singleton instance of this class
     */
    public static PaymentService getInstance() {
        // The first call creates the instance, and with it binds the transport; every later call
        // returns that same object without touching the transport again.
        if (sInstance == null) {
            sInstance = new PaymentServiceImpl();
        }
        return sInstance;
    }

    /**
     * Private so that getInstance is the only way to obtain an instance, which keeps the transport
     * binding to a single place.
     */
    private PaymentServiceImpl() {
        mServiceInterface = ServiceInterfaceVolleyImpl.getInstance();
    }

    /**
     * Debit a credit card.
     *
     * @param invoice    The {@code Invoice} that describes the transaction.
     * @param card       The secure card data.
     * @param callback   Callback passed a successful {@code TransactionRecord}, or an error if one occurred.
     * @param isAuthPayment whether this is an authorization. Send false if the payment should be captured. Send true if the payment should just be authorized (funds are held, merchant must later capture payment).
     */

    @Override
    public void takePaymentWithCard(final InvoiceImpl invoice, SecureCreditCard card, final ServiceCallback<TransactionRecord> callback, final boolean isAuthPayment) {
        // Credentials are read on every call, not cached, so a change of session between two calls
        // changes which backend the next call uses. An OAuth session goes to the Here request, a
        // hybrid session to the Merchant request, and anything else, null included (instanceof is
        // false for null), falls to the last branch.
        Credentials sessionCredentials = SDKCore.getCredentials();
        if (sessionCredentials instanceof OAuthCredentials) {
            // The Here request carries the invoice and the card's secure data. The authorization
            // flag set two lines below decides whether the funds are only held or also captured,
            // and it is also read again in the callback to reshape the returned record.
            final HereTakePaymentRequest request = new HereTakePaymentRequest(invoice, card);
            // Empty response object handed to the transport through getResponse below; invoke then
            // receives the response to evaluate.
            final HereTakePaymentResponse response = new HereTakePaymentResponse();
            request.setIsAuthPayment(isAuthPayment);

            // Anonymous callback that closes over invoice, request, isAuthPayment and the caller's
            // callback, which is why those are declared final. It runs once per submitted request.
            InternalServiceCallback<HereTakePaymentResponse> internalCallback = new InternalServiceCallback<HereTakePaymentResponse>() {
                @Override
                public void invoke(HereTakePaymentResponse result) {
                    String callbackMethodName = isAuthPayment ? "HereAPIAuthorize" : "HereAPIPay";
                    String transactionType = invoice.getPaymentMethod().toString().toUpperCase();
                    String mappingContext = new StringBuilder().append(callbackMethodName).append(".").append(transactionType).toString();
                    String loggingContext = "withInvoiceID: " + invoice.getId();

                    // Logging happens before the outcome is examined, so successful and failed
                    // calls are both recorded, each tagged with the invoice id as context.
                    Logging.logServiceCallResult(request, result, loggingContext);
                    if (result.isSuccess()) {
                        callback.setSuccess(true);
                        // The record takes transaction id, handle, auth code and response code
                        // from the response. finalizePaymentForEmv later reads the handle and
                        // response code back from such a record, and finalizePaymentForCard reads
                        // the response code.
                        TransactionRecordImpl transactionRecord = (TransactionRecordImpl) invoice.createTransactionRecord(result.getTransactionId(), result.getTransactionHandle(), result.getAuthCode(), result.getResponseCode());
                        // Add CustomerID and Receipt Preference Token to BuyerInfo
                        invoice.getBuyerInfo().setReceiptCustomerId(result.getCustomerId());
                        invoice.getBuyerInfo().setReceiptPreferenceToken(result.getReceiptPreferenceToken());
                        // For an authorization the response's transaction id is moved into the
                        // authorization id and the transaction id is cleared. capturePayment and
                        // voidAuthorization read getAuthorizationId, and finalizePaymentForCard
                        // uses the transaction id only when the authorization id is empty.
                        // Example: an authorize returning id A gives a record with authorizationId
                        // A and transactionId null.
                        if (isAuthPayment) {
                            transactionRecord.setAuthorizationId(result.getTransactionId());
                            transactionRecord.setTransactionId(null);
                        }
                        // The record goes to the caller only after both BuyerInfo fields are
                        // written to the invoice, so the callback already sees the customer id and
                        // receipt preference token on it.
                        callback.invoke(transactionRecord);
                    } else if (result.isSuccess() == false && result.hasErrors()) {
                        // Each backend error is translated by LibraryErrors.mapApiErrors into the
                        // SDK's own ServiceError type and queued on the callback. The errors are
                        // added before the success flag and invoke, so the caller sees all of them
                        // when it is called.
                        for (ServiceError error : result.getErrors()) {
                            com.paypal.merchant.sdk.internal.exception.ServiceError hereApiError =
                                    LibraryErrors.mapApiErrors(error);
                            callback.addError(hereApiError);
                        }
                        callback.setSuccess(false);
                        // Unlike most failure branches here, a failed card payment with reported
                        // errors still hands back a record. It is built from whatever id, handle,
                        // auth code and response code the response holds, so the caller can read
                        // the response code of the failure alongside the errors.
                        callback.invoke(invoice.createTransactionRecord(result.getTransactionId(), result.getTransactionHandle(), result.getAuthCode(), result.getResponseCode()));
                    } else {
                        // Reached when the response is not successful yet reports no errors. A
                        // generic error with code -1 and the UnknownError category is added, so
                        // this path never invokes the callback without an error attached.
                        callback.addError(new com.paypal.merchant.sdk.internal.exception.ServiceError("-1",
                                "The response indicates a failure but provided no message.", null,
                                LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                // Lets the transport obtain the response object created above for this request.
                @Override
                public HereTakePaymentResponse getResponse() {
                    return response;
                }
            };

            // Returns at once; the result arrives later through internalCallback.invoke, so
            // nothing after this call may rely on the payment having completed.
            mServiceInterface.submit(request, internalCallback);
        } else if (sessionCredentials instanceof HybridCredentials) {
            // Hybrid sessions send the card through the Merchant request, which takes the same
            // invoice and card and the same authorization flag as the Here request.
            final MerchantTakePaymentRequest request = new MerchantTakePaymentRequest(invoice, card);
            final MerchantTakePaymentResponse response = new MerchantTakePaymentResponse();
            request.setIsAuthPayment(isAuthPayment);

            InternalServiceCallback<MerchantTakePaymentResponse> internalCallback = new InternalServiceCallback<MerchantTakePaymentResponse>() {
                @Override
                public void invoke(MerchantTakePaymentResponse result) {
                    String loggingContext = "withInvoiceID: " + invoice.getId();

                    Logging.logServiceCallResult(request, result, loggingContext);
                    // Unlike the Here branch, this branch does not write to the invoice's
                    // BuyerInfo; buyer details reach the caller only through the record built
                    // below.
                    if (result.isSuccess()) {
                        callback.setSuccess(true);
                        TransactionRecordImpl transactionRecord;
                        // A non-empty receipt preference token means the response carries buyer
                        // receipt details. The record is then created with a BuyerInfo holding the
                        // token, masked phone, calling code, masked email and customer id. With an
                        // empty token the record has no BuyerInfo from this response.
                        if (StringUtil.isNotEmpty(result.getReceiptPreferenceToken())) {
                            BuyerInfo.Builder buyerInfoBuilder = createBuyerInfoFromTakePayment(result);
                            transactionRecord = (TransactionRecordImpl) invoice.createTransactionRecord(result.getTxNum(), result.getTxHandle(), result.getAuthCode(), result.getResponseCode(), buyerInfoBuilder.build());
                        } else {
                            transactionRecord = (TransactionRecordImpl) invoice.createTransactionRecord(result.getTxNum(), result.getTxHandle(), result.getAuthCode(), result.getResponseCode());
                        }
                        // Same authorization reshaping as the OAuth branch, using the Merchant
                        // response's TxNum: it becomes the authorization id, and the transaction
                        // id is cleared so that later capture or void calls find the id where they
                        // read it.
                        if (isAuthPayment) {
                            transactionRecord.setAuthorizationId(result.getTxNum());
                            transactionRecord.setTransactionId(null);
                        }
                        callback.invoke(transactionRecord);
                    } else if (result.isSuccess() == false && result.hasErrors()) {
                        for (ServiceError error : result.getErrors()) {
                            com.paypal.merchant.sdk.internal.exception.ServiceError hereApiError =
                                    LibraryErrors.mapApiErrors(error);
                            callback.addError(hereApiError);
                        }
                        callback.setSuccess(false);
                        // Here a failure with reported errors hands the caller null, not a partial
                        // record as the OAuth branch does.
                        callback.invoke(null);
                    } else {
                        // Failure without reported errors: unlike the OAuth branch, no generic
                        // error is added. Whatever getErrors yields is mapped, and the caller
                        // receives null.
                        callback.setSuccess(false);
                        for (ServiceError error : result.getErrors()) {
                            com.paypal.merchant.sdk.internal.exception.ServiceError hereApiError =
                                    LibraryErrors.mapApiErrors(error);
                            callback.addError(hereApiError);
                        }
                        callback.invoke(null);
                    }
                }

                @Override
                public MerchantTakePaymentResponse getResponse() {
                    return response;
                }
            };

            mServiceInterface.submit(request, internalCallback);
        } else {
            // The unsupported-credentials path ends synchronously on the caller's thread: the
            // callback is invoked before this method returns and no request is built.
            Logging.e(LOG_TAG, "takePaymentWithCard no supported authentication method specified");
            respondWith_NoAuthMethodSpecified(callback);
        }
    }

    /**
     * Take a payment using a check-in ID.
     *
     * @param invoice                        The {@code Invoice} that describes the transaction.
     * @param checkinId                      The check-in ID to use as payment method.
     * @param callback                       Callback passed a successful {@code TransactionRecord}, or an error if one occurred.
     * @param isAuthPayment whether this is an authorization. Send false if the payment should be captured. Send true if the payment should just be authorized (funds are held, merchant must later capture payment).
     */

    @Override
    public void takePaymentWithCheckinId(final InvoiceImpl invoice, final String checkinId, final ServiceCallback<TransactionRecord> callback, final boolean isAuthPayment) {
        // Same credential dispatch as the card payment, but the payment source is a check-in id
        // instead of card data.
        Credentials sessionCredentials = SDKCore.getCredentials();
        if (sessionCredentials instanceof OAuthCredentials) {
            // The check-in id goes into the Here request's constructor. The Merchant branch below
            // instead builds its request from the invoice alone and sets the id as the request's
            // tab.
            final HereTakePaymentRequest request = new HereTakePaymentRequest(invoice, checkinId);
            final HereTakePaymentResponse response = new HereTakePaymentResponse();
            request.setIsAuthPayment(isAuthPayment);

            InternalServiceCallback<HereTakePaymentResponse> internalCallback = new InternalServiceCallback<HereTakePaymentResponse>() {
                @Override
                public void invoke(HereTakePaymentResponse result) {
                    String loggingContext = "withInvoiceID: " + invoice.getId();

                    Logging.logServiceCallResult(request, result, loggingContext);
                    if (result.isSuccess()) {
                        callback.setSuccess(true);
                        // Success here records only the transaction id. Handle, auth code and
                        // response code are not copied, and isAuthPayment does not move the id
                        // into the authorization field as the card path does.
                        callback.invoke(invoice.createTransactionRecord(result.getTransactionId()));
                        // Add CustomerID and Receipt Preference Token to BuyerInfo
                        invoice.getBuyerInfo().setReceiptCustomerId(result.getCustomerId());
                        invoice.getBuyerInfo().setReceiptPreferenceToken(result.getReceiptPreferenceToken());
                    } else if (result.isSuccess() == false && result.hasErrors()) {
                        for (ServiceError error : result.getErrors()) {
                            com.paypal.merchant.sdk.internal.exception.ServiceError hereApiError =
                                    LibraryErrors.mapApiErrors(error);
                            callback.addError(hereApiError);
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        // Generic error for a failed response that reports no errors, keeping the
                        // rule that a failed callback always carries at least one error on this
                        // path.
                        callback.addError(new com.paypal.merchant.sdk.internal.exception.ServiceError("-1",
                                "The response indicates a failure but provided no message.", null,
                                LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public HereTakePaymentResponse getResponse() {
                    return response;
                }
            };

            mServiceInterface.submit(request, internalCallback);
        } else if (sessionCredentials instanceof HybridCredentials) {
            // The Merchant request is built from the invoice only; the check-in id is attached on
            // the next lines as the tab, together with the authorization flag.
            final MerchantTakePaymentRequest request = new MerchantTakePaymentRequest(invoice);
            final MerchantTakePaymentResponse response = new MerchantTakePaymentResponse();
            request.setIsAuthPayment(isAuthPayment);
            request.setTab(checkinId);

            InternalServiceCallback<MerchantTakePaymentResponse> internalCallback = new InternalServiceCallback<MerchantTakePaymentResponse>() {
                @Override
                public void invoke(MerchantTakePaymentResponse result) {
                    String loggingContext = "withInvoiceID: " + invoice.getId();

                    Logging.logServiceCallResult(request, result, loggingContext);
                    if (result.isSuccess()) {
                        callback.setSuccess(true);
                        // Typed as the interface rather than TransactionRecordImpl because, unlike
                        // the card path, no authorization fields are set on it afterwards.
                        TransactionRecord transactionRecord;

                        // Same token test as the card path: with a non-empty receipt preference
                        // token the record also gets the buyer receipt details, otherwise it is
                        // built from TxNum alone.
                        if (StringUtil.isNotEmpty(result.getReceiptPreferenceToken())) {
                            BuyerInfo.Builder buyerInfoBuilder = createBuyerInfoFromTakePayment(result);
                            transactionRecord = invoice.createTransactionRecord(result.getTxNum(), buyerInfoBuilder.build());
                        } else {
                            transactionRecord = invoice.createTransactionRecord(result.getTxNum());
                        }
                        callback.invoke(transactionRecord);
                    } else if (result.isSuccess() == false && result.hasErrors()) {
                        for (ServiceError error : result.getErrors()) {
                            com.paypal.merchant.sdk.internal.exception.ServiceError hereApiError =
                                    LibraryErrors.mapApiErrors(error);
                            callback.addError(hereApiError);
                        }
                        callback.setSuccess(false);
                        // Failure with reported errors gives the caller null after all mapped
                        // errors have been queued.
                        callback.invoke(null);
                    } else {
                        // Failure without reported errors: no generic error is added here, and the
                        // caller receives null after whatever getErrors yields has been mapped.
                        callback.setSuccess(false);
                        for (ServiceError error : result.getErrors()) {
                            com.paypal.merchant.sdk.internal.exception.ServiceError hereApiError =
                                    LibraryErrors.mapApiErrors(error);
                            callback.addError(hereApiError);
                        }
                        callback.invoke(null);
                    }
                }

                @Override
                public MerchantTakePaymentResponse getResponse() {
                    return response;
                }
            };

            // Asynchronous like the other branches; the caller's callback runs from the transport,
            // not from this method.
            mServiceInterface.submit(request, internalCallback);
        } else {
            Logging.e(LOG_TAG, "takePaymentWithCheckInId no supported authentication method specified");
            // The log text names the method in its own spelling; only the callback error, not the
            // log, reaches the caller.
            respondWith_NoAuthMethodSpecified(callback);
        }
    }


    /**
     * Copies the five receipt-related buyer fields from a take-payment response into a fresh
     * builder. Callers use it only after checking that the receipt preference token is non-empty,
     * and they call build themselves so the result can go straight into createTransactionRecord.
     */
    private BuyerInfo.Builder createBuyerInfoFromTakePayment(MerchantTakePaymentResponse response) {
        BuyerInfo.Builder buyerInfoBuilder = new BuyerInfoImpl.Builder();
        buyerInfoBuilder.setReceiptPreferenceToken(response.getReceiptPreferenceToken());
        buyerInfoBuilder.setMaskedPhone(response.getMaskedPhone());
        buyerInfoBuilder.setPhoneCallingCode(response.getPhoneCallingCode());
        buyerInfoBuilder.setMaskedEmail(response.getMaskedEmail());
        buyerInfoBuilder.setReceiptCustomerId(response.getCustomerId());
        return buyerInfoBuilder;
    }

    /**
     * Same five-field copy as createBuyerInfoFromTakePayment, but read from a finalize response;
     * both finalize methods use it only when that response carries a non-empty receipt preference
     * token.
     */
    private BuyerInfo.Builder createBuyerInfoFromFinalize(MerchantFinalizePaymentResponse response) {
        BuyerInfo.Builder buyerInfoBuilder = new BuyerInfoImpl.Builder();
        buyerInfoBuilder.setReceiptPreferenceToken(response.getReceiptPreferenceToken());
        buyerInfoBuilder.setMaskedPhone(response.getMaskedPhone());
        buyerInfoBuilder.setPhoneCallingCode(response.getPhoneCallingCode());
        buyerInfoBuilder.setMaskedEmail(response.getMaskedEmail());
        buyerInfoBuilder.setReceiptCustomerId(response.getCustomerId());
        return buyerInfoBuilder;
    }

    /**
     * Take a payment using a pay code.
     *
     * @param invoice                        The {@code Invoice} that describes the transaction.
     * @param payCode                        The {@code PayCode} to use as payment method.
     * @param callback                       Callback passed a successful {@code TransactionRecord}, or an error if one occurred.
     * @param isAuthPayment                  whether this is an authorization. Send false if the payment should be captured.
     *                                       Send true if the payment should just be authorized (funds are held, merchant must later capture payment).
     */

    @Override
    public void takePaymentWithPayCode(final InvoiceImpl invoice, PayCode payCode, final ServiceCallback<TransactionRecord> callback, final boolean isAuthPayment) {
        // OAuthCredentials and HybridCredentials both send the Here request (a Hybrid session
        // authenticates it with its OAuth part). A session with no credentials gets error 01046.
        Credentials sessionCredentials = SDKCore.getCredentials();
        if (sessionCredentials instanceof OAuthCredentials || sessionCredentials instanceof HybridCredentials) {
            // Builds the Here request from the invoice and the pay code; the authorization flag is
            // set on it, but unlike the card path the callback below does not move ids into the
            // authorization field.
            final HereTakePaymentRequest request = new HereTakePaymentRequest(invoice, payCode);
            final HereTakePaymentResponse response = new HereTakePaymentResponse();
            request.setIsAuthPayment(isAuthPayment);

            InternalServiceCallback<HereTakePaymentResponse> internalCallback = new InternalServiceCallback<HereTakePaymentResponse>() {
                @Override
                public void invoke(HereTakePaymentResponse result) {
                    String loggingContext = "withInvoiceID: " + invoice.getId();

                    Logging.logServiceCallResult(request, result, loggingContext);
                    if (result.isSuccess()) {
                        callback.setSuccess(true);
                        // The caller receives the full record with id, handle, auth code and
                        // response code. The BuyerInfo updates that follow run after the callback
                        // has returned.
                        callback.invoke(invoice.createTransactionRecord(result.getTransactionId(), result.getTransactionHandle(), result.getAuthCode(), result.getResponseCode()));
                        // Add CustomerID and Receipt Preference Token to BuyerInfo
                        invoice.getBuyerInfo().setReceiptCustomerId(result.getCustomerId());
                        invoice.getBuyerInfo().setReceiptPreferenceToken(result.getReceiptPreferenceToken());
                    } else if (result.isSuccess() == false && result.hasErrors()) {
                        for (ServiceError error : result.getErrors()) {
                            com.paypal.merchant.sdk.internal.exception.ServiceError hereApiError =
                                    LibraryErrors.mapApiErrors(error);
                            callback.addError(hereApiError);
                        }
                        callback.setSuccess(false);
                        // As in the OAuth card path, a failure with reported errors still returns
                        // a record built from the response's ids and codes, alongside the mapped
                        // errors.
                        callback.invoke(invoice.createTransactionRecord(result.getTransactionId(), result.getTransactionHandle(), result.getAuthCode(), result.getResponseCode()));
                    } else {
                        // Generic code -1 error for a failure that reports no errors, after which
                        // the caller receives null.
                        callback.addError(new com.paypal.merchant.sdk.internal.exception.ServiceError("-1",
                                "The response indicates a failure but provided no message.", null,
                                LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public HereTakePaymentResponse getResponse() {
                    return response;
                }
            };

            mServiceInterface.submit(request, internalCallback);
        } else {
            Logging.e(LOG_TAG, "takePaymentWithPayCode no supported authentication method specified");
            // Unsupported credentials end the call synchronously through the shared
            // no-authentication error helper.
            respondWith_NoAuthMethodSpecified(callback);
        }
    }

    /**
     * Record a cash transaction.
     *
     * @param invoice  The {@code Invoice} that describes the transaction.
     * @param callback Callback passed a successful {@code TransactionRecord}, or an error if one occurred.
     */

    @Override
    public void takePaymentWithCash(InvoiceImpl invoice, final ServiceCallback<TransactionRecord> callback) {
        // Cash and check share takePayment; nothing passed here tells them apart, so any
        // difference reaches the backend only through the invoice.
        takePayment(invoice, callback);
    }

    /**
     * Record a check transaction.
     *
     * @param invoice  The {@code Invoice} that describes the transaction.
     * @param callback Callback passed a successful {@code TransactionRecord}, or an error if one occurred.
     */

    @Override
    public void takePaymentWithCheck(final InvoiceImpl invoice, final ServiceCallback<TransactionRecord> callback) {
        // Same shared path as takePaymentWithCash, with the same invoice-only input.
        takePayment(invoice, callback);
    }

    /**
     * Records a non-card payment for the invoice. The OAuth branch reuses the Here take-payment
     * request built from the invoice alone, while both branches evaluate a dedicated cash-or-check
     * response type instead of the card response.
     */
    private void takePayment(final InvoiceImpl invoice, final ServiceCallback<TransactionRecord> callback) {
        Credentials sessionCredentials = SDKCore.getCredentials();
        if (sessionCredentials instanceof OAuthCredentials) {
            final HereTakePaymentRequest request = new HereTakePaymentRequest(invoice);
            // The cash-or-check response type differs from the card path's response, so the
            // callback below reads only success and errors from it, not ids or codes.
            final HereCashOrCheckPaymentResponse response = new HereCashOrCheckPaymentResponse();

            InternalServiceCallback<HereCashOrCheckPaymentResponse> internalCallback = new InternalServiceCallback<HereCashOrCheckPaymentResponse>() {
                @Override
                public void invoke(HereCashOrCheckPaymentResponse result) {
                    String loggingContext = "withInvoiceID: " + invoice.getId();

                    Logging.logServiceCallResult(request, result, loggingContext);
                    if (result.isSuccess()) {
                        callback.setSuccess(true);
                        // No transaction id is read from a cash or check response, so the record
                        // is created with "" as its transaction id.
                        callback.invoke(invoice.createTransactionRecord(""));
                    } else if (result.isSuccess() == false && result.hasErrors()) {
                        for (ServiceError error : result.getErrors()) {
                            com.paypal.merchant.sdk.internal.exception.ServiceError hereApiError =
                                    LibraryErrors.mapApiErrors(error);
                            callback.addError(hereApiError);
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(new com.paypal.merchant.sdk.internal.exception.ServiceError("-1",
                                "The response indicates a failure but provided no message.", null,
                                LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public HereCashOrCheckPaymentResponse getResponse() {
                    return response;
                }
            };

            mServiceInterface.submit(request, internalCallback);
        } else if (sessionCredentials instanceof HybridCredentials) {
            // Hybrid cash or check payments use the Merchant take-payment request built from the
            // invoice only, with no card, tab or authorization flag set.
            final MerchantTakePaymentRequest request = new MerchantTakePaymentRequest(invoice);
            final CashOrCheckPaymentResponse response = new CashOrCheckPaymentResponse();

            InternalServiceCallback<CashOrCheckPaymentResponse> internalCallback = new InternalServiceCallback<CashOrCheckPaymentResponse>() {
                @Override
                public void invoke(CashOrCheckPaymentResponse result) {
                    String loggingContext = "withInvoiceID: " + invoice.getId();

                    Logging.logServiceCallResult(request, result, loggingContext);
                    if (result.isSuccess()) {
                        callback.setSuccess(true);
                        // Same empty-id record as the OAuth branch.
                        callback.invoke(invoice.createTransactionRecord(""));
                    } else if (result.isSuccess() == false && result.hasErrors()) {
                        for (ServiceError error : result.getErrors()) {
                            com.paypal.merchant.sdk.internal.exception.ServiceError hereApiError =
                                    LibraryErrors.mapApiErrors(error);
                            callback.addError(hereApiError);
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        // Failure without reported errors: no generic error is added, and the
                        // caller gets null.
                        callback.setSuccess(false);
                        for (ServiceError error : result.getErrors()) {
                            com.paypal.merchant.sdk.internal.exception.ServiceError hereApiError =
                                    LibraryErrors.mapApiErrors(error);
                            callback.addError(hereApiError);
                        }
                        callback.invoke(null);
                    }
                }

                @Override
                public CashOrCheckPaymentResponse getResponse() {
                    return response;
                }
            };

            mServiceInterface.submit(request, internalCallback);
        } else {
            Logging.e(LOG_TAG, "takePayment no supported authentication method specified");
            respondWith_NoAuthMethodSpecified(callback);
        }
    }

    /**
     * Fails a call before any request exists: it adds a NoTokenError, marks failure and invokes
     * with null, all on the caller's thread. The wildcard type lets every public method share it,
     * since null is valid for any ServiceCallback type parameter.
     */
    private void respondWith_NoAuthMethodSpecified(ServiceCallback<?> callback) {
        callback.addError(new com.paypal.merchant.sdk.internal.exception.ServiceError(LibraryErrors.NoTokenError,
                "You are attempting to use a method with no authentication method specified.", null,
                LibraryErrors.CommonErrors.NoTokenError));
        callback.setSuccess(false);
        callback.invoke(null);
    }

    /**
     * Used by doCashOrCheckRefund when the session is OAuth. It reports UnSupportedOperationError
     * with the same add-error, mark-failure, invoke-with-null order as the other helpers.
     */
    private void respondWith_UnsupportedOperation(ServiceCallback<?> callback) {
        callback.addError(new com.paypal.merchant.sdk.internal.exception.ServiceError(LibraryErrors.UnSupportedOperationError,
                "this operation is not supported with the authentication method you are using.", null,
                LibraryErrors.CommonErrors.UnSupportedOperationError));
        callback.setSuccess(false);
        callback.invoke(null);
    }

    /**
     * Used by sendReceipt when neither an invoice nor a record is given. It reports the supplied
     * message under the InvalidField category, then fails the callback with null.
     */
    private void respondWith_ErrorMessage(ServiceCallback<?> callback, String errorMessage) {
        callback.addError(new com.paypal.merchant.sdk.internal.exception.ServiceError("01023",
                errorMessage, null,
                LibraryErrors.CommonErrors.InvalidField));
        callback.setSuccess(false);
        callback.invoke(null);
    }

    /**
     * Check eligibility for a refund to a card.
     *
     * @param card      The in-person card data.
     * @param invoiceId The invoice ID associated with the card.
     * @param baid      The BAID associated with the card (optional).
     * @param callback  Returns true if the specified card is eligible for refund, false if not, or nil if an error occurred.
     */
    @Override
    public void doMerchantCheckRefundEligibility(final SecureCreditCard card, final String invoiceId, String baid, final ServiceCallback<Boolean> callback) {

        // Card data for the hybrid eligibility request. EMV data takes precedence; only when there
        // is no non-empty emv value are track 1 and track 2 copied, each only if non-empty.
        // Example: emv empty, track1 empty, track2 present results in only track2 being set.
        MerchantCheckRefundEligibilityRequest.CardDataForRefund cardDataForRefund = new MerchantCheckRefundEligibilityRequest.CardDataForRefund();
        String emvValue = card.getSecureData().optString("emv");
        if (emvValue != null && emvValue.length() > 0) {
            cardDataForRefund.setEmv(emvValue);
        } else {
            String track1Data = card.getSecureData().optString("track1");
            String track2Data = card.getSecureData().optString("track2");
            if (track1Data != null && track1Data.length() > 0) {
                cardDataForRefund.setTrack1(track1Data);
            }
            if (track2Data != null && track2Data.length() > 0) {
                cardDataForRefund.setTrack2(track2Data);
            }
        }

        // Read before the credential check, although only the hybrid branch uses the serial and
        // the two presence strings; the OAuth request instead receives the whole card object.
        String emvSerial = card.getSecureData().optString("serial");
        //convert JSON boolean to Java boolean
        String sigSigString = card.getSecureData().optString("signaturePresent");
        String pinString = card.getSecureData().optString("pinPresent");

        Credentials sessionCredentials = SDKCore.getCredentials();
        if (sessionCredentials instanceof OAuthCredentials) {
            // The OAuth request receives the BAID, invoice id and card directly; the track, EMV
            // and presence fields prepared above are not passed to it.
            final HereCheckRefundEligibilityRequest request = new HereCheckRefundEligibilityRequest(baid, invoiceId, card);
            final HereCheckRefundEligibilityResponse response = new HereCheckRefundEligibilityResponse();

            InternalServiceCallback<HereCheckRefundEligibilityResponse> internalCallback = new InternalServiceCallback<HereCheckRefundEligibilityResponse>() {
                @Override
                public void invoke(HereCheckRefundEligibilityResponse result) {
                    String loggingContext = "forInvoiceID: " + invoiceId;

                    Logging.logServiceCallResult(request, result, loggingContext);
                    if (result.isSuccess()) {
                        callback.setSuccess(true);
                        // On success the callback receives the backend's eligibility answer as a
                        // Boolean.
                        callback.invoke(result.getIsEligible());
                    } else if (result.isSuccess() == false && result.hasErrors()) {
                        for (ServiceError error : result.getErrors()) {
                            com.paypal.merchant.sdk.internal.exception.ServiceError hereApiError =
                                    LibraryErrors.mapApiErrors(error);
                            callback.addError(hereApiError);
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        // A failed response without reported errors answers false, not null as the
                        // other failure branch does. Callers can tell it apart from a genuine
                        // not-eligible result only through the success flag and the queued errors.
                        callback.setSuccess(false);
                        for (ServiceError error : result.getErrors()) {
                            com.paypal.merchant.sdk.internal.exception.ServiceError hereApiError =
                                    LibraryErrors.mapApiErrors(error);
                            callback.addError(hereApiError);
                        }
                        callback.invoke(false);
                    }
                }

                @Override
                public HereCheckRefundEligibilityResponse getResponse() {
                    return response;
                }
            };

            mServiceInterface.submit(request, internalCallback);
        } else if (sessionCredentials instanceof HybridCredentials) {
            //update signature Boolean based on JSON response;
            Boolean sigSig = false;
            // Only the exact string "true" yields true; "false", "TRUE", an empty string or a null
            // value all leave the default false.
            if (sigSigString != null) {
                sigSig = sigSigString.equals("true");
            }
            //update pin Boolean based on JSON response;
            Boolean pinP = false;
            // Same strict conversion for the PIN flag: anything other than exactly "true" counts
            // as no PIN present.
            if (pinString != null) {
                pinP = pinString.equals("true");
            }

            // The hybrid request carries the prepared card data, signature and PIN presence, EMV
            // serial and the card's data source type as separate fields, alongside the invoice id.
            final MerchantCheckRefundEligibilityRequest request = new MerchantCheckRefundEligibilityRequest(invoiceId, cardDataForRefund, sigSig, pinP, emvSerial, card.getDataSourceType());
            final MerchantCheckRefundEligibilityResponse response = new MerchantCheckRefundEligibilityResponse();

            InternalServiceCallback<MerchantCheckRefundEligibilityResponse> internalCallback = new InternalServiceCallback<MerchantCheckRefundEligibilityResponse>() {
                @Override
                public void invoke(MerchantCheckRefundEligibilityResponse result) {
                    String loggingContext = "forInvoiceID: " + invoiceId;

                    Logging.logServiceCallResult(request, result, loggingContext);
                    if (result.isSuccess()) {
                        callback.setSuccess(true);
                        callback.invoke(result.getIsEligible());
                    } else if (result.isSuccess() == false && result.hasErrors()) {
                        for (ServiceError error : result.getErrors()) {
                            com.paypal.merchant.sdk.internal.exception.ServiceError hereApiError =
                                    LibraryErrors.mapApiErrors(error);
                            callback.addError(hereApiError);
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        // Same false answer as the OAuth branch when the failure reports no
                        // errors.
                        callback.setSuccess(false);
                        for (ServiceError error : result.getErrors()) {
                            com.paypal.merchant.sdk.internal.exception.ServiceError hereApiError =
                                    LibraryErrors.mapApiErrors(error);
                            callback.addError(hereApiError);
                        }
                        callback.invoke(false);
                    }
                }

                @Override
                public MerchantCheckRefundEligibilityResponse getResponse() {
                    return response;
                }
            };

            mServiceInterface.submit(request, internalCallback);
        } else {
            Logging.e(LOG_TAG, "doMerchantCheckRefundEligibility no supported authentication method specified");
            respondWith_NoAuthMethodSpecified(callback);
        }
    }

    /**
     * Perform a cash or check refund.
     *
     * @param invoiceID id of the invoice on this transaction
     * @param callback  object of type ServiceCallback
     */
    @Override
    public void doCashOrCheckRefund(final String invoiceID, final ServiceCallback<InvoiceStatus> callback) {

        Credentials sessionCredentials = SDKCore.getCredentials();
        // Cash or check refunds are sent only for hybrid sessions. An OAuth session is refused
        // synchronously with UnSupportedOperationError, and the return ends the method before any
        // request is made.
        if (sessionCredentials instanceof OAuthCredentials) {
            Logging.e(LOG_TAG, "doCashOrCheckRefund is not supported for OAuthCredentials");
            respondWith_UnsupportedOperation(callback);
            return;
        } else if (sessionCredentials instanceof HybridCredentials) {
            // The refund is addressed by invoice id alone; no amount is sent, so the request names
            // the whole invoice.
            final RefundInvoiceRequest request = new RefundInvoiceRequest(invoiceID);
            final RefundInvoiceResponse response = new RefundInvoiceResponse();

            InternalServiceCallback<RefundInvoiceResponse> internalCallback = new InternalServiceCallback<RefundInvoiceResponse>() {
                @Override
                public void invoke(RefundInvoiceResponse result) {
                    String loggingContext = "withInvoiceID: " + invoiceID;

                    Logging.logServiceCallResult(request, result, loggingContext);
                    if (result.isSuccess()) {
                        callback.setSuccess(true);
                        // The result is the invoice status reported by the backend, not a
                        // transaction record as in the other refund paths.
                        callback.invoke(result.getInvoiceStatus());
                    } else if (result.isSuccess() == false && result.hasErrors()) {
                        for (ServiceError error : result.getErrors()) {
                            com.paypal.merchant.sdk.internal.exception.ServiceError hereApiError =
                                    LibraryErrors.mapApiErrors(error);
                            callback.addError(hereApiError);
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        // Generic code -1 error for a failure that reports no errors, followed by
                        // a null result.
                        callback.addError(new com.paypal.merchant.sdk.internal.exception.ServiceError("-1",
                                "The response indicates a failure but provided no message.", null,
                                LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public RefundInvoiceResponse getResponse() {
                    return response;
                }
            };

            mServiceInterface.submit(request, internalCallback);
        } else {
            Logging.e(LOG_TAG, "doCashOrCheckRefund no supported authentication method specified");
            respondWith_NoAuthMethodSpecified(callback);
        }
    }

    /**
     * Perform a refund of a transaction.
     *
     * @param transactionId id of the transaction you wish to refund
     * @param amount        object of type BigDecimal which contains amount to be refunded
     * @param callback      object of type ServiceCallback
     */
    @Override
    public void doRefund(final String transactionId, final BigDecimal amount, final ServiceCallback<TransactionRecord> callback) {

        Credentials sessionCredentials = SDKCore.getCredentials();
        if (sessionCredentials instanceof OAuthCredentials) {
            // The OAuth refund sends the original transaction id and the amount as given; the
            // amount is not checked here against any invoice total.
            final RefundRequest request = new RefundRequest(transactionId, amount);
            final RefundResponse response = new RefundResponse();

            InternalServiceCallback<RefundResponse> internalCallback = new InternalServiceCallback<RefundResponse>() {
                @Override
                public void invoke(RefundResponse result) {
                    String loggingContext = "withTransactionID: " + transactionId;

                    Logging.logServiceCallResult(request, result, loggingContext);
                    if (result.isSuccess()) {
                        callback.setSuccess(true);
                        // The returned record carries only the refund's transaction id, and the
                        // other three constructor arguments are null. Callers that need the
                        // invoice or codes must keep their own references.
                        callback.invoke(new TransactionRecordImpl(
                                result.getTransactionIdForRefund(),
                                null,
                                null,
                                        null));
                    } else if (result.isSuccess() == false && result.hasErrors()) {
                        for (ServiceError error : result.getErrors()) {
                            com.paypal.merchant.sdk.internal.exception.ServiceError hereApiError =
                                    LibraryErrors.mapApiErrors(error);
                            callback.addError(hereApiError);
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(new com.paypal.merchant.sdk.internal.exception.ServiceError("-1",
                                "The response indicates a failure but provided no message.", null,
                                LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public RefundResponse getResponse() {
                    return response;
                }
            };

            mServiceInterface.submit(request, internalCallback);
        } else if (sessionCredentials instanceof HybridCredentials) {
            // The hybrid refund uses the NVP request with the same transaction id and amount, and
            // its callback builds the same id-only record.
            final NVPRefundRequest request = new NVPRefundRequest(transactionId, amount);
            final NVPRefundResponse response = new NVPRefundResponse();

            InternalServiceCallback<NVPRefundResponse> internalCallback = new InternalServiceCallback<NVPRefundResponse>() {
                @Override
                public void invoke(NVPRefundResponse result) {
                    String loggingContext = "withTransactionID: " + transactionId;

                    Logging.logServiceCallResult(request, result, loggingContext);
                    if (result.isSuccess()) {
                        callback.setSuccess(true);
                        callback.invoke(new TransactionRecordImpl(
                                result.getTransactionIdForRefund(),
                                null,
                                null,
                                        null));
                    } else if (result.isSuccess() == false && result.hasErrors()) {
                        for (ServiceError error : result.getErrors()) {
                            com.paypal.merchant.sdk.internal.exception.ServiceError hereApiError =
                                    LibraryErrors.mapApiErrors(error);
                            callback.addError(hereApiError);
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(new com.paypal.merchant.sdk.internal.exception.ServiceError("-1",
                                "The response indicates a failure but provided no message.", null,
                                LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public NVPRefundResponse getResponse() {
                    return response;
                }
            };

            mServiceInterface.submit(request, internalCallback);
        } else {
            Logging.e(LOG_TAG, "doRefund no supported authentication method specified");
            respondWith_NoAuthMethodSpecified(callback);
        }
    }

    /**
     * Call this method after an authorization/payment transaction to finalize server records.
     *
     * @param transactionData      This is the transaction data from Pay or Authorize
     * @param referenceNumber      This is the reference number for the reader
     * @param callback          object of type ServiceCallback
     */
    @Override
    public void finalizePaymentForCard(final TransactionRecord transactionData, String referenceNumber, final ServiceCallback<TransactionRecord> callback) {
        Credentials sessionCredentials = SDKCore.getCredentials();
        if (sessionCredentials instanceof OAuthCredentials) {
            // Chooses the id to finalize. For a record from an authorization, takePaymentWithCard
            // moved the id into authorizationId and cleared transactionId, so that authorization
            // id is used; for a sale, authorizationId is empty and the transaction id is used. A
            // null signature is sent because this path finalizes card data rather than a captured
            // signature.
            String authId = StringUtil.isNotEmpty(transactionData.getAuthorizationId()) ? transactionData.getAuthorizationId() : transactionData.getTransactionId();
            final HereFinalizePaymentRequest request = new HereFinalizePaymentRequest(transactionData.getPayPalInvoiceId(), authId, null, transactionData.getResponseCode(), referenceNumber);
            final HereFinalizePaymentResponse response = new HereFinalizePaymentResponse();

            InternalServiceCallback<HereFinalizePaymentResponse> internalCallback = new InternalServiceCallback<HereFinalizePaymentResponse>() {
                @Override
                public void invoke(HereFinalizePaymentResponse result) {
                    // The log context uses the transaction id, which for an authorization record
                    // is null after the reshaping done at payment time.
                    String loggingContext = "withTransactionID: " + transactionData.getTransactionId();

                    Logging.logServiceCallResult(request, result, loggingContext);
                    if (result.isSuccess()) {
                        callback.setSuccess(true);
                        // The OAuth branch copies the input record and replaces only the copy's
                        // transaction id with the finalize response's TxNum, so the caller's
                        // original record stays as it was.
                        TransactionRecordImpl callbackTransaction = new TransactionRecordImpl(transactionData);
                        callbackTransaction.setTransactionId(result.getTxNum());
                        callback.invoke(callbackTransaction);
                    } else if (result.isSuccess() == false && result.hasErrors()) {
                        for (ServiceError error : result.getErrors()) {
                            com.paypal.merchant.sdk.internal.exception.ServiceError hereApiError =
                                    LibraryErrors.mapApiErrors(error);
                            callback.addError(hereApiError);
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(new com.paypal.merchant.sdk.internal.exception.ServiceError("-1",
                                "The response indicates a failure but provided no message.", null,
                                LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public HereFinalizePaymentResponse getResponse() {
                    return response;
                }
            };

            mServiceInterface.submit(request, internalCallback);
        } else if (sessionCredentials instanceof HybridCredentials) {
            // The hybrid branch prefers the transaction id and falls back to the transaction
            // handle when the id is empty. The signature field is the literal "Sign", and the
            // reader reference number is passed through unchanged.
            String paymentID = StringUtil.isNotEmpty(transactionData.getTransactionId()) ? transactionData.getTransactionId() : transactionData.getTransactionHandle();
            final MerchantFinalizePaymentRequest request = new MerchantFinalizePaymentRequest(transactionData.getPayPalInvoiceId(), paymentID, "Sign", transactionData.getResponseCode(), referenceNumber);
            final MerchantFinalizePaymentResponse response = new MerchantFinalizePaymentResponse();

            InternalServiceCallback<MerchantFinalizePaymentResponse> internalCallback = new InternalServiceCallback<MerchantFinalizePaymentResponse>() {
                @Override
                public void invoke(MerchantFinalizePaymentResponse result) {
                    String loggingContext = "withTransactionID: " + transactionData.getTransactionId();

                    Logging.logServiceCallResult(request, result, loggingContext);
                    if (result.isSuccess()) {
                        callback.setSuccess(true);
                        // Unlike the OAuth branch, the caller's record is cast and updated in
                        // place. It must therefore be a TransactionRecordImpl (otherwise the cast
                        // throws ClassCastException), and the caller sees the new id and any
                        // BuyerInfo on its own object.
                        TransactionRecordImpl transactionRecord = (TransactionRecordImpl) transactionData;
                        transactionRecord.setTransactionId(result.getTxNum());
                        // BuyerInfo is replaced only when the finalize response carries a
                        // non-empty receipt preference token; otherwise the record keeps whatever
                        // BuyerInfo it had from the payment.
                        if (StringUtil.isNotEmpty(result.getReceiptPreferenceToken())) {
                            BuyerInfo.Builder buyerInfoBuilder = createBuyerInfoFromFinalize(result);
                            transactionRecord.setBuyerInfo(buyerInfoBuilder.build());
                        }
                        callback.invoke(transactionRecord);
                    } else if (result.isSuccess() == false && result.hasErrors()) {
                        for (ServiceError error : result.getErrors()) {
                            com.paypal.merchant.sdk.internal.exception.ServiceError hereApiError =
                                    LibraryErrors.mapApiErrors(error);
                            callback.addError(hereApiError);
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(new com.paypal.merchant.sdk.internal.exception.ServiceError("-1",
                                "The response indicates a failure but provided no message.", null,
                                LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public MerchantFinalizePaymentResponse getResponse() {
                    return response;
                }
            };

            mServiceInterface.submit(request, internalCallback);
        } else {
            Logging.e(LOG_TAG, "finalizePaymentForCard no supported authentication method specified");
            respondWith_NoAuthMethodSpecified(callback);
        }
    }

    /**
     * Call this method after an authorization/payment transaction to finalize server records.
     *
     * @param transactionData      This is the transaction data from Pay or Authorize
     * @param emv                  This is the post processed EMV data.
     * @param pin                  is the PIN number, if available
     * @param sig                  the signature, if available
     * @param callback          object of type ServiceCallback
     */
    @Override
    public void finalizePaymentForEmv(final TransactionRecord transactionData, String emv, String pin, String sig, final ServiceCallback<TransactionRecord> callback) {
        Credentials sessionCredentials = SDKCore.getCredentials();
        if (sessionCredentials instanceof OAuthCredentials) {
            // EMV finalization addresses the payment by its transaction handle, which the card
            // payment path stored on the record. It also sends the signature, the response code
            // from the payment, the PIN and the post-processed EMV data.
            final HereFinalizePaymentRequest request = new HereFinalizePaymentRequest(transactionData.getPayPalInvoiceId(), transactionData.getTransactionHandle(), sig, transactionData.getResponseCode(), pin, emv);
            final HereFinalizePaymentResponse response = new HereFinalizePaymentResponse();

            InternalServiceCallback<HereFinalizePaymentResponse> internalCallback = new InternalServiceCallback<HereFinalizePaymentResponse>() {
                @Override
                public void invoke(HereFinalizePaymentResponse result) {
                    String loggingContext = "withTransactionID: " + transactionData.getTransactionId();

                    Logging.logServiceCallResult(request, result, loggingContext);
                    if (result.isSuccess()) {
                        callback.setSuccess(true);
                        // As in finalizePaymentForCard, the OAuth result is a copy of the input
                        // record with the finalize TxNum as its transaction id.
                        TransactionRecordImpl callbackTransaction = new TransactionRecordImpl(transactionData);
                        callbackTransaction.setTransactionId(result.getTxNum());
                        callback.invoke(callbackTransaction);
                    } else if (result.isSuccess() == false && result.hasErrors()) {
                        for (ServiceError error : result.getErrors()) {
                            com.paypal.merchant.sdk.internal.exception.ServiceError hereApiError =
                                    LibraryErrors.mapApiErrors(error);
                            callback.addError(hereApiError);
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(new com.paypal.merchant.sdk.internal.exception.ServiceError("-1",
                                "The response indicates a failure but provided no message.", null,
                                LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public HereFinalizePaymentResponse getResponse() {
                    return response;
                }
            };

            mServiceInterface.submit(request, internalCallback);
        } else if (sessionCredentials instanceof HybridCredentials) {
            // The hybrid request takes the same six arguments in the same order as the Here
            // request above, so both backends receive identical finalize data.
            final MerchantFinalizePaymentRequest request = new MerchantFinalizePaymentRequest(transactionData.getPayPalInvoiceId(), transactionData.getTransactionHandle(), sig, transactionData.getResponseCode(), pin, emv);
            final MerchantFinalizePaymentResponse response = new MerchantFinalizePaymentResponse();

            InternalServiceCallback<MerchantFinalizePaymentResponse> internalCallback = new InternalServiceCallback<MerchantFinalizePaymentResponse>() {
                @Override
                public void invoke(MerchantFinalizePaymentResponse result) {
                    String loggingContext = "withTransactionID: " + transactionData.getTransactionId();

                    Logging.logServiceCallResult(request, result, loggingContext);
                    if (result.isSuccess()) {
                        callback.setSuccess(true);
                        // In-place update of the caller's record, with the same
                        // TransactionRecordImpl requirement and visible side effect as in
                        // finalizePaymentForCard.
                        TransactionRecordImpl transactionRecord = (TransactionRecordImpl) transactionData;
                        transactionRecord.setTransactionId(result.getTxNum());
                        if (StringUtil.isNotEmpty(result.getReceiptPreferenceToken())) {
                            BuyerInfo.Builder buyerInfoBuilder = createBuyerInfoFromFinalize(result);
                            transactionRecord.setBuyerInfo(buyerInfoBuilder.build());
                        }
                        callback.invoke(transactionRecord);
                    } else if (result.isSuccess() == false && result.hasErrors()) {
                        for (ServiceError error : result.getErrors()) {
                            com.paypal.merchant.sdk.internal.exception.ServiceError hereApiError =
                                    LibraryErrors.mapApiErrors(error);
                            callback.addError(hereApiError);
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(new com.paypal.merchant.sdk.internal.exception.ServiceError("-1",
                                "The response indicates a failure but provided no message.", null,
                                LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public MerchantFinalizePaymentResponse getResponse() {
                    return response;
                }
            };

            mServiceInterface.submit(request, internalCallback);
        } else {
            Logging.e(LOG_TAG, "finalizePaymentForEmv no supported authentication method specified");
            respondWith_NoAuthMethodSpecified(callback);
        }
    }

    /**
     * Builds the request a card payment would send, using the same invoice and card, and returns
     * its payload text without submitting it. No callback is involved: credentials other than
     * OAuth or hybrid make it return null, so callers must check the result.
     */
    @Override
    public String getCardPaymentPayload(InvoiceImpl invoice, SecureCreditCard card, String sig) {
        Credentials sessionCredentials = SDKCore.getCredentials();
        String jsonPayload = null;
        if (sessionCredentials instanceof OAuthCredentials) {
            final HereTakePaymentRequest request = new HereTakePaymentRequest(invoice, card);

            // The signature is attached only when supplied; with null the payload is exactly what
            // the request builds from invoice and card.
            if (sig != null) {
                request.setSignature(sig);
            }

            jsonPayload = request.getPayloadAsString();
        } else if (sessionCredentials instanceof HybridCredentials) {
            final MerchantTakePaymentRequest request = new MerchantTakePaymentRequest(invoice, card);

            if (sig != null) {
                request.setSignature(sig);
            }

            jsonPayload = request.getPayloadAsString();
        }
        return jsonPayload;
    }

    /**
     * Sends a receipt for a given transaction via e-mail or SMS.
     *
     * @param transactionRecord - the transaction record to send the receipt for.
     * @param recipientInfo     - phone number if sending via SMS or email address if sending email.
     * @param isEmailReceipt    - true if the receipt is sent by email, false if by SMS.
     * @param buyerReference    - buyer specific textual reference, such as customer data information
     * @param callback          - callback to invoke after sending the receipt.
     */
    @Override
    public void sendReceipt(TransactionRecord transactionRecord, String recipientInfo, boolean isEmailReceipt, String buyerReference, final ServiceCallback<Boolean> callback) {
        // Receipt for a transaction record; the invoice is taken from the record inside the shared
        // private overload.
        sendReceipt(null, transactionRecord, recipientInfo, isEmailReceipt, buyerReference, callback);
    }

    /**
     * Sends a receipt for a given transaction via e-mail or SMS.
     *
     * @param invoice        - the invoice to send a receipt for.
     * @param recipientInfo  - phone number if sending via SMS or email address if sending email.
     * @param isEmailReceipt - true if the receipt is sent by email, false if by SMS.
     * @param buyerReference - buyer specific textual reference, such as customer data information
     * @param callback       - callback to invoke after sending the receipt.
     */
    @Override
    public void sendReceipt(Invoice invoice, String recipientInfo, boolean isEmailReceipt, String buyerReference, final ServiceCallback<Boolean> callback) {
        // Receipt for an invoice with no record, so no BuyerInfo is copied from a record before
        // sending.
        sendReceipt(invoice, null, recipientInfo, isEmailReceipt, buyerReference, callback);
    }

    /**
     *
     * @param invoice the invoice to send a receipt for. If transactionRecord is null, this can not be null.
     * @param transactionRecord - the transaction record to send the receipt for. If invoice is null, this can not be null.
     * @param recipientInfo  - phone number if sending via SMS or email address if sending email.
     * @param isEmailReceipt - true if the receipt is sent by email, false if by SMS.
     * @param buyerReference - buyer specific textual reference, such as customer data information
     * @param callback       - callback to invoke after sending the receipt.
     */
    private void sendReceipt(final Invoice invoice, final TransactionRecord transactionRecord, String recipientInfo, boolean isEmailReceipt, String buyerReference, final ServiceCallback<Boolean> callback) {

        // With neither source there is nothing to address the receipt to, so the call fails
        // synchronously with the given message instead of building a request.
        if (invoice == null && transactionRecord == null) {
            respondWith_ErrorMessage(callback, "Invoice and record both are null");
            return;
        }

        Invoice theInvoice;
        // When both an invoice and a record are given, the explicit invoice wins over
        // transactionRecord.getInvoice().
        if (invoice == null && transactionRecord != null) {
            theInvoice = transactionRecord.getInvoice();
        } else {
            theInvoice = invoice;
        }

        if (transactionRecord != null) {
            // The record's BuyerInfo replaces the invoice's, so the receipt goes out with the
            // buyer details gathered at payment or finalize time. This changes the invoice object
            // itself, which the caller or the record may also hold.
            theInvoice.setBuyerInfo(transactionRecord.getBuyerInfo());
        }

        Credentials sessionCredentials = SDKCore.getCredentials();
        if (sessionCredentials instanceof OAuthCredentials) {
            final SendReceiptRequest request;
            // The OAuth request prefers the record when present, so its receipt is tied to the
            // transaction; otherwise it is built from the invoice. Recipient, channel and buyer
            // reference go to either constructor.
            if (transactionRecord != null) {
                request = new SendReceiptRequest(transactionRecord, recipientInfo, isEmailReceipt, buyerReference);
            } else {
                request = new SendReceiptRequest(theInvoice, recipientInfo, isEmailReceipt, buyerReference);
            }
            final SendReceiptResponse response = new SendReceiptResponse();

            InternalServiceCallback<SendReceiptResponse> internalCallback = new InternalServiceCallback<SendReceiptResponse>() {
                @Override
                public void invoke(SendReceiptResponse result) {
                    // The log context prefers the record's transaction id and falls back to the
                    // explicit invoice's id; it stays null only if neither is set, which the check
                    // at the top of the method prevents.
                    String loggingContext = null;
                    if (transactionRecord != null) {
                        loggingContext = "withTransactionID: " + transactionRecord.getTransactionId();
                    } else if (invoice != null) {
                        loggingContext = "withInvoiceID: " + invoice.getId();
                    }

                    Logging.logServiceCallResult(request, result, loggingContext);
                    if (result.isSuccess()) {
                        callback.setSuccess(true);
                        // A successful send reports true; both failure branches report null, so a
                        // false value never reaches the caller from this path.
                        callback.invoke(true);
                    } else if (result.isSuccess() == false && result.hasErrors()) {
                        for (ServiceError error : result.getErrors()) {
                            com.paypal.merchant.sdk.internal.exception.ServiceError hereApiError =
                                    LibraryErrors.mapApiErrors(error);
                            callback.addError(hereApiError);
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(new com.paypal.merchant.sdk.internal.exception.ServiceError("-1",
                                "The response indicates a failure but provided no message.", null,
                                LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public SendReceiptResponse getResponse() {
                    return response;
                }
            };

            mServiceInterface.submit(request, internalCallback);
        } else if (sessionCredentials instanceof HybridCredentials) {
            // The hybrid request is built from the chosen invoice alone. The recipient, channel
            // flag and buyer reference are not passed to it, so the buyer details copied onto the
            // invoice above are what it has to work with.
            final MerchantSendReceiptRequest request = new MerchantSendReceiptRequest(theInvoice);
            final MerchantSendReceiptResponse response = new MerchantSendReceiptResponse();

            InternalServiceCallback<MerchantSendReceiptResponse> internalCallback = new InternalServiceCallback<MerchantSendReceiptResponse>() {
                @Override
                public void invoke(MerchantSendReceiptResponse result) {
                    String loggingContext = null;
                    if (transactionRecord != null) {
                        loggingContext = "withTransactionID: " + transactionRecord.getTransactionId();
                    } else if (invoice != null) {
                        loggingContext = "withInvoiceID: " + invoice.getId();
                    }

                    Logging.logServiceCallResult(request, result, loggingContext);
                    if (result.isSuccess()) {
                        callback.setSuccess(true);
                        callback.invoke(true);
                    } else if (result.isSuccess() == false && result.hasErrors()) {
                        for (ServiceError error : result.getErrors()) {
                            com.paypal.merchant.sdk.internal.exception.ServiceError hereApiError =
                                    LibraryErrors.mapApiErrors(error);
                            callback.addError(hereApiError);
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(new com.paypal.merchant.sdk.internal.exception.ServiceError("-1",
                                "The response indicates a failure but provided no message.", null,
                                LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public MerchantSendReceiptResponse getResponse() {
                    return response;
                }
            };

            mServiceInterface.submit(request, internalCallback);
        } else {
            Logging.e(LOG_TAG, "sendReceipt no supported authentication method specified");
            respondWith_NoAuthMethodSpecified(callback);
        }
    }

    /**
     * Capture an authorized payment.
     *
     * @param transactionRecord The transaction record from the authorization to capture.
     * @param amount            The amount to be captured.
     * @param isFinalCapture    Indicates whether or not this is the final capture for the authorization ID.
     * @param callback          object of type ServiceCallback
     */
    @Override
    public void capturePayment(final TransactionRecord transactionRecord, BigDecimal amount, final boolean isFinalCapture, final ServiceCallback<TransactionRecord> callback) {
        Credentials sessionCredentials = SDKCore.getCredentials();
        if (sessionCredentials instanceof OAuthCredentials) {
            // Capture addresses the authorization by its authorization id, so the record must come
            // from an authorization (takePaymentWithCard with isAuthPayment true fills that
            // field). The amount and the final-capture flag go to the request unchanged.
            final HereCaptureRequest request = new HereCaptureRequest(transactionRecord.getAuthorizationId(), amount, isFinalCapture);
            final HereCaptureResponse response = new HereCaptureResponse();

            InternalServiceCallback<HereCaptureResponse> internalCallback = new InternalServiceCallback<HereCaptureResponse>() {
                @Override
                public void invoke(HereCaptureResponse result) {
                    // The log context uses the record's transaction id, which is null for a record
                    // shaped by an authorization.
                    String loggingContext = "withTransactionID: " + transactionRecord.getTransactionId();

                    Logging.logServiceCallResult(request, result, loggingContext);
                    if (result.isSuccess()) {
                        callback.setSuccess(true);
                        // The cast requires the record's invoice to be an InvoiceImpl; otherwise
                        // it throws ClassCastException inside the callback.
                        InvoiceImpl invoice = (InvoiceImpl) transactionRecord.getInvoice();
                        // A final capture marks the invoice PAID and any other capture
                        // PARTIALLY_CAPTURED. Example: capturing 40 of an authorized 100 with
                        // isFinalCapture false leaves it PARTIALLY_CAPTURED, and a later call with
                        // true moves it to PAID.
                        invoice.setStatus(isFinalCapture ? Invoice.Status.PAID : Invoice.Status.PARTIALLY_CAPTURED);
                        // The new record is built from the capture id returned by the backend and
                        // the original authorization id, so later steps can still reach the
                        // authorization.
                        callback.invoke(invoice.createTransactionRecord(result.getCaptureId(), transactionRecord.getAuthorizationId()));
                    } else if (result.isSuccess() == false && result.hasErrors()) {
                        for (ServiceError error : result.getErrors()) {
                            com.paypal.merchant.sdk.internal.exception.ServiceError hereApiError =
                                    LibraryErrors.mapApiErrors(error);
                            callback.addError(hereApiError);
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(new com.paypal.merchant.sdk.internal.exception.ServiceError("-1",
                                "The response indicates a failure but provided no message.", null,
                                LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public HereCaptureResponse getResponse() {
                    return response;
                }
            };

            mServiceInterface.submit(request, internalCallback);
        } else if (sessionCredentials instanceof HybridCredentials) {
            // The hybrid capture uses the NVP request with the same three values, and its callback
            // updates status and builds the record in the same way.
            final NVPCaptureRequest request = new NVPCaptureRequest(transactionRecord.getAuthorizationId(), amount, isFinalCapture);
            final NVPCaptureResponse response = new NVPCaptureResponse();

            InternalServiceCallback<NVPCaptureResponse> internalCallback = new InternalServiceCallback<NVPCaptureResponse>() {
                @Override
                public void invoke(NVPCaptureResponse result) {
                    String loggingContext = "withTransactionID: " + transactionRecord.getTransactionId();

                    Logging.logServiceCallResult(request, result, loggingContext);
                    if (result.isSuccess()) {
                        callback.setSuccess(true);
                        InvoiceImpl invoice = (InvoiceImpl) transactionRecord.getInvoice();
                        // Same final-versus-partial status rule as the OAuth branch.
                        invoice.setStatus(isFinalCapture ? Invoice.Status.PAID : Invoice.Status.PARTIALLY_CAPTURED);
                        callback.invoke(invoice.createTransactionRecord(result.getCaptureId(), transactionRecord.getAuthorizationId()));
                    } else if (result.isSuccess() == false && result.hasErrors()) {
                        for (ServiceError error : result.getErrors()) {
                            com.paypal.merchant.sdk.internal.exception.ServiceError hereApiError =
                                    LibraryErrors.mapApiErrors(error);
                            callback.addError(hereApiError);
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(new com.paypal.merchant.sdk.internal.exception.ServiceError("-1",
                                "The response indicates a failure but provided no message.", null,
                                LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public NVPCaptureResponse getResponse() {
                    return response;
                }
            };

            mServiceInterface.submit(request, internalCallback);
        } else {
            Logging.e(LOG_TAG, "capturePayment no supported authentication method specified");
            respondWith_NoAuthMethodSpecified(callback);
        }
    }

    /**
     * Void a created authorization.
     *
     * @param transactionRecord The transaction record to void.
     * @param callback          Callback to invoke after the payment is voided.
     */
    @Override
    public void voidAuthorization(final TransactionRecord transactionRecord, final ServiceCallback<TransactionRecord> callback) {
        Credentials sessionCredentials = SDKCore.getCredentials();
        if (sessionCredentials instanceof OAuthCredentials) {
            // The OAuth void sends the authorization id with the invoice's grand total; the hybrid
            // request below sends only the authorization id.
            final HereVoidRequest request = new HereVoidRequest(transactionRecord.getAuthorizationId(), transactionRecord.getInvoice().getGrandTotal());
            final HereVoidResponse response = new HereVoidResponse();

            InternalServiceCallback<HereVoidResponse> internalCallback = new InternalServiceCallback<HereVoidResponse>() {
                @Override
                public void invoke(HereVoidResponse result) {
                    String loggingContext = "withTransactionID: " + transactionRecord.getTransactionId();

                    Logging.logServiceCallResult(request, result, loggingContext);
                    if (result.isSuccess()) {
                        callback.setSuccess(true);
                        InvoiceImpl invoice = (InvoiceImpl) transactionRecord.getInvoice();
                        // A successful void marks the invoice CANCELED on the object obtained from
                        // the record, then returns a new record built from the void response's id.
                        invoice.setStatus(Invoice.Status.CANCELED);
                        callback.invoke(invoice.createTransactionRecord(result.getId()));
                    } else if (result.isSuccess() == false && result.hasErrors()) {
                        for (ServiceError error : result.getErrors()) {
                            com.paypal.merchant.sdk.internal.exception.ServiceError hereApiError =
                                    LibraryErrors.mapApiErrors(error);
                            callback.addError(hereApiError);
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(new com.paypal.merchant.sdk.internal.exception.ServiceError("-1",
                                "The response indicates a failure but provided no message.", null,
                                LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public HereVoidResponse getResponse() {
                    return response;
                }
            };

            mServiceInterface.submit(request, internalCallback);
        } else if (sessionCredentials instanceof HybridCredentials) {
            // Hybrid void request: only the authorization id, no amount.
            final NVPVoidRequest request = new NVPVoidRequest(transactionRecord.getAuthorizationId());
            final NVPVoidResponse response = new NVPVoidResponse();

            InternalServiceCallback<NVPVoidResponse> internalCallback = new InternalServiceCallback<NVPVoidResponse>() {
                @Override
                public void invoke(NVPVoidResponse result) {
                    String loggingContext = "withTransactionID: " + transactionRecord.getTransactionId();

                    Logging.logServiceCallResult(request, result, loggingContext);
                    if (result.isSuccess()) {
                        callback.setSuccess(true);
                        InvoiceImpl invoice = (InvoiceImpl) transactionRecord.getInvoice();
                        // Same CANCELED status update as the OAuth branch, applied before the new
                        // record is created from the response id.
                        invoice.setStatus(Invoice.Status.CANCELED);
                        callback.invoke(invoice.createTransactionRecord(result.getId()));
                    } else if (result.isSuccess() == false && result.hasErrors()) {
                        for (ServiceError error : result.getErrors()) {
                            com.paypal.merchant.sdk.internal.exception.ServiceError hereApiError =
                                    LibraryErrors.mapApiErrors(error);
                            callback.addError(hereApiError);
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(new com.paypal.merchant.sdk.internal.exception.ServiceError("-1",
                                "The response indicates a failure but provided no message.", null,
                                LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public NVPVoidResponse getResponse() {
                    return response;
                }
            };

            mServiceInterface.submit(request, internalCallback);
        } else {
            Logging.e(LOG_TAG, "voidAuthorization no supported authentication method specified");
            respondWith_NoAuthMethodSpecified(callback);
        }
    }

    /**
     * Refunds a captured payment by its transaction id, not its authorization id. The OAuth
     * request also sends the invoice's grand total, while the hybrid request sends the id alone.
     */
    @Override
    public void refundCapturedPayment(final TransactionRecord transactionRecord, final ServiceCallback<TransactionRecord> callback) {
        Credentials sessionCredentials = SDKCore.getCredentials();
        if (sessionCredentials instanceof OAuthCredentials) {
            // Both the transaction id and the grand total are read from the record when the
            // request is built, so neither may be missing at that point.
            final HereCapturedRefundRequest request = new HereCapturedRefundRequest(transactionRecord.getTransactionId(), transactionRecord.getInvoice().getGrandTotal());
            final HereCapturedRefundResponse response = new HereCapturedRefundResponse();

            InternalServiceCallback<HereCapturedRefundResponse> internalCallback = new InternalServiceCallback<HereCapturedRefundResponse>() {
                @Override
                public void invoke(HereCapturedRefundResponse result) {
                    String loggingContext = "withTransactionID: " + transactionRecord.getTransactionId();

                    Logging.logServiceCallResult(request, result, loggingContext);
                    if (result.isSuccess()) {
                        callback.setSuccess(true);
                        InvoiceImpl invoice = (InvoiceImpl) transactionRecord.getInvoice();
                        // Success marks the invoice REFUNDED on the object obtained from the
                        // record, then returns a record built from the refund response's id.
                        invoice.setStatus(Invoice.Status.REFUNDED);
                        callback.invoke(invoice.createTransactionRecord(result.getId()));
                    } else if (result.isSuccess() == false && result.hasErrors()) {
                        for (ServiceError error : result.getErrors()) {
                            com.paypal.merchant.sdk.internal.exception.ServiceError hereApiError =
                                    LibraryErrors.mapApiErrors(error);
                            callback.addError(hereApiError);
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        // Generic code -1 error for a failure that reports no errors, with null as
                        // the result.
                        callback.addError(new com.paypal.merchant.sdk.internal.exception.ServiceError("-1",
                                "The response indicates a failure but provided no message.", null,
                                LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public HereCapturedRefundResponse getResponse() {
                    return response;
                }
            };

            mServiceInterface.submit(request, internalCallback);
        } else if (sessionCredentials instanceof HybridCredentials) {
            // The hybrid captured refund uses the NVP request with only the transaction id.
            final NVPCapturedRefundRequest request = new NVPCapturedRefundRequest(transactionRecord.getTransactionId());
            final NVPCapturedRefundResponse response = new NVPCapturedRefundResponse();

            InternalServiceCallback<NVPCapturedRefundResponse> internalCallback = new InternalServiceCallback<NVPCapturedRefundResponse>() {
                @Override
                public void invoke(NVPCapturedRefundResponse result) {
                    String loggingContext = "withTransactionID: " + transactionRecord.getTransactionId();

                    Logging.logServiceCallResult(request, result, loggingContext);
                    if (result.isSuccess()) {
                        callback.setSuccess(true);
                        InvoiceImpl invoice = (InvoiceImpl) transactionRecord.getInvoice();
                        // Same REFUNDED status update as the OAuth branch; the invoice must again
                        // be an InvoiceImpl for the cast to succeed.
                        invoice.setStatus(Invoice.Status.REFUNDED);
                        callback.invoke(invoice.createTransactionRecord(result.getId()));
                    } else if (result.isSuccess() == false && result.hasErrors()) {
                        for (ServiceError error : result.getErrors()) {
                            com.paypal.merchant.sdk.internal.exception.ServiceError hereApiError =
                                    LibraryErrors.mapApiErrors(error);
                            callback.addError(hereApiError);
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(new com.paypal.merchant.sdk.internal.exception.ServiceError("-1",
                                "The response indicates a failure but provided no message.", null,
                                LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public NVPCapturedRefundResponse getResponse() {
                    return response;
                }
            };

            mServiceInterface.submit(request, internalCallback);
        } else {
            // Last unsupported-credentials exit, with the same synchronous null result as every
            // other operation here.
            Logging.e(LOG_TAG, "refundCapturedPayment no supported authentication method specified");
            respondWith_NoAuthMethodSpecified(callback);
        }
    }
}
