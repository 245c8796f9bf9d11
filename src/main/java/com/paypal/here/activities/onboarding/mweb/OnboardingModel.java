/*
 * Holds the state of the embedded web onboarding flow as bound properties and turns native results
 * into JavaScript callback URLs for the page. Setters store values under Properties keys through
 * setValue, which the view receives as model change events, and getters read them back. Callback
 * function names are registered per action with addCallback and looked up when a response is
 * built. getMWebCallbackUrl then wraps that name and a JSON or text argument into a "javascript:"
 * URL that the page runs when it is loaded. An action's callback must be registered before its
 * response is built, or the name comes back null and is written into the URL as "null". Three
 * string buffers collect console output, bridge commands and loaded requests as plain text logs.
 */
package com.paypal.here.activities.onboarding.mweb;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebViewClient;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.here.MyApp;
import com.paypal.here.domain.onboarding.HandoffInfo;
import com.paypal.here.domain.onboarding.OnboardingAction;
import com.paypal.here.domain.onboarding.PersonalInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OnboardingModel extends BindingModel implements IOnboardingModel {

	/**
	 * These newline-separated log buffers only grow; cleanConsoleMessages empties the console
	 * buffer, and nothing in this class clears the other two.
	 */
	private StringBuilder _consoleMessages = new StringBuilder();
	private StringBuilder _jsBridgeCommands = new StringBuilder();
	private StringBuilder _mwebRequests = new StringBuilder();
	/**
	 * Maps an action's event name to the page's JavaScript function name; registering the same
	 * action again replaces the earlier name, and an unregistered action looks up as null.
	 */
	private Map<String,String> callbacks = new HashMap<String, String>();

	@Override
	public OnboardingInterface getOnboardingInterface() {
		return getValue(Properties.ONBOARDING_INTERFACE);
	}

	@Override
	public void cleanConsoleMessages() {
		if (_consoleMessages.length() > 0)
			_consoleMessages.delete(0,_consoleMessages.length());
	}

	@Override
	public void logConsoleMessage(String message) {
		// Null or empty messages are dropped, so the log never gets blank entries from them.
		if (!TextUtils.isEmpty(message))
		_consoleMessages.append(message).append("\n");
	}

	@Override
	public String getConsoleMessages() {
		return _consoleMessages.toString();
	}

	@Override
	public void logBridgeCommand(String bridgeCommand) {
		if (!TextUtils.isEmpty(bridgeCommand))
			_jsBridgeCommands.append(bridgeCommand).append("\n");
	}

	@Override
	public String getBridgeCommands() {
		return _jsBridgeCommands.toString();
	}

	@Override
	public void logRequest(String request) {
		// Each request gets a newline before and after it, so consecutive requests end up
		// separated by a blank line.
		if (!TextUtils.isEmpty(request))
		_mwebRequests.append("\n").append(request).append("\n");
	}

	@Override
	public String getMwebRequests() {
		return _mwebRequests.toString();
	}

	@Override
	public boolean isDebug() {
		return MyApp.isDebug();
	}

	@Override
	public void setTitle(String newTitle) {
		setValue(Properties.TITLE, newTitle);
	}

	@Override
	public String getTitle() {
		return getValue(Properties.TITLE);
	}

	@Override
	public void setTitleVisibility(boolean visible) {
		setValue(Properties.TITLE_VISIBILITY, visible);
		
	}

	@Override
	public boolean isTitleVisible() {
		return getValue(Properties.TITLE_VISIBILITY);
	}

	@Override
	public void setSidePaddingVisibility(boolean visible) {
		setValue(Properties.PADDING_VISIBILITY, visible);
		
	}

	@Override
	public boolean isPaddingVisible() {
		return getValue(Properties.PADDING_VISIBILITY);
	}

	@Override
	public void doDialogBtnClick(int index) {
		// A native dialog button press is answered through whatever callback the page registered
		// for the SHOW_DIALOG event.
		setShowDialogResponse(index, OnboardingAction.SHOW_DIALOG.getEventName());
	}

	@Override
	public void setShowDialogResponse(int buttonIndex, String eventName) {
		String callback = getCallback(eventName);
		String response = "";
		JSONObject json = new JSONObject();
		try {
			// For example, index 1 with callback "cb" becomes
			// javascript:$.pp().c(cb,{"selected_button_index":1}).
			json.put("selected_button_index", buttonIndex);
		} catch (JSONException e) {
			Logging.e(Logging.LOG_PREFIX, e.getMessage());
		}
		// If the put failed, the response stays empty instead of becoming a callback with an empty
		// argument.
		if (json.has("selected_button_index")) {
			response = getMWebCallbackUrl(callback, json.toString());
		}
		// Storing under DIALOG fires the change the view answers by loading this URL, so an empty
		// response still reaches the view.
		setValue(Properties.DIALOG, response);
		
	}

	@Override
	public Optional<WebViewClient> getWebViewClient() {
		return Optional.of(containsValue(Properties.WEBVIEWCLIENT) ? getValue(Properties.WEBVIEWCLIENT) : null);
	}
	
	@Override
	public void setWebViewClient(WebViewClient client) {
		setValue(Properties.WEBVIEWCLIENT, client);
	}
	
	@Override
	public String getShowDialogResponse() {
		return getValue(Properties.DIALOG);
	}

	@Override
	public void setOnboardingInterface(OnboardingInterface onboardInter) {
		setValue(Properties.ONBOARDING_INTERFACE, onboardInter);
		
	}

	@Override
	public void setIsBackAvailable(boolean isBackAvailable) {
		setValue(Properties.BACK_AVAILABLE, isBackAvailable);
	}

	@Override
	public boolean isBackAvailable() {
		return getValue(Properties.BACK_AVAILABLE);
	}

	@Override
	public void doNavigation(OnboardingNavigation target) {
		// Storing the target triggers the view's NAVIGATE handling, which calls
		// getNavigationResponse to build the URL it loads.
		setValue(Properties.NAVIGATE, target);
	}

	@Override
	public String getNavigationResponse() {
		// Precondition: a target must have been set with doNavigation, because it is dereferenced
		// immediately.
		OnboardingNavigation target = getValue(Properties.NAVIGATE);
		String callback = getCallback(target.getEventName());
		String response = "";
		JSONObject json = new JSONObject();
		try {
			// The same event name is used both to find the callback and as the argument, e.g. an
			// event "next" is sent as {"button":"next"}.
			json.put("button", target.getEventName());
		} catch (JSONException e) {
			Logging.e(Logging.LOG_PREFIX, e.getMessage());
		}
		if (json.has("button")) {
			response = getMWebCallbackUrl(callback, json.toString());
		}
		return response;
	}

	@Override
	public void setIsCancelAvailable(boolean isCancelAvailable) {
		setValue(Properties.CANCEL_AVAILABLE, isCancelAvailable);
		
	}

	@Override
	public boolean isCancelAvailable() {
		return getValue(Properties.CANCEL_AVAILABLE);
	}

	@Override
	public void setIsNextAvailable(boolean isNextAvailable) {
		setValue(Properties.NEXT_AVAILABLE, isNextAvailable);
	}

	@Override
	public boolean isNextAvailable() {
		return getValue(Properties.NEXT_AVAILABLE);
	}

	@Override
	public boolean isNextVisible() {
		return getValue(Properties.NEXT_VISIBLE);
	}

	@Override
	public void setIsNextVisible(boolean isNextVisible) {
		setValue(Properties.NEXT_VISIBLE, isNextVisible);
		
	}

	@Override
	public void setHandOffInfo(HandoffInfo info) {
		setValue(Properties.HANDOFF, info);
	}

	@Override
	public HandoffInfo getHandOffInfo() {
		return getValue(Properties.HANDOFF);
	}

	@Override
	public void setLoginEmail(String email) {
		setValue(Properties.LOGIN_EMAIL, email);
		
	}

	@Override
	public String getLoginEmail() {
		return getValue(Properties.LOGIN_EMAIL);
	}

	@Override
	public void addCallback(String action, String functionName) {
		callbacks.put(action, functionName);
	}

	@Override
	public String getCallback(String action) {
		return callbacks.get(action);
	}

	@Override
	public void setOnboardingUrl(String url) {
		setValue(Properties.ONBOARDING_URL, url);
	}

	@Override
	public String getOnboardingUrl() {
		return getValue(Properties.ONBOARDING_URL);
	}

	@Override
	public String getMWebCallbackUrl(String callBackName, String parameter) {
		// The parameter is inserted verbatim and the callback name unquoted, so both must already
		// be valid JavaScript; for example, "done" with {"a":1} gives
		// javascript:$.pp().c(done,{"a":1}).
		StringBuilder sb = new StringBuilder("javascript:$.pp().c(");
		sb.append(callBackName).append(",").append(parameter).append(")");
		return sb.toString();
	}

	@Override
	public void setBridgeData(String data) {
		setValue(Properties.BRIDGE_DATA, data);
		
	}

	@Override
	public String getBridgeData() {
		return getValue(Properties.BRIDGE_DATA);
	}

	@Override
	public void setImage(Bitmap image) {
		setValue(Properties.IMAGE, image);		
	}

	@Override
	public Optional<Bitmap> getImage() {
		Bitmap bitmap = (Bitmap) getValue(Properties.IMAGE);
		// Absent when no bitmap has been stored or a null one was set.
		return (bitmap != null) ? Optional.of(bitmap) : Optional.<Bitmap>absent();
	}

	@Override
	public void setEncodedImage(String encoded) {
		setValue(Properties.ENCODED_IMAGE, encoded);
		
	}

	@Override
	public String getEncodedImage() {
		JSONObject json = new JSONObject();
		String encodedImage = getValue(Properties.ENCODED_IMAGE);
		try {
			// With org.json, putting a null value removes the key, so with no encoded image set
			// this returns "{}".
			json.put("encoded_string", encodedImage);
		} catch (JSONException e) {
			Logging.e(Logging.LOG_PREFIX, e.getMessage());
		}
		return json.toString();
	}
	
	@Override
	public String getPhotoResponse() {
		String params = getEncodedImage();
		// The JSON text from getEncodedImage becomes the argument to the GET_PHOTO callback.
		String callbackFunction = getCallback(OnboardingAction.GET_PHOTO.getEventName());
		return getMWebCallbackUrl(callbackFunction, params);
	}

	@Override
	public void setPersonalInfo(PersonalInfo personalInfo) {
		setValue(Properties.PERSONAL_INFO, personalInfo);
		
	}

	@Override
	public PersonalInfo getPersonalInfo() {
		// The cast assumes only PersonalInfo values are ever stored under this key.
		return (PersonalInfo) getValue(Properties.PERSONAL_INFO);
	}

	@Override
	public String getPersonalInfoResponse() {
		PersonalInfo info = getPersonalInfo();
		String callbackFunction = getCallback(OnboardingAction.GET_CONTACTS.getEventName());
		// Requires personal info to have been set; its toString text is passed verbatim as the
		// callback argument.
		return getMWebCallbackUrl(callbackFunction, info.toString());
	}

	@Override
	public boolean isWebViewVisible() {
		return getValue(Properties.WEB_VIEW_VISIBLE);
	}

	@Override
	public void setWebViewVisible(boolean visible) {
		setValue(Properties.WEB_VIEW_VISIBLE, visible);
		
	}

	@Override
	public void setMerchantID(String merchantID) {
		setValue(Properties.MERCHANT_ID, merchantID);
		
	}

	@Override
	public Optional<String> getMerchantID() {
		String mID = (String) getValue(Properties.MERCHANT_ID);
		// Absent when no merchant ID was stored, so callers never see a null string.
		return (mID != null) ? Optional.of(mID) : Optional.<String>absent();
	}

}
