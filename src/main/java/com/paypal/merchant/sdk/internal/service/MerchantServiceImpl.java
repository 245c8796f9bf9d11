/*
 * Turns each merchant-service call into one asynchronous network request and routes the result
 * back to the caller's callback or result handler. Each public method first reads the credentials
 * held by SDKCore and picks the request family from their type: OAuth credentials use the hereapi
 * request and response classes, and hybrid credentials use the mobileacquiringapi ones. An
 * operation that the current credential type lacks is reported as an unsupported-operation error,
 * while missing or unknown credentials make most methods throw at once. One in-flight flag is
 * shared by merchant check-in and location save, and hybrid checkout is built on location save, so
 * these three cannot overlap. Several calls read the active merchant from MerchantManagerImpl and
 * need it to already hold a checked-in location.
 */
package com.paypal.merchant.sdk.internal.service;

import android.graphics.Bitmap;

import com.paypal.merchant.sdk.domain.CheckedInClient;
import com.paypal.merchant.sdk.domain.CheckedInMerchantLocation;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.MerchantLogo;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.credentials.Credentials;
import com.paypal.merchant.sdk.domain.credentials.HybridCredentials;
import com.paypal.merchant.sdk.domain.credentials.OAuthCredentials;
import com.paypal.merchant.sdk.internal.CheckedInMerchantLocationImpl;
import com.paypal.merchant.sdk.internal.LibraryErrors;
import com.paypal.merchant.sdk.internal.MerchantManagerImpl;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.domain.ActiveMerchantsInfo;
import com.paypal.merchant.sdk.internal.domain.MerchantImpl;
import com.paypal.merchant.sdk.internal.domain.MerchantStatus;
import com.paypal.merchant.sdk.internal.domain.MerchantUserInfo;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.CheckedInClientsRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.CheckedInClientsResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.CheckedInMerchantLocationsRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.CheckedInMerchantLocationsResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.DeleteMerchantLogoRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.DeleteMerchantLogoResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.GetMerchantLogoRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.GetMerchantLogoResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.GetMerchantPreferencesRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.GetMerchantPreferencesResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereMerchantCheckInRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereMerchantCheckInResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereMerchantCheckoutRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereMerchantCheckoutResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.MerchantStatusRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.MerchantStatusResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.MerchantUserInfoRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.MerchantUserInfoResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.SetMerchantLogoRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.SetMerchantLogoResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.SetMerchantPreferencesRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.SetMerchantPreferencesResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.CustomerCheckinRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.CustomerCheckinResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.GetCustomerCheckinsRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.GetCustomerCheckinsResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantCheckinRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantCheckinResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantGetLocationRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantGetLocationResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantSaveLocationRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantSaveLocationResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.SearchMerchantsRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.SearchMerchantsResponse;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceInterface;
import com.paypal.networking.domain.ServiceError;

import java.util.List;

/**
 * Single implementation of MerchantService, reached through getInstance. Every operation returns
 * void. The outcome comes later, when the network layer calls the InternalServiceCallback built
 * inside the method. The exceptions are the early-error paths, which call the caller's callback or
 * handler, or throw, before the method returns. For ServiceCallback results the order is always
 * the same: errors are added first, then setSuccess, then a single invoke. A caller can therefore
 * read isSuccess and the collected errors from inside its own invoke.
 */
public class MerchantServiceImpl implements MerchantService {

    /**
     * Holds the class's simple name, so every log line from this service is tagged
     * "MerchantServiceImpl" in the Logging output.
     */
    private static final String LOG_TAG = MerchantServiceImpl.class.getSimpleName();

    /**
     * Created eagerly when the class is first initialized, and never replaced. Together with the
     * private constructor, this makes it the only instance this class creates. The in-flight flag
     * below therefore acts as one guard for all callers that go through getInstance.
     */
    private static MerchantService instance = new MerchantServiceImpl();
    /**
     * Assigned once in the constructor and used for every submit. Each submit passes a request
     * plus a callback whose getResponse returns the response instance created for that call.
     */
    private ServiceInterface mServiceInterface;

    // Guards against concurrent check-in / save-location requests
    private boolean checkInMerchantInFlight = false;

    /**
     * Private, so instances come only from the static field above. It takes the network layer from
     * ServiceInterfaceVolleyImpl.getInstance(). Any change to which network layer is used belongs
     * here.
     */
    private MerchantServiceImpl() {
        mServiceInterface = ServiceInterfaceVolleyImpl.getInstance();
    }

    /**
     * Returns the interface type, so callers depend only on MerchantService and not on this
     * class's extra members such as MerchantGetPreferences.
     */
    public static MerchantService getInstance() {
        return instance;
    }

    @Override
    public void getAccessToken() {

    }

    @Override
    public void refreshAccessToken() {

    }

