/*
 * Runs one ServiceRequest synchronously with Apache HttpClient when call is invoked, as a Callable
 * usually run by an executor, and returns whether the parsed response reports success. call runs
 * the interceptor's preHandle and builds a POST with a UTF-8 body, or a GET for any other method.
 * It adds the request's headers, executes with an optional cookie store and reads the whole body
 * before shutting down the connection manager. It then parses the body into the callback's
 * response, invokes the callback, and only after that calls postHandle. Every call builds a new
 * client with 20-second timeouts; off the live server the client gets its own HTTPS socket
 * factory.
 */
package com.paypal.merchant.sdk.internal.service;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.NetworkUtils;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceRequest;
import com.paypal.networking.ServiceRequestInterceptor;
import com.paypal.networking.ServiceResponse;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * This class is responsible for making a connection
 * to a server via an http request and returning the result.
 *
 */
public class ServiceTask implements Callable<Boolean> {

    /**
     * Used as both the connection timeout and the socket read timeout.
     */
    private final static int NETWORK_TIMEOUT_MS = 20000;

    private static final String LOG_TAG = ServiceTask.class.getSimpleName();

    private ServiceRequest mRequest;
    private InternalServiceCallback mCallback;
    /**
     * Null unless the four-argument constructor is used; when set, it is attached to the execution
     * context so cookies are read and stored there.
     */
    private CookieStore mCookieStore;
    /**
     * Null when the two-argument constructor is used, which skips preHandle and postHandle.
     */
    private ServiceRequestInterceptor mRequestInterceptor;


    public ServiceTask(ServiceRequest request, InternalServiceCallback callback) {
        mRequest = request;
        mCallback = callback;
    }

    public ServiceTask(ServiceRequestInterceptor requestInterceptor, ServiceRequest request, InternalServiceCallback callback) {
        mRequestInterceptor = requestInterceptor;
        mRequest = request;
        mCallback = callback;
    }

    public ServiceTask(ServiceRequestInterceptor requestInterceptor, ServiceRequest request, InternalServiceCallback callback, CookieStore cookie) {
        mRequestInterceptor = requestInterceptor;
        mRequest = request;
        mCallback = callback;
        mCookieStore = cookie;
    }

    /**
     * @see java.util.concurrent.Callable#call()
     *
     */
    @Override
    public Boolean call() throws Exception {
        //Call the preHandle intercept just before actually making the request
        if (mRequestInterceptor != null) {
            mRequestInterceptor.preHandle(mRequest);
        }

        HttpUriRequest request = null;

        // Only POST carries a body; every other method, PUT and DELETE included, is sent as a GET
        // to the same URI.
        if(mRequest.getRequestMethod() == ServiceRequest.RequestMethod.POST) {
            String requestJsonBody;
            requestJsonBody = mRequest.getPayloadAsString();
            request = new HttpPost(mRequest.getURI());
            StringEntity entity = new StringEntity(requestJsonBody, "UTF-8");
            ((HttpPost) request).setEntity(entity);
        }
        else
            request = new HttpGet(mRequest.getURI());

        Map<String, String> headerValues = mRequest.getHeaderValues();
        if ( headerValues != null ){
            for (Map.Entry<String, String> entry : headerValues.entrySet()) {
                ((HttpRequestBase) request).addHeader(entry.getKey(), entry.getValue());
            }
        }

        // Requests to a server that is not live carry an extra CLIENT-AUTH header.
        if (!SDKCore.isLiveServer()) {
            ((HttpRequestBase) request).addHeader("CLIENT-AUTH", "No Cert");
        }

        HttpClient sslClient = sslClient();
        HttpResponse response;
        String httpResponseStr;

        // The finally block shuts down the connection manager even when execute throws. Such
        // exceptions leave call, so the callback is not invoked and postHandle does not run.
        try {
            if(mCookieStore != null)
            {
                HttpContext localContext = new BasicHttpContext();
                localContext.setAttribute("http.cookie-store", mCookieStore);
                // Execute the call and obtain the response
                response = sslClient.execute(request, localContext);
            }
            else{
                // Execute the call and obtain the response
                response = sslClient.execute(request);
            }
            // Read the response of the request executed
            httpResponseStr = response.getEntity() != null
                    ? convertStreamToString(response.getEntity().getContent()) : "";
        } finally {
            sslClient.getConnectionManager().shutdown();
        }

        ServiceResponse serviceResponse = mCallback.getResponse();

        Map<String,String> headers = new HashMap<String,String>();
        // If a header name repeats, the later value replaces the earlier one in the map.
        for(Header h : response.getAllHeaders())
        {
            headers.put(h.getName(), h.getValue());
            Logging.d(LOG_TAG, mRequest.getLoggingName() + " RESPONSE HEADERS: " + h.getName() + h.getValue());
        }
        Logging.d(LOG_TAG, mRequest.getLoggingName() + " RESPONSE: " + response.getStatusLine().getStatusCode() + " httpResponseStr: " + httpResponseStr);

        // An empty body is replaced by a status message and sent to basicHttpFailureResponse;
        // otherwise the body is parsed. In both branches the network response is built with the
        // not-modified flag set to true.
        if (StringUtil.isEmpty(httpResponseStr))
        {
            String parseErr = NetworkUtils.getBasicHttpStatusErrorMessage(response.getStatusLine().getStatusCode());
            ServiceNetworkResponse snr = new ServiceNetworkResponse(response.getStatusLine().getStatusCode(),  parseErr.getBytes(),headers, true);
            serviceResponse.basicHttpFailureResponse(snr);
        }
        else
        {
            ServiceNetworkResponse snr = new ServiceNetworkResponse(response.getStatusLine().getStatusCode(),  httpResponseStr.getBytes(),headers, true);
            serviceResponse.parseResponse(snr);
        }

        // The callback runs before postHandle here, whereas the Volley listeners run postHandle
        // first.
        mCallback.invoke(serviceResponse);

        // Notify the request interceptor of a completed request
        if (mRequestInterceptor != null) {
            mRequestInterceptor.postHandle(mRequest, mCallback);
        }

        // The success flag comes from the parsed response, not from the HTTP status alone.
        return serviceResponse.isSuccess();
    }

