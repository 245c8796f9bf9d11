/*
 * Turns failed network calls into handled-exception reports for the tracking dispatcher. As an
 * interceptor, postHandle runs after each response and calls report when the error list is not
 * empty. report builds indented JSON from the last URI segment, device, connection and merchant
 * details, and the first error mapped through LibraryErrors, then wraps it with
 * HandledNetworkExceptionFactory. A second report overload sends any key and value with the same
 * details and skips the factory. enable registers this instance with the dispatcher, and disable
 * turns the dispatcher's error logger off.
 */
package com.paypal.here.domain.reporting;

import android.app.Activity;
import android.content.Context;

import com.paypal.android.base.commons.app.AppStatusService;
import com.paypal.android.base.commons.lang.Optional;
import com.paypal.here.services.phone.PhoneService;
import com.paypal.android.base.util.PlatformUtil;
import com.paypal.here.MyApp;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.merchant.PreviousLoginInfo;
import com.paypal.here.domain.reporting.exception.HandledNetworkException;
import com.paypal.here.domain.reporting.exception.HandledNetworkExceptionFactory;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.util.DeviceUtils;
import com.paypal.here.util.SystemUtils;
import com.paypal.merchant.sdk.internal.LibraryErrors;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceRequest;
import com.paypal.networking.ServiceRequestInterceptor;
import com.paypal.networking.ServiceResponse;
import com.paypal.networking.domain.ServiceError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Error reporting facility which interacts between network calls and the
 * reporting service in order to collect and detail information about the errors that occurred and sends it through the tracking service.
 */
public class PPHErrorReporter implements ServiceRequestInterceptor {

    private static final String LOG_TAG = PPHErrorReporter.class.getName();

    private final IMerchantService _merchantService;
    private final AppStatusService _appStatusService;
    private final PhoneService _phoneService;
    /**
     * Used only to read the device id in addInfo.
     */
    private Context _context;
    private final TrackingServiceDispatcher _trackingServiceDispatcher;

    public PPHErrorReporter(final TrackingServiceDispatcher trackingServiceDispatcher, final IMerchantService merchantService,
                            final AppStatusService appStatusService, final PhoneService phoneService, final Context context) {
        _merchantService = merchantService;
        _appStatusService = appStatusService;
        _phoneService = phoneService;
        _context = context;
        this._trackingServiceDispatcher = trackingServiceDispatcher;
    }

    public void enable() {
        _trackingServiceDispatcher.enableErrorLogger(this);
    }

    public void disable() {
        _trackingServiceDispatcher.disableErrorLogger();
    }

    /**
     * These short strings are the JSON field names in every message built here, so changing one
     * changes the format of the report that is sent.
     */
    public static final String KEY_IS_PASSWORD_LOGIN = "ip";

    public static final String KEY_PREVIOUS_LOGGED_IN_BUSINESS_NAME = "pn";

    public static final String KEY_LAST_GOOD_LOGIN_COUNTRY = "lc";

    public static final String KEY_APP_VERSION = "av";

    public static final String KEY_DEVICE_LOCALE_LANGUAGE = "dl";

    public static final String KEY_DEVICE_LOCALE_COUNTRY = "dc";

    public static final String KEY_ANDROID_VERSION = "dv";

    public static final String KEY_MANUFACTURER = "dm";

    public static final String KEY_MODEL = "ml";

    public static final String KEY_CARRIER = "cr";

    public static final String KEY_DEVICE_ID = "id";

    public static final String KEY_ERROR = "e_e";

    public static final String KEY_ERROR_TYPE = "e_t";

    public static final String KEY_ERROR_CODE = "e_c";

    public static final String KEY_ERROR_MESSAGE = "e_m";

    public static final String KEY_ERROR_DETAILS = "e_d";

    public static final String KEY_ACTIVE_SCREEN = "sc";

    public static final String KEY_IS_AIRPLANE_MODE = "ap";

    public static final String KEY_MOBILE_CONNECTION = "mb";

    public static final String KEY_WIFI_CONNECTION = "wi";

    public static final String KEY_IS_CONNECTED = "ic";

    public static final String KEY_IS_FAST_CONNECTION = "fc";

    public static final String KEY_IS_LOGGED_IN = "lg";

    public static final String KEY_IS_USER_TYPE = "ut";

    public static final String KEY_USER_COUNTRY = "uc";

