/*
 * Sends byte commands to an HTTP simulator as uppercase hex text and turns its hex replies back
 * into bytes. The byte-array submitRequest hex-encodes the message and hands it as a POST body to
 * the general submitRequest. That method builds a request for the given method, sends it through a
 * new client with 30-second timeouts, and reads the body only on status 200. The reply is then
 * hex-decoded into a stream. Each call builds and shuts down its own client, so calls share no
 * connection state, and failures come back as null instead of being thrown.
 */
package com.paypal.merchant.sdk.internal.simulator;

import android.util.Log;

import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.ServiceRequest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class SimulatorNetworkUtils {

    private static final String LOG_TAG = SimulatorNetworkUtils.class.getSimpleName();
    /**
     * Used in milliseconds for both the connect timeout and the socket read timeout.
     */
    private final static int SIMULATOR_NETWORK_SOCKET_TIMEOUT = 30000; // 30 seconds
    protected static final char[] HEX_ARRAY_VALUES = "0123456789ABCDEF".toCharArray();

    /**
     * Returns null when the general submitRequest gives null, so callers must check before
     * reading. An empty msg becomes an empty string, so the POST is sent with no body.
     */
    public static InputStream submitRequest(String postUrl, byte[] msg) {
        // All commands and responses are ASCII strings.
        // For all data transferred in the packets, use hex, with uppercase alphanumeric characters (e.g. "DEADBEEF", not "deadbeef").
        String message = bytesToHexString(msg);
        Logging.d(LOG_TAG, "submitRequest: incoming url: " + postUrl + " msg: " + message);
        // No headers are passed, so no Authorization header is ever set on this path.
        String responseString = submitRequest(ServiceRequest.RequestMethod.POST, postUrl, message, null);

        // The reply must be even-length hex; "0AFF" decodes to the two bytes 0x0A and 0xFF.
        return responseString != null ? new ByteArrayInputStream(hexStringToByteArray(responseString)) : null;
    }

    public static String submitRequest(ServiceRequest.RequestMethod requestMethod, String baseUrl, String body, Map<String, String> headers) {
        Logging.d(LOG_TAG, "submitRequest: incoming url: " + baseUrl + " msg: " + body + " Method: " + requestMethod);
        String responseString = null;
        HttpClient client = getHttpClient();
        HttpResponse response = null;
        HttpRequestBase request = null;
        try {
            URI uri = new URI(baseUrl);

            if (ServiceRequest.RequestMethod.GET == requestMethod) {
                request = new HttpGet();
            } else if (ServiceRequest.RequestMethod.PUT == requestMethod) {
                request = new HttpPut();
                if (body != null && body.length() > 0) {
                    ((HttpPut) request).setEntity(new StringEntity(body));
                }
            } else if (ServiceRequest.RequestMethod.POST == requestMethod) {
                request = new HttpPost();
                if (body != null && body.length() > 0) {
                    ((HttpPost) request).setEntity(new StringEntity(body));
                }
            } else if (ServiceRequest.RequestMethod.DELETE == requestMethod) {
                request = new HttpDelete();
            }

            // All four handled methods get the same URI; only PUT and POST carry the body, and
            // only when it is non-empty.
            request.setURI(uri);

            // Only an Authorization header whose value contains the simulator token text is
            // copied; every other header, including null keys or values, is dropped.
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        if (entry.getKey().toString().equalsIgnoreCase("Authorization") &&
                                entry.getValue().toString().contains("SDK_SIMULATOR_ACCESS_TOKEN")) {
                            request.setHeader("Authorization", entry.getValue().toString());
                        }
                    }
                }
            }

            Log.d(LOG_TAG, "submitRequest: Sending the request to EMV Simulator URI: " + uri.toString());
            response = client.execute(request);

            int responseCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 leaves responseString null, just as a caught exception
            // does.
            if (200 == responseCode) {
                responseString = getResponseString(response);
                Log.d(LOG_TAG, "submitRequest Response String: " + responseString);
            } else {
                Log.e(LOG_TAG, "submitRequest: Response status code is not ok. Response Code: " + responseCode);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // Runs on success and failure alike, so each call releases the connections of the
            // client it created.
            client.getConnectionManager().shutdown();
        }
        return responseString;
    }


    private static String getResponseString(HttpResponse response) {
        String responseString = null;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            responseString = readDataFromBufferedReader(bufferedReader);
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }

        return responseString;
    }

    /**
     * Joins lines with no separators, so line breaks in the body are lost; this is harmless for
     * hex data. An IOException stops the loop and returns whatever was read so far.
     */
    private static String readDataFromBufferedReader(final BufferedReader bufferedReader) {
        Log.d(LOG_TAG, "readDataFromBufferedReader");
        StringBuilder stringBuilder = new StringBuilder();
        String line = "";
        while (line != null) {
            try {
                line = bufferedReader.readLine();
                if (line != null) {
                    stringBuilder.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                line = null;
            }

        }
        return stringBuilder.toString();
    }

    public static byte[] hexStringToByteArray(String hexString) {
        int len = hexString.length();
        // An odd length leaves a lone last character, and charAt(i + 1) then throws. Characters
        // that are not hex digits give -1 from Character.digit and produce wrong bytes.
        byte[] byteArray = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Worked example for "0AFF": at i=0, (0 << 4) + 10 = 0x0A; at i=2, (15 << 4) + 15 =
            // 255, which is stored as byte -1.
            byteArray[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i + 1), 16));
        }
        return byteArray;
    }


    public static String bytesToHexString(byte[] rawByteArray) {
        char[] hexChars = new char[rawByteArray.length * 2];
        for (int j = 0; j < rawByteArray.length; j++) {
            // Masking with 0xFF turns a negative byte into 0..255, so -1 becomes 255. Both nibbles
            // then index safely into the 16-entry table: 255 gives "FF".
            int v = rawByteArray[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY_VALUES[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY_VALUES[v & 0x0F];
        }
        return new String(hexChars);
    }

    private static HttpClient getHttpClient() {
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, SIMULATOR_NETWORK_SOCKET_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SIMULATOR_NETWORK_SOCKET_TIMEOUT);
        return new DefaultHttpClient(httpParams);
    }

}
