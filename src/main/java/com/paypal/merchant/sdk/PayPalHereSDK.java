package com.paypal.merchant.sdk;

import android.content.Context;

import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.credentials.Credentials;
import com.paypal.merchant.sdk.internal.CardReaderManagerImpl;
import com.paypal.merchant.sdk.internal.MerchantManagerImpl;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.TransactionManagerImpl;
import com.paypal.merchant.sdk.internal.authentication.AccessControlManagerImpl;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.LocationServiceImpl;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Used to initialize the SDK and obtain references to various APIs. All methods should be called 
 * from the main thread as the SDK is not thread safe and concurrent calls may lead to unpredictable behavior
 * 
 */
public final class PayPalHereSDK {
    private static final String LOG_TAG = PayPalHereSDK.class.getSimpleName();
    /**
     * These three references stay null until init runs. Until then the getters below return null,
     * and setCredentials throws.
     */
    private static CardReaderManager cardReaderManager;
    private static TransactionManager transactionManager;
    private static MerchantManager merchantManager;

    //Server names accepted by setServerName(). Note, name case
    public static String Sandbox = "Sandbox";
    public static String Live = "Live";
    public static String MockServer = "MockServer";

    private PayPalHereSDK() {
    }
    
    /**
     * The flag is set before SDKCore.init. If that call throws, the flag is cleared again so a
     * later init call can retry.
     */
    protected static boolean sIsSDKInitialized = false;

    /**
     * An ArrayList keeps duplicates. A listener registered twice is notified twice, and each
     * unregister removes only one entry.
     */
    private static List<AuthenticationListener> sAuthenticationListeners = new ArrayList<AuthenticationListener>();
    
    /**
     * The initialization method must be called before any other API inside
     * this SDK can be invoked. Repeated calls are ignored.
     * 
     * @param context Application context which the SDK uses to access application resources
     * @param applicationId Application Id
     */
    public static void init(Context context, String applicationId){
    	// Only the first call does any work. A context or applicationId given in a later call is
    	// ignored.
    	if (sIsSDKInitialized == true) {
			Logging.d("PPHSDK", "We're already initialized hence, ignoring this.");
			return;
    	}
    	else {
    		sIsSDKInitialized = true;
    	}

    	// SDKCore.init runs first. The three managers are fetched and stored only after it
    	// returns.
    	try {
    	SDKCore.init(context, applicationId);
        cardReaderManager = CardReaderManagerImpl.getInstance();
        transactionManager = TransactionManagerImpl.getInstance();
        merchantManager = MerchantManagerImpl.getInstance();
    	} catch (RuntimeException e) {
    		sIsSDKInitialized = false;
    		throw e;
    	}
    }

    /**
     * This api returns an instance of a boolean object
     * which indicates whether the PPHSDK library was initialized or not.
     *
     * @return a Boolean
     */
    public static Boolean isInitialized() {
        // The primitive flag is autoboxed, so the result is never null.
        return sIsSDKInitialized;
    }

    /**
     * <p>
     *     This Api should be called after the {@link #init(android.content.Context, String)} 
     *     method. The Merchant object is resolved and reported to the given handler.
     * </p>
     *
     * <p>
     * If <code>credentials</code> is null, a RuntimeException is thrown.
     */
	public static void setCredentials(Credentials credentials, DefaultResponseHandler<Merchant, PPError<MerchantManager.MerchantErrors>> mCredentialsResponseHandler)
    {
    	// This checks the stored managers, not sIsSDKInitialized. If init failed partway, the call
    	// throws here.
    	if (transactionManager == null || merchantManager == null|| cardReaderManager == null) {
    		throw new RuntimeException("The SDK must be initialized before this API can be invoked");
    	}
    	SDKCore.setCredentials(credentials);
    	if (credentials != null) {
    		// The resolved merchant, or the error, is reported to the handler passed in here.
    		AccessControlManagerImpl.getInstance().initializeMerchant(mCredentialsResponseHandler);
    	}
    	else {
    		throw new RuntimeException("can't invoke setCredentials with a null object!");
    	}
    }

