/*
 * Holds the help screen's bindable state as named properties of this model: the WebView client,
 * script bridge, reader name and type, help url and fragment-container flag. It also defines the
 * bundle keys that carry the reader data between the activity and the controller.
 */
package com.paypal.here.activities.cardreader.emv.notconnectedhelp;

import android.webkit.WebViewClient;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;

public class NotConnectedHelpModel extends BindingModel {
	public final Property<WebViewClient> webViewClient = new Property<WebViewClient>("WEBVIEW_CLIENT", this);
	public final Property<WebViewInterface> webViewInterface = new Property<>("WEBVIEW_INTERFACE", this);
	public final Property<String> cardReaderName = new Property<>("CARD_READER_NAME", this);
	public final Property<String> cardReaderType = new Property<>("CARD_READER_TYPE", this);
	/**
	 * Set by the presenter in initComponents and loaded by the view in initLayout.
	 */
	public final Property<String> howToConnectUrl = new Property<>("HOW_TO_CONNECT_URL", this);
	public final Property<Boolean> isInFragmentContainer = new Property<>("IS_IN_FRAGMENT_CONTAINER", this);

	// Labels
	public static final String CARD_READER_NAME = "cardreadername";
	public static final String CARD_READER_TYPE = "cardreadertype";
	/**
	 * Read by the controller, which falls back to false when the key is absent.
	 */
	public static final String IS_IN_FRAGMENT_CONTAINER = "isInFragmentContainer";

	interface WebViewInterface {
		/**
		 * Name under which the view exposes the bridge, so page scripts call methodCall on an
		 * object of this name.
		 */
		String NAME = "ppAndroid";

		void methodCall(String name, String arg1, String arg2);
	}
}
