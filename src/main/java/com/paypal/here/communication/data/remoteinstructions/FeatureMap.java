/*
 * Turns one merged, Gson-deserialized map of remote settings into typed lookups. The constructor
 * runs setFeatureMap, which copies selected string settings and the reporting URLs into an
 * enum-keyed map and fills the alert, logging, feature and reader lists. It then builds the
 * SupportedVersions rule and the global error-logging flag from their own keys. Getters read that
 * state afterward, override is the only way to change the string map once it is built, and the
 * lists are handed out as the live instances.
 */
package com.paypal.here.communication.data.remoteinstructions;

import com.google.gson.internal.LinkedTreeMap;
import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class that represents the feature map that is deserialized
 * from the remote instructions DTO object
 */
public class FeatureMap {
    /**
     * Key of the section that RemoteInstructionsDTO merges first, so product and API sections can
     * override its settings.
     */
    public static final String DEFAULT_FEATURES_KEY = "ALL";

    /**
     * Holds merchant IDs in hashed form: each entry is the decimal String.valueOf of an ID's
     * hashCode, matched by isErrorLoggingEnabled(String).
     */
    private final List<String> _loggingMerchantList = new ArrayList<String>();
    @SuppressWarnings("FieldCanBeLocal")
    private final List<String> _avaliableFeatureList = new ArrayList<String>();
    @SuppressWarnings("FieldCanBeLocal")
    private final List<String> _avaliableReaderList = new ArrayList<String>();
    @SuppressWarnings("FieldCanBeLocal")
    private final List<AppAlert> _appAlerts = new ArrayList<AppAlert>();

