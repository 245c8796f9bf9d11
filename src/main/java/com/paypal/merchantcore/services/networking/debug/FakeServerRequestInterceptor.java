/*
 * Serves canned JSON responses in place of real network calls when the fake server is on, and can
 * capture real responses to files. intercept derives a request name from the last URI path
 * segment, adds a configured response type, loads the matching canned body, parses it into the
 * callback's response object and posts the callback to the main thread. postHandle runs after a
 * real response arrives and, when capture is enabled, saves its body under the request name plus
 * an error suffix. Both paths name requests through Tools.getRequestName, so captured and canned
 * files share one naming scheme.
 */
package com.paypal.merchantcore.services.networking.debug;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.paypal.android.base.commons.app.AppStatusService;
import com.paypal.android.base.util.StringUtils;
import com.paypal.merchantcore.services.AppConfigurationContext;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceRequest;
import com.paypal.networking.ServiceRequestInterceptor;
import com.paypal.networking.ServiceResponse;
import com.paypal.networking.domain.ServiceError;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.util.Collections;

public class FakeServerRequestInterceptor implements ServiceRequestInterceptor {

  /**
   * Supplies the fake-server flag checked on every intercept call.
   */
  private final AppStatusService _appStatusService;
  /**
   * Maps a request name to a response type that selects a variant of the canned body.
   */
  private final AppConfigurationContext _appConfigurationContext;
  /**
   * Reads canned responses and writes captured ones; getResponse yields an empty string when no
   * asset matches.
   */
  private final ResponseProvider _responseProvider;

  /**
   * Constructor of FakeServerRequestInterceptor. Initializes the service/context/provider in
   * preparation to intercept requests when Fake mode in turned on.
   *
   * @param appStatusService The hub of application-wide service whose status may change during the
   * lifecycle of the application.
   * @param appConfigurationContext The context where application-wide configuration settings are
   * held and managed.
   * @param responseProvider The thing that provides fake responses to these fake requests.
   */
  public FakeServerRequestInterceptor(AppStatusService appStatusService,
                                      AppConfigurationContext appConfigurationContext,
                                      ResponseProvider responseProvider) {
    this._appStatusService = appStatusService;
    this._appConfigurationContext = appConfigurationContext;
    this._responseProvider = responseProvider;
  }

  /**
   * Does nothing; fake handling happens in intercept and capture happens in postHandle.
   */
  @Override
  public void preHandle(ServiceRequest request) {

  }

  @Override
  public void postHandle(ServiceRequest serviceRequest, InternalServiceCallback internalServiceCallback) {
    // Capture needs a real network response body, so any missing object along this chain ends the
    // call silently.
    if (serviceRequest == null || internalServiceCallback == null
        || internalServiceCallback.getResponse() == null || internalServiceCallback.getResponse().getNetworkResponse() == null) {
      return;
    }

    ServiceResponse response = internalServiceCallback.getResponse();
    StringBuilder errorCode = getErrorCode(response);
    boolean isRequestCaptureEnabled = isRequestCaptureEnabled();
    String jsonResponse = new String(response.getNetworkResponse().data);

    if (!StringUtils.isEmpty(jsonResponse) && isRequestCaptureEnabled) {
      _responseProvider.saveResponse(getRequestName(serviceRequest) + errorCode.toString(), jsonResponse);
    }

  }

  /**
   * Returns false here, so responses are saved only by a subclass that overrides this method.
   */
  public boolean isRequestCaptureEnabled() {
    return false;
  }

  private StringBuilder getErrorCode(ServiceResponse response) {

    StringBuilder errorCode = new StringBuilder("");
    // Only the first error is used, and the captcha-required and captcha-expired codes add no
    // suffix, so those responses are saved under the plain request name. Example: request name
    // login with first error code E1 gives the key login_errE1.
    if (response.hasErrors()) {
      String firstErrorCode = response.getErrors().get(0).getErrorCode();
      if (StringUtils.isNotEmpty(firstErrorCode) &&
          !firstErrorCode.equals("01031") /* Captcha is required */ &&
          !firstErrorCode.equals("01034") /* Captcha has Expired */) {
        errorCode.append("_err").append(firstErrorCode);
      }
    }
    return errorCode;

  }

  @Override
  public boolean intercept(ServiceRequest serviceRequest, final InternalServiceCallback internalServiceCallback) {

    final boolean intercept = _appStatusService.isFakeServerEnabled();

    if (intercept) {

      String requestName = getRequestName(serviceRequest);

      String responseType = _appConfigurationContext.getResponseType(requestName);

      // Example: request login with response type twofarequired becomes login_twofarequired; a
      // type that is empty or equal to the name leaves the name unchanged.
      if (!requestName.equals(responseType) && !StringUtils.isEmpty(responseType)) {
        requestName = requestName + "_" + responseType;
      }

      String jsonResponse = _responseProvider.getResponse(requestName);

      if (StringUtils.isNotEmpty(jsonResponse)) {
        ServiceNetworkResponse serviceNetworkResponse;
        // These two variants are delivered with HTTP status 401, and every other canned body with
        // 200.
        if (requestName.equals("login_twofarequired") || requestName.equals("login_twofarequiredmultiplephonenumbers")) {
            serviceNetworkResponse = new ServiceNetworkResponse(401, jsonResponse.getBytes(), Collections.<String, String>emptyMap(), true);
        } else {
            serviceNetworkResponse = new ServiceNetworkResponse(200, jsonResponse.getBytes(), Collections.<String, String>emptyMap(), true);
        }
        internalServiceCallback.getResponse().parseResponse(serviceNetworkResponse);
      }
      else {
        // With no canned body, an empty JSON object is parsed with status 200 so the callback
        // still fires.
        ServiceNetworkResponse serviceNetworkResponse = new ServiceNetworkResponse(200, "{}".getBytes(), Collections.<String, String>emptyMap(), true);
        internalServiceCallback.getResponse().parseResponse(serviceNetworkResponse);
      }

      // Call the callback after a delay, mimicking service latency in fake server mode.

      Runnable callbackRunnable = new Runnable() {
        @Override
        public void run() {
          internalServiceCallback.invoke(internalServiceCallback.getResponse());
        }
      };
      // Posting to the main looper keeps the callback asynchronous even at the default zero
      // latency; a subclass can override getFakeServerLatency to add delay.
      new Handler(Looper.getMainLooper()).postDelayed(callbackRunnable, getFakeServerLatency());

    }

    // Returns the flag itself, so the result is true exactly when a fake response was set up and
    // its callback scheduled.
    return intercept;

  }

  public String getRequestName(ServiceRequest serviceRequest) {
    return Tools.getRequestName(serviceRequest);
  }

  public int getFakeServerLatency() {
    return 0;
  }

  public static class Tools {
    public static String getRequestName(ServiceRequest serviceRequest) {
      // Example: path /v1/get_user_info gives the last segment get_user_info and the name
      // getuserinfo; stripping underscores means base names never contain one.
      String uriStringPath = Uri.parse(serviceRequest.getURI()).getPath();
      String[] parts = uriStringPath.split("/");
      String requestId = parts[parts.length - 1];
      return requestId.replaceAll("_", "");
    }
  }
}