    /**
     * Builds the Credentials from a composite string obtained from a mid-tier server and,
     * if that succeeds, passes them on to setCredentials.
     *
     * @param compositeStr the composite string obtained from the mid-tier server.
     */
    public static void setCredentialsFromCompositeStrFromMidTierServer(String compositeStr,
            DefaultResponseHandler<Merchant, PPError<MerchantManager.MerchantErrors>> mCredentialsResponseHandler) {
        // This checks the flag, so it passes as soon as init has set it.
        if (!isInitialized()) {
            throw new RuntimeException("The SDK must be initialized before this API can be invoked");
        }

        Logging.d(LOG_TAG, "setCredentialsFromCompositeStrFromMidTierServer invoked");
        // The handler also goes to SDKCore. If the result is null, this method returns without
        // calling setCredentials or the handler itself.
        Credentials credentialsFromMidTierServer =
                SDKCore.setCredentialsFromCompositeStrFromMidtierServer(compositeStr, mCredentialsResponseHandler);

        if (null != credentialsFromMidTierServer) {
            Logging.d(LOG_TAG, "Successfully got the credentials from composite str");
            // The same handler is passed on, so the caller receives the merchant result from
            // setCredentials.
            setCredentials(credentialsFromMidTierServer, mCredentialsResponseHandler);
        }
    }

    /**
     * Registers an Authentication Listener for Invalid Token Events and adds
     * it to the list of authentication listeners maintained in this class.
     *
     * @param authListener AuthenticationListener
     */
    public static void registerAuthenticationListener(AuthenticationListener authListener) {
        sAuthenticationListeners.add(authListener);
    }

    /**
     * Unregisters an Authentication Listener added earlier to the authentication listeners list.
     *
     * @param authListener AuthenticationListener
     */
    public static void unregisterAuthenticationListener(AuthenticationListener authListener) {
        // List.remove uses equals and removes only the first matching entry.
        if (sAuthenticationListeners.contains(authListener)) {
            sAuthenticationListeners.remove(authListener);
        }
    }

    public static void notifyAuthenticationListeners() {
        // The loop runs over the live ArrayList. A listener that registers or unregisters inside
        // onInvalidToken causes a ConcurrentModificationException.
        for (AuthenticationListener authListener : sAuthenticationListeners) {
            authListener.onInvalidToken();
        }
    }

    /**
     * Obtain the CardReaderManager instance which contains APIs related to retrieving card data
     * @return the instance of the CardReaderManager
     */
    public static CardReaderManager getCardReaderManager(){
        return cardReaderManager;
    }

    /**
     * Obtain the TransactionManager instance which contains APIs related to transactions
     * @return the instance of the TransactionManager
     */
    public static TransactionManager getTransactionManager(){
       return transactionManager;
    }   
    
    /**
     * Obtain the instance of various merchant services
     * @return instance of the MerchantManager
     */
    public static MerchantManager getMerchantManager(){
    	return merchantManager;
    }

    public static String[] getAvailableServers() {
        return AllServers.getAllConfiguredServers();
    }

    public static HashMap<String, String> getAllConfiguredServersMap() {
        return AllServers.getAllConfiguredServersMap();
    }

    /**
     * This api sets the name of the server to which the sdk would go.
     *
     * @param serverName name of the server
     */
    public static void setServerName(String serverName) {
        // The name is passed to SDKCore unchecked. The names it accepts include the Sandbox, Live
        // and MockServer constants above.
        SDKCore.setNamedServer(serverName);
    }

    /**
     * This enumeration representing the countries the sdk can be mocked for
     * when in mockmode.
     * Currently this houses values representing:
     * US - UnitedStates
     * UK - UnitedKingdom
     * AU - Australia
     */
    public enum MerchantCountryForMock {
        US,UK,AU;
      public static MerchantCountryForMock toMerchantCountryForMock(String country) {
        // Enum.valueOf needs the exact constant name. "US" works, but "us" or "USA" throws
        // IllegalArgumentException, and null throws NullPointerException.
        return Enum.valueOf(MerchantCountryForMock.class, country);
      }
    }



    /**
     * This API sets the MerchantCountry if the product
     * is built in MockMode.
     *
     * @param merchantCountry - Values appear under the enumeration MerchantCountryForMock.
     */

    public static void setMerchantCountryForMock(MerchantCountryForMock merchantCountry) {
        // name() gives "US", "UK" or "AU". A null argument throws NullPointerException.
        SDKCore.setMerchantCountryForMock(merchantCountry.name());
    }

    /**
     * This simply returns the current server name.
     *
     * @return - Returns the current server name used by the sdk
     */

    public static String getCurrentServer() {
        return SDKCore.getCurrentServerName();
    }

    /**
     * This API allows merchant APP to set optional server names
     *
     * @param serverList - comma separated string with optional server names
     */

    public static void setOptionalServerList(String serverList) {
        // The comma-separated string is passed on as is and is not split here.
        SDKCore.setOptionalServerList(serverList);
    }

