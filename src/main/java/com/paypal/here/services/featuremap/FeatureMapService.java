/*
 * Fetches remote instructions from the server and applies the feature map chosen for the last
 * login country (or the device locale) and the Android SDK level. Applying it turns the error
 * reporter on or off, may set an authentication override, and replaces the list of app alerts.
 * getFeatureMap submits the request, and FeatureMapHandler decides whether to parse the result.
 * RemoteInstructionsResponseHandler then stores the instructions in the shared
 * AppConfigurationContext and invokes the caller's callback. Alert message text is looked up first
 * in a bundled per-country JSON resource, and a server request is made only when that lookup
 * yields nothing.
 */
package com.paypal.here.services.featuremap;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.util.PlatformUtil;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.commons.Constants;
import com.paypal.here.communication.data.remoteinstructions.AppAlert;
import com.paypal.here.communication.data.remoteinstructions.FeatureMap;
import com.paypal.here.communication.data.remoteinstructions.ProductFeatures;
import com.paypal.here.communication.data.remoteinstructions.RemoteInstructionsDTO;
import com.paypal.here.communication.requests.appalert.AppAlertLanguage;
import com.paypal.here.communication.requests.appalert.AppAlertRequest;
import com.paypal.here.communication.requests.appalert.AppAlertResponse;
import com.paypal.here.communication.requests.featuremap.GetRemoteInstructions;
import com.paypal.here.communication.requests.featuremap.GetRemoteInstructionsResponse;
import com.paypal.here.domain.reporting.PPHErrorReporter;
import com.paypal.here.services.AppConfigurationContext;
import com.paypal.here.util.js.JavaScriptProcessor;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FeatureMapService implements IFeatureMap {

    private final PPHErrorReporter _pphErrorReporter;

    private AppConfigurationContext _appConfigurationContext;

    private ServiceInterface _serviceInterface;
    
    private Context _context;

    private final Gson _objectMapper;
    
    private String _appVersionCode;

    /**
     * Starts empty, so both severity queries return empty lists until a feature map has been
     * applied; each applied map replaces the whole list.
     */
    private List<AppAlert> _appAlerts;
    
    /**
     * Null until setJavaScriptProcessor is called; the current value is passed as it stands to
     * every parseResponse call.
     */
    private JavaScriptProcessor _javaScriptProcessor;
    
	public FeatureMapService(final PPHErrorReporter pphErrorReporter, 
											AppConfigurationContext appConfigurationContext, 
											ServiceInterface serviceInterface,
											Context context, 
											final Gson objectMapper,
                                            String appVersionCode) {
        _pphErrorReporter = pphErrorReporter;
        _appConfigurationContext = appConfigurationContext;
        _serviceInterface = serviceInterface;
        _context = context;
        _objectMapper = objectMapper;
        _appVersionCode = appVersionCode;
        _appAlerts = new ArrayList<AppAlert>();
    }

    @Override
	public void getFeatureMap(final FeatureMapServiceCallback callback) {
        Logging.d("PPHSDK","Going to see if we need a new feature map!");
        final GetRemoteInstructions request = new GetRemoteInstructions();
        final GetRemoteInstructionsResponse response = new GetRemoteInstructionsResponse(_context, _objectMapper, _appVersionCode);
        _serviceInterface.submit(request, new FeatureMapHandler(response, callback));
    }

    @Override
    public void getAppAlertMessage(String messageID, DefaultResponseHandler<String, PPError<PPError.BasicErrors>> callback) {
    	String message = fetchMessageFromLocalFile(messageID);
    	if(StringUtils.isNotEmpty(message)){
    		callback.onSuccess(message);
    	}
    	else{
    		fetchMessageFromServer(messageID, callback);
    	}
    }

    @Override
    public List<String> getAlertsWithSeverityZero() {
        return getAlertIDsWithSeverity(0);
    }

    @Override
    public List<String> getAlertsWithSeverityOne() {
        return getAlertIDsWithSeverity(1);
    }

    /**
     * Keeps, in list order, the IDs of alerts whose severity matches and which report themselves
     * applicable; duplicates are not removed. It reads whichever list _appAlerts holds at call
     * time.
     */
    private List<String> getAlertIDsWithSeverity(int severity){
        final List<String> alerts = new ArrayList<String>();
        for(AppAlert alert : _appAlerts){
            if(alert.getAlertSeverity() == severity && alert.isApplicable()){
                alerts.add(alert.getAlertID());
            }
        }

        return alerts;
    }

    /**
     * Returns an empty string when there is no bundled resource for the language, and null when
     * the resource has no entry for messageID.
     */
    private String fetchMessageFromLocalFile(String messageID) {
    	String message = "";
    	int id = getFeatureMapLanguage().getId();
    	// A negative resource id means no bundled file, so the empty default is returned.
    	if(id >= 0){
	    	final InputStream rawResource = _context.getResources().openRawResource(id);
	        final Type type = new TypeToken<Map<String, String>>() {}.getType();
		    final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(rawResource));
		    try {
		        // The whole resource is read as one flat JSON object of string keys to string
		        // values.
		        Map<String, String> responseHashMap = _objectMapper.fromJson(bufferedReader, type);
		        message = responseHashMap.get(messageID);
		    } finally {
		        try {
		            bufferedReader.close();
		        } catch (IOException e) {
		            Logging.d("PPHSDK", "Could not close alert message resource");
		        }
		    }
    	}
    	return message;
    }

    private void fetchMessageFromServer(String messageID, 
			final DefaultResponseHandler<String, PPError<PPError.BasicErrors>> callback) {
    	// The server request uses the same country-derived language as the local lookup.
    	final AppAlertRequest appAlertRequest = new AppAlertRequest(getFeatureMapLanguage().getLang());
        final AppAlertResponse response = new AppAlertResponse(_objectMapper);
        _serviceInterface.submit(appAlertRequest, new AppAlertResponseHandler(messageID, response, callback));
	}
	
    /**
     * The country comes from the last good login if there is one, otherwise from the device
     * locale. US, AU, GB, HK and JP map to their own languages, and any other country falls back
     * to US. For example, GB gives UK and FR gives US.
     */
    private AppAlertLanguage getFeatureMapLanguage() {
    	String country = (MyApp.getLastGoodLoginCountry() != null ? MyApp.getLastGoodLoginCountry() : PlatformUtil.getDeviceLocaleCountry()).getLocale().getCountry();
        AppAlertLanguage lang = AppAlertLanguage.US;
        if (country.equalsIgnoreCase("US")) {
            lang = AppAlertLanguage.US;
        } 
        else if (country.equalsIgnoreCase("AU")) {
            lang = AppAlertLanguage.AU;
        } 
        else if (country.equalsIgnoreCase("GB")) {
            lang = AppAlertLanguage.UK;
        } 
        else if (country.equalsIgnoreCase("HK")) {
            lang = AppAlertLanguage.HK;
        }
        else if (country.equalsIgnoreCase("JP")) {
            lang = AppAlertLanguage.JP;
        }
		return lang;
	}

	class FeatureMapHandler implements InternalServiceCallback<GetRemoteInstructionsResponse> {

        GetRemoteInstructionsResponse _response;

        FeatureMapServiceCallback _externalCallback;

        public FeatureMapHandler(final GetRemoteInstructionsResponse requestResponse, final FeatureMapServiceCallback callback) {
            _response = requestResponse;
            _externalCallback = callback;
        }

        @Override
        public void invoke(GetRemoteInstructionsResponse arg) {
            // Read before any parsing, so that having no stored instructions forces a parse even
            // when the server reports the map as unmodified.
            final RemoteInstructionsDTO instructions = _appConfigurationContext.getRemoteInstructions();
            RemoteInstructionsResponseHandler callback = new RemoteInstructionsResponseHandler();
            // After onFailure records the network response, parsing is still attempted with the
            // same handler.
            if(arg.hasErrors()) {
                Logging.d("PPHSDK","Fetching new feature map failed!");
                arg.onFailure(arg.getNetworkResponse());
                arg.parseResponse(callback,_javaScriptProcessor);
            } else {
                // When the map is unmodified and instructions are already stored, nothing is
                // parsed and the caller is told at once.
                if(arg.isModified() || instructions == null) {
                    Logging.d("PPHSDK","Parsing new feature map!");
                    arg.parseResponse(callback,_javaScriptProcessor);
                } else {
                    _externalCallback.invoke();
                }
            }
        }

        /**
         * A null DTO still overwrites the stored instructions and still invokes the caller; only
         * the error-reporter, override and alert updates are skipped.
         */
        private void onFeaturemapResponseAvailable( RemoteInstructionsDTO remoteInstructions) {
            if(remoteInstructions!=null){
                // The carrier code is chosen the same way as the alert language: last good login
                // country, else device locale.
                final String carrier = MyApp.getLastGoodLoginCountry()!=null ? MyApp.getLastGoodLoginCountry().getCode() : PlatformUtil.getDeviceLocaleCountry().getCode();
                final int versionCode = Build.VERSION.SDK_INT;
                // The map is picked by country code together with the Android SDK level.
                FeatureMap fm = remoteInstructions.getFeatureMap(carrier, versionCode);
                if(fm.isErrorLoggingEnabled()) {
                    _pphErrorReporter.enable();
                } else {
                    _pphErrorReporter.disable();
                }
                setAuthenticationOverride(fm);
                // Replaces the alert list rather than merging with the previous one.
                _appAlerts = fm.getAppAlerts();
            }
            _appConfigurationContext.setRemoteInstructions(remoteInstructions);
            _externalCallback.invoke();
        }

        /**
         * Only the exact, case-sensitive values GMADAPTER and OAUTH set an override; any other
         * value, or no value, leaves the current override unchanged.
         */
        private void setAuthenticationOverride(FeatureMap fm) {
            Optional<String> authoPlugin = fm.getValue(ProductFeatures.authentication_override);
            if(authoPlugin.hasValue()){
                if(authoPlugin.getValue().equals("GMADAPTER")){
                    _appConfigurationContext.setAuthenticationOverride(Constants.LOGIN_METHODS.GMAPI);
                } else if (authoPlugin.getValue().equals("OAUTH")){
                    _appConfigurationContext.setAuthenticationOverride(Constants.LOGIN_METHODS.OAUTH);
                } 
            }
        }


        @Override
        public GetRemoteInstructionsResponse getResponse() {
            return _response;
        }

         /**
          * Bridges the parse result back to the enclosing handler: success applies the DTO, and an
          * error only notifies the caller.
          */
         class RemoteInstructionsResponseHandler implements DefaultResponseHandler<RemoteInstructionsDTO, Void> {

            private RemoteInstructionsResponseHandler() {}

            @Override
            public void onSuccess(RemoteInstructionsDTO remoteInstructions) {
                onFeaturemapResponseAvailable(remoteInstructions);

            }

            /**
             * On a parse error the external callback is invoked and the stored instructions stay as they are.
             */
            @Override
            public void onError(Void error) {
                _externalCallback.invoke();
            }

        }

    }

   /**
    * Picks the requested message out of the full set of messages returned by the server.
    */
   class AppAlertResponseHandler implements InternalServiceCallback<AppAlertResponse> {
    	
    	AppAlertResponse _response;
    	
    	String _messageId;
    	
    	DefaultResponseHandler<String, PPError<PPError.BasicErrors>> _externalCallback;
    	
    	public AppAlertResponseHandler(String messageId, final AppAlertResponse requestResponse, final DefaultResponseHandler<String, PPError<PPError.BasicErrors>> callback) {
            _response = requestResponse;
            _externalCallback = callback;
            _messageId = messageId;
        }

        @Override
        public void invoke(AppAlertResponse response) {
            // A failed request still goes to onSuccess, with an empty string, so onError is never
            // called here; on success a messageId absent from the map yields null.
            if (response.isSuccess()) {
                final Map<String, String> messageMap = response.getParsedMessages();
                _externalCallback.onSuccess(messageMap.get(_messageId));
            } else {
                _externalCallback.onSuccess("");
            }
        }

        @Override
        public AppAlertResponse getResponse() {
            return _response;
        }
    }

    /**
     * Affects only parses started after this call.
     */
    public void setJavaScriptProcessor(JavaScriptProcessor processor) {
        _javaScriptProcessor = processor;
    }
}