    /**
     * Enum-keyed store for single string settings and the two reporting URLs. getValue, the typed
     * getters and override all go through it.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final Map<ProductFeatures, String> _map = new HashMap<ProductFeatures, String>();
    @SuppressWarnings("FieldCanBeLocal")
    private final SupportedVersions _supportedVersions;

    private final boolean _errorLoggingEnabled;

    public FeatureMap(Map<String, Object> rawMap) {
        setFeatureMap(rawMap);
        // supported_versions must be a nested map of strings. When the key is absent, the shared
        // DEFAULT rule is used instead.
        if (rawMap.containsKey(ProductFeatures.supported_versions.name())) {
            final Map<String, String> versions = (Map<String, String>) rawMap.get(ProductFeatures.supported_versions.name());

            final String supportedVersions = versions.get(ProductFeatures.versions.name());
            final String upgradePossibleStr = versions.get(ProductFeatures.upgrade_possible.name());
            final String upgradeUrl = versions.get(ProductFeatures.upgrade_url.name());

            // A missing or empty upgrade_possible counts as true. Any other text goes through
            // Boolean.parseBoolean, so only a case-insensitive "true" gives true.
            final boolean upgradePossible = StringUtils.isNotEmpty(upgradePossibleStr) ? Boolean.parseBoolean(upgradePossibleStr) : true;

            _supportedVersions = (new SupportedVersions(supportedVersions, upgradePossible, upgradeUrl));
        } else {
            _supportedVersions = SupportedVersions.DEFAULT;
        }

        if (rawMap.containsKey(ProductFeatures.log_handled_exceptions_all.name())) {
            // The value must already be a JSON boolean, because the cast to Boolean fails on a
            // string.
            _errorLoggingEnabled = (Boolean) rawMap.get(ProductFeatures.log_handled_exceptions_all.name());
        } else {
            _errorLoggingEnabled = false;
        }
    }

    @SuppressWarnings("unchecked")
    private void setFeatureMap(Map<String, Object> detailsMap) {
        // Cleared first so each call starts from an empty map. The list fields are only appended
        // to.
        _map.clear();
        if (detailsMap!=null) {
            // These two settings are nested objects, and only their "url" entry is stored. The raw
            // Map cast lets an Object value go into the String-typed map. A null section is
            // skipped, unlike the string settings below, which are copied whenever the key exists,
            // even with a null value.
            if (detailsMap.get(ProductFeatures.web_manage_users.name()) != null){
                ((Map) _map).put(ProductFeatures.web_manage_users, ((Map<String,Object>)detailsMap.get(ProductFeatures.web_manage_users.name())).get("url"));
            }
            if (detailsMap.get(ProductFeatures.web_fulfillment.name()) != null) {
                ((Map) _map).put(ProductFeatures.web_fulfillment, ((Map<String, Object>) detailsMap.get(ProductFeatures.web_fulfillment.name())).get("url"));
            }
            if(detailsMap.containsKey(ProductFeatures.checkin_tipping.name())){
                _map.put(ProductFeatures.checkin_tipping, (String)detailsMap.get(ProductFeatures.checkin_tipping.name() ) );
            }
            if(detailsMap.containsKey(ProductFeatures.is_emv.name())){
                _map.put(ProductFeatures.is_emv, (String)detailsMap.get(ProductFeatures.is_emv.name() ) );
            }
            if(detailsMap.containsKey(ProductFeatures.merchant_reports.name())){
                _map.put(ProductFeatures.merchant_reports, (String)detailsMap.get(ProductFeatures.merchant_reports.name() ) );
            }
            if(detailsMap.containsKey(ProductFeatures.support_number.name())){
                _map.put(ProductFeatures.support_number, (String)detailsMap.get(ProductFeatures.support_number.name() ) );
            }
            if(detailsMap.containsKey(ProductFeatures.soft_descriptor.name())){
                _map.put(ProductFeatures.soft_descriptor, (String)detailsMap.get(ProductFeatures.soft_descriptor.name() ) );
            }
            if(detailsMap.containsKey(ProductFeatures.return_policy.name())){
                _map.put(ProductFeatures.return_policy, (String)detailsMap.get(ProductFeatures.return_policy.name() ) );
            }
            if(detailsMap.containsKey(ProductFeatures.authentication_override.name())){
                _map.put(ProductFeatures.authentication_override, (String)detailsMap.get(ProductFeatures.authentication_override.name() ) );
            }
            // When this section exists, both URLs are stored and a missing or empty one becomes
            // "", so the reporting getters return "". Without the section they return null.
            if (detailsMap.containsKey(ProductFeatures.reporting_endpoints.name())){
                //Get the urls for liveURL and debugURL from the feature Map
                Map<String, String> urlMap;
                urlMap = (Map<String,String> ) detailsMap.get(ProductFeatures.reporting_endpoints.name());
                String debugURL = urlMap.get(ProductFeatures.debug.name());
                String liveURL = urlMap.get(ProductFeatures.live.name());

                //Initialize the live URL and the debug URL to empty if and when the feature URLs are empty
                debugURL = StringUtils.isEmpty(debugURL)?"":debugURL;
                liveURL = StringUtils.isEmpty(liveURL)?"":liveURL;
                //Store the URLs in the FeatureMap
                _map.put(ProductFeatures.debug, debugURL);
                _map.put(ProductFeatures.live, liveURL);
            }
            parseAlerts(detailsMap);//extract the alerts from the feature map
            setupLogginglist(detailsMap);//extract the logging list from the feature map
            setupAvaliableFeatures(detailsMap);//extract the supported features from the feature map
            setupAvaliableReaders(detailsMap);//extract the supported readers from the feature map
        }
    }

    private void setupAvaliableFeatures(Map<String, Object> detailsMap){
    	if(detailsMap.containsKey(ProductFeatures.available_features.name())){
     		// The value must be a JSON array, which Gson yields as an ArrayList. Its entries are
     		// appended, so duplicates are kept.
     		final ArrayList<String> avaliableFeatures = (ArrayList<String>)detailsMap.get(ProductFeatures.available_features.name());
    		_avaliableFeatureList.addAll(avaliableFeatures);
    	}
    }
    
    private void setupAvaliableReaders(Map<String, Object> detailsMap){
    	if(detailsMap.containsKey(ProductFeatures.available_readers.name())){
     		final ArrayList<String> avaliableReaders = (ArrayList<String>)detailsMap.get(ProductFeatures.available_readers.name());
    		_avaliableReaderList.addAll(avaliableReaders);
    	}
    }
        
    private void setupLogginglist(Map<String, Object> detailsMap){
    	if (detailsMap.containsKey(ProductFeatures.log_handled_exceptions.name())){
    		// Entries are the hashed merchant IDs described on the field, and the same array rules
    		// apply as for the feature list.
    		final ArrayList<String> loggingMerchantList = (ArrayList<String>)detailsMap.get(ProductFeatures.log_handled_exceptions.name());
    		_loggingMerchantList.addAll(loggingMerchantList);
    	}
    }
    
    private void parseAlerts(Map<String, Object> detailsMap)
    {
    	if (detailsMap.containsKey(ProductFeatures.alerts.name())){
    		// Each array element is a Gson object map. Severity must be a numeric string, because
    		// Integer.valueOf throws NumberFormatException for anything else, including a missing
    		// value.
    		final ArrayList<Object> alerts = (ArrayList<Object>)detailsMap.get(ProductFeatures.alerts.name());
    		
    		for (Object obj : alerts)
    		{
    			Map<String, Object> alert =   (LinkedTreeMap<String, Object>)obj;
    			String id = (String)alert.get(AppAlert.APP_ALERT_ID);
    			
    			int severity = Integer.valueOf((String)alert.get(AppAlert.APP_ALERT_SEVERITY));
    			String androidAPI = (String)alert.get(AppAlert.APP_ALERT_DEVICE_ANDROID_API);
    			String appVersionCode = (String)alert.get(AppAlert.APP_ALERT_APP_VERSION_CODE);
    			String actionURL = (String)alert.get(AppAlert.APP_ALERT_ACTION_URL);
    			AppAlert appAlert = new AppAlert(id,severity);
    			appAlert.getDeviceAndroidAPI().addAll(parseAndroidAPI(androidAPI));
    			// A missing regex or action URL becomes "", which AppAlert.isApplicable treats as
    			// no version restriction.
    			appAlert.setAppVersionCodeRegex(StringUtils.isEmpty(appVersionCode)?"":appVersionCode);
    			appAlert.setActionURL(StringUtils.isNotEmpty(actionURL)?actionURL:"");
    			_appAlerts.add(appAlert);
    		}
    	}
    }
    
    private List<Integer> parseAndroidAPI(String androidAPIs)
    {
    	List<Integer> androidAPIList =  new ArrayList<Integer>();
    	if (!StringUtils.isEmpty(androidAPIs))
    	{
    		// The input is comma-separated levels with optional spaces, so "21, 23" gives [21,
    		// 23]. A non-numeric entry throws NumberFormatException and aborts the whole parse.
    		String[] apis = androidAPIs.split(",");
    		
    		for (String api : apis )
    		{
    			androidAPIList.add(Integer.valueOf(api.trim()));
    		}
    	}
    	
    	return androidAPIList;
    }

    public String getWebFulfillment(){
        return _map.get(ProductFeatures.web_fulfillment);
    }

    public String getSupportNumber(){
        return _map.get(ProductFeatures.support_number);
    }

    /**
     * Return the URL to send the reporting information.
     * String may be blank.
     * @return The used REST endpoint for reporting.
     * If the app is on LiveServer(Production) then it returns only the
     * liveURL. If the app is on StageServer(Stage/Debug) then it
     * returns only the debug URL.
     */
    public String getReportingURL(){
        return MyApp.isLiveServer()?_map.get(ProductFeatures.live):_map.get(ProductFeatures.debug);
    }

