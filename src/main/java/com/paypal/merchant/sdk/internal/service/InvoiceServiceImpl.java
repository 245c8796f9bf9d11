/*
 * Routes each invoice operation by the type of the current SDK credentials. OAuth credentials use
 * the Here API request and response classes, Hybrid credentials use the Mobile Acquiring ones, and
 * any other value (including null) makes the call throw. Every request goes through one
 * ServiceInterface, together with a ResultCallback that carries a fresh response object. When the
 * response arrives, ResultCallback turns it into either success with a result or failure with
 * errors on the caller's ServiceCallback. Send and cancel under OAuth never reach the network and
 * fail the callback at once. Converters builds the JSON body of an invoice for the Mobile
 * Acquiring API.
 */
package com.paypal.merchant.sdk.internal.service;

import com.paypal.merchant.sdk.domain.Address;
import com.paypal.merchant.sdk.domain.InvoiceItem;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.credentials.Credentials;
import com.paypal.merchant.sdk.domain.credentials.HybridCredentials;
import com.paypal.merchant.sdk.domain.credentials.OAuthCredentials;
import com.paypal.merchant.sdk.internal.LibraryErrors;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;
import com.paypal.merchant.sdk.internal.domain.shopping.TaxRateImpl;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereInvoiceCreateRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereInvoiceCreateResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereInvoiceDeleteRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereInvoiceDeleteResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereInvoiceGetRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereInvoiceGetResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereInvoiceUpdateRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereInvoiceUpdateResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.InvoiceCancelRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.InvoiceCancelResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.InvoiceCreateRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.InvoiceCreateResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.InvoiceDeleteRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.InvoiceDeleteResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.InvoiceGetRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.InvoiceGetResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.InvoiceSendRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.InvoiceSendResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.InvoiceUpdateRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.InvoiceUpdateResponse;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceInterface;
import com.paypal.networking.ServiceRequest;
import com.paypal.networking.ServiceResponse;
import com.paypal.networking.domain.AbstractResponse;
import com.paypal.networking.domain.ServiceError;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the invoice calls. OAuth credentials go to the Here API, Hybrid credentials to the Mobile
 * Acquiring API; send and cancel exist only for Hybrid credentials.
 */
public class InvoiceServiceImpl implements InvoiceService {

    private static final String LOG_TAG = InvoiceServiceImpl.class.getSimpleName();

    /**
     * Created eagerly when the class loads. The constructor is private, so this is the only
     * instance and getInstance always returns it.
     */
    private static InvoiceServiceImpl instance = new InvoiceServiceImpl();
    private ServiceInterface mServiceInterface;

    private InvoiceServiceImpl() {
        // The service interface is fetched once and used by every call for the life of the
        // singleton.
        mServiceInterface = ServiceInterfaceVolleyImpl.getInstance();
    }

    public static InvoiceService getInstance() {
        return instance;
    }

    @Override
    public void updateInvoice(final InvoiceImpl invoice, final ServiceCallback<InvoiceStatus> callback) {
        // Credentials are read on every call. If they change between calls, the next call goes to
        // the other API without any other step.
        final Credentials credentials = SDKCore.getCredentials();
        if (credentials instanceof OAuthCredentials) {
            // A null id means the invoice does not exist on the server yet, so it is created; any
            // id means an update of that invoice.
            if (invoice.getId() == null) {
                HereInvoiceCreateRequest request = new HereInvoiceCreateRequest(invoice);
                // The create response is built with the invoice, while the Here update response
                // below is built without it.
                mServiceInterface.submit(request, new ResultCallback<HereInvoiceCreateResponse, InvoiceStatus>(request,
                        new HereInvoiceCreateResponse(invoice), callback) {
                    @Override
                    InvoiceStatus getResult(HereInvoiceCreateResponse response) {
                        return response.getInvoiceStatus();
                    }
                });
            } else {
                HereInvoiceUpdateRequest request = new HereInvoiceUpdateRequest(invoice);
                mServiceInterface.submit(request, new ResultCallback<HereInvoiceUpdateResponse, InvoiceStatus>(request,
                        new HereInvoiceUpdateResponse(), callback) {
                    @Override
                    InvoiceStatus getResult(HereInvoiceUpdateResponse response) {
                        return response.getInvoiceStatus();
                    }
                });
            }
        } else if (credentials instanceof HybridCredentials) {
            if (invoice.getId() == null) {
                InvoiceCreateRequest request = new InvoiceCreateRequest(invoice);
                mServiceInterface.submit(request, new ResultCallback<InvoiceCreateResponse, InvoiceStatus>(request,
                        new InvoiceCreateResponse(invoice), callback) {
                    @Override
                    InvoiceStatus getResult(InvoiceCreateResponse response) {
                        return response.getInvoiceStatus();
                    }
                });
            } else {
                InvoiceUpdateRequest request = new InvoiceUpdateRequest(invoice);
                mServiceInterface.submit(request, new ResultCallback<InvoiceUpdateResponse, InvoiceStatus>(request,
                        new InvoiceUpdateResponse(invoice), callback) {
                    @Override
                    InvoiceStatus getResult(InvoiceUpdateResponse response) {
                        return response.getInvoiceStatus();
                    }
                });
            }
        } else {
            // Throws synchronously and never invokes the callback. The SDK ServiceError must be
            // unchecked because no throws clause declares it, so the caller has to catch it or let
            // it propagate.
            throwNoAuthMethodSpecified("updateInvoice");
        }
    }

