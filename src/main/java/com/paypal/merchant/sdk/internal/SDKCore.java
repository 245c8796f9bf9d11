/*
 * Holds the SDK's process-wide state in static fields and hands it to the rest of the library
 * through static getters and setters. The class is never instantiated. init must run first: it
 * stores the Android context and brings up the networking, logging, server, location, risk,
 * feature-map and tracking services in a fixed order. Later calls read that context and state,
 * including preferences, the default currency, network checks and the active merchant. Credentials
 * are set directly or parsed from a composite token string, and that parsing also picks the server
 * environment. In debug mode, extra switches select a mock server, a fake merchant country and the
 * EMV configuration stage.
 */
package com.paypal.merchant.sdk.internal;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.ebay.riskmodule.SourceApp;
import com.paypal.android.lib.riskcomponent.RiskComponent;
import com.paypal.merchant.sdk.MerchantManager;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.DeviceCompatibility;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.credentials.Credentials;
import com.paypal.merchant.sdk.domain.credentials.OAuthCredentials;
import com.paypal.merchant.sdk.internal.compatibility.DeviceCompatibilityPrivate;
import com.paypal.merchant.sdk.internal.compatibility.DeviceCompatibilityServiceImpl;
import com.paypal.merchant.sdk.internal.domain.Country;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.GooglePlayLocationServiceImpl;
import com.paypal.merchant.sdk.internal.service.LocationService;
import com.paypal.merchant.sdk.internal.service.LocationServiceImpl;
import com.paypal.merchant.sdk.internal.service.ServiceInterfaceImpl;
import com.paypal.merchant.sdk.internal.service.ServiceInterfaceVolleyImpl;
import com.paypal.merchant.sdk.internal.tracking.TrackingService;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.merchant.sdk.tracking.TrackingListener;
import com.paypal.networking.ServiceInterface;

