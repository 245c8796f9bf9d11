/*
 * Fetches two JSON documents, the feature map and the device compatibility map, and passes their
 * text to a ServiceCallback. The feature map goes through ServiceInterfaceVolleyImpl as a GET
 * FeatureMapRequest, and FeatureMapResponse turns the body into either data or an error. The
 * compatibility map is downloaded by DownloadMapJsonTask on an AsyncTask with an optional
 * If-Modified-Since header, and the server's Last-Modified value is saved in preferences. Both
 * URLs point at the chosen server unless AllServers reports the live one.
 */
package com.paypal.merchant.sdk.internal.service;

import android.os.AsyncTask;

import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonRequest;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.SDKUtils;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceRequest;
import com.paypal.networking.ServiceResponse;
import com.paypal.networking.domain.AbstractResponse;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * SDKServiceImpl is the implementation of {@link SDKService}.
 * 
 */
public class SDKServiceImpl implements SDKService {

    /**
     * Sent with the stored date; a 304 reply is not in the 2xx range, so the task then returns an
     * empty string.
     */
    private static final String IF_MODIFIED_SINCE = "If-Modified-Since";
    private static final String LOG_TAG = SDKServiceImpl.class.getSimpleName();
    
    /**
     * Preference key, inside the "CompatibilityPreference" store, that holds the server's
     * Last-Modified value.
     */
    private static final String SUPPORTED_PHONE_LIST_MODIFIED_DATE = "supportedPhoneListModifiedDate";
    private static final String LAST_MODIFIED_HEADER = "Last-Modified";

    private static SDKServiceImpl sInstance;

    private SDKServiceImpl() {
    }

    /**
     * Synchronised so that concurrent first calls create only one instance.
     */
    public synchronized static SDKServiceImpl getInstance() {

        if (sInstance == null) {
            sInstance = new SDKServiceImpl();
        }
        return sInstance;
    }

    @Override
    public void getFeatureMap(final ServiceCallback<String> callback) {
        FeatureMapRequest serviceRequest = new FeatureMapRequest();

        // Created up front and returned by getResponse, so invoke receives this same object with
        // mData filled in by parseResponse.
        final FeatureMapResponse response = new FeatureMapResponse();
        InternalServiceCallback<FeatureMapResponse> listener = new InternalServiceCallback<FeatureMapResponse>() {
            @Override
            public void invoke(FeatureMapResponse data) {
                // Only the body text is passed on; mData stays null when parseResponse took the
                // failure path.
                callback.invoke(data.mData);
            }

            @Override
            public FeatureMapResponse getResponse() {
                return response;
            }
        };
        ServiceInterfaceVolleyImpl.getInstance().submit(serviceRequest, listener);
    }

    @Override
    public void getDeviceCompatibilityMap(ServiceCallback<String> callback, String lastModifiedDate) {

        // The three-argument constructor turns on saving of Last-Modified; execute passes no
        // parameters, because the task reads its fields instead.
        new SDKServiceImpl.DownloadMapJsonTask(callback,
                onChosenServer("https://www.paypalobjects.com/webstatic/mobile/json/android-compatibility.json"),
                lastModifiedDate).execute();
    }

    /**
     * Off the live server the maps are fetched from the chosen server, on the same path.
     */
    private static String onChosenServer(String url) {
        return AllServers.isLive() ? url : url.replaceFirst("^https?://[^/]+", AllServers.getHereAPIBaseURI());
    }

    class FeatureMapRequest extends AbstractJsonRequest {
        @Override
        public String getURI() {
            return onChosenServer("https://www.paypalobjects.com/webstatic/mobile/retail-sdk/feature-map.json");
        }

        @Override
        public ServiceRequest.RequestMethod getRequestMethod() {
            return ServiceRequest.RequestMethod.GET;
        }

        @Override
        public String getPayloadAsString() {
            // A GET request, so the payload is empty.
            return "";
        }

        @Override
        public Map<String, String> getHeaderValues() {
            return new HashMap<String, String>();
        }
    }