    /**
     * Creates a reporting message through the {@link com.paypal.here.domain.reporting.PPHErrorReporter#getReportingMessage(ServiceRequest, com.paypal.networking.ServiceResponse)} and sends it through the {@link com.paypal.here.services.reporting.TrackingServiceDispatcher#logHandledException(com.paypal.here.domain.reporting.exception.HandledNetworkException)}
     *
     * @param request  - ServiceRequest
     * @param callback - InternalServiceCallback
     */
    public void report(final ServiceRequest request, final InternalServiceCallback callback) {

        // Any failure while building or logging the report is caught here, so reporting never
        // throws back into the network pipeline.
        try {
            HandledNetworkException exception =
                    HandledNetworkExceptionFactory.getHandledNetworkException(request,
                            getReportingMessage(request, callback.getResponse()));

            // The factory may return null for a request; in that case nothing is logged.
            if (exception != null) {
                this._trackingServiceDispatcher.logHandledException(exception);
            }
        } catch (JSONException e) {
            Logging.e(LOG_TAG, e.getMessage());
        } catch (Exception e) {
            // A generic exception with a null message is swallowed without any log line.
            if (e.getMessage() != null) {
                Logging.e(LOG_TAG, e.getMessage());
            }
        }
    }

    /**
     * Sends the given key and value, together with device and session information, to the reporting service.
     *
     * @param key   - The key of the field to report.
     * @param value - The value of the field to report.
     */
    public void report(String key, String value) {

        try {
            JSONObject jsonBody = new JSONObject();
            // The key is put before addInfo runs. If the caller uses one of the KEY_ constants,
            // the device or session value written by addInfo replaces the caller's value.
            jsonBody.put(key, value);
            addInfo(jsonBody);

            // The JSON is indented by two spaces per level, the same format getReportingMessage
            // produces.
            String message = jsonBody.toString(2);

            // Every call ends in a logged exception, because this path builds the
            // HandledNetworkException directly instead of going through the factory.
            this._trackingServiceDispatcher.logHandledException(new HandledNetworkException("" + message));
        } catch (JSONException e) {
            Logging.e(LOG_TAG, e.getMessage());
        } catch (Exception e) {
            Logging.e(LOG_TAG, e.getMessage());
        }
    }

    private String getCarrier() {

        // The active screen is used only to reach the Application. "unknown" is reported when
        // there is no active screen or when the carrier has no name.
        Activity screen = _appStatusService.getActiveScreen();
        String name = "unknown";

        if (screen != null) {
            name = SystemUtils.getCarrier(screen.getApplication()).getName();
            if (name == null) {
                name = "unknown";
            }
        }

        return name;
    }

    /**
     * Adds device, connection and merchant information to the JSON object
     *
     * @param jsonObject - JSONObject
     * @throws JSONException - if an error occurs adding the keys and values to the JSonObject
     */
    private void addInfo(JSONObject jsonObject) throws JSONException {

        // Login flags are added only when saved login preferences exist, and the business name
        // only when it is not null.
        Optional<PreviousLoginInfo> loginfo = _merchantService.getLoginPreferences();

        if (loginfo.hasValue()) {
            jsonObject.put(KEY_IS_PASSWORD_LOGIN, loginfo.getValue().isPasswordLogin());
            if (loginfo.getValue().getDisplayName() != null) {
                jsonObject.put(KEY_PREVIOUS_LOGGED_IN_BUSINESS_NAME, loginfo.getValue().getDisplayName());
            }
        }

        if (MyApp.getLastGoodLoginCountry() != null) {
            jsonObject.put(KEY_LAST_GOOD_LOGIN_COUNTRY, MyApp.getLastGoodLoginCountry().getLocalizedName());
        }

        jsonObject.put(KEY_APP_VERSION, MyApp.getVersion());
        jsonObject.put(KEY_DEVICE_LOCALE_LANGUAGE,
                PlatformUtil.getApplicatonDefaultLocale().getLanguage());
        jsonObject.put(KEY_DEVICE_LOCALE_COUNTRY,
                PlatformUtil.getApplicatonDefaultLocale().getCountry());
        jsonObject.put(KEY_ANDROID_VERSION, DeviceUtils.getAndroidVersion());
        jsonObject.put(KEY_MANUFACTURER, DeviceUtils.getDeviceMake());
        jsonObject.put(KEY_MODEL, DeviceUtils.getDeviceModel());
        jsonObject.put(KEY_CARRIER, getCarrier());
        jsonObject.put(KEY_DEVICE_ID, DeviceUtils.getDeviceID(_context));
        Activity activeScreen = _appStatusService.getActiveScreen();
        // Records the active Activity's simple class name, for example "MainActivity" for a class
        // of that name, or "unknown" when no screen is active.
        jsonObject.put(KEY_ACTIVE_SCREEN, activeScreen != null ? activeScreen.getClass().getSimpleName() : "unknown");
        jsonObject.put(KEY_IS_AIRPLANE_MODE, _phoneService.isAirplaneModeOn());
        jsonObject.put(KEY_MOBILE_CONNECTION, _phoneService.isConnectedToMobile());
        jsonObject.put(KEY_WIFI_CONNECTION, _phoneService.isConnectedToWifi());
        jsonObject.put(KEY_IS_CONNECTED, _phoneService.isConnected());
        jsonObject.put(KEY_IS_FAST_CONNECTION, _phoneService.isOnFastConnection());
        jsonObject.put(KEY_IS_LOGGED_IN, _merchantService.isMerchantLoggedIn());

        IMerchant merchant = _merchantService.getActiveUser();

        // The user type and country fields are left out entirely when no merchant is active. The
        // country is also left out when the merchant has none.
        if (merchant != null) {
            jsonObject.put(KEY_IS_USER_TYPE, merchant.getAccountType());
            if (merchant.getUserCountry() != null) {
                jsonObject.put(KEY_USER_COUNTRY, merchant.getUserCountry().getCode());
            }
        }
    }

