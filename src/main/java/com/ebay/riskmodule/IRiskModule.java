package com.ebay.riskmodule;

import android.content.Context;

import org.json.JSONObject;

/**
 * This is the main interface for the risk module.
 */
public interface IRiskModule
{

	/**
	 * Payload key for the push-notification token that init takes. Passing this key to setValue
	 * supplies or replaces that token without calling init again.
	 */
	public static final String KEY_REGISTRATION_ID = "notif_token";

	/**
	 * This method initializes the risk SDK.
	 * 
	 * @param context
	 * @param appId Your integration ID
	 * @param sourceApp The source app that's using risk (see {@link SourceApp})
	 * @param token The token used for Push Notifications. See {@link #KEY_REGISTRATION_ID} and {@link #setValue(String, Object)} for more information
	 * @return Returns the risk session ID
	 */
	public String init(Context context, String appId, SourceApp sourceApp, String token);

	/**
	 * This method initializes the risk SDK.
	 * 
	 * @param context
	 * @param appId Your integration ID
	 * @param sourceApp The source app that's using risk (see {@link SourceApp})
	 * @param token The token used for Push Notifications. See {@link #KEY_REGISTRATION_ID} and {@link #setValue(String, Object)} for more information
	 * @param appVersion The version of your app (used for debugging)
	 * @return Returns the risk session ID
	 */
	public String init(Context context, String appId, SourceApp sourceApp, String token, String appVersion);

	/**
	 * This method initializes the risk SDK.
	 * 
	 * @param context
	 * @param appId Your integration ID
	 * @param sourceApp The source app that's using risk (see {@link SourceApp})
	 * @param versionNumber Library version. See {@link #getLibraryVersion()}
	 * @param token The token used for Push Notifications. See {@link #KEY_REGISTRATION_ID} and {@link #setValue(String, Object)} for more information
	 * @param appVersion The version of your app (used for debugging)
	 * @return Returns the risk session ID
	 */
	public String init(Context context, String appId, SourceApp sourceApp, String versionNumber, String token, String appVersion);

	/**
	 * This method initializes the risk SDK.
	 * 
	 * @param context
	 * @param appId Your integration ID
	 * @param sourceApp The source app that's using risk (see {@link SourceApp})
	 * @param token The token used for Push Notifications. See {@link #KEY_REGISTRATION_ID} and {@link #setValue(String, Object)} for more information
	 * @param appVersion App Version. Used for debugging
	 * @param isProduction Whether this is the production build or not
	 * @return Returns the risk session ID
	 */
	public String init(Context context, String appId, SourceApp sourceApp, String token, String appVersion, boolean isProduction);

	/**
	 * This method initializes the risk SDK.
	 * 
	 * @param context
	 * @param appId Your integration ID
	 * @param sourceApp The source app that's using risk (see {@link SourceApp})
	 * @param token The token used for Push Notifications. See {@link #KEY_REGISTRATION_ID} and {@link #setValue(String, Object)} for more information
	 * @param appVersion App Version. Used for debugging
	 * @param isProduction Whether this is the production build or not
	 * @param customEnvironment set custom riskURL endpoint.
	 * @return Returns the risk session ID
	 */
	public String init(Context context, String appId, SourceApp sourceApp, String token, String appVersion, boolean isProduction, String customEnvironment);

	/**
	 * This method initializes the risk SDK.
	 * 
	 * @param context
	 * @param appId Your integration ID
	 * @param sourceApp The source app that's using risk (see {@link SourceApp})
	 * @param token The token used for Push Notifications. See {@link #KEY_REGISTRATION_ID} and {@link #setValue(String, Object)} for more information
	 * @param appVersion App Version. Used for debugging
	 * @param isProduction Whether this is the production build or not
	 * @param customEnvironment custom environment
	 * @param configUrl set custom riskURL endpoint.
	 * @return Returns the risk session ID
	 */
	public String init(Context context, String appId, SourceApp sourceApp, String token, String appVersion, boolean isProduction, String customEnvironment, String configUrl) throws IllegalArgumentException;

	/**
	 *  This sends the risk payload after initialization.
	 */
	public void sendRiskPayload();

	/**
	 * This generates a pairing id for the risk session.
	 * @return Returns pairing id if successful, else null
	 */
	public String generatePairingId(String sharedKey) throws IllegalArgumentException;

	/**
	* This generates a pairing id for the risk session.
	* @return Returns pairing id if successful, else null
	*/
	public String generatePairingId();

	/**
	 *  This removes the pairing id for the risk session.
	 */
	public void removePairingId();

	/**
	 *  This adds/modifies leaf values in the risk payload.
	 */
	public void setValue(String key, Object value);

	/**
	 *  This gets the pairing id for the risk session.
	 */
	public String getPairingID();

	/**
	 *  This resumes data collection. The SDK must have been previously initialized.
	 * 
	 * @param getNewSessionId If TRUE, the SDK will refresh its session ID.
	 * @return Returns the session ID of the current session.
	 */
	public String resume(boolean getNewSessionId);

	/**
	 * This stops sensor data collection for this session.
	 */
	public void stop();

	/**
	 *  This pauses data collection.
	 */
	public void pause();

	/**
	 * This starts sensor collection for this session.
	 */
	public void start();

	/**
	 *  This returns the risk module payload
	 */
	public JSONObject getRiskPayload();

	/**
	 * This gets the current version of the risk SDK.
	 */
	public String getLibraryVersion();

	/**
	 * Returns the config endpoint. It can be given as the configUrl argument of the eight-argument
	 * init or through setConfigUrl.
	 */
	public String getConfigUrl();

	/**
	 * Replaces the config endpoint read by getConfigUrl. The eight-argument init, which also takes
	 * a configUrl, declares IllegalArgumentException.
	 */
	public void setConfigUrl(String configUrl);

}
