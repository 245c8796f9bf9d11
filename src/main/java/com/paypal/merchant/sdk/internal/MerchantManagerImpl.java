/*
 * Keeps the single active merchant for the SDK and runs the merchant check-in, check-out and
 * checked-in-clients operations against the merchant service. Each public operation first consults
 * the checked-in location cached on the active merchant; when none is cached it fetches the
 * server's location list, and MerchantLocationAction picks a location by credential type before
 * running the requested step. Results come back through DefaultResponseHandler callbacks, and
 * service errors are mapped from common library errors to MerchantErrors. loadMerchantInfo builds
 * the merchant from the initialize response and must succeed before check-in or check-out, because
 * those paths cast and use the active merchant.
 */
package com.paypal.merchant.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;

import com.paypal.merchant.sdk.MerchantListener;
import com.paypal.merchant.sdk.MerchantManager;
import com.paypal.merchant.sdk.domain.Address;
import com.paypal.merchant.sdk.domain.CheckedInClient;
import com.paypal.merchant.sdk.domain.CheckedInMerchantLocation;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.credentials.Credentials;
import com.paypal.merchant.sdk.domain.credentials.HybridCredentials;
import com.paypal.merchant.sdk.domain.credentials.OAuthCredentials;
import com.paypal.merchant.sdk.internal.domain.AddressImpl;
import com.paypal.merchant.sdk.internal.domain.Country;
import com.paypal.merchant.sdk.internal.domain.MerchantImpl;
import com.paypal.merchant.sdk.internal.domain.MerchantPrivilegeImpl;
import com.paypal.merchant.sdk.internal.domain.MerchantStatus;
import com.paypal.merchant.sdk.internal.service.LocationService;
import com.paypal.merchant.sdk.internal.service.MerchantService;
import com.paypal.merchant.sdk.internal.service.MerchantServiceImpl;
import com.paypal.merchant.sdk.internal.service.ServiceCallback;
import com.paypal.merchant.sdk.internal.service.ServiceInterfaceVolleyImpl;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantInitializeRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantInitializeResponse;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.merchant.sdk.readers.common.CreditCardReaders;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceInterface;
import com.paypal.networking.domain.ServiceError;

import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.TimerTask;

/**
 * Singleton created eagerly by the static initializer, so every caller shares one active merchant,
 * one listener and one set of service objects.
 */
public class MerchantManagerImpl implements MerchantManager {

    private static final String LOG_TAG = "PPHSDK.MerchantManagerImpl";

    /**
     * Preference file name and keys under which a checked-in location is stored as strings,
     * coordinates included, by the save, read and delete helpers below.
     */
    private static final String PREFS_NAME = "MerchantPrefs";
    private static final String LOCATION_ID = "locationId";
    private static final String STATUS = "status";
    private static final String CREATE_DATE = "createDate";
    private static final String UPDATE_DATE = "updateDate";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";

    private static SharedPreferences sSharedPrefs;

    /**
     * Null until setActiveMerchant runs; isMerchantCheckedIn and the check-in paths read the
     * location cached on this object.
     */
    private Merchant mCurrentMerchant = null;
    /**
     * Holds at most one listener; a new registration replaces the previous one.
     */
    private MerchantListener mMerchantListener;
    /**
     * Target of noLocationFoundError, which clears it after posting the error so the handler gets
     * one notification at most.
     */
    private DefaultResponseHandler<Merchant, PPError<MerchantErrors>> mActiveResponseHandler;

    private ServiceInterface mServiceInterface;
    private MerchantService mMerchantService;
    private LocationService mLocationService;

    /**
     * Built during class initialization, so SDKCore.getContext() must already return a usable
     * context the first time this class is touched, or the Handler field below cannot be created.
     */
    private static MerchantManager sInstance = new MerchantManagerImpl();
    /**
     * Bound to the main looper so FailedMessage runs on the UI thread whatever thread posts it.
     */
    private final Handler mHandler = new Handler(SDKCore.getContext().getMainLooper());

    /**
     * Takes the shared service singletons once; later calls reuse them rather than looking them up
     * again.
     */
    private MerchantManagerImpl() {
        mServiceInterface = ServiceInterfaceVolleyImpl.getInstance();
        mMerchantService = MerchantServiceImpl.getInstance();
        mLocationService = SDKCore.getLocationService();
    }

    public static MerchantManager getInstance() {
        return sInstance;
    }

    /**
     * A null listener is ignored, so this cannot be used to clear the current listener.
     */
    @Override
    public void registerMerchantListener(MerchantListener listener) {
        Logging.e(LOG_TAG, "Invoking the registerMerchantListener API");
        if (listener != null) {
            mMerchantListener = listener;
        }
    }

    /**
     * Clears the listener only when the same instance is passed (reference equality); any other
     * argument leaves the registered one in place.
     */
    @Override
    public void unregisterMerchantListener(MerchantListener listener) {
        Logging.e(LOG_TAG, "Invoking the unregisterMerchantListener API");
        if (mMerchantListener != null) {
            if (mMerchantListener == listener) {
                mMerchantListener = null;
            }
        }
    }