    /**
     * Builds the entity with StringEntity's default charset, unlike the UTF-8 entity built in
     * call.
     */
    private StringEntity getStringEntityPayload () throws Exception{

        // get the data
        String json = mRequest.getPayloadAsString();

        // build the StringEntity
        StringEntity se = new StringEntity(json);

        return se;
    }

    /******************************
     * Builds the http client; off the live server it uses its own socket factory
     *****************************/
    private HttpClient sslClient() {

        // Each call gets a new client, so no connections are reused between tasks.
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, NETWORK_TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, NETWORK_TIMEOUT_MS);
        HttpClient client = new DefaultHttpClient(params);

        // Off the live server, server checks and the accepted issuers come from the platform's
        // default trust manager, and this trust manager is wrapped in a TLS context. The socket
        // factory uses browser-compatible hostname checks and is registered for https on port 443.
        // The client is then rebuilt on the same connection manager and parameters. If any step
        // throws, the client built above is returned unchanged.
        if (!AllServers.isLive()) {
            try {
                final X509TrustManager platformTm = defaultTrustManager();
                X509TrustManager tm = new X509TrustManager() {

                    @Override
                    public void checkClientTrusted(X509Certificate[] chain,
                                                   String authType) throws CertificateException {
                    }

                @Override
                public void checkServerTrusted(X509Certificate[] chain,
                        String authType) throws CertificateException {
                    platformTm.checkServerTrusted(chain, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return platformTm.getAcceptedIssuers();
                }
            };

            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, new TrustManager[] { tm }, null);
            SSLSocketFactory ssf = new MySSLSocketFactory(ctx);

            ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            ClientConnectionManager ccm = client.getConnectionManager();
            ccm.getSchemeRegistry().register(new Scheme("https", ssf, 443));
            client = new DefaultHttpClient(ccm, client.getParams());
            } catch (Exception ex) {
                // do nothing...
            }
        }
        return client;
    }

    /**
     * Initialising the factory with a null KeyStore loads the platform's default trust store; the
     * first X509TrustManager found is returned, and KeyStoreException is thrown when there is
     * none.
     */
    private static X509TrustManager defaultTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        for (TrustManager t : tmf.getTrustManagers()) {
            if (t instanceof X509TrustManager) {
                return (X509TrustManager) t;
            }
        }
        throw new KeyStoreException("No X509TrustManager available");
    }


    /**
     * Apache SSLSocketFactory subclass whose two createSocket overloads both draw sockets from the
     * sslContext field instead of the parent's own context.
     */
    public class MySSLSocketFactory extends SSLSocketFactory {
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            TrustManager tm = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[] {};
                }
            };

            sslContext.init(null, new TrustManager[] { tm }, null);
        }

        /**
         * This constructor uses the given context in place of the one the field initializer
         * created; sslClient calls it with its TLS context.
         */
        public MySSLSocketFactory(SSLContext context) throws KeyManagementException,
                NoSuchAlgorithmException, KeyStoreException,
                UnrecoverableKeyException {
            super(null,null,null);
            sslContext = context;
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port,
                                   boolean autoClose) throws IOException, UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host,
                    port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }


    /**
     * Reads the whole stream into a string. The stream is left open.
     */
    private String convertStreamToString(InputStream is) {
        // The "\\A" delimiter matches only at the start of input, so next returns the whole stream
        // as one token, and an empty stream yields "". Bytes are decoded with the platform default
        // charset.
        @SuppressWarnings("resource")
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