import java.io.InputStream;
import java.math.BigDecimal;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKCore {

	// ----------- Private Fields --------------------

    private static final String LOG_TAG						= SDKCore.class.getSimpleName();
	/**
	 * Per-country lookup shared by getCurrentCountry and getDefaultCurrency. It is created when
	 * the class loads, so it is usable even before init.
	 */
	private static PerCountryInterface m_pci 				= new PerCountryInterfaceImpl();
	/**
	 * Gates every debug-only path: the TLS setup in init, mock-server selection, mock country
	 * tokens and manual EMV stage choice.
	 */
	private static boolean mSDKDebugFlag 					= false;//this is the debug variable
	private static final String INSTALL_GUID 				= "InstallationGUID";
	private static final String LOG_PROPERTIES_DIR 			= "raw/log.properties";
	private static final String IS_DEBUG 					= "isDebug";
    private static final String SDK_FEATURE_MAP_DIR 		= "raw/sdk_feature_map.json";
	private static final String SDK_VERSION					= "sdkVersion";
	private static String mVersion = null;
	private static String mVersionForAutomatedTestRunner	= null;
	private static String mAppID                            = null;
	private static String mLoggingGuid						= null;
	private static String sdkVersion = "1.6.1";
	/**
	 * Null until init runs. Every method that reads preferences, the package manager or system
	 * services needs init to have been called first.
	 */
	private static Context mContext							= null; //context has been set from the init method
	private static boolean isNetworkAvailable 				= true;
    private static ArrayList<String> sEMVConfigStages = new ArrayList<String>();
    private static final String SOFTWARE_REPO_LIVE_STAGE = "production-stage";
    private static final String SOFTWARE_REPO_STAGE_DEFAULT_VALUE = "dev-stage-3";
    private static final String SOFTWARE_REPO_LIVE = "production";
    /**
     * Cached by getEMVConfigStage on first read. After that, later server changes do not alter it
     * unless setEMVConfigStage resets it.
     */
    private static String sEMVConfigStage = null;//when null, the stage is chosen from the current server
    private static Credentials sCredentials;
    private static NetworkConnectivityReceiver		mNetworkConnectivityReceiver 					= NetworkConnectivityReceiver.getInstance();
    /**
     * Both coordinates stay at 0.0 until setLastKnownLocation is called.
     */
    private static double 							mLastKnownLatitude								= 0.0;
    private static double 							mLastKnownLongitude								= 0.0;
    private static LocationService	 				mLocationService;
    private static BigDecimal mSignatureThreshold;

    private static boolean                          mIsMiuraEmulationForAutomationTestingEnabled    = false; //this is used for automation testing
    /**
     * Only counts when isDebug is also true (see isMockServerBeingUsed). init clears it at its
     * end.
     */
    private static boolean                          mIsMockServerBeingUsed                          = false;
    private static String 													sFakeAccessTokenForMockServer							= null;
    private static final String MOCK_ACCESS_TOKEN_US_ACCOUNT = "SDK_SIMULATOR_ACCESS_TOKEN_US_ACCOUNT";
    private static final String MOCK_ACCESS_TOKEN_UK_ACCOUNT = "SDK_SIMULATOR_ACCESS_TOKEN_UK_ACCOUNT";
    private static final String MOCK_ACCESS_TOKEN_AU_ACCOUNT = "SDK_SIMULATOR_ACCESS_TOKEN_AU_ACCOUNT";
    private static TrackingService mTrackingService;
    private static boolean mEnableContactlessPayments = true;
    private static DeviceCompatibilityPrivate sDeviceCompatibility;

    private static ServiceInterface volleyServiceInterface;

    private static MerchantManager merchantManager;


    // ----------- Private Constructor --------------------

	//this class is made private, so that it cannot be instantiated
	private SDKCore(){

	}

	// ----------- Static Methods --------------------

    public static boolean isNetworkAvailable() {
        // Reads the live connection state from the system, so mContext must already be set by
        // init.
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network, for example airplane mode, gives false rather than an exception.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void setNetworkAvailable(boolean isAvailable) {
        Logging.d(LOG_TAG + " setNetworkAvailable", "isAvailable : " + isAvailable);
        isNetworkAvailable = isAvailable;
    }

    /**
     * The app ID is stored before the rest of init runs, so anything init starts can already read
     * it.
     */
    public static void init(Context mContext, String appID, String serverString){

        setAppID(appID);
        init(mContext, serverString);

	}

	public static void init(Context context, String serverName){

		// The context is stored first because nearly every following step reads mContext or
		// getContext.
		SDKCore.mContext	= context;
		// Starts each init with a zero signature threshold until setSignatureThresholdValue
		// supplies one.
		mSignatureThreshold = BigDecimal.ZERO;
		if(isDebug()){
			// Only in debug: installs an HttpsURLConnection socket factory built from the
			// platform's default trust managers.
			nukeSSLErrors();
		}
		ServiceInterfaceImpl.getInstance().init(mContext);
		volleyServiceInterface = ServiceInterfaceVolleyImpl.getInstance();
		volleyServiceInterface.init(mContext);

		Logging.init(context);
		// The server table must be initialised before setNamedServer can pick an entry from it.
		AllServers.Init();
		SDKCore.setNamedServer(serverName);
		// The installation GUID and the app version are set before the risk thread below starts,
		// because that thread passes both to RiskComponent.
		SDKCore.setupInstallGUID();

		SDKCore.setApplicationInfo();
		initNetworkConnectivityReceiver();
		mLocationService = getLocationServiceInstance();
		// Starts location updates and then asks for a current fix from whichever implementation
		// getLocationServiceInstance chose.
		mLocationService.startLocationService();
		mLocationService.getCurrentLocation();

		merchantManager = MerchantManagerImpl.getInstance();

		// Risk-component setup runs on its own thread so init returns without waiting for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				RiskComponent.getInstance().init(mContext, SDKCore.getInstallationGUID(), SourceApp.PAYPAL, SDKCore.getVersion());
			}
		}).start();

		setupDebugFromProperty();
		SDKFeatureMap.getInstance().initialize();
		DeviceCompatibilityServiceImpl.getInstance().fetchDeviceCompatibilityMap();
		mTrackingService = TrackingService.getInstance();
		// Resets the mock flag that setNamedServer may have set at the start of init.
		mIsMockServerBeingUsed = false;

	}

    public static void setDeviceCompatibilityModel(DeviceCompatibilityPrivate deviceCompatibility) {
        sDeviceCompatibility = deviceCompatibility;
    }

    public static DeviceCompatibility getDeviceCompatibilityModel() {
        return sDeviceCompatibility;
    }

    private static LocationService getLocationServiceInstance() {
        // Prefers the Google Play location service when its provider is enabled, and otherwise
        // falls back to LocationServiceImpl.
        if(GooglePlayLocationServiceImpl.getInstance().isLocationProviderEnabled())
            return GooglePlayLocationServiceImpl.getInstance();
        return LocationServiceImpl.getInstance();
    }

    public static LocationService getLocationService() {
        return mLocationService;
    }

    private static void initNetworkConnectivityReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The receiver stays registered on the context passed to init. Each further init call
        // registers it again.
        getContext().registerReceiver(mNetworkConnectivityReceiver, intentFilter);
    }

    public static void addTrackingListener(TrackingListener mTrackingListener){
        // Requires init, because mTrackingService is only assigned there.
        mTrackingService.addTrackingListener(mTrackingListener);
    }

    public static void removeTrackingListener(TrackingListener mTrackingListener){
        mTrackingService.removeTrackingListener(mTrackingListener);
    }

    public static TrackingService getTrackingService(){
        return mTrackingService;
    }

    /**
     * Unlike setNamedServer, this passes the value straight to AllServers and does not touch the
     * mock-server flag.
     */
    public static void setServerUrl(String appID, String serverUrl){
        SDKCore.setAppID(appID);
        AllServers.setServerToUseGivenServiceName(serverUrl);
    }

	public static void setNamedServer(String serverName)
	{		
		// A null name leaves both the current server and the mock flag unchanged.
		if(serverName != null)
		{
			// Mock mode needs both debug and a case-insensitive match of "MockServer". Any other
			// name clears the flag.
			if(isDebug() && serverName.equalsIgnoreCase("MockServer")) {
				mIsMockServerBeingUsed = true;
			}
			else
				mIsMockServerBeingUsed = false;

			AllServers.setServerToUseGivenServiceName(serverName);
		}
	}

	/**
	 * Must be called before setCredentials, which is where the chosen fake token replaces the real
	 * credentials. Outside debug it does nothing.
	 */
	public static void setMerchantCountryForMock(String countryCode){

		if(isDebug()){
			if(countryCode.equalsIgnoreCase("UK")) {
				sFakeAccessTokenForMockServer = MOCK_ACCESS_TOKEN_UK_ACCOUNT;
			} else if(countryCode.equalsIgnoreCase("AU")){
				sFakeAccessTokenForMockServer = MOCK_ACCESS_TOKEN_AU_ACCOUNT;
			} else {
				//by default let us go with US.
				sFakeAccessTokenForMockServer = MOCK_ACCESS_TOKEN_US_ACCOUNT;
			}
		}
	}

	public static Merchant getActiveMerchant(){
		return merchantManager.getActiveMerchant();
	}

	public static Context getContext()
	{
		return mContext;
	}

	public static String getCurrentServerName() 
	{
		return AllServers.getServerName();
	}
	public static boolean isLiveServer() 
	{
		return AllServers.isLive();
	}

	public static String getVersion(){
		// Prefers the installed package's versionName and uses the test-runner value only when
		// that lookup failed or has not run yet.
		if(mVersion == null && mVersionForAutomatedTestRunner != null){
			return mVersionForAutomatedTestRunner;
		}
		return  mVersion;
	}

	private static void setApplicationInfo() {
		PackageManager packageManager = mContext.getPackageManager();

		try {
			PackageInfo info = packageManager.getPackageInfo(mContext.getPackageName(), 0);
			// If the package lookup throws, mVersion stays null and getVersion falls back as
			// described above.
			mVersion = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the application version that is used when the host app's version is not available,
	 * e.g. for the automated test runner.
	 * @param version the application version
	 */
	public static void setApplicationVersion(String version){
		// Only read by getVersion when mVersion is null.
		mVersionForAutomatedTestRunner = version;
	}

    public static String getAppID()
	{
		return mAppID;
	}

    public static void setAppID(String appID)
	{
		mAppID = appID;
	}

	public static String getLibraryDir()
	{
		return "lib";
	}

	public static String getPrefsFile()
	{
		return "libPrefs";
	}

	public static PerCountryInterface getPerCountryInterface()
	{
		return m_pci;
	}

	public static Country getCurrentCountry()
	{
		return m_pci.getDefaultCountry();
	}

	public static Currency getDefaultCurrency(){
        // The active merchant's own currency wins. Otherwise the currency of the per-country
        // default country is used.
        Merchant merchant = merchantManager.getActiveMerchant();
        if (merchant != null && merchant.getMerchantCurrency() != null) {
            return merchant.getMerchantCurrency();
        }
        return m_pci.getCurrencyForCountry(getCurrentCountry());
	}

	private static void setupInstallGUID(){
		// Generated once and persisted, so the same GUID is returned across restarts until the
		// preferences file is cleared.
		if(getInstallationGUID() == null){
			setPreference(mContext, INSTALL_GUID, UUID.randomUUID().toString());
		}
	}

	public static String getInstallationGUID(){
		return getStringPreference(mContext, INSTALL_GUID, null);
	}

	/*Returns the stored ForceUpgradeOnNextMEPDI preference.*/
	public static boolean getForceUpgradeOnNextMEPDI(){
		// The value is stored as text. Boolean(String) is true only for "true" in any case, so a
		// missing key (null) reads as false.
		return new Boolean(getStringPreference(mContext, "ForceUpgradeOnNextMEPDI", null));
	}

	/*Stores the ForceUpgradeOnNextMEPDI preference.*/
	public static void setForceUpgradeOnNextMEPDI(boolean value){
		setPreference(mContext, "ForceUpgradeOnNextMEPDI", new Boolean(value).toString());
	}
	
	/**
	 * Returns only the static flag, which starts as false.
	 */
	public static boolean isDebug(){
		return mSDKDebugFlag;
	}

	private static void setupDebugFromProperty(){
		Properties properties = new Properties();
		InputStream in = null;
		// Loads log.properties from the classpath. A missing resource gives a null stream, load
		// fails, the error is logged and the properties stay empty.
		try {
			in = SDKCore.class.getClassLoader().getResourceAsStream(LOG_PROPERTIES_DIR);
			properties.load(in);

		}catch (Exception e){
			Logging.e(LOG_TAG + " setupDebugFromProperty", "error: " + e.getMessage());
		}finally {
			if(in != null){
				try { in.close(); } catch (Exception ignored) {}
			}
		}
		// The loaded properties are only logged. This method sets no field.
		Logging.d(LOG_TAG + " setupDebugFromProperty", "prop: " + properties.toString());
	}

	private static String getStringPreference(Context context, String key, String def){
		// Mode 0 is Context.MODE_PRIVATE, applied to the shared "libPrefs" file.
		SharedPreferences mPreferences = context.getSharedPreferences(getPrefsFile(), 0);
		return mPreferences.getString(key, def);
	}

	private static void setPreference(Context context, String key, String value){
		SharedPreferences mPreferences = context.getSharedPreferences(SDKCore.getPrefsFile(), 0);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is on disk before the method returns.
		editor.commit();
	}

    /**
     * Sets the optional server list from the given JSON.
     */
    public static void setOptionalServerList(String json){
		AllServers.setOptionalServerList(json);
	}

	public static Credentials getCredentials(){
		return sCredentials;
	}

	public static void setCredentials(Credentials credentials){
		// In mock mode with a fake token chosen by setMerchantCountryForMock, the given
		// credentials are replaced by OAuthCredentials built from that token. In every other case
		// they are stored as given.
		sCredentials = (isMockServerBeingUsed() ? (StringUtil.isNotEmpty(sFakeAccessTokenForMockServer) ? new OAuthCredentials(sFakeAccessTokenForMockServer) : credentials) : credentials);
	}

	/**
	 * Builds OAuth credentials from a composite string of the form "sdk_token=&lt;environment&gt;:&lt;base64 token array&gt;"
	 * and selects the server for the given environment. Errors are reported to the handler.
	 *
	 * @param authObject the composite credentials string
	 * @return the credentials, or null if they could not be built
	 */
	public static Credentials setCredentialsFromCompositeStrFromMidtierServer(String authObject, DefaultResponseHandler<Merchant, PPError<MerchantManager.MerchantErrors>> handler){

		/**
		 * first part will be exactly as follows: sdk_token=sandbox
		 * followed by
		 * this: base64 encoded JSON array of access token, access id and refresh URL
		 */
		final String TOKEN_IDENTIFIER = "sdk_token=";
		// Expected input example: "sdk_token=sandbox:" followed by Base64 of a JSON array holding
		// the access token, access id and refresh URL.
		final String ENVIRONMENT_SANDBOX = "sandbox";
		final String ENVIRONMENT_LIVE = "live";

		OAuthCredentials mCreds = null;

		// StringTokenizer skips empty tokens, so consecutive colons do not create empty parts.
		// Tokens after the second are ignored.
		StringTokenizer st = new StringTokenizer(authObject, ":");
		if(st != null && st.countTokens() < 2){
			Logging.e(LOG_TAG, "setCredentialsFromCompositeStringFromMidtierServer total tokens is <2. Hence can not set the credentials. Size: " + st.countTokens());
			handler.onError(new PPError<MerchantManager.MerchantErrors>(MerchantManager.MerchantErrors.InsufficientCredentialsInformation));
			return null;
		}

		String token = st.nextToken();
		if(StringUtil.isEmpty(token) || !token.startsWith(TOKEN_IDENTIFIER)){
			Logging.e(LOG_TAG, "setCredentialsFromCompositeStringFromMidtierServer first token is null or doesnt start with token identifier (" + TOKEN_IDENTIFIER + ")");
			handler.onError(new PPError<MerchantManager.MerchantErrors>(MerchantManager.MerchantErrors.InvalidCredentialsFormat));
			return null;
		} else {
			// Strips the "sdk_token=" prefix, so "sdk_token=live" leaves "live" and switches to
			// the live server. Any other non-empty environment leaves the current server
			// unchanged.
			token = token.substring(TOKEN_IDENTIFIER.length());
			if(StringUtil.isEmpty(token)){
				Logging.e(LOG_TAG, "setCredentialsFromCompositeStringFromMidtierServer environment is null or empty");
				handler.onError(new PPError<MerchantManager.MerchantErrors>(MerchantManager.MerchantErrors.InvalidEnvironment));
				return null;
			} else if(token.equals(ENVIRONMENT_SANDBOX)){
				SDKCore.setNamedServer(PayPalHereSDK.Sandbox);
			} else if(token.equals(ENVIRONMENT_LIVE)){
				SDKCore.setNamedServer(PayPalHereSDK.Live);
			}
		}

		/**
		 * Second token is the array of access tokens
		 */
		String accessTokens = st.nextToken();

		// An empty second token is reported to the handler here, and parsing then continues into
		// the Base64 decode below.
		if(StringUtil.isEmpty(accessTokens)){
			Logging.e(LOG_TAG, "setCredentialsFromCompositeStringFromMidtierServer second token is null or empty");
			handler.onError(new PPError<MerchantManager.MerchantErrors>(MerchantManager.MerchantErrors.InsufficientCredentialsInformation));
		}
		try {
			// Base64.decode throws IllegalArgumentException on bad input, which the second catch
			// handles.
			String accessTokensStr = new String(Base64.decode(accessTokens, Base64.DEFAULT));
			JSONArray jObjTokens = new JSONArray(accessTokensStr);
			// The array must have exactly three entries. For example, ["tok","id","url"] passes,
			// while a two-element array is rejected.
			if(jObjTokens != null && jObjTokens.length() != 3){
				Logging.e(LOG_TAG, "setCredentialsFromCompositeStringFromMidtierServer accesstoken array size is !=3 which is wrong.");
				handler.onError(new PPError<MerchantManager.MerchantErrors>(MerchantManager.MerchantErrors.InsufficientCredentialsInformation));
				return null;
			}

			String accessToken = jObjTokens.get(0).toString();
			String accessId = jObjTokens.get(1).toString();
			String refreshTokenUrl = jObjTokens.get(2).toString();

			if(StringUtil.isEmpty(accessToken) || StringUtil.isEmpty(refreshTokenUrl)){
				Logging.e(LOG_TAG, "setCredentialsFromCompositeStringFromMidtierServer authtoken or refreshURL is null or empty");
				handler.onError(new PPError<MerchantManager.MerchantErrors>(MerchantManager.MerchantErrors.InvalidCredentials));
			}else{
				// The OAuthCredentials constructor takes token, refresh URL and then access id,
				// which differs from the array order token, id, URL.
				mCreds = new OAuthCredentials(accessToken, refreshTokenUrl, accessId);
			}

		} catch (JSONException e) {
			Logging.e(LOG_TAG, "setCredentialsFromCompositeStringFromMidtierServer JSONException while parsing the access tokens");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			Logging.e(LOG_TAG, "setCredentialsFromCompositeStringFromMidtierServer access tokens are not valid base64");
		}finally {
			// The finally block reports InvalidCredentials whenever no credentials were built,
			// including after a JSON or Base64 failure that was only logged.
			if(mCreds == null){
				handler.onError(new PPError<MerchantManager.MerchantErrors>(MerchantManager.MerchantErrors.InvalidCredentials));
			}
		}

		return mCreds;
	}

	/**
	 * Expects {"config_stages":[{"name":...},...]} and appends each name to the shared list.
	 * Repeated calls add duplicates, and a parse error partway through keeps the names already
	 * added.
	 */
	public static void setOptionalEMVConfigJSON(String json) {
		JSONObject jObj;
		JSONArray jConfigStages;
		try {
			jObj = new JSONObject(json);
			jConfigStages = jObj.getJSONArray("config_stages");
			if(jConfigStages != null){
				for (int i = 0; i < jConfigStages.length(); i++){
					JSONObject jConfigStagesObj = (JSONObject) jConfigStages.get(i);
					String name = jConfigStagesObj.getString("name");
					sEMVConfigStages.add(name); //update the list of config stages, so that user can choose what they need.
				}
			}
		} catch (JSONException e) {
			Logging.d("PayPal",
					"Unable to parse server list: " + e.toString());
		}
	}

	public static ArrayList<String> getEMVConfigStages(){
		return sEMVConfigStages;
	}

	public static String getEMVConfigStage(){

		// Auto mode: on live or sandbox the first read fixes "production", and on any other server
		// it fixes "dev-stage-3".
		if(sEMVConfigStage == null){

			//go with auto mode
			if(isLiveServer() || AllServers.isSandbox()){
				sEMVConfigStage = SOFTWARE_REPO_LIVE;
			} else {
				sEMVConfigStage = SOFTWARE_REPO_STAGE_DEFAULT_VALUE;
			}

		}
		return sEMVConfigStage;
	}

	public static boolean setEMVConfigStage(String stage){

		boolean isSuccess = false;
		// Accepted only in debug, and then either on a non-live, non-sandbox server or for null,
		// "production" or "production-stage". For example, on sandbox "dev-stage-3" is rejected,
		// while null is accepted and returns the getter to auto mode.
		if (isDebug() && ((!isLiveServer() && !AllServers.isSandbox()) ||
				                  (stage == null || stage.equals(SOFTWARE_REPO_LIVE) || stage.equals(SOFTWARE_REPO_LIVE_STAGE)))){
			sEMVConfigStage = stage;
			isSuccess = true;
		}
		return isSuccess;
	}


    public static boolean featureEnabled(final SwitchableFeatures feature) {

		return false;
	}

	/**
	 * Stores the latest known location.
	 * @param lat latitude
	 * @param lng longitude
	 */
	public static void setLastKnownLocation(double lat, double lng){
		mLastKnownLatitude = lat;
		mLastKnownLongitude = lng;
	}

	/**
	 * Returns last known latitude
	 * @return double
	 */
	public static double getLastKnownLatitude(){
		return mLastKnownLatitude;
	}

	/**
	 * Returns last known longitude
	 * @return double
	 */
	public static double getLastKnownLongitude(){
		return mLastKnownLongitude;
	}

	public static String getVersionString(){
        return sdkVersion;
	}

	public String getVersionShort(){
		// Splits on literal dots. For example, "2.4.1" gives ["2","4","1"] and returns "2.4",
		// while "3" returns "3".
		String[] versionBroken = mVersion.split("[\\.]");
		int versionNums = versionBroken.length;
		if(versionNums >=2)
			return versionBroken[0]+"."+versionBroken[1];
		else if(versionNums == 1)
			return versionBroken[0];
		else
			return null;
	}

	private static void nukeSSLErrors() {
		try {
			// Use the platform's default trust managers to validate certificate chains
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust store.
			tmf.init((KeyStore) null);
			TrustManager[] trustManagers = tmf.getTrustManagers();

			// Install the trust managers
			SSLContext sc = SSLContext.getInstance("TLS");
			// A null first argument means no client key managers. The context becomes the JVM-wide
			// default factory for HttpsURLConnection below.
			sc.init(null, trustManagers, new SecureRandom());
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sc.getSocketFactory());

		} catch (Exception e) {
			// On any failure the previous default socket factory is kept.
			return;
		}
	}

    /**
     * Enables the Miura reader emulation for automation testing.
     */
    public static void setMiuraSimulationForAutomationTesting(){ mIsMiuraEmulationForAutomationTestingEnabled = true; }

    /**
     *  Returns whether the Miura emulation for automation testing is turned on.
     */
    public static boolean isMiuraEmulationForAutomationTestingEnabled(){ return mIsMiuraEmulationForAutomationTestingEnabled; }

	/**
	 *  Returns whether this app is using MockServer or not!
	 */
	public static boolean isMockServerBeingUsed(){
		// Both debug and the flag from setNamedServer are required. Turning debug off disables
		// mock mode without clearing the flag.
		return (isDebug() && mIsMockServerBeingUsed);
	}


    public static void setSignatureThresholdValue(BigDecimal signatureThresholdValue){
        // Replaces the zero that init sets.
        mSignatureThreshold = signatureThresholdValue;
    }

    public static BigDecimal getSignatureThreshold(){
        return mSignatureThreshold;
    }

    public static void enableContactlessPayments(boolean enableContactless){
        // Defaults to true until the app disables it.
        mEnableContactlessPayments = enableContactless;
    }

    public static boolean isContactLessPaymentsEnabled(){
        return mEnableContactlessPayments;
    }

	public static void setLoggingGUID(String loggingGUID){
		// Kept only in memory, unlike the installation GUID, which is stored in preferences.
		mLoggingGuid = loggingGUID;
	}

	public static String getLoggingGUID(){
		return mLoggingGuid;
	}

    public enum SwitchableFeatures {
        HereApiSignatureOnTakePayment
    }
}