    /**
     * Returns the referrer code associated with the PayPalHereSDK instance
     *
     * @return the referrer code or null if no referrer code was set
     */
    public static String getReferrerCode() {
        // This is null until setReferrerCode is called.
        return sReferrerCode;
    }

    /**
     * Sets the referrer code to be used for any payments related this PayPalHereSDK instance.
     * @param sReferrerCode the referrer code for this PayPalHereSDK instance
     */
    public static void setReferrerCode(String sReferrerCode) {
        // The parameter has the same name as the static field, so the assignment must name the
        // class.
        PayPalHereSDK.sReferrerCode = sReferrerCode;
    }

    private static String sReferrerCode;

    /**
     * This api returns the version info of the sdk.
     *
     * @return String - The version info.
     */
    public static String getVersionInfo() {
        return SDKCore.getVersionString();
    }
    
    public static void pause(SDKServices service){
    	enableSDKServices(false, service);
    }
    
    public static void resume(SDKServices service){
    	enableSDKServices(true, service);
    }

    public static void setSignatureThresholdValue(BigDecimal signatureThresholdValue) {
        SDKCore.setSignatureThresholdValue(signatureThresholdValue);
    }

    /**
     * <p>
     *     For PayPal Developers Only.
     * </p>
     * <p>
     *     This sets the EMVConfig Stage Name. This name is used to reflect the Stage from where
     *     we fetch the EMV configs.
     * </p>
     *
     * @param emvConfigStage - the EMVConfig Stage Name
     */
    public static void setEMVConfigRepo(String emvConfigStage) {
        SDKCore.setEMVConfigStage(emvConfigStage);
    }

    /**
     * <p>
     *     For PayPal Developers Only.
     * </p>
     * <p>
     *     This returns the EMVConfig Stage Name. This name is used to reflect the Stage from where
     *     we fetch the EMV configs.
     * </p>
     *
     * @return - EMVConfigStage
     */
    public static String getEMVConfigRepo() {
        return SDKCore.getEMVConfigStage();
    }
    
    public static enum SDKServices{
    	Reader,
    	Location,
    	All
    }
	
	/**
	 * <p>
	 *      This api will enable/disable the components of the sdk corresponding to the input parameter. 
	 * </p>
	 * <p>
	 *      Ex: passing SDKServices.Location with enable set to true enables the Location services.
	 * </p>
	 * <p>
	 *      Another Ex: passing SDKServices.Reader with enable set to false
	 *      disconnects the reader from the host device.
	 * </p>
	 * 
	 * @param enable: This flag defines whether the componet(corresponding to the input param 'serviceName') 
	 *                would be enabled/disable
	 * 
	 * @param serviceName: This represents the component of the sdk whose status needs to be changed
	 *          based on the input param value for 'enable'
	 */
	private static void enableSDKServices(boolean enable, SDKServices serviceName) {
		// The singletons are read directly, not from the static fields, so this does not depend on
		// init having stored them.
		CardReaderManagerImpl crm = (CardReaderManagerImpl) CardReaderManagerImpl.getInstance();
		MerchantManagerImpl mm = (MerchantManagerImpl) MerchantManagerImpl.getInstance();
		
		// A null service throws NullPointerException at the switch.
		switch(serviceName){
			case Reader : 
					if(enable)
						crm.autoConnectToDevice();
					else
						crm.autoDisconnectFromDevice();
					break;
						
			case Location :
						if(enable)
							mm.enableLocationService();
						else
							mm.disableLocationService();
						break;
			
			// For All, the reader is always handled before location, whether enabling or
			// disabling.
			case All :
						if(enable){
							crm.autoConnectToDevice();
							mm.enableLocationService();
						}else{
							crm.autoDisconnectFromDevice();
							mm.disableLocationService();
						}
						break;
		}
	}
	
	private boolean isTransactionPermitted(){
    	if (transactionManager == null || PayPalHereSDK.merchantManager == null|| cardReaderManager == null) {
    		throw new RuntimeException("The SDK must be initialized before this API can be invoked");
    	}
		MerchantManagerImpl mm = (MerchantManagerImpl) PayPalHereSDK.merchantManager;
		return LocationServiceImpl.getInstance().isLocationFound();
	}
    /**
     * Enables or disables contactless payments.
     *
     * @param enable - Boolean: Used to enable Contactless payment
     */

    public static void enableContactlessPayments(boolean enable){
      SDKCore.enableContactlessPayments(enable);
    }
}