    /**
     * Return the URL to send the reporting information.
     * String may be blank.
     * @return The used REST endpoint for reporting the live merchants.
     */
    public String getReportingLiveURL(){
        return _map.get(ProductFeatures.live);
    }

    /**
     * Return the URL to send the reporting information.
     * String may be blank.
     * @return The used REST endpoint for reporting the debug merchants(Staging).
     */
    public String getReportingDebugURL(){
        return _map.get(ProductFeatures.debug);
    }

    public String getWebManageUsers() {
        return _map.get(ProductFeatures.web_manage_users);
    }
    
    public List<AppAlert> getAppAlerts() {
		return _appAlerts;
	}
    
    public AppAlert getAppAlert(String alertID)
    {
    	AppAlert appAlert  = null;
    	// The loop does not stop at a match, so when IDs repeat the last one wins. It returns null
    	// when nothing matches.
    	for (AppAlert alert : _appAlerts)
    	{
    		if (alert.getAlertID().equals(alertID))
    		{
    			appAlert = alert;
    		}
    	}
    	 return appAlert ;
    }

    public Optional<String> getValue(ProductFeatures key){
        // Returns absent only when the key was never stored. A key stored with an empty string
        // yields that string.
        return _map.containsKey(key)?Optional.of(_map.get(key)):Optional.<String>absent();
    }

    public SupportedVersions getSupportedVersions(){
        return _supportedVersions;
    }
    
    public boolean isErrorLoggingEnabled()
    {
    	return _errorLoggingEnabled;
    }
    
    public boolean isErrorLoggingEnabled(String merchantID)
    {
    	if(StringUtils.isEmpty(merchantID)) {return false;}
    	// The ID is compared by its hashCode text. For example, the ID "ab" hashes to 97*31+98 =
    	// 3105 and matches the list entry "3105".
    	return _loggingMerchantList.contains(String.valueOf(merchantID.hashCode()));
    }
    
    public List<String> getAvaliableFeatureList(){
    	return _avaliableFeatureList;
    }
    
    public List<String> getAvaliableReaderList(){
    	return _avaliableReaderList;
    }
    
    /**
     * Package-private. It replaces or adds one string setting after parsing and has no effect on
     * the lists or the version rule.
     */
    void override(ProductFeatures key, String value) {
        _map.put(key, value);
    }
}