    class FeatureMapResponse extends AbstractResponse implements
            ServiceResponse<String, ServiceNetworkResponse> {
        String mData;

        @Override
        public void parseResponse(ServiceNetworkResponse response) {

            mNetworkResponse = response;
            // The bytes are decoded with the platform default charset.
            String strResponse = new String(response.data);
            if (StringUtil.isNotEmpty(strResponse)) {
                onSuccess(strResponse);
            } else {
                // An empty body is treated as a failure and recorded with error code "-1".
                ServiceError error = new ServiceError("-1", "We received an failure response, with no error details in the payload.","");
                addError(error);
                onFailure(response);
            }
        }

        @Override
        public void basicHttpFailureResponse(ServiceNetworkResponse response) {
            // Records the HTTP status code as the error code and the raw body as the error detail.
            addError(new ServiceError(String.valueOf(response.statusCode), "", new String(response.data)));
        }

        @Override
        public void onSuccess(String data) {
            isSuccess = true;
            mData = data;
        }

        @Override
        public void onFailure(ServiceNetworkResponse response) {
            isSuccess = false;
        }

        @Override
        public String getCorrelationId() {
            return null;
        }

        @Override
        public void setCorrelationId(String corrId) {
        }

        /**
         * Set by parseResponse and returned by getNetworkResponse.
         */
        private ServiceNetworkResponse mNetworkResponse;

        @Override
        public ServiceNetworkResponse getNetworkResponse() {
            return mNetworkResponse;
        }

        @Override
        public boolean canHandleEmptyResponse() {
            return false;
        }

    }

    /**
     * DownloadMapJsonTask is an AsyncTask which download the url passed and returns the same in the callback.
     * 
     */
    class DownloadMapJsonTask extends AsyncTask<String, Void, String> {

        private String mURL;
        private ServiceCallback<String> mCallback;
        private String mLastModDate;
        /**
         * True only for the three-argument constructor; it decides whether the Last-Modified
         * header is stored.
         */
        private boolean mNeedModeDateCheck;

        public DownloadMapJsonTask(ServiceCallback<String> callback, String url) {
            mCallback = callback;
            mURL = url;
            mNeedModeDateCheck = false;
        }
        
        public DownloadMapJsonTask(ServiceCallback<String> callback, String url, String lastModDate) {
            mCallback = callback;
            mURL = url;
            mLastModDate = lastModDate;
            mNeedModeDateCheck = true;
        }

        @Override
        protected String doInBackground(String... map) {

            String response = "";

            // A new client is created for each task; the finally block shuts down its connection
            // manager whether execute succeeded or threw.
            HttpClient httpClient = new DefaultHttpClient();
            try {

                HttpGet httpGet = new HttpGet(mURL);

                // No conditional header is sent when no date is stored.
                if (StringUtil.isNotEmpty(mLastModDate)) {
                    httpGet.addHeader(IF_MODIFIED_SINCE, mLastModDate);
                }
                HttpResponse httpResponse = httpClient.execute(httpGet);
                response = getResponseString(httpResponse, mNeedModeDateCheck);

            } catch (IOException e) {
                // On an IOException the error is logged and the empty string is returned.
                Logging.e(LOG_TAG, "Download Feature Map: Exception while downloading the url : "
                        + mURL + " Exception: ", e);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            return response;
        }
        
        private String getResponseString(HttpResponse httpResponse, boolean needsModifiedDateChecking) {

            String response = "";
            InputStream inputStream;
            try {
                // Integer division accepts codes 200 to 299; for example, 304 / 100 gives 3, so
                // the body is not read and the stored date is left untouched.
                if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() / 100 == 2
                        && (httpResponse.getEntity() != null)) {
                    inputStream = httpResponse.getEntity().getContent();
                    response = StringUtil.getStringFromStream(inputStream);

                    if (needsModifiedDateChecking) {
                        // getting last modified date information from the server.
                        String strLastModifiedDate;
                        Header[] headers = httpResponse.getHeaders(LAST_MODIFIED_HEADER);
                        // When the header is missing, an empty string is stored, so the next
                        // request sends no If-Modified-Since.
                        if (headers == null || headers.length == 0) {
                            strLastModifiedDate = "";
                        } else {
                            strLastModifiedDate = headers[0].getValue();
                        }

                        // Written on the background thread, before the callback runs.
                        SDKUtils.setPreference("CompatibilityPreference",
                                SUPPORTED_PHONE_LIST_MODIFIED_DATE, strLastModifiedDate);
                    }

                }
            } catch (IOException e) {
                Logging.e(
                        LOG_TAG,
                        "Exception while reading Feature Map data from Http Response. URL : "
                                + mURL + " Exception: ", e);
            }

            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // onPostExecute runs on the main thread; the callback receives an empty string after
            // any failure.
            mCallback.invoke(response);
        }

    }
}
