/*
 * Sends each ServiceRequest through a Volley request queue and reports the outcome to the
 * request's InternalServiceCallback. Callers take the shared instance from getInstance and must
 * call init with a Context before submit, because submit adds to the queue that init creates.
 * submit lets an optional interceptor take the request, fails at once when there is no network,
 * and may hand the request to the access control manager for a credential refresh. Otherwise it
 * builds a Volley JsonRequest whose two listeners parse the result into the callback's response,
 * run the interceptor's postHandle, check for error code 520003 and finally invoke the callback.
 * The interceptor given to setInterceptor is read by every later submission and by listeners of
 * requests already queued.
 */
package com.paypal.merchant.sdk.internal.service;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.domain.credentials.Credentials;
import com.paypal.merchant.sdk.domain.credentials.OAuthCredentials;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.authentication.AccessControlManager;
import com.paypal.merchant.sdk.internal.authentication.AccessControlManagerImpl;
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

import java.util.Map;

/**
 * This class uses the volley library in order to
 * implement the network operations required for
 * performing remote calls to PayPal services.
 *
 */
public class ServiceInterfaceVolleyImpl implements ServiceInterface {

    private static final String LOG_TAG = ServiceInterfaceVolleyImpl.class.getSimpleName();
    /**
     * Created eagerly and returned by getInstance; its queue stays null until init runs.
     */
    private static ServiceInterfaceVolleyImpl serviceInterface = new ServiceInterfaceVolleyImpl();
    /**
     * Set only by init; submit uses it without a null check, while cancelPendingRequest skips the
     * call when it is null.
     */
    private RequestQueue mVolleyRequestQueue;
    /**
     * Read both when submitting and again when a listener fires, so replacing it also changes
     * postHandle handling for requests already in the queue.
     */
    private ServiceRequestInterceptor mRequestInterceptor;

    /**
     * Retrieves an instance of this interface service.
     *
     * @return The volley implementation of the service interface
     */
    public static ServiceInterface getInstance() {
        return serviceInterface;
    }

    /**
     * Set the request interceptor which will be used to pre and post process when requests are made.
     * @param requestInterceptor the interceptor to use, or null for none
     */
    @Override
    public void setInterceptor(ServiceRequestInterceptor requestInterceptor)
    {
        this.mRequestInterceptor = requestInterceptor;
    }

    /**
     * A null implementation as there are no tasks managed by volley.
     *
     * @return false, since there are no threads currently in progress
     */
    @Override
    public boolean hasTasks() {
        // Requests live in the Volley queue rather than in tasks kept by this object, so there is
        // nothing to report.
        return false;
    }

