/*
 * Describes the state behind the web-based onboarding screen and the bridge between its embedded
 * page and native code. Properties names the keys for bindable values, and OnboardingNavigation
 * names the navigation events, each paired with a lower-case event name. The getters and setters
 * hold screen flags, user data, logs and bridge traffic. OnboardingInterface is exposed to the
 * page's JavaScript under a fixed name, and its calls carry a guid; addCallback and getCallback
 * store and fetch callbacks by that same kind of key.
 */
package com.paypal.here.activities.onboarding.mweb;

import android.graphics.Bitmap;
import android.webkit.WebViewClient;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.IBindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
import com.paypal.here.domain.onboarding.HandoffInfo;
import com.paypal.here.domain.onboarding.OnboardingAction;
import com.paypal.here.domain.onboarding.PersonalInfo;

public interface IOnboardingModel extends IBindingModel {

	/**
	 * Keys that identify each bindable property of the model, one per value that the screen may
	 * observe.
	 */
	public enum Properties implements PropertyKeys {
		IMAGE,
		ENCODED_IMAGE,
		PERSONAL_INFO,
		BRIDGE_DATA,
		ONBOARDING_URL,
		HANDOFF,
		NAVIGATE,
		BACK_AVAILABLE,
		ONBOARDING_INTERFACE,
		CANCEL_AVAILABLE,
		DIALOG,
		NEXT_AVAILABLE,
		NEXT_VISIBLE,
		TITLE,
		WEB_VIEW_VISIBLE,
		MERCHANT_ID,
		LOGIN_EMAIL,
		WEBVIEWCLIENT,
		TITLE_VISIBILITY,
		PADDING_VISIBILITY
	}

	/**
	 * Each constant carries a lower-case name that getEventName returns unchanged.
	 */
	public enum OnboardingNavigation implements EventType {
		FINISH("finish"),
		BACK("back"),
		CANCEL("cancel"),
		DONE("done"),
		NEXT("next");

		private final String eventName;
		private OnboardingNavigation(String eventName) {
			this.eventName = eventName;
		}

		public String getEventName() { return eventName; }

		/**
		 * Searches OnboardingAction, not this enum, for an exact, case-sensitive name match and
		 * returns the first hit, or absent when nothing matches. For example, "Next" would not
		 * match an action named "next".
		 */
		public static Optional<OnboardingAction> getAction(String eventName) {
			OnboardingAction[] actions = OnboardingAction.values();
			for(OnboardingAction action : actions) {
				if(action.getEventName().equals(eventName)) {
					return Optional.of(action);
				}
			}
			return Optional.absent();
		}
	}

	public String getTitle();
	public void setTitle( String title );

	public void setIsNextVisible(boolean isNextVisible);
	public boolean isNextVisible();

	public void setIsNextAvailable(boolean isNextAvailable);
	public boolean isNextAvailable();

	public void setIsBackAvailable(boolean isBackAvailable);
	public boolean isBackAvailable();

	public void setIsCancelAvailable(boolean isCancelAvailable);
	public boolean isCancelAvailable();

	public void setImage(Bitmap image);
	public Optional<Bitmap> getImage();

    public String getEncodedImage();
    public void setEncodedImage(String encodedImage);

	public void setPersonalInfo(PersonalInfo personalInfo);
	public PersonalInfo getPersonalInfo();

	public void setHandOffInfo(HandoffInfo handoff);
	public HandoffInfo getHandOffInfo();

	/**
	 * Bridge payloads, commands, console messages and requests each have a logger and a getter
	 * that returns them as one string.
	 */
	public void setBridgeData(String payload);
	public String getBridgeData();
	public String getBridgeCommands();
	public void logBridgeCommand(String command);
	public void logConsoleMessage(String message);
	public void cleanConsoleMessages();
	public String getConsoleMessages();

	/**
	 * Callbacks are keyed by guid, so getCallback with the guid given to addCallback returns that
	 * callback.
	 */
	public void addCallback(String guid, String callBack);
	public String getCallback(String guid);

	public void setWebViewClient(WebViewClient webViewClient);
	public Optional<WebViewClient> getWebViewClient();

	public String getOnboardingUrl();
	public void setOnboardingUrl(String onboardingUrl);

	public String getNavigationResponse();
	public String getShowDialogResponse();
	public void setShowDialogResponse(int button, String callbackId);

	public void setOnboardingInterface(OnboardingInterface onboardingInterface);
	public OnboardingInterface getOnboardingInterface();

	public void setWebViewVisible( boolean webViewVisible );
	public boolean isWebViewVisible();

	public void setMerchantID(String merchantID);
	public Optional<String> getMerchantID();

	public void setLoginEmail(String loginEmail);
	public String getLoginEmail();

	public String getMWebCallbackUrl(String onboardingUrl, String callback);

	public String getPhotoResponse();
	public String getPersonalInfoResponse();

	public String getMwebRequests();
	public void logRequest(String url);

	public void doDialogBtnClick(int button);
	public void doNavigation(OnboardingNavigation navigation);

	public boolean isDebug();
	public void setTitleVisibility(boolean isVisible);
	public boolean isTitleVisible();
	public void setSidePaddingVisibility(boolean isVisible);
	public boolean isPaddingVisible();

	/**
	 * The page reaches this object by the NAME below, so renaming it changes what the page script
	 * has to call.
	 */
	interface OnboardingInterface{
		// this is the bridge to the onboarding webpage.
	    // the name is used to access this method through javascript.
		String NAME="ppAndroid";
		void methodCall(String guid, String primitive, String payload);
	}

	public static final String WEBVIEWLOG ="WEBVIEWLOG";
	public static final int GET_CONTACTS = 101;
	public static final int PHOTO_PICKER_ID =102;
	public static final int HANDOFF =103;
}