    /**
     * Builds the message that is sent through the reporting service.
     *
     * @param request  - original service request
     * @param response - the network response
     * @return - the tracking information formatted as indented JSON.
     * @throws JSONException - if a value cannot be added to the JSON object.
     */

    private String getReportingMessage(ServiceRequest request, ServiceResponse response)
            throws JSONException {

        StringBuilder builder = new StringBuilder();

        JSONObject jsonBody = new JSONObject();

        String uri = request.getURI();

        // Keeps only the text after the last slash: "api/v1/invoices" has its last slash at index
        // 6, so substring(7) gives "invoices". A URI ending in "/" gives an empty string.
        if (uri.contains("/")) {
            jsonBody.put("uri", uri.substring(uri.lastIndexOf('/') + 1));
        } else {
            jsonBody.put("uri", uri);
        }

        // Device and session details go in after the URI and before the error fields, so an error
        // field with the same key would overwrite them.
        addInfo(jsonBody);

        // Error details are added only for an unsuccessful response. postHandle reports whenever
        // the error list is non-empty, so a successful response that still has errors is sent
        // without any error fields. Only the first error is used, after LibraryErrors translates
        // it.
        if (!response.isSuccess() && response.hasErrors() && response.getErrors().size() > 0) {
            ServiceError serviceError = (ServiceError) response.getErrors().get(0);
            ServiceError translatedError = LibraryErrors.mapApiErrors(serviceError);
            getJsonForServiceError(translatedError, jsonBody);
        }

        return builder.append(jsonBody.toString(2)).toString();

    }

    /**
     * Writes the four error fields into the object it is given and returns that same object;
     * getReportingMessage ignores the return value.
     */
    private JSONObject getJsonForServiceError(final ServiceError serviceError,
                                              final JSONObject jsonBodyContent) throws JSONException {

        jsonBodyContent.put(KEY_ERROR_TYPE, serviceError.getErrorType());
        jsonBodyContent.put(KEY_ERROR_CODE, serviceError.getErrorCode());
        jsonBodyContent.put(KEY_ERROR_MESSAGE, serviceError.getMessage());
        jsonBodyContent.put(KEY_ERROR_DETAILS, serviceError.getDetails());

        return jsonBodyContent;
    }

    @Override
    public void preHandle(ServiceRequest request) {

    }

    @Override
    public void postHandle(ServiceRequest request, InternalServiceCallback callback) {

        // The null check comes first because the error list may be absent. The report is built and
        // logged right here, on whatever thread calls postHandle.
        if (callback.getResponse().getErrors() != null
                && callback.getResponse().getErrors().size() > 0) {
            report(request, callback);
        }
    }

    @Override
    public boolean intercept(ServiceRequest request, InternalServiceCallback callback) {
        // Returns false for every request; reporting happens only in postHandle.
        return false;
    }
}