    @Override
    public void getInvoice(final InvoiceImpl invoice, final ServiceCallback<InvoiceImpl> callback) {
        final Credentials credentials = SDKCore.getCredentials();
        if (credentials instanceof OAuthCredentials) {
            // Only the invoice id goes into the request; it is not checked for null here. The
            // invoice object itself goes to the response, which getResult then returns.
            HereInvoiceGetRequest request = new HereInvoiceGetRequest(invoice.getId());
            mServiceInterface.submit(request, new ResultCallback<HereInvoiceGetResponse, InvoiceImpl>(request,
                    new HereInvoiceGetResponse(invoice), callback) {
                @Override
                InvoiceImpl getResult(HereInvoiceGetResponse response) {
                    return response.getInvoice();
                }
            });
        } else if (credentials instanceof HybridCredentials) {
            InvoiceGetRequest request = new InvoiceGetRequest(invoice.getId());
            mServiceInterface.submit(request, new ResultCallback<InvoiceGetResponse, InvoiceImpl>(request,
                    new InvoiceGetResponse(invoice), callback) {
                @Override
                InvoiceImpl getResult(InvoiceGetResponse response) {
                    return response.getInvoice();
                }
            });
        } else {
            throwNoAuthMethodSpecified("getInvoice");
        }
    }

    @Override
    public void sendInvoice(final String invoiceId, final ServiceCallback<InvoiceStatus> callback) {
        final Credentials credentials = SDKCore.getCredentials();
        if (credentials instanceof HybridCredentials) {
            InvoiceSendRequest request = new InvoiceSendRequest(invoiceId);
            mServiceInterface.submit(request, new ResultCallback<InvoiceSendResponse, InvoiceStatus>(request,
                    new InvoiceSendResponse(), callback) {
                @Override
                InvoiceStatus getResult(InvoiceSendResponse response) {
                    return response.getInvoiceStatus();
                }
            });
        } else if (credentials instanceof OAuthCredentials) {
            // Fails the callback on the calling thread, before and instead of any network call.
            respondWithUnsupportedOperation("sendInvoice", callback);
        } else {
            throwNoAuthMethodSpecified("sendInvoice");
        }
    }

    @Override
    public void cancelInvoice(final String invoiceId, final ServiceCallback<InvoiceStatus> callback) {
        final Credentials credentials = SDKCore.getCredentials();
        if (credentials instanceof HybridCredentials) {
            InvoiceCancelRequest request = new InvoiceCancelRequest(invoiceId);
            mServiceInterface.submit(request, new ResultCallback<InvoiceCancelResponse, InvoiceStatus>(request,
                    new InvoiceCancelResponse(), callback) {
                @Override
                InvoiceStatus getResult(InvoiceCancelResponse response) {
                    return response.getInvoiceStatus();
                }
            });
        } else if (credentials instanceof OAuthCredentials) {
            respondWithUnsupportedOperation("cancelInvoice", callback);
        } else {
            throwNoAuthMethodSpecified("cancelInvoice");
        }
    }

    @Override
    public void deleteInvoice(final InvoiceImpl invoice, final ServiceCallback<Boolean> callback) {
        final Credentials credentials = SDKCore.getCredentials();
        if (credentials instanceof OAuthCredentials) {
            HereInvoiceDeleteRequest request = new HereInvoiceDeleteRequest(invoice);
            mServiceInterface.submit(request, new ResultCallback<HereInvoiceDeleteResponse, Boolean>(request,
                    new HereInvoiceDeleteResponse(), callback) {
                @Override
                Boolean getResult(HereInvoiceDeleteResponse response) {
                    // Success always yields true. The response body is not read, and a failure
                    // yields null, not false.
                    return true;
                }
            });
        } else if (credentials instanceof HybridCredentials) {
            InvoiceDeleteRequest request = new InvoiceDeleteRequest(invoice);
            mServiceInterface.submit(request, new ResultCallback<InvoiceDeleteResponse, Boolean>(request,
                    new InvoiceDeleteResponse(), callback) {
                @Override
                Boolean getResult(InvoiceDeleteResponse response) {
                    return true;
                }
            });
        } else {
            throwNoAuthMethodSpecified("deleteInvoice");
        }
    }

