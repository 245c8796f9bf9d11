/*
 * Holds the downloaded feature-map script and turns it into a RemoteInstructionsDTO in two steps.
 * parseResponse(ServiceNetworkResponse) stores the body text in _data; an empty body makes
 * onFailure load the bundled raw featuremap resource instead. parseResponse(handler, jsProcessor)
 * must come after that, because it runs the script's getFeatureMap function over _data. That call
 * passes country, app version, SDK level and device type, then Gson parses the returned featureMap
 * JSON and the result goes to the handler. isModified tells a fresh download apart from a
 * not-modified reply.
 */
package com.paypal.here.communication.requests.featuremap;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.paypal.android.base.commons.lang.Action;
import com.paypal.android.base.util.PlatformUtil;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.communication.data.remoteinstructions.RemoteInstructionsDTO;
import com.paypal.here.util.js.JavaScriptProcessor;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.networking.ServiceResponse;
import com.paypal.networking.domain.AbstractResponse;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GetRemoteInstructionsResponse extends AbstractResponse implements
        ServiceResponse<String, ServiceNetworkResponse> {

    private ServiceNetworkResponse _networkResponse;

    private String _appVersionCode;

    private final Context _context;

    private final Gson _objectMapper;

    /**
     * Script text, filled by the network body or by the bundled fallback in onFailure; null until
     * one of those has run.
     */
    private String _data;

    private static final String TABLET = "tablet";

    private static final String PHONE = "phone";

    private static final String JS_PROPERTY_NAME = "featureMap";

    private static final String JS_FUNCTION_NAME = "getFeatureMap";

    /**
     * LOG_TAG is initialised only when Lazy is first touched, because a nested class is loaded on
     * first use.
     */
    static class Lazy {
        public static final String LOG_TAG = GetRemoteInstructionsResponse.class.getSimpleName();

        private Lazy() {
        }
    }

    public GetRemoteInstructionsResponse(Context context, Gson objectMapper, String
            appVersionCode) {
        _context = context;
        _objectMapper = objectMapper;
        _appVersionCode = appVersionCode;
    }

    @Override
    public void parseResponse(ServiceNetworkResponse networkResponse) {
        _networkResponse = networkResponse;
        // Decoded with the platform default charset.
        _data = new String(networkResponse.data);
        // An empty body is not an error for callers: onFailure substitutes the bundled script and
        // still reports success if it reads.
        if (StringUtils.isEmpty(_data)) {
            onFailure(networkResponse);
        } else {
            onSuccess(_data);
        }
    }

    public void parseResponse(final DefaultResponseHandler<RemoteInstructionsDTO, Void>
            responseHandler, JavaScriptProcessor jsProcessor) {
        Action<Void, String> jsonFromJsCallback = new Action<Void, String>() {
            @Override
            public Void invoke(String dataFromJS) {
                // Gson returns null rather than a DTO for some inputs, such as empty text; that
                // case is passed to onError with a null argument.
                RemoteInstructionsDTO dto = _objectMapper.fromJson(dataFromJS,
                        RemoteInstructionsDTO.class);
                if (dto == null) {
                    responseHandler.onError(null);
                } else {
                    responseHandler.onSuccess(dto);
                }
                return null;
            }
        };
        // The arguments from getJavaScriptFunctionParams are passed positionally, and the result
        // is read from the featureMap property as a String.
        jsProcessor.getDataFromJS(_data, JS_FUNCTION_NAME, getJavaScriptFunctionParams(),
                JS_PROPERTY_NAME, String.class, jsonFromJsCallback);
    }

    public boolean isModified() {
        // A null network response counts as not modified, as does a reply whose notModified flag
        // is set.
        return getNetworkResponse() != null && !getNetworkResponse().notModified;
    }

    @Override
    public void basicHttpFailureResponse(ServiceNetworkResponse networkResponse) {
        _networkResponse = networkResponse;
        // The HTTP status becomes the error code and the raw body the message; _data and isSuccess
        // are left untouched.
        this.addError(new ServiceError(String.valueOf(networkResponse.statusCode), "", new
                String(networkResponse.data)));
    }

    @Override
    public void onSuccess(String parsedObject) {
        // Only the flag is set; the text itself is already held in _data.
        isSuccess = true;
    }

    /**
     * Falls back to the feature map bundled with the app.
     */
    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        // readLine strips line endings and the lines are appended with no separator, so the
        // bundled script must not depend on line breaks.
        StringBuilder b = new StringBuilder();
        InputStream is = this._context.getResources().openRawResource(R.raw.featuremap);
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line;
        try {
            while ((line = br.readLine()) != null) {
                b.append(line);
            }
            _data = b.toString();
            onSuccess(_data);
        } catch (IOException | JsonSyntaxException e) {
            // A read failure leaves _data as it was and marks the response unsuccessful.
            isSuccess = false;
        } finally {
            // The reader is closed whether reading succeeded or not; a failure while closing is
            // ignored.
            try {
                br.close();
            } catch (IOException ignored) {
            }
        }
    }

    private Object[] getJavaScriptFunctionParams() {
        // Order is country code, app version code, SDK level, then phone or tablet. The country is
        // the last good login country when known, otherwise the device locale country.
        String deviceType = MyApp.isPhone() ? PHONE : TABLET;
        return new Object[]{(MyApp.getLastGoodLoginCountry() != null ? MyApp
                .getLastGoodLoginCountry() : PlatformUtil.getDeviceLocaleCountry()).getCode(),
                _appVersionCode, Build.VERSION.SDK_INT, deviceType};
    }

    @Override
    public String getCorrelationId() {
        return "";
    }

    @Override
    public void setCorrelationId(String correlationId) {
    }

    @Override
    public ServiceNetworkResponse getNetworkResponse() {
        return _networkResponse;
    }

    @Override
    public boolean canHandleEmptyResponse() {
        return false;
    }

}
