/*
 * Routes SDK log messages to up to three sinks: Android logcat when SDKCore.isDebug() is true, a
 * remote NSLoggerClient when useNSLogger is set, and the CAL logging service when useCalLogging is
 * set. init must run first. It can switch both remote sinks off for test package names, creates
 * the API breadcrumb list and gives CAL its device and session context. ConfigureFirehoseLogging
 * later turns NSLogger on or off for the active merchant by matching a hash of the merchant email
 * against a whitelist from the feature map. Error paths also send the breadcrumbs gathered by
 * addToAPIStackTrace to CAL. The network helpers pretty-print JSON bodies and redact auth headers.
 */
package com.paypal.merchant.sdk.internal.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.paypal.merchant.sdk.MerchantManager;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.internal.NSLogger.NSLoggerClient;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.SDKFeatureMap;
import com.paypal.merchant.sdk.internal.service.cal.CalLogContext;
import com.paypal.merchant.sdk.internal.service.cal.CalLoggingService;
import com.paypal.merchant.sdk.internal.service.cal.CalLoggingServiceImpl;
import com.paypal.merchant.sdk.readers.common.CardReaderInterface;
import com.paypal.networking.ServiceRequest;
import com.paypal.networking.domain.AbstractResponse;
import com.paypal.networking.domain.ServiceError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logging utility of the SDK. This can be turned on and turned off depending on
 * the requirements. By default, the console logging flag calls {@link SDKCore}'s
 * {@link SDKCore#isDebug()} method.  The Internal logs will carry the tag of
 * {@link #LOG_PREFIX} so that it is easier for third party developers to filter
 * out the SDK logs.
 */
public class Logging {

    /**
     * Every logcat entry written here uses this one tag, and the caller's tag is folded into the
     * text as "tag-message", so a single filter catches all SDK output.
     */
    public static final String LOG_PREFIX = "PPHSDK";

    /**
     * Stays null until initNSLogger runs with useNSLogger true; shutdownRemoteNSLogger drops it
     * again.
     */
    private static NSLoggerClient mSdkNSLoggerClient = null;

    /**
     * CAL starts on and is only ever switched off, by init; NSLogger starts off and is switched
     * per merchant by ConfigureFirehoseLogging.
     */
    private static boolean useCalLogging = true;
    private static boolean useNSLogger = false;

    /**
     * Breadcrumbs appended by addToAPIStackTrace and sent to CAL as one message by
     * logStacktraceToCal. The list is created in init, so both of those need init to have run.
     */
    private static ArrayList<String> mAPIStackTrace;

    /**
     * Already contains LOG_PREFIX, so payment-flow CAL messages begin "PPHSDK:PaymentFlow: "
     * followed by the merchant email.
     */
    private static final String LOG_TAG_FOR_PAYMENT_FLOW= LOG_PREFIX+":PaymentFlow: ";

    private static final String LOG_TAG_FOR_SOFTWARE_UPDATE= "SoftwareUpdate: ";

    // Trace Log Levels
    // Error is lowest numerical value, most severe color
    // Verbose is highest numerical value, lowest severity color
    private static final int kNSLogger_Error = 2;
    /**
     * Severity codes passed to NSLoggerClient.log. They are not the same numbers as
     * Level.getIntValue, which numbers the same names from 0.
     */
    private static final int kNSLogger_Warning = 3;
    private static final int kNSLogger_Debug = 4;
    private static final int kNSLogger_Info = 5;
    private static final int kNSLogger_Verbose = 6;

    /**
     * Reader names sent to CAL and NSLogger by the swipe methods, chosen in getCalReaderType.
     */
    private static final String kROAM_PAY = "ROAM_PAY";
    private static final String kMIURA = "MIURA";
    private static final String kSYVIVIA = "SYVIVIA";

    /**
     * Must be called before the other methods. The package check is case-sensitive:
     * "com.paypal.here.test" disables both remote sinks, "com.PayPal.test" does not. Nothing here
     * sets useCalLogging back to true, so a disabled CAL stays off for the life of the process.
     */
    public static void init(Context context) {

        // Don't do remote logging if the package name indicates it's some sort of test
        String packageName = context.getPackageName();
        Log.d(LOG_PREFIX, "PackageName: " + packageName);
        if (packageName.contains("paypal") && packageName.contains("test")) {
            Log.d(LOG_PREFIX, "NOT doing remote logging since looks like it might be a paypal test app or JUnit run");

            useNSLogger = false;
            useCalLogging = false;
        }

        String msg1 = useNSLogger ? "YES" : "NO";
        String msg2 = useCalLogging ? "YES" : "NO";
        Log.d(LOG_PREFIX, "Using NSLogger   : " + msg1);
        Log.d(LOG_PREFIX, "Using CAL Logging: " + msg2);

        // Each call replaces the list, so breadcrumbs gathered before a second init are dropped.
        mAPIStackTrace = new ArrayList<String>();

        // initialize CAL-related components
        if (useCalLogging) {
            // The CAL service is initialised with the context before its flush count and log
            // context are set.
            CalLoggingServiceImpl.getInstance().init(context);
            CalLogContext serviceContext = new CalLogContext();
            serviceContext.setModelNo(Build.MANUFACTURER + " " + Build.MODEL);
            serviceContext.setOsVersion(Build.VERSION.RELEASE);
            // A new random ID on each init, so every CAL event until the next init carries the
            // same session ID.
            serviceContext.setSessionId(UUID.randomUUID().toString());
            TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            serviceContext.setCarrier(tMgr.getNetworkOperatorName());
            CalLoggingServiceImpl.getInstance().setFlushOnQueueCount(10);
            CalLoggingServiceImpl.getInstance().setServiceContext(serviceContext); // Log Context can be updated, any subsequent log events will carry the new values
        }
    }

    /**
     * Creates a new client on each call made while useNSLogger is true, replacing any earlier one.
     * It connects on port 443 with the SSL flag set and writes a startup mark.
     */
    private static void initNSLogger(Context context)
    {

        if (useNSLogger) {
            mSdkNSLoggerClient = new NSLoggerClient(context);
            mSdkNSLoggerClient.setRemoteHost("logs.example", 443, true);     // SSL-wrapped
            mSdkNSLoggerClient.logMark("ViewerActivity startup");
        }

    }

    /**
     * Only drops the reference; no method is called on the old client.
     */
    private static void shutdownRemoteNSLogger()
    {
        mSdkNSLoggerClient = null;
    }

    /**
     * The ID is forwarded only while a client exists; otherwise it is dropped and not kept for a
     * later client.
     */
    public static void LoggerSetPayPalPayerId(String newPayPalPayerId)
    {
        if (useNSLogger && (mSdkNSLoggerClient != null))
            mSdkNSLoggerClient.LoggerSetPayPalPayerId(newPayPalPayerId);
    }

    /**
     * Needs a non-null active merchant, because getEmail is called on it directly. useNSLogger is
     * cleared first, so with a null email NSLogger stays off and the client reference is left as
     * it was.
     */
    public static void ConfigureFirehoseLogging() {

        useNSLogger = false;
        String emailString = SDKCore.getActiveMerchant().getEmail();

        if (null != emailString) {

            ArrayList<String> whitelist;
            // Whitelist entries are matched as the decimal text of the hash, for example "321";
            // negative hashes include the leading minus sign.
            String emailStringHash = Integer.toString(whitelistStringHash(emailString));
            whitelist = SDKFeatureMap.getInstance().getFirehoseLoggingWhitelist();

            if (null != whitelist) {

                for (String whitelistEntry : whitelist) {
                    // compareTo returning 0 means exact string equality, and the first match ends
                    // the search.
                    if (0 == whitelistEntry.compareTo(emailStringHash)) {
                        Logging.d("Logging", "Enabling Firehose Logging for this merchant");
                        useNSLogger = true;
                        break;
                    }
                }

            }

            // Uses the SDK context from SDKCore, not the one given to init.
            if (useNSLogger) initNSLogger(SDKCore.getContext());
            else shutdownRemoteNSLogger();
        }

    }

    /**
     * Folds each character's Character.getNumericValue into result * 31. "ab" gives 31*10 + 11 =
     * 321. Upper- and lower-case letters map to the same value, so the hash ignores letter case.
     * Characters with no numeric value, such as '@' and '.', add -1. Long strings wrap around int
     * silently, and an empty string gives 0.
     */
    private static int whitelistStringHash(String userEmailString) {
        int result=0;
        int strLength = userEmailString.length();
        if (strLength > 0) {
            for (int i=0; i<strLength; i++) {
                result = (31 * result) + (Character.getNumericValue(userEmailString.charAt(i)));
            }
        }

        return result;
    }


    /**
     * Like the payer ID, the session ID is forwarded only while a client exists.
     */
    public static void LoggerSetPayPalSessionId(String newPayPalSessionId)
    {
        if (useNSLogger && (mSdkNSLoggerClient != null))
            mSdkNSLoggerClient.LoggerSetPayPalSessionId(newPayPalSessionId);
    }

    /**
     * Logging at errors level.
     *
     * @param tag   The tag of the error.
     * @param error The error message to be displayed.
     */
    public static void e(final String tag, final String error) {
        if (SDKCore.isDebug()) {
            Log.e(LOG_PREFIX, tag + "-" + error);
        }
        if (useNSLogger) {
            mSdkNSLoggerClient.log(tag, kNSLogger_Error, error);
        }
        if (useCalLogging) {
            String msg = attachMerchantEmail("") + ": " + error;
            CalLoggingServiceImpl.getInstance().logMessage(msg, CalLoggingService.Level.ERROR, CalLoggingService.Status.FAIL);
            logStacktraceToCal();
        }
    }

    /**
     * For logcat and NSLogger the cause message is appended with no separator, so "Timeout" plus
     * "read failed" gives "Timeoutread failed". CAL gets the Throwable itself. When debug or
     * NSLogger is on, cause must be non-null, since getMessage is called on it.
     */
    public static void e(String tag, String error, Throwable cause) {
        if (SDKCore.isDebug()) {
            Log.e(LOG_PREFIX, tag + "-" + error + cause.getMessage());
        }
        if (useNSLogger) {
            mSdkNSLoggerClient.log(tag, kNSLogger_Error, error + cause.getMessage());
        }
        if (useCalLogging) {
            String msg = attachMerchantEmail("") + ": " + error;
            CalLoggingServiceImpl.getInstance().logMessage(msg, CalLoggingService.Level.ERROR, cause);
            logStacktraceToCal();
        }
    }


    /**
     * Logging at warning level.
     *
     * @param tag     The tag of the warning.
     * @param warning The warning message to be displayed.
     */
    public static void w(String tag, String warning) {
        // Warnings reach CAL at WARN level with SUCCESS status, and without the breadcrumbs.
        if (SDKCore.isDebug()) {
            Log.w(LOG_PREFIX, tag + "-" + warning);
        }
        if (useNSLogger) {
            mSdkNSLoggerClient.log(tag, kNSLogger_Warning, warning);
        }
        if (useCalLogging) {
            String msg = attachMerchantEmail("") + ": " + warning;
            CalLoggingServiceImpl.getInstance().logMessage(msg, CalLoggingService.Level.WARN, CalLoggingService.Status.SUCCESS);
        }
    }

    /**
     * Logging at info level.
     *
     * @param tag  The tag of the info.
     * @param info The info message to be displayed.
     */
    public static void i(String tag, String info) {
        // Info is written to logcat at debug priority (Log.d) and never reaches CAL.
        if (SDKCore.isDebug()) {
            Log.d(LOG_PREFIX, tag + "-" + info);
        }
        if (useNSLogger) {
            mSdkNSLoggerClient.log(tag, kNSLogger_Info, info);
        }
    }

    /**
     * Logging at debug level.
     *
     * @param tag   The tag of the info.
     * @param debug The info message to be displayed.
     */
    public static void d(String tag, String debug) {
        // Debug output goes only to logcat and NSLogger; many of the network helpers below route
        // through here.
        if (SDKCore.isDebug()) {
            Log.d(LOG_PREFIX, tag + "-" + debug);
        }
        if (useNSLogger) {
            mSdkNSLoggerClient.log(tag, kNSLogger_Debug, debug);
        }
    }

    /**
     * Logging at verbose level.
     *
     * @param tag     The tag of the verbose.
     * @param verbose The info message to be displayed.
     */
    public static void v(String tag, String verbose) {
        // Verbose output goes only to logcat and NSLogger.
        if (SDKCore.isDebug()) {
            Log.v(LOG_PREFIX, tag + "-" + verbose);
        }
        if (useNSLogger) {
            mSdkNSLoggerClient.log(tag, kNSLogger_Verbose, verbose);
        }
    }

    /**
     * Logs an outgoing request
     * This produces multiple lines of logging - The multiple lines are required to send the full payload
     */
    public static void logServiceCallRequest(ServiceRequest serviceRequest) {

        // Nothing at all is logged when the request disallows logging. A custom logging payload
        // takes priority over the real payload, so callers can supply a version of the body meant
        // for logs.
        if (serviceRequest.loggingAllowed()) {
            String loggingName = serviceRequest.getLoggingName();
            String restPath = serviceRequest.getURI();
            String httpMethod = serviceRequest.getRequestMethod().toString();
            String headers = nicelyFormatHeaders(serviceRequest.getHeaderValues()); // Do our own formatting and add jutting
            String payload = serviceRequest.getCustomLoggingPayload();
            if (payload == null) {
                payload = serviceRequest.getPayloadAsString();          // use the default payload
            }

            // Attempt to pretty print the payload AND is JSON as an attempt, if not, print raw text
            // This is all wrapped in a try/catch so that if their payload is not JSON (say, null)
            // we don't cause a crash
            if (payload != null) {
                StringBuilder builder = new StringBuilder();
                builder.append("Payload: \n");
                try {
                    // toString(4) indents by four spaces. Top-level arrays or non-JSON text throw
                    // JSONException and are appended unchanged.
                    builder.append(new JSONObject(payload).toString(4));
                }
                catch (JSONException e) {
                    builder.append(payload);
                }
                payload = builder.toString();
            }

            // A null payload is skipped by the formatting above and appears here as the text
            // "null".
            StringBuffer requestLogEntry = new StringBuffer().append("\nRequest URL: ").append(restPath).append("\nType: ").append(httpMethod).append("\n").append("Payload:").append("\n").append(payload).append("\nHeaders:\n").append(headers);
            // Routed through d(), so the text shows only in debug builds, or in NSLogger at debug
            // level; the block below sends a second, verbose-level layout.
            d(serviceRequest.getLoggingName(), requestLogEntry.toString());

            if (useNSLogger) {
                StringBuilder logEntry = new StringBuilder();
                logEntry.append("\n");
                logEntry.append("--- ").append(loggingName).append(" (").append(httpMethod).append(" ").append(restPath).append(")\n");
                logEntry.append("\nHeaders: ").append(headers).append("\n");
                logEntry.append("\nData: ").append(payload);
                // The NSLogger tag is the literal "tag", not the logging name.
                mSdkNSLoggerClient.log("tag", kNSLogger_Verbose, logEntry.toString());
            }
        }
    }

    /**
     * Logs the result of a network call
     */
    public static void logNetworkCallResult(ServiceRequest serviceRequest, NetworkResponse networkResponse) {

        String loggingName = serviceRequest.getLoggingName();
        // Elapsed time is read before the loggingAllowed check, even when nothing is logged.
        long responseTime = serviceRequest.getTimeSinceRequestBegan();

        if (serviceRequest.loggingAllowed()) {
            StringBuilder builder = new StringBuilder();
            builder.append(" Response Body: \n");
            // Decodes with the platform default charset; networkResponse.data must be non-null.
            String payload = new String(networkResponse.data);

            // Attempt to pretty print the JSON as an attempt, if not, print raw text
            // This is all wrapped in a try/catch so that if their payload is not JSON (say, null)
            // we don't cause a crash
            try {
                builder.append(new JSONObject(payload).toString(4));
            }
            catch (JSONException e) {
                builder.append(payload);
            }
            d(loggingName, builder.toString());

            if (useNSLogger) {
                serviceRequest.getURI();
                String restPath = serviceRequest.getURI();
                // Milliseconds to seconds: 1234 ms becomes "1.234".
                String duration = Double.toString((double) responseTime / 1000.0);
                // Response headers are redacted by the same rule as request headers.
                String headers = nicelyFormatHeaders(networkResponse.headers); // Do our own formatting and add jutting
                String error = "None";
                String content = payload;

                StringBuilder logEntry = new StringBuilder();
                logEntry.append("\n");
                logEntry.append("--- ").append(loggingName).append(" ").append(restPath).append(" (in ").append(duration);
                logEntry.append("s) \n\nHeaders: ").append(headers).append("\n\nError: ").append(error).append("\n\nData: ").append(content);
                mSdkNSLoggerClient.log("tag", kNSLogger_Verbose, logEntry.toString());
            }
        }
    }


    /**
     * The body goes through e(), so when CAL is on it is sent there too, with the breadcrumbs. The
     * NSLogger entry puts the body under Error, while Headers and Data are fixed to "None".
     */
    public static void logNetworkCallErrorResult(ServiceRequest serviceRequest, String responseBody) {

        if (serviceRequest.loggingAllowed()) {
            String loggingName = serviceRequest.getLoggingName();
            long responseTime = serviceRequest.getTimeSinceRequestBegan();

            e(loggingName, " RESPONSE BODY ON ERROR: " + responseBody);

            if (useNSLogger) {
                String restPath = serviceRequest.getURI();
                String duration = Double.toString((double) responseTime / 1000.0);
                String headers = "None";
                String content = "None";
                String error = responseBody;

                StringBuilder logEntry = new StringBuilder();
                logEntry.append("\n");
                logEntry.append("--- ").append(loggingName).append(" ").append(restPath).append(" (in ").append(duration);
                logEntry.append("s) \n\nHeaders: ").append(headers).append("\n\nError: ").append(error).append("\n\nData: ").append(content);
                mSdkNSLoggerClient.log("tag", kNSLogger_Error, logEntry.toString());
            }
        }

    }


    /**
     * Log result from the given parameters.
     *
     * @param serviceRequest
     * @param serviceResponse
     * @param action
     */
    public static void logServiceCallResult(ServiceRequest serviceRequest, AbstractResponse serviceResponse, String action) {
        // Takes one of three branches: success, failure with errors, or failure with none. When
        // CAL is on, the whole response goes to CAL whatever the result, and on failure the
        // breadcrumbs are sent as well.
        boolean serviceSuccess = true;
        String loggingName = serviceRequest.getLoggingName();
        List<ServiceError> serviceErrors = serviceResponse.getErrors();
        if (serviceResponse.isSuccess()) {
            Logging.d(loggingName, "Successful response from backend");
        } else if (serviceErrors != null && serviceErrors.size() > 0) {
            StringBuilder errorDetails = new StringBuilder();
            for (ServiceError error : serviceErrors) {
                // One line per error, for example "code=600;type=x;message=y;details=null";
                // String.format prints null fields as "null".
                errorDetails.append(String.format("code=%s;type=%s;message=%s;details=%s", error.getErrorCode(),
                        error.getErrorType(), error.getMessage(), error.getDetails()));
                errorDetails.append("\n");
            }

            // The detail lines follow "Error details" with no separator.
            Logging.e(loggingName, "Failure response from backend and contains errors. Error details" + errorDetails.toString());
            serviceSuccess = false;
        } else {
            Logging.e(loggingName, "Failure response from backend and also doesn't contain any errors");
            serviceSuccess = false;
        }

        if (useCalLogging) {
            CalLoggingServiceImpl.getInstance().logNetworkResponse(serviceRequest, serviceResponse, action);

            if (!serviceSuccess) {
                logStacktraceToCal(); // grab and send the current stacktrace to CAL
            }
        }
    }


    /**
     * Log Request Headers
     *
     * @param headerPairs
     */
    public static void logRequestHeaders(Map<String, String> headerPairs) {

        // Only runs in debug builds and writes one logcat line per header. Redaction needs an
        // exact, case-sensitive name match, so "authorization" is printed as is.
        if (SDKCore.isDebug()) {
            for (String key : headerPairs.keySet()) {
                String value = headerPairs.get(key);
                if ("X-PAYPAL-DEVICE-AUTH-TOKEN".equals(key) || "Authorization".equals(key)) {
                    value = "[-REDACTED-]";
                }
                Log.d(LOG_PREFIX, String.format("Headers : %s : %s", key, value));
            }
        }

    }

    /**
     * {"Accept": "json"} becomes "{\n  Accept = json\n\n}". The same two header names are redacted
     * by exact, case-sensitive match. The map must be non-null.
     */
    private static String nicelyFormatHeaders(Map<String, String> headers) {

        // Headers : contains some sort of Java map dump, do some formatting
        StringBuilder formattedHeaders = new StringBuilder();
        formattedHeaders.append("{\n");

        for (Map.Entry<String, String> stringStringEntry : headers.entrySet()) {
            String value = stringStringEntry.getValue();
            if (stringStringEntry.getKey().equals("X-PAYPAL-DEVICE-AUTH-TOKEN") || stringStringEntry.getKey().equals("Authorization")) {
                value = "[-REDACTED-]";
            }
            formattedHeaders.append("  ").append(stringStringEntry.getKey()).append(" = ").append(value).append("\n");
        }

        formattedHeaders.append("\n}");

        return formattedHeaders.toString();

    }

    /**
     * NSLogger gets only the reader name and error code at info level; details go only to CAL.
     */
    public static void logSwipeFailed(CardReaderInterface.DeviceTypes deviceType, int errorCode,  String details)  {
        String calReaderType =  getCalReaderType(deviceType);

        if(useNSLogger) {

            String errorDetails = "Swipe Failed :" + calReaderType + " reason: " + errorCode;

            mSdkNSLoggerClient.log(LOG_PREFIX, kNSLogger_Info, errorDetails);

        }

        if(useCalLogging) {
            CalLoggingServiceImpl.getInstance().logSwipeFailed(calReaderType, errorCode, details);
        }
    }

    /**
     * Success is reported to NSLogger at info level with just the reader name; details go only to
     * CAL.
     */
    public static void logSwipeSuccess(CardReaderInterface.DeviceTypes deviceType, String details)  {

        String calReaderType =  getCalReaderType(deviceType);

        if(useNSLogger) {

            String successMsg = "Swipe Success :" + calReaderType;

            mSdkNSLoggerClient.log(LOG_PREFIX, kNSLogger_Info, successMsg);

        }

        if(useCalLogging) {
            CalLoggingServiceImpl.getInstance().logSwipeSuccess(calReaderType, details);
        }

    }

    public static void logSWUpdateInfoMessage(String traceMessage) {
        String msgToLog = attachMerchantEmail(LOG_TAG_FOR_SOFTWARE_UPDATE) + traceMessage;

        if (useCalLogging) {
            CalLoggingServiceImpl.getInstance().logMessage(msgToLog, CalLoggingService.Level.INFO, CalLoggingService.Status.SUCCESS);
        }

        if (SDKCore.isDebug()) {
            Log.d(LOG_PREFIX, msgToLog);
        }

    }

    /**
     * Same layout as the info variant, but logged at CAL ERROR level with FAIL status and to
     * logcat at error priority.
     */
    public static void logSWUpdateErrorMessage(String traceMessage) {
        String msgToLog = attachMerchantEmail(LOG_TAG_FOR_SOFTWARE_UPDATE) + traceMessage;

        if (useCalLogging) {
            CalLoggingServiceImpl.getInstance().logMessage(msgToLog, CalLoggingService.Level.ERROR, CalLoggingService.Status.FAIL);
        }

        if (SDKCore.isDebug()) {
            Log.e(LOG_PREFIX, msgToLog);
        }

    }

    public static void logPaymentFlowStepInfo(String UUID, Invoice invoice, String stepInfo) {

        String baseStr =  attachMerchantEmail(LOG_TAG_FOR_PAYMENT_FLOW);

        if (useCalLogging) {

            StringBuilder msgToLog = new StringBuilder(baseStr)
                    .append(" UniqueTraceID: ")
                    .append(UUID);

            if (invoice != null) {
                msgToLog.append(" InvoiceID: ")
                        .append(invoice.getId())
                        .append(" ");
            }
            msgToLog.append(stepInfo);

            CalLoggingServiceImpl.getInstance().logMessage(msgToLog.toString(), CalLoggingService.Level.TRACE, CalLoggingService.Status.SUCCESS);

        }

        if (SDKCore.isDebug()) {
            Log.e(LOG_PREFIX, baseStr + stepInfo);
        }

    }

    /**
     * Timing is reported only to CAL.
     */
    public static void logTimingReportWithInvoice(Invoice invoice, long timeTaken) { // log timing info if CAL logging is enabled.


        if (useCalLogging) {
            CalLoggingServiceImpl.getInstance().logTimingReportWithInvoice(invoice, timeTaken);
        }

    }

    /**
     * Capabilities are sent only to CAL.
     */
    public static void logMiuraTerminalCapabilities(String capabilities)
    {
        if (useCalLogging) {
            CalLoggingServiceImpl.getInstance().logTerminalCapabilities(capabilities);
        }
    }


     /**
     * log the current contents of the API_STACK_TRACE as an event to CAL
     */
    public static void logStacktraceToCal()
    {
        // An empty list sends nothing. Each entry goes on its own line after the email prefix, and
        // the text is built even when CAL is off.
        if (mAPIStackTrace.size() > 0) {

            StringBuffer stackTrace = new StringBuffer(attachMerchantEmail("") + " :StackTrace: ");
            for(String thisLine: mAPIStackTrace) {
                stackTrace.append(thisLine);
                stackTrace.append("\n");
            }

            if (useCalLogging) {
                CalLoggingServiceImpl.getInstance().logMessage(stackTrace.toString(), CalLoggingService.Level.ERROR, CalLoggingService.Status.FAIL);
            }
        }

    }

    public static void addToAPIStackTrace(String addText)
    {
        // The list grows until clearAPIStackTrace empties it, so callers decide where a breadcrumb
        // trail starts.
        mAPIStackTrace.add(addText);
    }
    public static void clearAPIStackTrace() { mAPIStackTrace.clear(); }


    /** Convenience: Get the logtag for the provided device type **/
    private static String getCalReaderType(CardReaderInterface.DeviceTypes deviceType) {
        // Null or unlisted device types fall back to "UnknownReader".
        String devicePrefix = "UnknownReader";
        if(deviceType == CardReaderInterface.DeviceTypes.RoamPayReader) {
            devicePrefix =  Logging.kROAM_PAY;
        } else if(deviceType == CardReaderInterface.DeviceTypes.MiuraEMVReader) {
            devicePrefix = Logging.kMIURA;
        } else if(deviceType == CardReaderInterface.DeviceTypes.SyviviaReader) {
            devicePrefix = Logging.kSYVIVIA;
        }

        return devicePrefix;
    }


    /** Append the merchant email to the front of the passed-in string, if exists **/
    private static String attachMerchantEmail(String inStr) {

        MerchantManager merchantManager = PayPalHereSDK.getMerchantManager();
        if (null != merchantManager) {
            Merchant merchant = merchantManager.getActiveMerchant();
            if (null != merchant) {
                String merchantEmail = merchant.getEmail();
                if (null != merchantEmail) inStr = inStr + merchantEmail + " : ";

            }
        }
        return inStr;

    }

    /**
     * Numbered 0 to 4, unlike the NSLogger codes 2 to 6 used above.
     */
    public enum Level {
        Error(0),
        Warning(1),
        Debug(2),
        Info(3),
        Verbose(4);

        private int intValue;

        private Level(int i) {
            this.intValue = i;
        }

        /**
         * Searches the values in order; any int outside 0 to 4 throws IllegalArgumentException.
         */
        public static Level fromInt(int i) {
            for (Level formType : values()) {
                if (i == formType.getIntValue()) {
                    return formType;
                }
            }
            throw new IllegalArgumentException("No value with the string " + i + " found.");
        }

        public int getIntValue() {
            return this.intValue;
        }
    }

}
