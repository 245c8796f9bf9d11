package com.paypal.here.communication.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.NetworkUtils;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceInterface;
import com.paypal.networking.ServiceRequest;
import com.paypal.networking.ServiceRequestInterceptor;
import com.paypal.networking.ServiceResponse;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Map;

/**
 * Implementation of the ServiceInterface to perform service calls using Volley library
 */
public class GingerbreadServiceInterfaceVolley implements ServiceInterface
{
    private static final String LOG_TAG = GingerbreadServiceInterfaceVolley.class.getSimpleName();
    /**
     * One process-wide instance. init, setInterceptor and the cookie store are shared by every
     * caller.
     */
    private static final GingerbreadServiceInterfaceVolley SERVICE_INTERFACE = new GingerbreadServiceInterfaceVolley();
    private CookieManager _cookieManager;
    private ServiceRequestInterceptor _requestInterceptor;
    private RequestQueue _requestQueue;

    /**
     * Retrieve an instance to the service interface
     *
     * @return the service interface instance
     */
    public static ServiceInterface getInstance()
    {
        return SERVICE_INTERFACE;
    }

    /**
     * Initialize the network layer as part of the application initialization
     * Ex. Instantiate request queues, Cookie handler etc..
     *
     * @param context the application context
     */
    @Override
    public void init(Context context)
    {
        // Later calls keep the first queue and cookie manager, and their context is ignored.
        if (_requestQueue == null)
        {
            _requestQueue = Volley.newRequestQueue(context, new GingerbreadHttpStack());

            //
            // accept all cookies and install the cookie manager as the default handler
            //
            _cookieManager = new CookieManager();
            _cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            // setDefault is process-wide, so any connection that consults the default cookie
            // handler shares this store.
            CookieHandler.setDefault(_cookieManager);
        }
    }

    /**
     * Method to set the request interceptor to modify requests and responses within the context of the core application logic.
     *
     * @param requestInterceptor interceptor which is set to modify requests and responses within the context of the core application logic
     */
    @Override
    public void setInterceptor(ServiceRequestInterceptor requestInterceptor)
    {
        _requestInterceptor = requestInterceptor;
    }