    /**
     * Uses the same sequence as the failure path of ResultCallback: add an error, mark failure,
     * then invoke with null. Callers can therefore handle both kinds of failure alike.
     */
    private void respondWithUnsupportedOperation(String operation, ServiceCallback<?> callback) {
        Logging.e(LOG_TAG, operation + " is not supported for OAuthCredentials");
        callback.addError(new com.paypal.merchant.sdk.internal.exception.ServiceError(LibraryErrors.UnSupportedOperationError,
                "Your authentication method does not support this operation.", null,
                LibraryErrors.CommonErrors.UnSupportedOperationError));
        // The error and the success flag are set before invoke, so they are in place when the
        // callback runs.
        callback.setSuccess(false);
        callback.invoke(null);
    }

    /**
     * Unlike respondWithUnsupportedOperation, this reports through an exception rather than
     * through the callback.
     */
    private void throwNoAuthMethodSpecified(String operation) {
        Logging.e(LOG_TAG, operation + " no supported authentication method specified");
        throw new com.paypal.merchant.sdk.internal.exception.ServiceError(LibraryErrors.NoTokenError,
                "You are attempting to use a method with no authentication method specified.", null,
                LibraryErrors.CommonErrors.NoTokenError);
    }

    /**
     * Hands a response to the caller's callback by the rule the services share: success passes on
     * the result; a failure passes on the mapped errors, or an UnknownError when there are none,
     * with null.
     */
    private abstract static class ResultCallback<R extends AbstractResponse & ServiceResponse, T>
            implements InternalServiceCallback<R> {
        /**
         * Kept only so the result can be logged together with its request.
         */
        private final ServiceRequest mRequest;
        /**
         * The response object supplied at construction, exposed through getResponse.
         */
        private final R mResponse;
        private final ServiceCallback<T> mCallback;

        ResultCallback(ServiceRequest request, R response, ServiceCallback<T> callback) {
            mRequest = request;
            mResponse = response;
            mCallback = callback;
        }

        /**
         * Called only on the success path, to pull the typed result out of the response.
         */
        abstract T getResult(R response);

        @Override
        public void invoke(R response) {
            // Logs every outcome, successful or not, before handing it on.
            Logging.logServiceCallResult(mRequest, response, null);
            // isSuccess is checked first, so a response marked successful is passed on as success
            // even if it also carries errors.
            if (response.isSuccess()) {
                mCallback.setSuccess(true);
                mCallback.invoke(getResult(response));
            } else if (response.hasErrors()) {
                // Each error is mapped through LibraryErrors.mapApiErrors and added in order. For
                // example, two API errors give two addError calls, followed by a single invoke
                // with null.
                for (ServiceError serviceError : response.getErrors()) {
                    mCallback.addError(LibraryErrors.mapApiErrors(serviceError));
                }
                mCallback.setSuccess(false);
                mCallback.invoke(null);
            } else {
                // Ensures a failure never reaches the caller with no errors: a placeholder error
                // with code "-1" and UnknownError is added.
                mCallback.addError(new com.paypal.merchant.sdk.internal.exception.ServiceError("-1",
                        "The response indicates a failure but provided no message.", null,
                        LibraryErrors.CommonErrors.UnknownError));
                mCallback.setSuccess(false);
                mCallback.invoke(null);
            }
        }

        @Override
        public R getResponse() {
            return mResponse;
        }
    }

    /**
     * The invoice as the Mobile Acquiring API takes it, and as GetInvoiceDetails gives it back.
     */
    public static class Converters {