    /**
     * Returns the merchant stored by setActiveMerchant, or null before any merchant has been
     * loaded.
     */
    @Override
    public Merchant getActiveMerchant() {
        Merchant currentMerchant = null;
        if (mCurrentMerchant != null) {
            Logging.d(LOG_TAG, "Active merchant is present.");
            currentMerchant = mCurrentMerchant;
        } else {
            Logging.d(LOG_TAG, "No active merchant. Returning null.");
        }
        return currentMerchant;
    }

    /**
     * The merchant becomes active even when ineligible; only the logging payer id and card reader
     * setup are skipped for a NOT_ELIGIBLE status.
     */
    public void setActiveMerchant(Merchant merchant, boolean requestLocationUpdates) {
        Logging.d(LOG_TAG, "Setting the active merchant.");
        mCurrentMerchant = merchant;
        // The status is read from mCurrentMerchant just assigned, so the merchant and its status
        // must be non-null; the comparison ignores case, so "not_eligible" also counts.
        if (!mCurrentMerchant.getMerchantStatus().equalsIgnoreCase("NOT_ELIGIBLE")) {
            //set merchant id. Used primarily for logging.
            String payerId = merchant.getPayerId();
            if (payerId != null) {
                Logging.LoggerSetPayPalPayerId(payerId);
            }

            // Readers are initialized here for every eligible merchant, so each activation through
            // loadMerchantInfo triggers reader setup.
            CreditCardReaders.getInstance().initializeReaders();
        }
    }

    /**
     * Meant to run from a timer thread; sendAsyncErrorResponse moves delivery to the main thread,
     * and FailedMessage captures the handler before the field is nulled, so clearing it does not
     * cancel the queued error.
     */
    private void noLocationFoundError() {
        sendAsyncErrorResponse(new PPError<MerchantErrors>(MerchantErrors.LocationUnknown, "Merchant's location couldn't be found."), mActiveResponseHandler);
        mActiveResponseHandler = null;
    }

    /**
     * Sends an asynchronous error response to the specified error handler.
     * <p/>
     * This method will switch the processing from the current thread to the
     * main thread first before passing it along to the response handler.
     *
     * @param error
     * @param handler
     */
    private void sendAsyncErrorResponse(final PPError<MerchantErrors> error, final DefaultResponseHandler<Merchant, PPError<MerchantErrors>> handler) {
        // Send error response asynchronously...
        mHandler.post(new FailedMessage(error, handler));
    }

    /**
     * Two early exits run on the caller's thread before any network call: MerchantAlreadyCheckedIn
     * when a location is cached, LocationNotFound when the location service has no fix.
     */
    @Override
    public void checkinMerchant(String bannerMessage, final DefaultResponseHandler<Merchant, PPError<MerchantErrors>> responseHandler) {
        // Relies only on the cached location id; a check-in made elsewhere but not yet fetched is
        // found later by the location list lookup.
        if (isMerchantCheckedIn()) {
            Logging.d(LOG_TAG, "Merchant already checked in.");
            PPError<MerchantErrors> error = new PPError<MerchantErrors>(
                    MerchantManager.MerchantErrors.MerchantAlreadyCheckedIn,
                    "Cannot perform operation. Merchant already checked in.");
            responseHandler.onError(error);
            return;
        }

        Location location = mLocationService.getCurrentLocation();
        Logging.d(LOG_TAG, "Got the locaion as: " + location);

        if (location != null) {
            Logging.d(LOG_TAG, "Location found. Performing the CheckedinMerchantLocationsList to see if the Merchant is already checkedin at other locations");
            // Coordinates and banner travel inside the action so they are still at hand once the
            // location list returns asynchronously.
            MerchantLocationAction action = new MerchantLocationAction(Action.Checkin, location.getLatitude(), location.getLongitude(), bannerMessage, responseHandler);
            getCheckedInMerchantLocationsList(action);
        } else {
            Logging.e(LOG_TAG, "Unable to get the Location. Hence can not proceed further with checking in the client. Returning error");
            PPError<MerchantErrors> error = new PPError<MerchantErrors>(
                    MerchantManager.MerchantErrors.LocationNotFound,
                    "Unable to get the location coordinates");
            responseHandler.onError(error);
        }
    }

    /**
     * On success the returned location is stored on the active merchant, which makes
     * isMerchantCheckedIn true for later calls; the handler then gets that same merchant object.
     */
    private void performMerchantCheckin(double latitude, double longitude, String bannerMessage, final DefaultResponseHandler<Merchant, PPError<MerchantErrors>> responseHandler) {
        Logging.d(LOG_TAG, "performMerchantCheckin: calling merchant service api checkInMerchant for checking in the Merchant");
        mMerchantService.checkInMerchant(latitude, longitude, bannerMessage, new ServiceCallback<CheckedInMerchantLocation>() {
            @Override
            public void invoke(CheckedInMerchantLocation checkedInLocation) {
                // A successful call with a null body is treated as an error and goes to the else
                // branch.
                if (isSuccess() && checkedInLocation != null) {
                    Logging.d(LOG_TAG, "Got the Success from Merchant Service api checkInMerchant");
                    MerchantImpl currentMerchant = (MerchantImpl) getActiveMerchant();
                    currentMerchant.setCheckedInMerchantLocation(checkedInLocation);

                    responseHandler.onSuccess(getActiveMerchant());
                } else {
                    Logging.e(LOG_TAG, "Got the Error from Merchant Service api checkInMerchant");
                    // Only the first service error is reported; it is mapped through
                    // convertToPPError so callers see a MerchantErrors category with the server's
                    // code and message.
                    ServiceError error = getErrors().get(0);
                    responseHandler.onError(convertToPPError(error));
                }
            }
        });
    }

