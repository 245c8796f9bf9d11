package com.paypal.networking;

import java.util.Date;
import java.util.Map;

/**
 * Contract every outgoing call implements. The client reads headers, body, method, retry limit,
 * timeout, priority and URI from it.
 */
public interface ServiceRequest {

    /**
     * RequestMethod
     * This contains the Request Methods to be accepted
     */
    public static enum RequestMethod {
        /**
         * Only GET is used by the wallet request, with an empty payload.
         */
        GET, // Get Method Request
        POST, // Post Method request
        PUT, // Put Method request
        DELETE // Delete Method request
    }

    /**
     * Priority
     * This contains the request priority we can start the request
     */
    public static enum Priority {
        /**
         * Declared from lowest to highest, so ordinal order matches urgency. The wallet request
         * uses IMMEDIATE.
         */
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }

    /**
     * @return the headers to send with the request
     */
    public Map<String, String> getHeaderValues();

    /**
     * If the request has binary data to send we return the content type here
     */
    public String getBodyContentType();

    /**
     * Payload of the request.
     *
     * @return the payload
     */
    public String getPayloadAsString();

    /**
     * @return the HTTP method of the request.
     */
    public RequestMethod getRequestMethod();

    /**
     * @return max number of network retries.
     */
    public int getMaxRetries();

    /**
     * @return the network timeout.
     */
    public int getMaxNetworkTimeout();

    /**
     * Gets the priority of the request.
     */
    public Priority getPriority();

    /**
     *
     * @return the URI to send a request to
     */
    public String getURI();

    /**
     * Flag to allow logging of a request.
     *
     * @return true if the request should be logged, false otherwise
     */
    public Boolean loggingAllowed();

    /**
     * For sensitive content, a custom logging payload can be supplied here
     */
    public String getCustomLoggingPayload();

    /**
     * A name for which to distinguish in logging
     */
    public String getLoggingName();

    /**
     *
     * @return the Date when the request began
     */
    public Date getStartTime();

    /**
     *
     * @return the elapsed time since mStartTime
     */
    public long getTimeSinceRequestBegan();
}