        /**
         * Only JSONException is caught. On that exception the error is logged and the object built
         * so far is returned. A null payment terms value, item quantity or item price throws
         * NullPointerException, which is not caught.
         */
        public static JSONObject toJSONObject(InvoiceImpl invoice) {
            JSONObject jsonObject = new JSONObject();
            try {
                Merchant merchant = invoice.getMerchant();
                // The number key is left out entirely when the invoice number is null or empty.
                if (StringUtil.isNotEmpty(invoice.getInvoiceNumber())) {
                    jsonObject.put("number", invoice.getInvoiceNumber());
                }
                // The currency comes from the SDK's default currency, not from the invoice.
                jsonObject.put("currencyCode", SDKCore.getDefaultCurrency().getCurrencyCode());
                jsonObject.put("paymentTerms", invoice.getPaymentTerms().getTerms());
                // putOpt skips a null value, so an unset memo, referrer code or cashier id leaves
                // its key out instead of sending null.
                jsonObject.putOpt("merchantMemo", invoice.getPrivateMemo());
                jsonObject.putOpt("referrerCode", invoice.getReferrerCode());
                jsonObject.putOpt("cashierId", invoice.getCashierId());

                // merchantEmail goes at the top level, while the other merchant fields go nested
                // under merchantInfo. All of them are skipped when no merchant is set.
                if (merchant != null) {
                    jsonObject.putOpt("merchantEmail", merchant.getEmail());
                    JSONObject merchantInfo = new JSONObject();
                    merchantInfo.putOpt("businessName", merchant.getBusinessName());
                    merchantInfo.putOpt("phoneNumber", merchant.getPhoneNumber());
                    // taxId is sent only when non-empty, whereas businessName and phoneNumber are
                    // sent whenever they are non-null.
                    if (StringUtil.isNotEmpty(merchant.getTaxID())) {
                        merchantInfo.put("taxId", merchant.getTaxID());
                    }
                    Address address = merchant.getCurrentAddress();
                    // The address object is added only when the merchant has a current address,
                    // and each of its fields is skipped when null.
                    if (address != null) {
                        JSONObject addressJSON = new JSONObject();
                        addressJSON.putOpt("line1", address.getLine1());
                        addressJSON.putOpt("line2", address.getLine2());
                        addressJSON.putOpt("city", address.getCity());
                        addressJSON.putOpt("state", address.getState());
                        addressJSON.putOpt("postalCode", address.getPostalCode());
                        addressJSON.putOpt("countryCode", address.getCountryCode());
                        merchantInfo.put("address", addressJSON);
                    }
                    // merchantInfo is sent even when every field inside it was skipped, in which
                    // case it is an empty object.
                    jsonObject.put("merchantInfo", merchantInfo);
                }

                if (invoice.getBuyerInfo() != null) {
                    jsonObject.putOpt("payerEmail", invoice.getBuyerInfo().getEmail());
                }

                JSONArray items = new JSONArray();
                // Writes one item per map entry, using the map value as the quantity.
                for (Map.Entry<InvoiceItem, BigDecimal> entry : invoice.getItemQuantities().entrySet()) {
                    InvoiceItem item = entry.getKey();
                    JSONObject itemJSON = new JSONObject();
                    itemJSON.put("name", item.getName());
                    itemJSON.putOpt("description", item.getDescription());
                    // toPlainString avoids exponent notation: a quantity held as 1E+1 is sent as
                    // "10", not "1E+1".
                    itemJSON.put("quantity", entry.getValue().toPlainString());
                    itemJSON.put("unitPrice", item.getPrice().toPlainString());
                    // Tax name and rate are added only when the invoice has tax enabled and the
                    // item has a rate. The rate is formatted by TaxRateImpl.Formatter.
                    if (invoice.getTaxEnabled() && item.getTaxRate() != null) {
                        itemJSON.put("taxName", "tax");
                        itemJSON.put("taxRate", TaxRateImpl.Formatter.formatTaxrateForHereAPI(item.getTaxRate()));
                    }
                    items.put(itemJSON);
                }
                BigDecimal tipAmount = invoice.getTipAmount();
                // Any tip that is not zero, including a negative one, becomes an extra "Gratuity"
                // line with quantity "1". compareTo also skips a zero with scale, such as 0.00.
                if (tipAmount != null && tipAmount.compareTo(BigDecimal.ZERO) != 0) {
                    items.put(new JSONObject().put("name", "Gratuity").put("quantity", "1")
                            .put("unitPrice", tipAmount.toPlainString()));
                }
                // Produces {"itemList":{"item":[...]}}. The wrapper is sent even when the item
                // array is empty.
                jsonObject.put("itemList", new JSONObject().put("item", items));

                jsonObject.put("taxCalculatedAfterDiscount", invoice.getTaxCalculatedAfterDiscount());
                jsonObject.put("taxInclusive", invoice.getTaxInclusive());
            } catch (JSONException e) {
                // After logging, the method returns the partly built object rather than null.
                Logging.e(LOG_TAG, "Exception while creating the invoice JSON. Exception: ", e);
            }
            return jsonObject;
        }
    }
}