    /**
     * Submit a service request for processing
     *
     * @param request  the service request to be submitted for processing
     * @param callback the internal service callback to notify the caller with once the request has been processed.
     */
    @Override
    public void submit(final ServiceRequest request, final InternalServiceCallback callback)
    {
        // When intercept returns true, the interceptor owns the request. The network check,
        // preHandle and enqueueing below are all skipped.
        if ((_requestInterceptor == null) || (!_requestInterceptor.intercept(request, callback)))
        {
            //
            //first check for network availability before proceeding with request execution
            //
            if (!SDKCore.isNetworkAvailable())
            {
                //
                //if there is no network, then assume we have an error occurred
                //
                Logging.e(LOG_TAG, "Network Unavailable Error");
                // Offline errors are delivered synchronously, before submit returns, and
                // postHandle is not called for them.
                final ServiceError error = new ServiceError("01016", "ERROR DURING NETWORK CALL", "no network available");
                final ServiceResponse response = callback.getResponse();
                response.addError(error);

                callback.invoke(response);
            }
            else
            {
                int method;

                // Any method other than POST, PUT or DELETE is sent as GET.
                switch (request.getRequestMethod())
                {
                    case POST:
                        method = Request.Method.POST;
                        break;
                    case PUT:
                        method = Request.Method.PUT;
                        break;
                    case DELETE:
                        method = Request.Method.DELETE;
                        break;
                    default:
                        method = Request.Method.GET;
                        break;
                }

                // Volley delivers these listener callbacks on the main thread.
                Response.Listener listener = new Response.Listener<NetworkResponse>()
                {
                    @Override
                    public void onResponse(NetworkResponse response)
                    {
                        Logging.logNetworkCallResult(request, response);

                        //
                        //a non-empty body is always parsed; an empty body only when the response can handle it
                        //
                        if (response.data.length > 0)
                        {
                            final ServiceNetworkResponse serviceNetworkResponse = new ServiceNetworkResponse(response.statusCode, response.data, response.headers,
                                    response.notModified);
                            callback.getResponse().parseResponse(serviceNetworkResponse);
                        }
                        else if (response.statusCode == 200 && callback.getResponse().canHandleEmptyResponse())
                        {
                            //
                            // certain calls can handle empty response, in those cases treat it as an empty JSON object
                            //
                            final ServiceNetworkResponse serviceNetworkResponse = new ServiceNetworkResponse(response.statusCode, "{}".getBytes(), response.headers,
                                    response.notModified);
                            callback.getResponse().parseResponse(serviceNetworkResponse);
                        }

                        // postHandle runs after parsing and before invoke, so the interceptor sees
                        // the parsed response.
                        if (_requestInterceptor != null)
                        {
                            _requestInterceptor.postHandle(request, callback);
                        }
                        callback.invoke(callback.getResponse());
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        if (volleyError.networkResponse != null)
                        {
                            // The error body is decoded with the platform default charset.
                            String data = new String(volleyError.networkResponse.data);

                            if (StringUtil.isEmpty(data))
                            {
                                //
                                //the response came back empty, so use a basic message for the HTTP status
                                //
                                data = NetworkUtils.getBasicHttpStatusErrorMessage(volleyError.networkResponse.statusCode);

                                final ServiceNetworkResponse serviceResponse = new ServiceNetworkResponse(volleyError.networkResponse.statusCode, data.getBytes(),
                                        volleyError.networkResponse.headers, volleyError.networkResponse.notModified);

                                // The response receives the generic status message rather than a
                                // server body.
                                callback.getResponse().basicHttpFailureResponse(serviceResponse);
                            }
                            else
                            {
                                final ServiceNetworkResponse serviceResponse = new ServiceNetworkResponse(volleyError.networkResponse.statusCode, data.getBytes(),
                                        volleyError.networkResponse.headers, volleyError.networkResponse.notModified);
                                callback.getResponse().parseResponse(serviceResponse);
                            }

                            if (_requestInterceptor != null)
                            {
                                _requestInterceptor.postHandle(request, callback);
                            }
                            // An empty body is logged using the substituted status message.
                            Logging.logNetworkCallErrorResult(request, data);
                        }
                        else
                        {
                            //
                            //an error occurred for the request
                            //that is not due to the sever
                            //
                            final String message = volleyError.getMessage() == null ? "ERROR MESSAGE : [NONE RECEIVED]" : volleyError.getMessage().toString();

                            Logging.logNetworkCallErrorResult(request, message);
                            Logging.d(LOG_TAG, "RESPONSE BODY: [NONE RECEIVED]");
                            Logging.d(LOG_TAG, volleyError.getMessage() == null ? "ERROR MESSAGE : [NONE RECEIVED]" : volleyError.getMessage());

                            final ServiceError error = new ServiceError("01031", "We were unable to process the Http Request", null);
                            final ServiceResponse response = callback.getResponse();

                            response.addError(error);

                            if (_requestInterceptor != null)
                            {
                                _requestInterceptor.postHandle(request, callback);
                            }
                        }
                        // Both error branches end here, so the callback is invoked exactly once
                        // per delivered error.
                        callback.invoke(callback.getResponse());
                    }
                };


                final String payload = request.getPayloadAsString();
                Logging.logServiceCallRequest(request);
                Logging.d(LOG_TAG, "method : " + method + " , URI : " + request.getURI() + " , Payload : " + payload);

                // A null payload sends no body. Otherwise JsonRequest sends the payload as UTF-8.
                JsonRequest<ServiceRequest> jsonRequest = new JsonRequest<ServiceRequest>(method, request.getURI(), payload, listener,
                        errorListener)
                {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError
                    {
                        return request.getHeaderValues();
                    }

                    //
                    //customize the request priority for Volley
                    //
                    @Override
                    public com.android.volley.Request.Priority getPriority()
                    {
                        // Mapping is by enum name, so every request priority name must also exist
                        // in Volley's Priority, or valueOf throws IllegalArgumentException.
                        return request.getPriority() != null ? com.android.volley.Request.Priority.valueOf(request.getPriority().name()) :
                                com.android.volley.Request.Priority.NORMAL;
                    }

                    //
                    //pass the raw network response through to the listener
                    //
                    @Override
                    protected Response parseNetworkResponse(NetworkResponse response)
                    {
                        // The raw NetworkResponse is handed to the listener unparsed, together
                        // with a cache entry built from its headers.
                        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
                    }

                    /**
                     * Returns the content type of the POST or PUT body.
                     */
                    @Override
                    public String getBodyContentType()
                    {
                        String bodyContentType = request.getBodyContentType();

                        //
                        //if this is empty, try to let volley figure it out
                        //
                        return !StringUtil.isNotEmpty(bodyContentType) ? super.getBodyContentType() : bodyContentType;
                    }
                };

                final RetryPolicy retryPolicy = new DefaultRetryPolicy(request.getMaxNetworkTimeout(),
                        request.getMaxRetries(), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
                {
                    @Override
                    public int getCurrentTimeout()
                    {
                        // The timeout comes from the request on every attempt, so it never grows
                        // between retries.
                        return request.getMaxNetworkTimeout();
                    }

                    @Override
                    public int getCurrentRetryCount()
                    {
                        return super.getCurrentRetryCount();
                    }

                    @Override
                    public void retry(com.android.volley.VolleyError volleyError) throws com.android.volley.VolleyError
                    {
                        final NetworkResponse networkResponse = volleyError.networkResponse;

                        if (networkResponse != null && getCurrentRetryCount() < request.getMaxRetries())
                        {
                            // The status code becomes the error code and the raw body becomes the
                            // detail.
                            callback.getResponse().addError(
                                    new ServiceError("" + networkResponse.statusCode, "ATTEMPTING NETWORK RETRY ....",
                                            new String(networkResponse.data)));
                        }
                        else if (networkResponse != null && getCurrentRetryCount() >= request.getMaxRetries())
                        {
                            callback.getResponse().addError(
                                    new ServiceError("" + networkResponse.statusCode, "MAX NETWORK RETRIES REACHED", new String(
                                            networkResponse.data)));
                        }
                        else if (volleyError.getCause() != null)
                        {
                            callback.getResponse().addError(
                                    new ServiceError("01038", "ERROR DURING NETWORK RETRY", volleyError.getCause().toString()));
                        }
                        else
                        {
                            callback.getResponse().addError(
                                    new ServiceError("01038", "ERROR DURING NETWORK RETRY", "no error cause available"));
                        }

                        // super.retry throws once the request's retries are used up, which fails
                        // the request so the error listener runs; otherwise the request is sent
                        // again. Errors added above stay on the response alongside its own.
                        super.retry(volleyError);
                    }
                };

                //
                //Set the retry policy from the request's timeout and retry settings
                //
                jsonRequest.setRetryPolicy(retryPolicy);

                //
                //Set the tag of the request to the name of the request class for cancelation purposes
                //
                jsonRequest.setTag(request.getClass().getName());

                //
                //Enqueue the request
                //
                if (_requestInterceptor != null)
                {
                    // preHandle runs only for requests that are actually enqueued, never for
                    // intercepted or offline ones.
                    _requestInterceptor.preHandle(request);
                }
                _requestQueue.add(jsonRequest);
            }
        }
    }

    @Override
    public boolean hasTasks()
    {
        // Always false, whatever is still queued.
        return false;
    }

    /**
     * clear out any cookies in our cookie store
     */
    @Override
    public void clearCookieStore()
    {
        _cookieManager.getCookieStore().removeAll();
    }

    /**
     * Volley will terminate any outstanding pending requests for the specified Tag value.
     *
     * @param tag the request tag which should match up with that in submit()
     */
    @Override
    public void cancelPendingRequest(final Object tag)
    {
        //
        //Be sure that there is a request queue
        //
        if (_requestQueue != null)
        {
            // Volley delivers nothing to cancelled requests, so their callbacks are never invoked.
            _requestQueue.cancelAll(tag);
            Logging.d(LOG_TAG, "CANCELED REQUEST WITH CLASS NAME" + tag.toString());
        }
    }
}