    /**
     * Initializes this service interface, therefore initializing volley
     * and creating a volley request queue.
     */
    @Override
    public void init(Context context) {
        // Each call creates and starts a new queue and replaces the field; requests already in an
        // earlier queue are then out of reach of cancelPendingRequest.
        mVolleyRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Does nothing; this object holds no cookie store of its own to clear.
     */
    @Override
    public void clearCookieStore() {

    }

    /**
     * Executes a call to the passed in requests URI.
     * this method will execute the request uses the constructed
     * volley request queue, and Volley will determine when the request
     * thread should execute.
     */
    @Override
    public void submit(final ServiceRequest request, final InternalServiceCallback callback) {
        // Allow an interceptor to take over this request instead of it being queued here.
        if ((mRequestInterceptor == null) || (!mRequestInterceptor.intercept(request, callback))) {
            // With no network the response gets error 01016 and the callback runs at once on the
            // submitting thread; neither preHandle nor postHandle is called on this path.
            if (! SDKCore.isNetworkAvailable()) {
                Logging.e(LOG_TAG, "Network Unavailable Error");
                ServiceResponse response = callback.getResponse();
                response.addError(new ServiceError("01016", "ERROR DURING NETWORK CALL",
                        "no network available"));
                callback.invoke(response);
                return;
            }
            //Central Place to get the credentials
            final AccessControlManager accessControlManager = AccessControlManagerImpl.getInstance();
            // The credential check applies only to OAuth credentials, and only when the manager
            // asks for it.
            final Credentials creds = SDKCore.getCredentials();
            // The listeners capture this flag, so a later 520003 error either starts a credential
            // refresh or only notifies authentication listeners, depending on its value at submit
            // time.
            final boolean performCredentialsCheck = (creds != null) && (creds instanceof OAuthCredentials) && (accessControlManager.shouldPerformCredentialCheck());

            //If performCredentialsCheck is true, Check if user has valid creds
            if (performCredentialsCheck && !accessControlManager.isHavingValidCredentials()) {
                //Trigger Auth
                accessControlManager.refreshCredentials(request, callback);
                // refreshCredentials now owns the request and the callback; nothing is queued here
                // and this method does not invoke the callback.
                return;
            }


            int method;
            // Maps the SDK's request method to Volley's constant; any value not listed here is
            // sent as GET.
            switch (request.getRequestMethod()) {
                case GET:
                    method = Request.Method.GET;
                    break;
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
            }

            // Receives every response Volley treats as a success; parseNetworkResponse below
            // passes the raw NetworkResponse through unchanged, so all parsing happens in this
            // listener.
            Response.Listener successListener = new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse networkResponse) {
                    Logging.logNetworkCallResult(request, networkResponse);
                    // A non-empty body is always parsed. An empty body is parsed as "{}" only when
                    // the status is 200 and the response type accepts empty bodies. Any other
                    // empty response is not parsed at all, but the callback is still invoked
                    // below.
                    if (networkResponse.data != null && networkResponse.data.length > 0) {
                        ServiceNetworkResponse serviceResponse = new ServiceNetworkResponse(networkResponse.statusCode, networkResponse.data,
                                networkResponse.headers, networkResponse.notModified);

                        callback.getResponse().parseResponse(serviceResponse);
                    } else if(networkResponse.statusCode == 200 && callback.getResponse().canHandleEmptyResponse()) {
                        ServiceNetworkResponse emptyServiceResponse = new ServiceNetworkResponse(networkResponse.statusCode, new String("{}").getBytes(),
                                networkResponse.headers, networkResponse.notModified);
                        callback.getResponse().parseResponse(emptyServiceResponse);
                    }

                    // Notify the request processor of a completed request
                    if (mRequestInterceptor != null) {
                        // postHandle runs after parsing and before the callback, so the
                        // interceptor sees the parsed response.
                        mRequestInterceptor.postHandle(request, callback);
                    }

                    // Error code 520003, compared ignoring case, marks invalid credentials. When
                    // the credential check applies, the manager takes the request and callback,
                    // and this listener returns without invoking the callback. Otherwise
                    // authentication listeners are notified once for each matching error, and the
                    // callback still runs.
                    for (com.paypal.networking.domain.ServiceError error : callback.getResponse().getErrors()) {
                        if (error.getErrorCode().equalsIgnoreCase("520003")) {
                            if (performCredentialsCheck) {
                                //Request new credentials
                                accessControlManager.onInvalidCredentials(request, callback);
                                return;
                            } else {
                                PayPalHereSDK.notifyAuthenticationListeners();
                            }
                        }
                    }
                    callback.invoke(callback.getResponse());
                }
            };

            // Handles Volley failures. When an HTTP response is attached, its body is parsed as a
            // service error, or is replaced by a status message when it is empty. With no
            // response, as after a timeout or connection failure, error 01031 is added instead.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (volleyError.networkResponse != null) {
                        //get the raw http response
                        String parseErr = new String(volleyError.networkResponse.data);
                        //check if the raw http response contains json of a ServiceCallErrorResponse
                        if (StringUtil.isEmpty(parseErr)) {
                            //no json but still an error present
                            parseErr = NetworkUtils.getBasicHttpStatusErrorMessage(volleyError.networkResponse.statusCode);
                            ServiceNetworkResponse serviceResponse = new ServiceNetworkResponse(volleyError.networkResponse.statusCode,
                                    parseErr.getBytes(), volleyError.networkResponse.headers, volleyError.networkResponse.notModified);

                            // basicHttpFailureResponse is given the status message in place of the
                            // empty body, so the response still carries a readable error.
                            callback.getResponse().basicHttpFailureResponse(serviceResponse);
                        } else {
                            ServiceNetworkResponse serviceResponse = new ServiceNetworkResponse(volleyError.networkResponse.statusCode,
                                    parseErr.getBytes(), volleyError.networkResponse.headers, volleyError.networkResponse.notModified);

                            callback.getResponse().parseResponse(serviceResponse);
                        }

                        // Notify the request processor of a completed request
                        if (mRequestInterceptor != null) {
                            mRequestInterceptor.postHandle(request, callback);
                        }
                        // Logs the raw body or the status message, whichever was used above, after
                        // postHandle has run.
                        Logging.logNetworkCallErrorResult(request, parseErr);
                    } else {

                        // The Volley message can be null, so a placeholder keeps the log line
                        // readable.
                        String logErrorMessage = "ERROR MESSAGE : ";
                        if (volleyError.getMessage() == null) {
                            logErrorMessage += "[NONE RECEIVED]";
                        } else {
                            logErrorMessage += volleyError.getMessage().toString();
                        }
                        Logging.logNetworkCallErrorResult(request, logErrorMessage);
                        ServiceError error = new ServiceError("01031", "We were unable to process the Http Request", null);
                        ServiceResponse response = callback.getResponse();
                        response.addError(error);

                        // Notify the request processor of a completed request
                        if (mRequestInterceptor != null) {
                            mRequestInterceptor.postHandle(request, callback);
                        }
                    }
                    // Same 520003 handling as the success listener: with the credential check the
                    // manager takes over and the callback is skipped, otherwise listeners are
                    // notified and the callback runs.
                    for (com.paypal.networking.domain.ServiceError error : callback.getResponse().getErrors()) {
                        if (error.getErrorCode().equalsIgnoreCase("520003")) {
                            if (performCredentialsCheck) {
                                //Request new credentials
                                accessControlManager.onInvalidCredentials(request, callback);
                                return;
                            } else {
                                PayPalHereSDK.notifyAuthenticationListeners();
                            }
                        }
                    }
                    callback.invoke(callback.getResponse());
                    return;
                }
            };

            // The payload is read once here; Volley sends this string as the request body.
            String requestJsonBody = request.getPayloadAsString();
            Logging.logServiceCallRequest(request);
            // The anonymous subclass reads headers, priority and content type from the
            // ServiceRequest each time Volley asks for them, not once at construction.
            JsonRequest<ServiceRequest> volleyRequest = new JsonRequest<ServiceRequest>(
                    method, request.getURI(), requestJsonBody,
                    successListener, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return request.getHeaderValues();
                }

                @Override
                protected Response parseNetworkResponse(
                        NetworkResponse response) {
                    // Wraps the raw response as a success, with a cache entry built from its
                    // headers, leaving all parsing to successListener.
                    return Response.success(response,
                                    HttpHeaderParser.parseCacheHeaders(response));
                }

                @Override
                public Priority getPriority() {
                    // Priorities map by enum name. A null priority gives NORMAL, and a name that
                    // Volley's Priority lacks makes valueOf throw IllegalArgumentException.
                    Priority priority = Priority.NORMAL;
                    if (request.getPriority() != null) {
                        priority = Priority.valueOf(request.getPriority().name());
                    }
                    return priority;
                }

                @Override
                public String getBodyContentType() {
                    // A null or empty content type from the request falls back to JsonRequest's
                    // default.
                    String bodyContentType = request.getBodyContentType();
                    if (StringUtil.isNotEmpty(bodyContentType))
                        return bodyContentType;
                    else
                        return super.getBodyContentType();
                }
            };

            // getCurrentTimeout returns the request's timeout every time, so the backoff
            // multiplier never lengthens an attempt. For example, a timeout of 15000 ms with 2
            // retries gives up to three attempts of 15000 ms each.
            volleyRequest.setRetryPolicy(new DefaultRetryPolicy(request.getMaxNetworkTimeout(),
                    request.getMaxRetries(), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT) {

                @Override
                public int getCurrentTimeout() {
                    return request.getMaxNetworkTimeout();
                }

                @Override
                public int getCurrentRetryCount() {
                    return super.getCurrentRetryCount();
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    // Before delegating, each retry is recorded as an error on the callback's
                    // response. With an HTTP response, the code is its status and the message says
                    // whether retries remain, judged by the count before super.retry increments
                    // it. Without one, the code is 01038 and the message carries the cause or a
                    // placeholder. These entries pile up, so a later success still lists them.
                    NetworkResponse volleyNetworkResponse = error.networkResponse;
                    if ((volleyNetworkResponse != null)
                            && getCurrentRetryCount() < request.getMaxRetries()) {
                        callback.getResponse().addError(
                                new ServiceError(""
                                        + volleyNetworkResponse.statusCode,
                                        "ATTEMPTING NETWORK RETRY ....",
                                        new String(
                                                volleyNetworkResponse.data)));
                    } else if ((volleyNetworkResponse != null) && getCurrentRetryCount() >= request.getMaxRetries()) {
                        callback.getResponse().addError(
                                new ServiceError(""
                                        + volleyNetworkResponse.statusCode,
                                        "MAX NETWORK RETRIES REACHED",
                                        new String(
                                                volleyNetworkResponse.data)));
                    } else if ((error != null) && (error.getCause() != null)) {
                        callback.getResponse().addError(
                                new ServiceError("01038",
                                        "ERROR DURING NETWORK RETRY", error.getCause().toString()));
                    } else {
                        callback.getResponse().addError(
                                new ServiceError("01038",
                                        "ERROR DURING NETWORK RETRY",
                                        "no error cause available"));
                    }
                    // super.retry counts the attempt and rethrows the error once no attempts
                    // remain, which routes the request to errorListener.
                    super.retry(error);
                }

            });

            // The tag is the request's class name, so cancelling by that name cancels every queued
            // request of the same class.
            volleyRequest.setTag(request.getClass().getName());
            //Call the preHandle intercept just before actually queuing up the request
            if (mRequestInterceptor != null) {
                // Runs on the submitting thread, only after the interceptor declined to take the
                // request.
                mRequestInterceptor.preHandle(request);
            }
            // Needs init to have run first, because the queue is null until then.
            mVolleyRequestQueue.add(volleyRequest);

        }
    }

    @Override
    public void cancelPendingRequest(Object tag) {
        // Before init nothing is cancelled; the tag must be non-null, since it is also used in the
        // log message.
        if (mVolleyRequestQueue != null) {
            mVolleyRequestQueue.cancelAll(tag);
            Logging.d(LOG_TAG, "CANCELED REQUEST WITH CLASS NAME" + tag.toString());
        }
    }
}