    /**
     * Fetches the merchant status and is supported only with OAuth credentials. With hybrid
     * credentials, the callback gets an unsupported-operation error and a null result right away,
     * without any request. With any other credentials, including none at all, a ServiceError is
     * thrown instead and the callback is never called. On a successful response the callback
     * receives response.getMerchantStatus().
     */
    @Override
    public void getMerchantStatus(final ServiceCallback<MerchantStatus> callback) {

        // Credentials are read once, when the call starts. If SDKCore returns null, both
        // instanceof tests are false, so null takes the final branch and throws.
        final Credentials credentials = SDKCore.getCredentials();
        if (credentials instanceof OAuthCredentials) {
            final MerchantStatusRequest request = new MerchantStatusRequest();
            final MerchantStatusResponse response = new MerchantStatusResponse();

            // Declared with the raw InternalServiceCallback type and then assigned an anonymous
            // typed subclass. The anonymous class pairs invoke, which handles the finished call,
            // with getResponse, which hands over the empty response object created just above.
            InternalServiceCallback serviceCallback;
            serviceCallback = new InternalServiceCallback<MerchantStatusResponse>() {
                @Override
                public void invoke(MerchantStatusResponse response) {

                    // Logs the request/response pair before any callback runs, so the log entry
                    // exists even if the caller's invoke throws.
                    Logging.logServiceCallResult(request, response, null);

                    // The outcome is split three ways. On success the result is passed on. On
                    // failure with errors, each API error is mapped and passed on. On failure with
                    // no errors, one generic error is added so that a failed call never reaches
                    // the caller with an empty error list. The second test can only be reached
                    // when isSuccess is false, so it depends on hasErrors alone.
                    if (response.isSuccess()) {
                        callback.setSuccess(true);
                        callback.invoke(response.getMerchantStatus());
                    } else if (!response.isSuccess() && response.hasErrors()) {
                        // Each networking-layer ServiceError is converted by
                        // LibraryErrors.mapApiErrors into the SDK error type before it is added.
                        // For example, a response with two API errors leaves two errors on the
                        // callback, in the order the response returned them.
                        for (ServiceError serviceError : response.getErrors()) {
                            callback.addError(LibraryErrors.mapApiErrors(serviceError));
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        // Built with the code "-1" and the UnknownError category. This is the only
                        // error the caller sees when the response says it failed but carries no
                        // error list.
                        callback.addError(
                                new com.paypal.merchant.sdk.internal.exception.ServiceError(
                                        "-1",
                                        "The response indicates a failure but provided no message.",
                                        null,
                                        LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public MerchantStatusResponse getResponse() {
                    // Returns the response created before submit. The parameter named response in
                    // invoke shadows this outer variable, so invoke works on whatever object the
                    // network layer passes in.
                    return response;
                }
            };
            // Returns as soon as the request has been handed off. The callback is called later,
            // from invoke above, and not from within this call.
            mServiceInterface.submit(request, serviceCallback);
        } else if (credentials instanceof HybridCredentials) {
            // Hybrid credentials are recognised but this operation has no hybrid request. The
            // callback is completed at once, before getMerchantStatus returns, with an
            // unsupported-operation error, success set to false, and a null result.
            Logging.e(LOG_TAG, "getMerchantStatus is not supported for HybridCredentials");
            callback.addError(
                    new com.paypal.merchant.sdk.internal.exception.ServiceError(
                            LibraryErrors.UnSupportedOperationError,
                            "Your authentication method does not support this operation.",
                            null,
                            LibraryErrors.CommonErrors.UnSupportedOperationError));
            callback.setSuccess(false);
            callback.invoke(null);
        } else {
            Logging.e(LOG_TAG, "getMerchantStatus no supported authentication method specified");
            // Thrown with the NoTokenError category. This internal ServiceError must be unchecked,
            // since the method declares no throws clause. The caller gets the exception directly,
            // and nothing is logged as a service-call result.
            throw new com.paypal.merchant.sdk.internal.exception.ServiceError(
                    LibraryErrors.NoTokenError,
                    "You are attempting to use a method with no authentication method specified.",
                    null,
                    LibraryErrors.CommonErrors.NoTokenError);
        }

    }


    /**
     * Checks the merchant in at the given coordinates with an optional note. OAuth credentials
     * send a hereapi check-in carrying the active merchant. Hybrid credentials send a
     * mobileacquiringapi check-in with only the coordinates and the note. While a check-in or a
     * location save is pending, a second call fails at once with RequestAlreadyInFlight. The
     * success result is the checked-in merchant location taken from the response.
     */
    @Override
    public void checkInMerchant(final double latitude,
                                final double longitude,
                                final String note,
                                final ServiceCallback<CheckedInMerchantLocation> callback) {
        // For example, if two calls arrive before the first one's response, the second finds the
        // flag true. Its callback gets RequestAlreadyInFlight, success false and a null result,
        // and no request is sent. The flag is a plain boolean with no locking, so this
        // test-then-set only keeps calls apart when they run on one thread.
        if (checkInMerchantInFlight) {
            Logging.e(LOG_TAG, "checkInMerchant already one request in process. " +
                    "So can not handle this at this point of time. Please try again later");
            callback.addError(
                    new com.paypal.merchant.sdk.internal.exception.ServiceError(
                            LibraryErrors.RequestAlreadyInFlight,
                            "Please Wait for the first checkInMerchant request to end.",
                            null,
                            LibraryErrors.CommonErrors.RequestAlreadyInFlight));
            callback.setSuccess(false);
            callback.invoke(null);
            return;
        } else {
            // Set before credentials are checked. Every later path must clear it again: the two
            // response handlers, and the no-credentials branch before it throws.
            checkInMerchantInFlight = true;
        }
        final Credentials credentials = SDKCore.getCredentials();

        if (credentials instanceof OAuthCredentials) {

            // Only the OAuth request is given the active merchant. Whatever getActiveMerchant
            // returns at this moment is the one the check-in request is built from.
            final Merchant activeMerchant = MerchantManagerImpl.getInstance().getActiveMerchant();
            final HereMerchantCheckInRequest request = new HereMerchantCheckInRequest(activeMerchant,
                    latitude, longitude, note);
            final HereMerchantCheckInResponse merchantCheckInResponse = new HereMerchantCheckInResponse();

            InternalServiceCallback serviceCallback;
            serviceCallback = new InternalServiceCallback<HereMerchantCheckInResponse>() {
                @Override
                public void invoke(HereMerchantCheckInResponse response) {

                    Logging.logServiceCallResult(request, response, null);
                    // Cleared before the caller's callback runs. A new checkInMerchant or
                    // saveMerchantLocation started from inside that callback is therefore accepted
                    // rather than rejected as in flight.
                    checkInMerchantInFlight = false;
                    if (response.isSuccess()) {
                        callback.setSuccess(true);
                        callback.invoke(response.getCheckedInMerchant());
                    } else if (!response.isSuccess() && response.hasErrors()) {
                        for (ServiceError serviceError : response.getErrors()) {
                            callback.addError(LibraryErrors.mapApiErrors(serviceError));
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(
                                new com.paypal.merchant.sdk.internal.exception.ServiceError(
                                        "-1",
                                        "The response indicates a failure but provided no message.",
                                        null,
                                        LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public HereMerchantCheckInResponse getResponse() {
                    return merchantCheckInResponse;
                }
            };

            mServiceInterface.submit(request, serviceCallback);
        } else if (credentials instanceof HybridCredentials) {
            // The hybrid request carries no merchant object, only latitude, longitude and note.
            final MerchantCheckinRequest request = new MerchantCheckinRequest(latitude, longitude,
                    note);
            final MerchantCheckinResponse merchantCheckinResponse =
                    new MerchantCheckinResponse();
            InternalServiceCallback serviceCallback;
            serviceCallback = new InternalServiceCallback<MerchantCheckinResponse>() {
                @Override
                public void invoke(MerchantCheckinResponse response) {
                    Logging.logServiceCallResult(request, response, null);
                    checkInMerchantInFlight = false;
                    if (response.isSuccess()) {
                        callback.setSuccess(true);
                        // The returned location's coordinates are overwritten with the arguments
                        // that were sent. For a call with latitude 37.5 and longitude -122.1, the
                        // caller sees exactly 37.5 and -122.1, whatever the response held. The
                        // same location object is read three times, so this depends on
                        // getCheckedInMerchant returning that one object each time.
                        response.getCheckedInMerchant().setLatitude(latitude);
                        response.getCheckedInMerchant().setLongitude(longitude);
                        callback.invoke(response.getCheckedInMerchant());
                    } else if (!response.isSuccess() && response.hasErrors()) {
                        for (ServiceError serviceError : response.getErrors()) {
                            callback.addError(LibraryErrors.mapApiErrors(serviceError));
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(
                                new com.paypal.merchant.sdk.internal.exception.ServiceError(
                                        "-1",
                                        "The response indicates a failure but provided no message.",
                                        null,
                                        LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public MerchantCheckinResponse getResponse() {
                    return merchantCheckinResponse;
                }
            };

            mServiceInterface.submit(request, serviceCallback);
        } else {
            Logging.e(LOG_TAG, "checkInMerchant no supported authentication method specified");
            // Cleared before throwing. Without this, the flag set above would stay true with no
            // pending response, and every later check-in and location save would be refused.
            checkInMerchantInFlight = false;
            throw new com.paypal.merchant.sdk.internal.exception.ServiceError(
                    LibraryErrors.NoTokenError,
                    "You are attempting to use a method with no authentication method specified.",
                    null,
                    LibraryErrors.CommonErrors.NoTokenError);
        }

    }

    /**
     * Ends the active merchant's check-in, and the callback receives a Boolean. OAuth sends a
     * hereapi checkout for the active merchant's checked-in location id. On OAuth failure the
     * callback receives null. Hybrid has no checkout request, so it goes through
     * saveMerchantLocation instead, and a failure there is reported as false. Both branches need
     * the active merchant to hold a checked-in location.
     */
    @Override
    public void checkoutMerchant(final ServiceCallback<Boolean> callback) {
        final Credentials credentials = SDKCore.getCredentials();

        if (credentials instanceof OAuthCredentials) {
            final Merchant activeMerchant = MerchantManagerImpl.getInstance().getActiveMerchant();

            // The location id is read when the request is built. A later change to the active
            // merchant does not alter which location this request checks out.
            final HereMerchantCheckoutRequest request = new HereMerchantCheckoutRequest(
                    activeMerchant.getCheckedInMerchant().getLocationId());

            final HereMerchantCheckoutResponse response = new HereMerchantCheckoutResponse();

            InternalServiceCallback serviceCallback;
            serviceCallback = new InternalServiceCallback<HereMerchantCheckoutResponse>() {
                @Override
                public void invoke(HereMerchantCheckoutResponse response) {
                    Logging.logServiceCallResult(request, response, null);
                    if (response.isSuccess()) {
                        callback.setSuccess(true);
                        // The result is the constant true. The response body carries no value that
                        // is passed on.
                        callback.invoke(true);
                    } else if (!response.isSuccess() && response.hasErrors()) {
                        for (ServiceError serviceError : response.getErrors()) {
                            callback.addError(LibraryErrors.mapApiErrors(serviceError));
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(
                                new com.paypal.merchant.sdk.internal.exception.ServiceError(
                                        "-1",
                                        "The response indicates a failure but provided no message.",
                                        null,
                                        LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public HereMerchantCheckoutResponse getResponse() {
                    return response;
                }
            };

            mServiceInterface.submit(request, serviceCallback);
        } else if (credentials instanceof HybridCredentials) {
            final Merchant activeMerchant = MerchantManagerImpl.getInstance().getActiveMerchant();
            // For Hybrid credentials, checkout is done as a save of the current checked-in
            // location with availability CLOSED. The cast requires the active merchant's location
            // to be a CheckedInMerchantLocationImpl. The object is changed in place before the
            // request is sent, and its previous availability is restored if the save fails or is
            // refused.
            final CheckedInMerchantLocationImpl checkedInMerchantLocation =
                    (CheckedInMerchantLocationImpl) activeMerchant.getCheckedInMerchant();
            final Merchant.AvailabilityTypeEnum previousAvailabilityType =
                    checkedInMerchantLocation.getAvailabilityType();
            checkedInMerchantLocation.setAvailabilityType(Merchant.AvailabilityTypeEnum.CLOSED);
            // saveMerchantLocation uses the same in-flight flag. If a check-in or save is still
            // pending, it completes this inner callback before returning, with isSuccess false.
            // The availability is then restored and the caller gets false, without any request
            // being sent. Errors that saveMerchantLocation adds to this inner callback stay on it
            // and are not copied to the caller's callback.
            saveMerchantLocation(checkedInMerchantLocation,new ServiceCallback<CheckedInMerchantLocation>() {
                @Override
                public String getCorrelationId() {
                    return null;
                }

                @Override
                public void invoke(CheckedInMerchantLocation location) {
                    // Reads the success flag that saveMerchantLocation set through setSuccess just
                    // before it called invoke. This works because saveMerchantLocation always
                    // calls setSuccess before invoke on every path.
                    if(this.isSuccess()) {
                        Logging.d(LOG_TAG,"checkOutMerchant saveMerchantLocation success");
                        callback.setSuccess(true);
                        callback.invoke(true);
                    }else{
                        Logging.e(LOG_TAG,"checkOutMerchant saveMerchantLocation failure");
                        // Puts back the availability saved before the change to CLOSED. For
                        // example, an OPEN location whose save is refused ends up OPEN again, not
                        // left CLOSED in memory.
                        checkedInMerchantLocation.setAvailabilityType(previousAvailabilityType);
                        callback.setSuccess(false);
                        callback.invoke(false);
                    }
                }
            });
        } else {
            Logging.e(LOG_TAG, "checkOutMerchant no supported authentication method specified");
            throw new com.paypal.merchant.sdk.internal.exception.ServiceError(
                    LibraryErrors.NoTokenError,
                    "You are attempting to use a method with no authentication method specified.",
                    null,
                    LibraryErrors.CommonErrors.NoTokenError);
        }
    }

    /**
     * Saves the given CheckedInMerchantLocation. Has API support only
     * for {@link HybridCredentials}
     */
    @Override
    public void saveMerchantLocation(final CheckedInMerchantLocationImpl checkedInMerchantLocation,
                                     final ServiceCallback<CheckedInMerchantLocation> callback) {
        // This method and checkInMerchant share the in-flight flag, so either one being pending
        // blocks the other. The rejection message names checkInMerchant even when the pending
        // request is a save.
        if (checkInMerchantInFlight) {
            Logging.e(LOG_TAG, "saveMerchantLocation already one request is in process." +
                    " Can not process this request. Please try again later");
            callback.addError(
                    new com.paypal.merchant.sdk.internal.exception.ServiceError(
                            LibraryErrors.RequestAlreadyInFlight,
                            "Please Wait for the first checkInMerchant request to end.",
                            null,
                            LibraryErrors.CommonErrors.RequestAlreadyInFlight));
            callback.setSuccess(false);
            callback.invoke(null);
            return;
        } else {
            // From here on the flag is true. It is cleared when the OAuth branch refuses, when the
            // hybrid response arrives, and before the no-credentials branch throws.
            checkInMerchantInFlight = true;
        }
        final Credentials credentials = SDKCore.getCredentials();
        if (credentials instanceof OAuthCredentials) {
            Logging.e(LOG_TAG,
                    "saveMerchantLocation not implemented for OAuthCredentials");
            // OAuth has no save-location request, so the flag is cleared right away. The refusal
            // is then reported through the callback before this method returns.
            checkInMerchantInFlight = false;
            callback.addError(
                    new com.paypal.merchant.sdk.internal.exception.ServiceError(
                            LibraryErrors.UnSupportedOperationError,
                            "Your authentication method does not support this operation.",
                            null,
                            LibraryErrors.CommonErrors.UnSupportedOperationError));
            callback.setSuccess(false);
            callback.invoke(null);
            return;
        } else if (credentials instanceof HybridCredentials) {
            // The active merchant is captured when the request is sent, and the response handler
            // updates that captured object. If the active merchant changes while the save is
            // pending, the change still lands on the merchant that was active at call time.
            final Merchant merchant = MerchantManagerImpl.getInstance().getActiveMerchant();
            final MerchantSaveLocationRequest merchantSaveLocationRequest =
                    new MerchantSaveLocationRequest(checkedInMerchantLocation);
            // Unlike the other methods, this response holder is not final. It is only read from
            // inside the anonymous class, so it counts as effectively final, which Java allows to
            // be captured.
            MerchantSaveLocationResponse merchantSaveLocationResponse =
                    new MerchantSaveLocationResponse();
            InternalServiceCallback serviceCallback;
            serviceCallback = new InternalServiceCallback<MerchantSaveLocationResponse>() {
                @Override
                public void invoke(MerchantSaveLocationResponse response) {
                    Logging.logServiceCallResult(merchantSaveLocationRequest, response, null);
                    checkInMerchantInFlight = false;
                    if (response.isSuccess()) {
                        callback.setSuccess(true);
                        // The location the server returned decides how the merchant's stored
                        // check-in changes, not the object the caller passed in.
                        CheckedInMerchantLocationImpl savedLocation =
                                response.getCheckedInMerchantLocation();
                        final Merchant.AvailabilityTypeEnum availabilityType =
                                savedLocation.getAvailabilityType();
                        // If the saved location is CLOSED, the merchant's checked-in location is
                        // cleared to null. This is how a hybrid checkout ends the check-in. If it
                        // is OPEN, the returned object becomes the merchant's checked-in location.
                        // Any other availability leaves it as it was. Both casts require the
                        // active merchant to be a MerchantImpl.
                        if (Merchant.AvailabilityTypeEnum.CLOSED.equals(availabilityType)) {
                            ((MerchantImpl) merchant).setCheckedInMerchantLocation(null);
                        } else if (Merchant.AvailabilityTypeEnum.OPEN.equals(availabilityType)) {
                            ((MerchantImpl) merchant).setCheckedInMerchantLocation(
                                    savedLocation);
                        }
                        // The callback receives the location object that was passed into this
                        // method, with whatever fields it already held. It does not receive
                        // savedLocation.
                        callback.invoke(checkedInMerchantLocation);
                    } else if (!response.isSuccess() && response.hasErrors()) {
                        for (ServiceError serviceError : response.getErrors()) {
                            callback.addError(LibraryErrors.mapApiErrors(serviceError));
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(
                                new com.paypal.merchant.sdk.internal.exception.ServiceError(
                                        "-1",
                                        "The response indicates a failure but provided no message.",
                                        null,
                                        LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public MerchantSaveLocationResponse getResponse() {
                    return merchantSaveLocationResponse;
                }
            };
            // Every failure path in the handler still clears the flag, because the clearing comes
            // before the outcome is examined.
            mServiceInterface.submit(merchantSaveLocationRequest, serviceCallback);
        } else {
            Logging.e(LOG_TAG, "saveMerchantLocation no supported authentication method specified");
            // Cleared before throwing, for the same reason as in checkInMerchant: otherwise the
            // flag would remain set with nothing left to clear it.
            checkInMerchantInFlight = false;
            throw new com.paypal.merchant.sdk.internal.exception.ServiceError(
                    LibraryErrors.NoTokenError,
                    "You are attempting to use a method with no authentication method specified.",
                    null,
                    LibraryErrors.CommonErrors.NoTokenError);
        }

    }
    /**
     * Lists the checked-in merchant locations and is supported by both credential types. OAuth
     * sends a hereapi locations request and hybrid sends a mobileacquiringapi get-location
     * request. Both deliver getCheckedInMerchantLocations from the response, so callers see the
     * same list type either way. Neither request needs an active merchant.
     */
    @Override
    public void getCheckedInMerchantLocationList(final ServiceCallback<List<CheckedInMerchantLocation>> callback) {

        final Credentials credentials = SDKCore.getCredentials();

        if (credentials instanceof OAuthCredentials) {

            final CheckedInMerchantLocationsRequest request = new CheckedInMerchantLocationsRequest();
            final CheckedInMerchantLocationsResponse response = new CheckedInMerchantLocationsResponse();

            InternalServiceCallback serviceCallback;
            serviceCallback = new InternalServiceCallback<CheckedInMerchantLocationsResponse>() {
                @Override
                public void invoke(CheckedInMerchantLocationsResponse response) {

                    Logging.logServiceCallResult(request, response, null);

                    if (response.isSuccess()) {
                        callback.setSuccess(true);
                        callback.invoke(response.getCheckedInMerchantLocations());
                    } else if (!response.isSuccess() && response.hasErrors()) {
                        for (ServiceError serviceError : response.getErrors()) {
                            callback.addError(LibraryErrors.mapApiErrors(serviceError));
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(
                                new com.paypal.merchant.sdk.internal.exception.ServiceError(
                                        "-1",
                                        "The response indicates a failure but provided no message.",
                                        null,
                                        LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public CheckedInMerchantLocationsResponse getResponse() {
                    return response;
                }
            };

            mServiceInterface.submit(request, serviceCallback);
        } else if(credentials instanceof HybridCredentials){
            // The hybrid branch needs no arguments and no active merchant. It differs from the
            // OAuth branch above only in the request and response classes it uses.
            final MerchantGetLocationRequest request = new MerchantGetLocationRequest();
            final MerchantGetLocationResponse response = new MerchantGetLocationResponse();
            InternalServiceCallback serviceCallback;
            serviceCallback = new InternalServiceCallback<MerchantGetLocationResponse>() {
                @Override
                public void invoke(MerchantGetLocationResponse response) {
                    Logging.logServiceCallResult(request, response, null);
                    if (response.isSuccess()) {
                        callback.setSuccess(true);
                        callback.invoke(response.getCheckedInMerchantLocations());
                    } else if (!response.isSuccess() && response.hasErrors()) {
                        for (ServiceError serviceError : response.getErrors()) {
                            callback.addError(LibraryErrors.mapApiErrors(serviceError));
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(
                                new com.paypal.merchant.sdk.internal.exception.ServiceError(
                                        "-1",
                                        "The response indicates a failure but provided no message.",
                                        null,
                                        LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public MerchantGetLocationResponse getResponse() {
                    return response;
                }
            };
            mServiceInterface.submit(request, serviceCallback);
        } else {
            Logging.e(LOG_TAG, "getCheckedInMerchantLocationList no supported authentication method specified");
            throw new com.paypal.merchant.sdk.internal.exception.ServiceError(
                    LibraryErrors.NoTokenError,
                    "You are attempting to use a method with no authentication method specified.",
                    null,
                    LibraryErrors.CommonErrors.NoTokenError);
        }
    }

    /**
     * Uploads a logo bitmap for the active merchant's checked-in location, and only with OAuth
     * credentials. The bitmap is passed to the request as given, with no resizing or null check
     * here. On success the callback receives the MerchantLogo from the response. Hybrid
     * credentials get an unsupported-operation error through the callback, and missing credentials
     * throw.
     */
    @Override
    public void setMerchantLogo(final Bitmap logo, final ServiceCallback<MerchantLogo> callback) {
        final Credentials credentials = SDKCore.getCredentials();

        if (credentials instanceof OAuthCredentials) {

            final Merchant activeMerchant = MerchantManagerImpl.getInstance().getActiveMerchant();

            // Requires an active merchant that is checked in, since the target location id comes
            // from its checked-in location.
            final SetMerchantLogoRequest request = new SetMerchantLogoRequest(activeMerchant.getCheckedInMerchant().getLocationId(), logo);

            final SetMerchantLogoResponse response = new SetMerchantLogoResponse();

            InternalServiceCallback serviceCallback;
            serviceCallback = new InternalServiceCallback<SetMerchantLogoResponse>() {
                @Override
                public void invoke(SetMerchantLogoResponse response) {

                    Logging.logServiceCallResult(request, response, null);

                    if (response.isSuccess()) {
                        callback.setSuccess(true);
                        callback.invoke(response.getMerchantLogo());
                    } else if (!response.isSuccess() && response.hasErrors()) {
                        for (ServiceError serviceError : response.getErrors()) {
                            callback.addError(LibraryErrors.mapApiErrors(serviceError));
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(
                                new com.paypal.merchant.sdk.internal.exception.ServiceError(
                                        "-1",
                                        "The response indicates a failure but provided no message.",
                                        null,
                                        LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public SetMerchantLogoResponse getResponse() {
                    return response;
                }
            };

            mServiceInterface.submit(request, serviceCallback);
        } else if (credentials instanceof HybridCredentials) {
            // This branch and the throw below log under the getCheckedInMerchantLocationList name.
            // Log searches for setMerchantLogo failures therefore need to look for that text.
            Logging.e(LOG_TAG, "getCheckedInMerchantLocationList not implemented for HybridCredentials");
            callback.addError(
                    new com.paypal.merchant.sdk.internal.exception.ServiceError(
                            LibraryErrors.UnSupportedOperationError,
                            "Your authentication method does not support this operation.",
                            null,
                            LibraryErrors.CommonErrors.UnSupportedOperationError));
            callback.setSuccess(false);
            callback.invoke(null);
        } else {
            Logging.e(LOG_TAG, "getCheckedInMerchantLocationList no supported authentication method specified");
            throw new com.paypal.merchant.sdk.internal.exception.ServiceError(
                    LibraryErrors.NoTokenError,
                    "You are attempting to use a method with no authentication method specified.",
                    null,
                    LibraryErrors.CommonErrors.NoTokenError);
        }
    }

    /**
     * Deletes the logo of the active merchant's checked-in location, with OAuth only. Even a
     * deletion reports its result as a MerchantLogo, namely whatever getMerchantLogo returns from
     * the delete response. Failures give null, as in the other methods.
     */
    @Override
    public void deleteMerchantLogo(final ServiceCallback<MerchantLogo> callback) {
        final Credentials credentials = SDKCore.getCredentials();

        if (credentials instanceof OAuthCredentials) {
            final Merchant activeMerchant = MerchantManagerImpl.getInstance().getActiveMerchant();

            // Like setMerchantLogo and getMerchantLogo, this reads the location id from the active
            // merchant's current check-in. A merchant that has been checked out cannot be used
            // here.
            final DeleteMerchantLogoRequest request
                    = new DeleteMerchantLogoRequest(activeMerchant.getCheckedInMerchant().getLocationId());

            final DeleteMerchantLogoResponse response = new DeleteMerchantLogoResponse();

            InternalServiceCallback serviceCallback;
            serviceCallback = new InternalServiceCallback<DeleteMerchantLogoResponse>() {
                @Override
                public void invoke(DeleteMerchantLogoResponse response) {

                    Logging.logServiceCallResult(request, response, null);

                    if (response.isSuccess()) {
                        callback.setSuccess(true);
                        callback.invoke(response.getMerchantLogo());
                    } else if (!response.isSuccess() && response.hasErrors()) {
                        for (ServiceError serviceError : response.getErrors()) {
                            callback.addError(LibraryErrors.mapApiErrors(serviceError));
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(
                                new com.paypal.merchant.sdk.internal.exception.ServiceError(
                                        "-1",
                                        "The response indicates a failure but provided no message.",
                                        null,
                                        LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public DeleteMerchantLogoResponse getResponse() {
                    return response;
                }
            };

            mServiceInterface.submit(request, serviceCallback);
        } else if (credentials instanceof HybridCredentials) {
            Logging.e(LOG_TAG, "deleteMerchantLogo not implemented for HybridCredentials");
            callback.addError(
                    new com.paypal.merchant.sdk.internal.exception.ServiceError(
                            LibraryErrors.UnSupportedOperationError,
                            "Your authentication method does not support this operation.",
                            null,
                            LibraryErrors.CommonErrors.UnSupportedOperationError));
            callback.setSuccess(false);
            callback.invoke(null);
        } else {
            Logging.e(LOG_TAG, "deleteMerchantLogo no supported authentication method specified");
            throw new com.paypal.merchant.sdk.internal.exception.ServiceError(
                    LibraryErrors.NoTokenError,
                    "You are attempting to use a method with no authentication method specified.",
                    null,
                    LibraryErrors.CommonErrors.NoTokenError);
        }
    }

    /**
     * Fetches the logo of the active merchant's checked-in location, with OAuth only. The flow is
     * the same as deleteMerchantLogo, apart from the request and response classes. Hybrid
     * credentials get an unsupported-operation error through the callback.
     */
    @Override
    public void getMerchantLogo(final ServiceCallback<MerchantLogo> callback) {

        final Credentials credentials = SDKCore.getCredentials();

        if (credentials instanceof OAuthCredentials) {
            final Merchant activeMerchant = MerchantManagerImpl.getInstance().getActiveMerchant();

            final GetMerchantLogoRequest request =
                    new GetMerchantLogoRequest(activeMerchant.getCheckedInMerchant().getLocationId());

            final GetMerchantLogoResponse response = new GetMerchantLogoResponse();

            InternalServiceCallback serviceCallback;
            serviceCallback = new InternalServiceCallback<GetMerchantLogoResponse>() {
                @Override
                public void invoke(GetMerchantLogoResponse response) {

                    Logging.logServiceCallResult(request, response, null);

                    if (response.isSuccess()) {
                        callback.setSuccess(true);
                        callback.invoke(response.getMerchantLogo());
                    } else if (!response.isSuccess() && response.hasErrors()) {
                        for (ServiceError serviceError : response.getErrors()) {
                            callback.addError(LibraryErrors.mapApiErrors(serviceError));
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(
                                new com.paypal.merchant.sdk.internal.exception.ServiceError(
                                        "-1",
                                        "The response indicates a failure but provided no message.",
                                        null,
                                        LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public GetMerchantLogoResponse getResponse() {
                    return response;
                }
            };

            mServiceInterface.submit(request, serviceCallback);
        } else if (credentials instanceof HybridCredentials) {
            Logging.e(LOG_TAG, "getMerchantLogo not implemented for HybridCredentials");
            callback.addError(
                    new com.paypal.merchant.sdk.internal.exception.ServiceError(
                            LibraryErrors.UnSupportedOperationError,
                            "Your authentication method does not support this operation.",
                            null,
                            LibraryErrors.CommonErrors.UnSupportedOperationError));
            callback.setSuccess(false);
            callback.invoke(null);
        } else {
            Logging.e(LOG_TAG, "getMerchantLogo no supported authentication method specified");
            throw new com.paypal.merchant.sdk.internal.exception.ServiceError(
                    LibraryErrors.NoTokenError,
                    "You are attempting to use a method with no authentication method specified.",
                    null,
                    LibraryErrors.CommonErrors.NoTokenError);
        }
    }

    /**
     * Lists the clients checked in at the active merchant's location, with both credential types.
     * OAuth sends a hereapi checked-in-clients request and hybrid sends a mobileacquiringapi
     * get-customer-checkins request. Both read the location id from the active merchant's current
     * check-in, and both deliver getCheckedInClients from the response.
     */
    @Override
    public void getCheckedInClients(final ServiceCallback<List<CheckedInClient>> callback) {
        final Credentials credentials = SDKCore.getCredentials();
        if(credentials instanceof OAuthCredentials) {
            final Merchant activeMerchant = MerchantManagerImpl.getInstance().getActiveMerchant();
            final String merchantLocationId = activeMerchant.getCheckedInMerchant().getLocationId();
            final CheckedInClientsRequest request = new CheckedInClientsRequest(merchantLocationId);
            final CheckedInClientsResponse response = new CheckedInClientsResponse();
            InternalServiceCallback serviceCallback;
            serviceCallback = new InternalServiceCallback<CheckedInClientsResponse>() {
                @Override
                public void invoke(CheckedInClientsResponse response) {
                    Logging.logServiceCallResult(request, response, null);
                    if (response.isSuccess()) {
                        callback.setSuccess(true);
                        callback.invoke(response.getCheckedInClients());
                    } else if (!response.isSuccess() && response.hasErrors()) {
                        for (ServiceError serviceError : response.getErrors()) {
                            callback.addError(LibraryErrors.mapApiErrors(serviceError));
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(
                                new com.paypal.merchant.sdk.internal.exception.ServiceError(
                                        "-1",
                                        "The response indicates a failure but provided no message.",
                                        null,
                                        LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public CheckedInClientsResponse getResponse() {
                    return response;
                }
            };
            mServiceInterface.submit(request, serviceCallback);
        } else if(credentials instanceof HybridCredentials) {
            final Merchant activeMerchant = MerchantManagerImpl.getInstance().getActiveMerchant();
            // The hybrid branch keeps the whole location object but uses only its id, the same
            // value the OAuth branch reads directly.
            final CheckedInMerchantLocation checkedInMerchantLocation = activeMerchant.getCheckedInMerchant();
            final GetCustomerCheckinsRequest request = new GetCustomerCheckinsRequest(checkedInMerchantLocation.getLocationId());
            final GetCustomerCheckinsResponse response = new GetCustomerCheckinsResponse();
            InternalServiceCallback serviceCallback;
            serviceCallback = new InternalServiceCallback<GetCustomerCheckinsResponse>() {
                @Override
                public void invoke(GetCustomerCheckinsResponse response) {
                    Logging.logServiceCallResult(request, response, null);
                    if (response.isSuccess()) {
                        callback.setSuccess(true);
                        callback.invoke(response.getCheckedInClients());
                    } else if (!response.isSuccess() && response.hasErrors()) {
                        for (ServiceError serviceError : response.getErrors()) {
                            callback.addError(LibraryErrors.mapApiErrors(serviceError));
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(
                                new com.paypal.merchant.sdk.internal.exception.ServiceError(
                                        "-1",
                                        "The response indicates a failure but provided no message.",
                                        null,
                                        LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public GetCustomerCheckinsResponse getResponse() {
                    return response;
                }
            };
            mServiceInterface.submit(request, serviceCallback);
        } else {
            Logging.e(LOG_TAG, "getCheckedInClients no supported authentication method specified");
            throw new com.paypal.merchant.sdk.internal.exception.ServiceError(
                    LibraryErrors.NoTokenError,
                    "You are attempting to use a method with no authentication method specified.",
                    null,
                    LibraryErrors.CommonErrors.NoTokenError);
        }

    }

    /**
     * Fetches information about the merchant user, with OAuth only. It needs no active merchant or
     * location, only the credentials. Hybrid credentials get an unsupported-operation error
     * through the callback, and missing credentials throw.
     */
    @Override
    public void getMerchantUserInfo(final ServiceCallback<MerchantUserInfo> callback) {

        final Credentials credentials = SDKCore.getCredentials();

        if(credentials instanceof OAuthCredentials) {
            final MerchantUserInfoRequest request = new MerchantUserInfoRequest();
            final MerchantUserInfoResponse response = new MerchantUserInfoResponse();

            // Here the callback is declared and assigned in one statement. It behaves the same as
            // the two-step declarations in the other methods.
            InternalServiceCallback serviceCallback = new InternalServiceCallback<MerchantUserInfoResponse>() {
                @Override
                public void invoke(MerchantUserInfoResponse response) {
                    Logging.logServiceCallResult(request, response, null);
                    if (response.isSuccess()) {
                        callback.setSuccess(true);
                        callback.invoke(response.getMerchantUserInfo());
                    } else if (!response.isSuccess() && response.hasErrors()) {
                        for (ServiceError serviceError : response.getErrors()) {
                            callback.addError(LibraryErrors.mapApiErrors(serviceError));
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(
                                new com.paypal.merchant.sdk.internal.exception.ServiceError(
                                        "-1",
                                        "The response indicates a failure but provided no message.",
                                        null,
                                        LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public MerchantUserInfoResponse getResponse() {
                    return response;
                }
            };

            mServiceInterface.submit(request, serviceCallback);
        } else if(credentials instanceof HybridCredentials) {
            Logging.e(LOG_TAG, "getMerchantUserInfo not implemented for HybridCredentials");
            callback.addError(
                    new com.paypal.merchant.sdk.internal.exception.ServiceError(
                            LibraryErrors.UnSupportedOperationError,
                            "Your authentication method does not support this operation.",
                            null,
                            LibraryErrors.CommonErrors.UnSupportedOperationError));
            callback.setSuccess(false);
            callback.invoke(null);
        } else {
            Logging.e(LOG_TAG, "getMerchantUserInfo no supported authentication method specified");
            throw new com.paypal.merchant.sdk.internal.exception.ServiceError(
                    LibraryErrors.NoTokenError,
                    "You are attempting to use a method with no authentication method specified.",
                    null,
                    LibraryErrors.CommonErrors.NoTokenError);
        }
    }

    /**
     * Searches for active merchants near a point, and only hybrid credentials send a request.
     * Every other case, OAuth or no credentials at all, is answered through the callback with an
     * unsupported-operation error; nothing is thrown. Latitude and longitude go to the request
     * unchanged.
     */
    @Override
    public void searchActiveMerchants(double latitude, double longitude, final ServiceCallback<ActiveMerchantsInfo> callback) {
        final Credentials credentials = SDKCore.getCredentials();
        if (credentials instanceof HybridCredentials) {
            final SearchMerchantsRequest request = new SearchMerchantsRequest(latitude, longitude);
            final SearchMerchantsResponse response = new SearchMerchantsResponse();
            InternalServiceCallback serviceCallback;
            serviceCallback = new InternalServiceCallback<SearchMerchantsResponse>() {
                @Override
                public void invoke(SearchMerchantsResponse response) {
                    Logging.logServiceCallResult(request, response, null);
                    if (response.isSuccess()) {
                        // On success, a null callback is skipped rather than called. The two
                        // failure branches below call the callback without this check.
                        if(callback != null) {
                            callback.setSuccess(true);
                            callback.invoke(response.getCheckedInMerchants());
                        }
                    } else if (!response.isSuccess() && response.hasErrors()) {
                        for (ServiceError serviceError : response.getErrors()) {
                            callback.addError(LibraryErrors.mapApiErrors(serviceError));
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(
                                new com.paypal.merchant.sdk.internal.exception.ServiceError(
                                        "-1",
                                        "The response indicates a failure but provided no message.",
                                        null,
                                        LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public SearchMerchantsResponse getResponse() {
                    return response;
                }
            };

            mServiceInterface.submit(request, serviceCallback);
        }else {
            Logging.e(LOG_TAG, "searchActiveMerchants no supported authentication method specified");
            callback.addError(
                    new com.paypal.merchant.sdk.internal.exception.ServiceError(
                            LibraryErrors.UnSupportedOperationError,
                            "Your authentication method does not support this operation.",
                            null,
                            LibraryErrors.CommonErrors.UnSupportedOperationError));
            callback.setSuccess(false);
            callback.invoke(null);
        }

    }

    /**
     * Checks a customer in at the given coordinates with an optional note, with hybrid credentials
     * only. Any other credentials, including none, get an unsupported-operation error through the
     * callback. On success the caller receives a new ActiveMerchantsInfo built from a fixed
     * string, not data from the response.
     */
    @Override
    public void checkinCustomer(final double latitude, final double longitude, final String note,
                                final ServiceCallback<ActiveMerchantsInfo> callback) {
        final Credentials credentials = SDKCore.getCredentials();
        if(credentials instanceof HybridCredentials) {

            final CustomerCheckinRequest request = new CustomerCheckinRequest(latitude,longitude, note);
            final CustomerCheckinResponse response = new CustomerCheckinResponse();

            InternalServiceCallback serviceCallback;
            serviceCallback = new InternalServiceCallback<CustomerCheckinResponse>() {
                @Override
                public void invoke(CustomerCheckinResponse response) {
                    Logging.logServiceCallResult(request, response, null);

                    if (response.isSuccess()) {
                        if (callback != null) {
                            callback.setSuccess(true);
                            // The success value is a constant built here. Callers that need
                            // details of the check-in cannot get them from this result.
                            callback.invoke(new ActiveMerchantsInfo("Success!!"));
                        }
                    } else if (!response.isSuccess() && response.hasErrors()) {
                        for (ServiceError serviceError : response.getErrors()) {
                            callback.addError(LibraryErrors.mapApiErrors(serviceError));
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(
                                new com.paypal.merchant.sdk.internal.exception.ServiceError(
                                        "-1",
                                        "The response indicates a failure but provided no message.",
                                        null,
                                        LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public CustomerCheckinResponse getResponse() {
                    return response;
                }
            };

            mServiceInterface.submit(request, serviceCallback);
        } else {
            Logging.e(LOG_TAG, "checkInCustomer no supported authentication method specified");
            callback.addError(
                    new com.paypal.merchant.sdk.internal.exception.ServiceError(
                            LibraryErrors.UnSupportedOperationError,
                            "Your authentication method does not support this operation.",
                            null,
                            LibraryErrors.CommonErrors.UnSupportedOperationError));
            callback.setSuccess(false);
            callback.invoke(null);
        }
    }

    /**
     * Saves the card-statement name and the varId, with OAuth only. It reports through a
     * DefaultResponseHandler instead of a ServiceCallback: onSuccess(true) or onError with a
     * PPError category. No path here throws for missing credentials. Null credentials give
     * Failure, hybrid gives NotYetImplemented, and other types give Unknown.
     */
    @Override
    public void saveMerchantPreferences(String ccStatementName, String varId,
                                        final DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> resultHandler) {
        // The call is refused only when both values are empty by StringUtil.isEmpty. For example,
        // a statement name "Shop" with a null varId still sends a request, carrying both values as
        // given.
        if(StringUtil.isEmpty(ccStatementName) && StringUtil.isEmpty(varId)) {
            Logging.e(LOG_TAG, "saveMerchantPreferences both ccStatementName and varID are null. Hence nothing to save");
            resultHandler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure));
            return;
        }
        final Credentials credentials = SDKCore.getCredentials();
        // An explicit null test is needed here. Without it, null credentials would fall to the
        // last branch and be reported as Unknown rather than Failure.
        if (credentials == null) {
            Logging.e(LOG_TAG, " saveMerchantPreferences credentials is NULL. Can't proceed further. " +
                    "Hence returning Error");
            resultHandler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure));
        } else if (credentials instanceof OAuthCredentials) {
            final SetMerchantPreferencesRequest request = new SetMerchantPreferencesRequest(ccStatementName, varId);
            final SetMerchantPreferencesResponse response = new SetMerchantPreferencesResponse();

            InternalServiceCallback serviceCallback;
            serviceCallback = new InternalServiceCallback<SetMerchantPreferencesResponse>() {
                @Override
                public void invoke(SetMerchantPreferencesResponse response) {
                    Logging.logServiceCallResult(request, response, null);
                    // Only two outcomes exist here. Any unsuccessful response becomes a single
                    // Failure error, and API error details are not mapped or passed on.
                    if (response.isSuccess()) {
                        resultHandler.onSuccess(true);
                    } else {
                        Logging.e(LOG_TAG, "Error from network call");
                        resultHandler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure));
                    }

                }

                @Override
                public SetMerchantPreferencesResponse getResponse() {
                    return response;
                }
            };
            mServiceInterface.submit(request, serviceCallback);
        } else if (credentials instanceof HybridCredentials) {
            Logging.e(LOG_TAG, "saveMerchantPreferences is not implemented for HybridCredentials");
            // Hybrid credentials get the NotYetImplemented category, which lets callers tell this
            // case apart from a failed request.
            resultHandler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.NotYetImplemented));
        } else {
            Logging.e(LOG_TAG, "saveMerchantPreferences no supported authentication method specified");
            // Reached only by a non-null credential that is neither OAuth nor hybrid.
            resultHandler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Unknown));
        }
    }

    /**
     * Reads the merchant's preferences, with OAuth only, and reports through a
     * DefaultResponseHandler. Credential handling mirrors saveMerchantPreferences: null gives
     * Failure, hybrid gives NotYetImplemented, and other types give Unknown. On success the two
     * preference values from the response are wrapped in a MerchantGetPreferences.
     */
    @Override
    public void getMerchantPreferences(final DefaultResponseHandler<Merchant.MerchantPreferences, PPError<PPError.BasicErrors>> responseHandler) {

        final Credentials credentials = SDKCore.getCredentials();
        if (credentials == null) {
            Logging.e(LOG_TAG, "getMerchantPreferences credentials is NULL. Can't proceed further. Hence returning Error");
            responseHandler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure));
        } else if (credentials instanceof OAuthCredentials) {
            final GetMerchantPreferencesRequest request = new GetMerchantPreferencesRequest();
            final GetMerchantPreferencesResponse response = new GetMerchantPreferencesResponse();

            InternalServiceCallback serviceCallback;
            serviceCallback = new InternalServiceCallback<GetMerchantPreferencesResponse>() {
                @Override
                public void invoke(GetMerchantPreferencesResponse response) {
                    Logging.logServiceCallResult(request, response, null);
                    if (response.isSuccess()) {
                        // Copies getCCStatementName and getVATID from the response into a new
                        // holder, so the handler gets a Merchant.MerchantPreferences rather than
                        // the response object. Any failed response becomes Failure, with no error
                        // detail.
                        final MerchantGetPreferences preferences = new MerchantGetPreferences(response.getCCStatementName(),
                                response.getVATID());
                        responseHandler.onSuccess(preferences);
                    } else {
                        responseHandler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure));
                    }

                }

                @Override
                public GetMerchantPreferencesResponse getResponse() {
                    return response;
                }
            };
            mServiceInterface.submit(request, serviceCallback);
        } else if (credentials instanceof HybridCredentials) {
            Logging.e(LOG_TAG, "getMerchantPreferences is not implemented for HybridCredentials");
            responseHandler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.NotYetImplemented));
        } else {
            Logging.e(LOG_TAG, "getMerchantPreferences no supported authentication method specified");
            responseHandler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Unknown));
        }

    }


    /**
     * A read-only holder for the two preference strings, created only by getMerchantPreferences.
     * It is an inner class, not a static one, so each instance also keeps a reference to the
     * enclosing service instance.
     */
    public class MerchantGetPreferences implements Merchant.MerchantPreferences{
        private String mCCStatementName;
        private String mVATID;

        /**
         * Stores both values exactly as given, null included. There are no setters, so the values
         * cannot change after construction.
         */
        public MerchantGetPreferences(String ccStatementName,String VATID) {
            mCCStatementName =ccStatementName;
            mVATID = VATID;
        }
        @Override
        public String getCCStatementName() {
            return mCCStatementName;
        }

        @Override
        public String getVATID() {
            return mVATID;
        }
    }

}