    /**
     * A cached location skips the server lookup; otherwise the location list decides whether there
     * is anything to check out.
     */
    @Override
    public void checkoutMerchant(final DefaultResponseHandler<Merchant, PPError<MerchantErrors>> responseHandler) {
        Logging.d(LOG_TAG, "checkoutMerchant IN");
        if (isMerchantCheckedIn()) {
            Logging.d(LOG_TAG, "checkoutMerchant: Looks like merchant is already checked in. Hence proceeding further to performMerchant Checkout");
            performMerchantCheckout(responseHandler);
        } else {
            Logging.d(LOG_TAG, "checkoutMerchant: Before checking out Merchant first checking if the merchant is checked in at any location or not");
            MerchantLocationAction action = new MerchantLocationAction(Action.Checkout, responseHandler);
            getCheckedInMerchantLocationsList(action);
        }
    }

    /**
     * Clearing the cached location on success makes isMerchantCheckedIn false, so a later check-in
     * goes through the full lookup again.
     */
    private void performMerchantCheckout(final DefaultResponseHandler<Merchant, PPError<MerchantErrors>> responseHandler) {
        Logging.d(LOG_TAG, "performMerchantCheckout: calling Merchant Service API checkoutMerchant");
        mMerchantService.checkoutMerchant(new ServiceCallback<Boolean>() {
            @Override
            public void invoke(Boolean success) {
                // Needs both the service-level success flag and a true result; a false or null
                // result is reported as the first service error.
                if (isSuccess() && success == Boolean.TRUE) {
                    Logging.d(LOG_TAG, "Got the Success from Merchant Service API checkoutMerchant");
                    MerchantImpl currentMerchant = (MerchantImpl) getActiveMerchant();
                    currentMerchant.setCheckedInMerchantLocation(null);
                    responseHandler.onSuccess(currentMerchant);
                } else {
                    Logging.e(LOG_TAG, "Got the Error from Merchant Service API checkoutMerchant");
                    ServiceError error = getErrors().get(0);
                    responseHandler.onError(convertToPPError(error));
                }
            }
        });
    }

    /**
     * Same cached-then-lookup pattern as check-out, but the action is built with the client-list
     * constructor so results and errors go to a handler typed for List<CheckedInClient>.
     */
    @Override
    public void getCheckedInClientsList(final DefaultResponseHandler<List<CheckedInClient>, PPError<MerchantErrors>> responseHandler) {
        Logging.d(LOG_TAG, "getCheckedInClientsList IN");
        if (isMerchantCheckedIn()) {
            Logging.d(LOG_TAG, "getCheckedInClientsList: Looks like Merchant is checked in at this location. Hence proceeding further with performCheckedInClientsLookup");
            performCheckedInClientsLookup(responseHandler);
        } else {
            Logging.d(LOG_TAG, "getCheckedInClientsList: Looks like Merchant is not checked in at this location. Hence looking if he is checked in at any other locations or not.");
            MerchantLocationAction action = new MerchantLocationAction(responseHandler, Action.Lookup);
            getCheckedInMerchantLocationsList(action);
        }
    }

    /**
     * Passes the server's client list straight through; a null list with a success flag is still
     * treated as an error.
     */
    private void performCheckedInClientsLookup(final DefaultResponseHandler<List<CheckedInClient>, PPError<MerchantErrors>> responseHandler) {
        Logging.d(LOG_TAG, "performCheckedInClientsLookup calling Merchant Service API getCheckedInClients");
        mMerchantService.getCheckedInClients(new ServiceCallback<List<CheckedInClient>>() {
            @Override
            public void invoke(List<CheckedInClient> clients) {
                if (isSuccess() && clients != null) {
                    Logging.d(LOG_TAG, "Got the Success from the Merchant Service API getCheckedInClients");
                    responseHandler.onSuccess(clients);
                } else {
                    Logging.e(LOG_TAG, "Got the Error from the Merchant Service API getCheckedInClients");
                    ServiceError error = getErrors().get(0);
                    responseHandler.onError(convertToPPError(error));
                }
            }
        });
    }

