/*
 * Maps an HTTP status code to a short, fixed English error message and falls back to a generic
 * message for any code not listed.
 */
package com.paypal.networking.util;

import java.net.HttpURLConnection;

public class NetworkUtils {
    public static String getBasicHttpStatusErrorMessage(int statusCode) {
        String basicHttpErrorFromCode;
        // The cases use HttpURLConnection constants for 400, 401, 403, 404, 408, 413, 500 and 503;
        // 414 is written as a literal.
        switch (statusCode) {
            case (HttpURLConnection.HTTP_BAD_REQUEST):
                basicHttpErrorFromCode = "Bad Request.";
                break;
            case (HttpURLConnection.HTTP_UNAUTHORIZED):
                basicHttpErrorFromCode = "Unauthorized Request.";
                break;
            case (HttpURLConnection.HTTP_FORBIDDEN):
                basicHttpErrorFromCode = "Forbidden Request.";
                break;
            case (HttpURLConnection.HTTP_NOT_FOUND):
                basicHttpErrorFromCode = "Request URL Not Found.";
                break;
            case (HttpURLConnection.HTTP_CLIENT_TIMEOUT):
                basicHttpErrorFromCode = "Request Time Out.";
                break;
            // 413 is the payload-too-large status, reported here as "Request Too Long."
            case (HttpURLConnection.HTTP_ENTITY_TOO_LARGE):
                basicHttpErrorFromCode = "Request Too Long.";
                break;
            case (HttpURLConnection.HTTP_INTERNAL_ERROR):
                basicHttpErrorFromCode = "Internal Server Error.";
                break;
            case (HttpURLConnection.HTTP_UNAVAILABLE):
                basicHttpErrorFromCode = "Service Unavailable.";
                break;
            case 414:
                basicHttpErrorFromCode = "Request URI Too Long.";
                break;
            // Every other code lands here, success codes included: 404 gives "Request URL Not
            // Found.", while 429 or 200 give "Request Error."
            default:
                basicHttpErrorFromCode = "Request Error.";
        }
        return basicHttpErrorFromCode;
    }


}
