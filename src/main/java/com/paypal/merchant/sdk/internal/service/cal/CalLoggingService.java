package com.paypal.merchant.sdk.internal.service.cal;

import android.content.Context;

import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceRequest;
import com.paypal.networking.ServiceResponse;
import com.paypal.networking.domain.AbstractResponse;

import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.http.Header;

/**
 * An internal interface for PayPal SDK Cal Logging service. It
 * is used to host the constants and methods used by the Android
 * SDK that do not need to be exposed to developers using
 * the Android SDK.
 */
public interface CalLoggingService {

    /**
     * Enumerates the log levels used in Cal logging.
     */
    public static enum Level {
        /**
         * Values rise with severity from 0 to 4. fromInt needs each value to be unique.
         */
        DEBUG(0),
        TRACE(1),
        INFO(2),
        WARN(3),
        ERROR(4);

        private int intValue;

        Level(int value) {
            // This value is what getIntValue returns and what fromInt matches against.
            this.intValue = value;
        }

        /**
         * Gets the integer value associated with the enum element.
         * @return the int value.
         */
        public int getIntValue() {
            return this.intValue;
        }

        /**
         * Looks up the level that corresponds to a constant integer.
         * @param level the log level.
         * @return  @{link Level}
         */
        public static Level fromInt(int level) {
            // A linear scan over the five levels. Any integer outside 0 to 4 throws
            // IllegalArgumentException and never returns null.
            for (final Level value : Level.values()) {
                if (level == value.getIntValue()) {
                    return value;
                }
            }

            throw new IllegalArgumentException("No value with the string " + level + " found.");
        }
    }

    /**
     * Enumerates the CAL message status values.
     */
    public static enum Status {

        /**
         * Successful status code.
         */
        SUCCESS("0"),

        /**
         * Failure status code.
         */
        FAIL("-1");

        /**
         * Constructor.
         * @param value string value, CAL code
         */
        Status(final String value) {
            // This code is the CAL status string: "0" for success and "-1" for failure.
            this.strValue  = value;
        }

        private String strValue;

        /**
         * Find a Status by its string value.
         * @param value string value, CAL code
         * @return Status status code
         */
        public static Status fromString(final String value) {
            // Matching ignores case. Null, or any code other than "0" and "-1" such as "1", ends
            // in IllegalArgumentException.
            if (value != null) {
                for (final Status status : Status.values()) {
                    if (value.equalsIgnoreCase(status.strValue)) {
                        return status;
                    }
                }
            }

            throw new IllegalArgumentException("No value with the string " + value + " found.");
        }

        /**
         * Get the CAL string value of the status.
         * @return String value of status
         */
        public String getStringValue() {
            // Returns the CAL code, "0" or "-1", not the enum constant's name.
            return this.strValue;
        }

    }
    /**
     * Constant CAL type.
     */
    public static final String CAL_TYPE = "BIZ";

    /**
     * Logs tag.
     */
    public static final String LOG_TAG = "CalLoggingService";

    /**
     * Log level to be send to CAL service.
     */
    public static final CalLoggingService.Level LOG_LEVEL = CalLoggingService.Level.INFO;

    /**
     * Formater used by CAL logging service.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS Z");

    /**
     * Enable logging to LogCat.
     */
    public static final boolean LOGCAT_ENABLED = true;

    /**
     * Enable CAL.
     */
    public static final boolean CAL_ENABLED = true;

    /**
     * Disables batching logic and immediately transmits the message to the CAL server.
     * @param message @{link CalMessage}
     */
    void sendImmediate(List<CalMessage> message);

    /**
     * Disables batching logic and immediately transmits the message to the CAL server.
     * @param serviceRequest A {@link ServiceRequest}
     * @param serviceResponseCallback A {@link InternalServiceCallback}
     */
    void sendImmediate(ServiceRequest serviceRequest, InternalServiceCallback<ServiceResponse> serviceResponseCallback);

    /**
     * Assign a Cal service context.
     * @param context @{link CalLogContext}
     */
    void setServiceContext(CalLogContext context);

	/**
	 * Initialize the service.
	 * @param context the Android context
	 */
	void init(Context context);
    /**
     * Log a generic message to the Cal service.
     *
     * @param message The content of the message.
     * @param level The log level of the message.
     * @param status The status of the result of executing the action to which the message corresponds.
     */
    void logMessage(String message, CalLoggingService.Level level, CalLoggingService.Status status);

    /**
     * Log a generic message to the Cal service.
     *
     * @param message The content of the message.
     * @param level The log level of the message.
     * @param throwable exception
     */
    void logMessage(String message, Level level, Throwable throwable);

    /**
     * Log a timing report.
     * @param invoice to get currency type from
     * @param sdkInitTime initialization time of PayPal SDK.
     */
    void logTimingReportWithInvoice(Invoice invoice, long sdkInitTime);

    /**
     * Log a message containing the raw response of an HTTP request
     * sent to the MAPI service.
     *
     * @param uri The URI of the request endpoint.
     * @param level The log level of the message.
     * @param rawJson The raw JSON response.
     * @param startTime The start time (in ms) of the request that generated the raw
     * raw response.
     * @param headers headers.
     */
    void logRawResponse(String uri, Level level, String rawJson, Long startTime, Header[] headers);

    /**
     * Log a message containing the details of a service response.
     *
     * @param serviceRequest the MAPI service request.
     * @param networkResponse the {@link AbstractResponse}
     * @param uri The URI of the request endpoint.
     */
    void logNetworkResponse(ServiceRequest serviceRequest, AbstractResponse networkResponse, String uri);


    /**
     * Records client and operating system information.
     */
    void logClientInfo();

    /**
     * Swipe success.
     * @param cardData card data
     * @param swiper swiper
     */
    void logSwipeSuccess(String cardData, String swiper);

    /**
     * Swipe failed.
     * @param cardData card data
     * @param errorCode error code
     * @param errorMessage error message
     */
    void logSwipeFailed(String cardData, int errorCode, String errorMessage);

    /**
     * Terminal capabilities.
     * @param capabilites terminal capabilities
     */
    void logTerminalCapabilities(String capabilites);

    /**
     * Get log cache.
     * @param size cache size
     * @return list of logs
     */
    List<CalMessage> getHistory(int size);

    /**
     * Sets number of logs to cache till flushed automatically.
     * @param count of logs
     */
    void setFlushOnQueueCount(int count);
}