    /**
     * Public lookup that MerchantLocationAction also uses internally as its response handler; a
     * null list is reported as an error rather than as an empty list.
     */
    @Override
    public void getCheckedInMerchantLocationsList(final DefaultResponseHandler<List<CheckedInMerchantLocation>, PPError<MerchantErrors>> responseHandler) {
        Logging.d(LOG_TAG, "getCheckedInMerchantLocationsList IN");
        mMerchantService.getCheckedInMerchantLocationList(new ServiceCallback<List<CheckedInMerchantLocation>>() {
            @Override
            public void invoke(List<CheckedInMerchantLocation> locations) {
                if (isSuccess() && locations != null) {
                    Logging.d(LOG_TAG, "getCheckedInMerchantLocationsList: Got the Success from Merchant Service API getcheckedinMerchantLocationList");
                    responseHandler.onSuccess(locations);
                } else {
                    Logging.e(LOG_TAG, "getCheckedInMerchantLocationsList: Got the Error from Merchant Service API getcheckedinMerchantLocationList");
                    ServiceError error = getErrors().get(0);
                    responseHandler.onError(convertToPPError(error));
                }
            }
        });
    }

    @Override
    public void setMerchantLogo(Bitmap logo, DefaultResponseHandler<Merchant, PPError<MerchantErrors>> responseHandler) {
        PPError<MerchantErrors> error = new PPError<MerchantErrors>(
                MerchantManager.MerchantErrors.NotYetImplemented,
                "This API has not been implemented yet.");
        responseHandler.onError(error);
    }

    @Override
    public void removeMerchantLogo(DefaultResponseHandler<Merchant, PPError<MerchantErrors>> responseHandler) {
        PPError<MerchantErrors> error = new PPError<MerchantErrors>(
                MerchantManager.MerchantErrors.NotYetImplemented,
                "This API has not been implemented yet.");
        responseHandler.onError(error);
    }

    @Override
    public void getMerchantLogo(DefaultResponseHandler<Bitmap, PPError<MerchantErrors>> responseHandler) {
        PPError<MerchantErrors> error = new PPError<MerchantErrors>(
                MerchantManager.MerchantErrors.NotYetImplemented,
                "This API has not been implemented yet.");
        responseHandler.onError(error);
    }

    /**
     * Loads merchant details from the initialize request, builds a MerchantImpl, makes it the
     * active merchant and only then calls onSuccess, so getActiveMerchant already returns it
     * inside the callback.
     */
    public void loadMerchantInfo(final DefaultResponseHandler<Merchant, PPError<PPError.BasicErrors>> callback) {
        MerchantInitializeRequest request = new MerchantInitializeRequest();
        mServiceInterface.submit(request, new InternalServiceCallback<MerchantInitializeResponse>() {
            // getResponse hands the networking layer the instance created here; invoke then
            // receives the filled-in response as its parameter, which shadows this field.
            MerchantInitializeResponse response = new MerchantInitializeResponse();

            @Override
            public MerchantInitializeResponse getResponse() {
                return response;
            }

            @Override
            public void invoke(MerchantInitializeResponse response) {
                // Any unsuccessful response collapses to BasicErrors.Unknown; no service detail is
                // passed on to the callback.
                if (response.isSuccess()) {
                    Logging.d("PPHSDK", " MerchantInitializeRequest success");

                    String email = response.getEmail();
                    String business = response.getBusinessName();
                    String currencyCode = response.getCurrencyCode();
                    // Currency.getInstance throws if the code is not a valid ISO 4217 code, so a
                    // bad currency code escapes the callback as an exception.
                    Currency currency = Currency.getInstance(currencyCode);
                    String phone = response.getPhoneNumber();
                    String payerCountry = response.getPayerCountry();
                    response.getPayerId();

                    // Only business name, email, currency and phone go to the constructor; the two
                    // null arguments are filled by nothing in this method.
                    final Merchant merchant =
                            new MerchantImpl(business, null, null, email, currency, phone);
                    ((MerchantImpl) merchant).setPreferences(response.getPreferences());

                    //Init MerchantPrivilege object
                    MerchantPrivilegeImpl merchantPrivilege = new MerchantPrivilegeImpl();
                    // Only the AMEX and Discover flags from the response are copied into the
                    // privilege object.
                    merchantPrivilege.canProcessAMEX(response.canProcessAMEX());
                    merchantPrivilege.canProcessDiscover(response.canProcessDiscover());
                    ((MerchantImpl) merchant).setMerchantPrivilege(merchantPrivilege);

                    ((MerchantImpl) merchant).setUserCountry(new Country(payerCountry));

                    // Activation happens before the callback so the merchant is already active and
                    // readers are initialized when onSuccess runs.
                    setActiveMerchant(merchant, true);

                    callback.onSuccess(merchant);
                } else {
                    Logging.d("PayPal", "MerchantInitializeRequest failed");
                    PPError<PPError.BasicErrors> error =
                            new PPError<PPError.BasicErrors>(PPError.BasicErrors.Unknown);
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Keeps the server's error code and message but replaces the category with the MerchantErrors
     * value chosen by convertToLocationError.
     */
    private PPError<MerchantErrors> convertToPPError(ServiceError error) {
        MerchantErrors merchantError = convertToLocationError(error);
        Logging.e(LOG_TAG, "MerchantError: " + merchantError + " error code: " + error.getErrorCode() + " , Details: " + error.getDetails());
        return new PPError<MerchantErrors>(merchantError, error.getErrorCode(), error.getMessage());
    }

    /**
     * Maps the library's common error onto the narrower MerchantErrors set; several source errors
     * share one target, for example SocketTimeoutError gives NetworkTimeout, while ConnectError,
     * AirplaneModeError and NoNetworkAvailableError all give NetworkError.
     */
    private MerchantErrors convertToLocationError(ServiceError serviceError) {
        MerchantErrors merchantError;
        LibraryErrors.CommonErrors commonError = com.paypal.merchant.sdk.internal.exception.ServiceError.getCommonError(serviceError);
        // A service error with no common-error mapping is reported as InvalidOperation, not
        // Unknown.
        if (commonError == null) {
            return MerchantErrors.InvalidOperation;
        }
        if (commonError == LibraryErrors.CommonErrors.UnparsableServerError) {
            merchantError = MerchantErrors.ServerError;
        } else if (commonError == LibraryErrors.CommonErrors.ConnectError ||
                commonError == LibraryErrors.CommonErrors.AirplaneModeError ||
                commonError == LibraryErrors.CommonErrors.NoNetworkAvailableError) {
            merchantError = MerchantErrors.NetworkError;
        } else if (commonError == LibraryErrors.CommonErrors.SocketTimeoutError) {
            merchantError = MerchantErrors.NetworkTimeout;
        } else if (commonError == LibraryErrors.CommonErrors.RequestAlreadyInFlight) {
            merchantError = MerchantErrors.RequestAlreadyInFlight;
        } else if (commonError == LibraryErrors.CommonErrors.NoTokenError ||
                commonError == LibraryErrors.CommonErrors.AuthenticationError ||
                commonError == LibraryErrors.CommonErrors.OAuthInvalidToken ||
                commonError == LibraryErrors.CommonErrors.OAuthMissingToken ||
                commonError == LibraryErrors.CommonErrors.OAuthScopeFailure) {
            // Every token or authentication failure is reported as InvalidCredentials, so callers
            // cannot tell a missing token from an expired one.
            merchantError = MerchantErrors.InvalidCredentials;
        } else if (commonError == LibraryErrors.CommonErrors.InvalidField
                || commonError == LibraryErrors.CommonErrors.InvalidFieldType
                || commonError == LibraryErrors.CommonErrors.InvalidJson
                || commonError == LibraryErrors.CommonErrors.MissingField
                || commonError == LibraryErrors.CommonErrors.InvalidPhoneNumber
                || commonError == LibraryErrors.CommonErrors.InvalidInfo) {
            // Request-shape and field validation failures are treated as a configuration problem
            // on the merchant side.
            merchantError = MerchantErrors.BadConfiguration;
        } else if (commonError == LibraryErrors.CommonErrors.UnsupportedRegion) {
            merchantError = MerchantErrors.UnsupportedRegion;
        } else if (commonError == LibraryErrors.CommonErrors.InvalidLongitude
                || commonError == LibraryErrors.CommonErrors.InvalidLatitude) {
            merchantError = MerchantErrors.InvalidLocation;
        } else if (commonError == LibraryErrors.CommonErrors.LocationClosed
                || commonError == LibraryErrors.CommonErrors.LocationDeleted
                || commonError == LibraryErrors.CommonErrors.LocationNotFound
                || commonError == LibraryErrors.CommonErrors.TabCircularTab
                || commonError == LibraryErrors.CommonErrors.TabDisabled
                || commonError == LibraryErrors.CommonErrors.TabNoFundingSource
                || commonError == LibraryErrors.CommonErrors.TabNotFound) {
            // Tab-related failures share LocationNotFound with the location states, so callers see
            // one error for all of them.
            merchantError = MerchantErrors.LocationNotFound;
        } else if (commonError == LibraryErrors.CommonErrors.LocationNotOwned) {
            merchantError = MerchantErrors.LocationNotOwned;
        } else if (commonError == LibraryErrors.CommonErrors.LocationAlreadyExists) {
            // A location that already exists on the server is reported as the merchant already
            // being checked in.
            merchantError = MerchantErrors.MerchantAlreadyCheckedIn;
        } else {
            Logging.e(LOG_TAG, "convertToLocationError : An unknown error! Error code: " + serviceError.getErrorCode() + " , Details: " + serviceError.getDetails());
            // Reached only for a recognized common error that none of the branches above lists;
            // the raw code and details are logged for diagnosis.
            merchantError = MerchantErrors.Unknown;
        }
        return merchantError;
    }

    /**
     * Timer task that reports LocationUnknown when it fires; the error itself is delivered on the
     * main thread through noLocationFoundError.
     */
    class LocationLookupTask extends TimerTask {

        private LocationLookupTask() {
        }

        @Override
        public void run() {
            noLocationFoundError();
        }
    }

    /**
     * Runnable posted to the main looper that passes a fixed error to a handler captured at
     * construction; a null handler makes it do nothing.
     */
    class FailedMessage implements Runnable {

        PPError<MerchantErrors> mError;
        DefaultResponseHandler<Merchant, PPError<MerchantErrors>> mHandler;

        public FailedMessage(PPError<MerchantErrors> error, DefaultResponseHandler<Merchant, PPError<MerchantErrors>> handler) {
            mError = error;
            mHandler = handler;
        }

        @Override
        public void run() {
            if (mHandler != null) {
                mHandler.onError(mError);
            }
        }
    }

    /**
     * True only when there is an active merchant, it has a checked-in location, and that
     * location's id is non-empty; any missing link returns false.
     */
    private boolean isMerchantCheckedIn() {
        boolean isCheckedIn;
        if (mCurrentMerchant != null && mCurrentMerchant.getCheckedInMerchant() != null &&
                StringUtil.isNotEmpty(mCurrentMerchant.getCheckedInMerchant().getLocationId())) {
            Logging.d(LOG_TAG, "isMerchantCheckedIn: Location ID found. Hence returning true");
            isCheckedIn = true;
        } else {
            Logging.d(LOG_TAG, "mCurrentMerchant:CheckedInMerchant Location obj is absent.");
            isCheckedIn = false;
        }
        return isCheckedIn;
    }

    /**
     * Rebuilds a location from the MerchantPrefs keys; null is returned when no non-empty location
     * id is stored, and the coordinates are parsed back from their stored strings with
     * Double.valueOf.
     */
    private CheckedInMerchantLocation getCheckedInMerchantLocation() {
        CheckedInMerchantLocationImpl checkedInLocation = null;
        sSharedPrefs = SDKCore.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String locationId = sSharedPrefs.getString(LOCATION_ID, null);
        if (StringUtil.isNotEmpty(locationId)) {
            checkedInLocation = new CheckedInMerchantLocationImpl();
            checkedInLocation.setLocationId(locationId);
            checkedInLocation.setStatus(sSharedPrefs.getString(STATUS, null));
            checkedInLocation.setCreateDate(sSharedPrefs.getString(CREATE_DATE, null));
            checkedInLocation.setUpdateDate(sSharedPrefs.getString(UPDATE_DATE, null));
            checkedInLocation.setLatitude(Double.valueOf(sSharedPrefs.getString(LATITUDE, null)));
            checkedInLocation.setLongitude(Double.valueOf(sSharedPrefs.getString(LONGITUDE, null)));
        }

        return checkedInLocation;
    }

    /**
     * Writes every field as a string, with coordinates converted by String.valueOf, so the read
     * helper above can parse them back; commit writes synchronously.
     */
    private void saveCheckedInMerchantLocation(CheckedInMerchantLocation location) {
        sSharedPrefs = SDKCore.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sSharedPrefs.edit();
        editor.putString(LOCATION_ID, location.getLocationId());
        editor.putString(STATUS, location.getStatus());
        editor.putString(CREATE_DATE, location.getCreateDate());
        editor.putString(UPDATE_DATE, location.getUpdateDate());
        editor.putString(LATITUDE, String.valueOf(location.getLatitude()));
        editor.putString(LONGITUDE, String.valueOf(location.getLongitude()));
        editor.commit();
    }

    /**
     * Removes each key written by saveCheckedInMerchantLocation so the read helper then returns
     * null.
     */
    private void deleteCheckedInMerchantLocation() {
        sSharedPrefs = SDKCore.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sSharedPrefs.edit();
        editor.remove(LOCATION_ID);
        editor.remove(STATUS);
        editor.remove(CREATE_DATE);
        editor.remove(UPDATE_DATE);
        editor.remove(LATITUDE);
        editor.remove(LONGITUDE);
        editor.commit();
    }

    /**
     * Response handler for the location list that carries the pending action and its inputs, then
     * decides, once the list arrives, whether to check in, check out or look up clients.
     */
    class MerchantLocationAction implements DefaultResponseHandler<List<CheckedInMerchantLocation>, PPError<MerchantErrors>> {

        private Action action;
        private double latitude;
        private double longitude;
        private String bannerMessage;
        private DefaultResponseHandler<Merchant, PPError<MerchantErrors>> responseHandler;
        private DefaultResponseHandler<List<CheckedInClient>, PPError<MerchantErrors>> clientListHandler;

        /**
         * Check-out constructor: coordinates stay 0.0 and the banner null, since check-out does
         * not use them.
         */
        public MerchantLocationAction(Action action, DefaultResponseHandler<Merchant, PPError<MerchantErrors>> responseHandler) {
            this.action = action;
            this.responseHandler = responseHandler;
        }

        /**
         * Check-in constructor: coordinates and banner are kept for creating or updating the saved
         * location later.
         */
        public MerchantLocationAction(Action action, double latitude, double longitude, String bannerMessage, DefaultResponseHandler<Merchant, PPError<MerchantErrors>> responseHandler) {
            this.action = action;
            this.latitude = latitude;
            this.longitude = longitude;
            this.bannerMessage = bannerMessage;
            this.responseHandler = responseHandler;
        }

        /**
         * Client-lookup constructor: argument order differs from the others, and only
         * clientListHandler is set, which is how onError knows where to send failures.
         */
        public MerchantLocationAction(DefaultResponseHandler<List<CheckedInClient>, PPError<MerchantErrors>> handler, Action action) {
            this.action = action;
            this.clientListHandler = handler;
        }


        /**
         * The credential type held by SDKCore picks the strategy: OAuth matches locations by
         * internal name, hybrid picks an active location by status and default flag.
         */
        @Override
        public void onSuccess(List<CheckedInMerchantLocation> locations) {
            Logging.d(LOG_TAG, "MerchantLocationAction: onSuccess IN");
            Credentials credentials = SDKCore.getCredentials();
            if (credentials instanceof OAuthCredentials) {
                handleHereApiCheckin(locations);
            } else if (credentials instanceof HybridCredentials) {
                handleMobileAcquiringCheckin(locations);
            }

        }

        /**
         * Worked example for the selection below: with locations A active, B active and default, C
         * active, A is picked first, then B replaces it and is remembered as default, so C is
         * skipped and B wins; with A active, C active, D inactive and no default, C wins.
         */
        private void handleMobileAcquiringCheckin(List<CheckedInMerchantLocation> locations) {
            CheckedInMerchantLocationImpl checkInLocation = null, defaultLocation = null;
            // The first active default location wins; otherwise the last active one is used.
            for (CheckedInMerchantLocation checkedInMerchantLocation : locations) {
                CheckedInMerchantLocation cimLocation = checkedInMerchantLocation;
                CheckedInMerchantLocationImpl location = (CheckedInMerchantLocationImpl) cimLocation;
                boolean isDefault = location.isDefault();
                String status = location.getStatus();
                // Status must be exactly "ACTIVE", case-sensitive; any other or empty status skips
                // the location.
                boolean isActive = (StringUtil.isNotEmpty(status) && status.equals("ACTIVE"));
                // Once a default is found, later locations are ignored, so a later active location
                // cannot override it.
                if (isActive && defaultLocation == null) {
                    checkInLocation = (CheckedInMerchantLocationImpl) cimLocation;
                    if (isDefault) {
                        defaultLocation = checkInLocation;
                    }
                }
            }

            if (defaultLocation != null) {
                checkInLocation = defaultLocation;
            }

            // Only a check-in saves the location; a check-out or a look-up acts on the active one.
            if (action != Action.Checkin) {
                // Storing the found location makes a later check-out or lookup see a cached
                // location and skip this list fetch.
                if (checkInLocation != null) {
                    ((MerchantImpl) mCurrentMerchant).setCheckedInMerchantLocation(checkInLocation);
                }
                // Returns here so check-out and lookup never reach the save below, which only runs
                // for check-in.
                performAction(checkInLocation != null);
                return;
            }

            // With no active location on the server, a new location is built from the action's
            // coordinates and the current merchant.
            if (checkInLocation == null) {
                Logging.d(LOG_TAG, "Looks like Merchant doesn't have available locations, let's create a new one!");
                checkInLocation = CheckedInMerchantLocationImpl.Tools.create(longitude, latitude, mCurrentMerchant);
            }

            // Each check-in reopens the location and refreshes its gratuity type and coordinates
            // from the merchant and the current fix before saving.
            checkInLocation.setAvailabilityType(Merchant.AvailabilityTypeEnum.OPEN);
            checkInLocation.setGratuityType(((MerchantImpl) mCurrentMerchant).getGratuityType().name());
            checkInLocation.setLongitude(longitude);
            checkInLocation.setLatitude(latitude);

            // On success the saved location returned by the service replaces the cached one; any
            // failure is reported as MerchantNotCheckedIn with a fixed message rather than the
            // service error.
            mMerchantService.saveMerchantLocation(checkInLocation, new ServiceCallback<CheckedInMerchantLocation>() {
                @Override
                public void invoke(CheckedInMerchantLocation location) {
                    //Notify merchant

                    if (responseHandler != null) {
                        // Nothing is delivered when responseHandler is null, so a save result goes
                        // only to a handler supplied at construction.
                        if (isSuccess()) {
                            ((MerchantImpl) mCurrentMerchant).setCheckedInMerchantLocation(location);
                            responseHandler.onSuccess(mCurrentMerchant);
                        } else {
                            PPError<MerchantErrors> error = new PPError<MerchantErrors>(
                                    MerchantErrors.MerchantNotCheckedIn,
                                    "Cannot perform operation. Merchant not checked in.");
                            responseHandler.onError(error);
                        }

                    }
                }
            });
        }

        /**
         * A location counts as the merchant's when its internal name equals the merchant's
         * ignoring case; the first match is cached and ends the search.
         */
        private void handleHereApiCheckin(List<CheckedInMerchantLocation> locations) {
            boolean alreadyCheckedIn = false;
            for (CheckedInMerchantLocation checkedInMerchantLocation : locations) {
                CheckedInMerchantLocationImpl location = (CheckedInMerchantLocationImpl) checkedInMerchantLocation;
                String locationPrivateName = location.getInternalName();
                // The location's internal name must be non-null, since equalsIgnoreCase is called
                // on it.
                if (locationPrivateName.equalsIgnoreCase(mCurrentMerchant.getInternalName())) {
                    ((MerchantImpl) mCurrentMerchant).setCheckedInMerchantLocation(checkedInMerchantLocation);
                    alreadyCheckedIn = true;
                    break;
                }
            }

            // OAuth flows always go through performAction, so check-in either returns at once or
            // calls performMerchantCheckin.
            performAction(alreadyCheckedIn);
        }

        /**
         * Failures go to the client-list handler for lookups and to the merchant handler for
         * check-in and check-out, matching which constructor filled which field.
         */
        @Override
        public void onError(PPError<MerchantErrors> error) {
            if (clientListHandler != null) {
                clientListHandler.onError(error);
            } else {
                responseHandler.onError(error);
            }

        }

        /**
         * alreadyCheckedIn means a matching location was found; for check-in that ends the call
         * with success, while check-out and lookup need it to proceed.
         */
        private void performAction(boolean alreadyCheckedIn) {
            Logging.d(LOG_TAG, "performAction IN action: " + action);
            switch (action) {
                case Checkin:
                    if (alreadyCheckedIn) {
                        Logging.d(LOG_TAG, "performAction: Merchant Already checked in. Hence returning Success");
                        // No service call is made; the merchant with the location just cached is
                        // returned as the check-in result.
                        responseHandler.onSuccess(mCurrentMerchant);
                    } else {
                        Logging.d(LOG_TAG, "performAction: Looks like Merchant is not checked in at other location. Hence proceeding further for checking in..");
                        // Runs the real check-in with the coordinates and banner captured when the
                        // action was built.
                        performMerchantCheckin(latitude, longitude, bannerMessage, responseHandler);
                    }
                    break;
                case Checkout:
                    if (alreadyCheckedIn) {
                        Logging.d(LOG_TAG, "Looks like the Merchat is checked in. Hence proceeding further for checking him out");
                        performMerchantCheckout(responseHandler);
                    } else {
                        Logging.e(LOG_TAG, "Looks like Merchant is not logged it. How to checkout with out checking in??");
                        PPError<MerchantErrors> error = new PPError<MerchantErrors>(
                                MerchantManager.MerchantErrors.MerchantNotCheckedIn,
                                "Cannot perform operation. Merchant not checked in.");
                        // Check-out without a found location fails with MerchantNotCheckedIn
                        // rather than calling the service.
                        responseHandler.onError(error);
                    }
                    break;
                case Lookup:
                    if (alreadyCheckedIn) {
                        Logging.d(LOG_TAG, "Looks like Merchant is checked in at some place. Hence proceeding further to look up the checkedi n Clients list");
                        performCheckedInClientsLookup(clientListHandler);
                    } else {
                        Logging.e(LOG_TAG, "Looks like Merchant is not checked in at any place. How to get checked in clients list with out Merchant checking in??");
                        PPError<MerchantErrors> error = new PPError<MerchantErrors>(
                                MerchantManager.MerchantErrors.MerchantNotCheckedIn,
                                "Cannot perform operation. Merchant not checked in.");
                        // Goes through onError so the failure reaches clientListHandler, the only
                        // handler a lookup action holds.
                        onError(error);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Chooses the follow-up step that MerchantLocationAction runs once the location list has
     * arrived.
     */
    public static enum Action {
        Checkin, Checkout, Lookup
    }

    /**
     * A new SimpleDateFormat is made on each call because that class is not thread-safe; the
     * pattern yields day name, day, month, year, 24-hour time and zone, with the zone fixed to GMT
     * and names in the default locale.
     */
    private String getGMTTime() {
        final TimeZone gmtZone = TimeZone.getTimeZone("GMT");
        final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z");
        dateFormat.setTimeZone(gmtZone);

        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Builds a merchant with a fixed US address, USD currency, a fixed phone number and no email;
     * callers get a fresh instance each time.
     */
    public Merchant createDefaultMerchant() {
        final Address address = new AddressImpl.Builder()
                .setLine1("100 Sample St")
                .setCity("Anytown")
                .setState("CA")
                .setPostalCode("90000")
                .setCountryCode("US")
                .build();

        Currency defaultCurrency = Currency.getInstance("USD");
        final Merchant merchant = new MerchantImpl (
                "Sample Store POS", null, address, null, defaultCurrency, "0000000000");
        return merchant;
    }

    /**
     * Same merchant as the no-argument version with the given status attached; the cast holds
     * because that version always builds a MerchantImpl.
     */
    public Merchant createDefaultMerchant(MerchantStatus merchantStatus) {
        MerchantImpl merchant = (MerchantImpl) createDefaultMerchant();
        merchant.setMerchantStatusInfo(merchantStatus);
        return merchant;
    }

    /**
     * Starts the location service that checkinMerchant reads from; without a current fix, check-in
     * fails with LocationNotFound.
     */
    public void enableLocationService() {
        mLocationService.startLocationService();
    }

    /**
     * Stops the location service; later check-ins depend on whatever location it still reports.
     */
    public void disableLocationService() {
        mLocationService.endLocationService();
    }
}
