/*
 * Builds the help screen's model, view and presenter when the fragment creates its view. It also
 * supplies what the web page needs: a client that sends links off the allowed list to an external
 * viewer, and a script bridge that can open Bluetooth settings. Cancel finishes the host activity.
 */
package com.paypal.here.activities.cardreader.emv.notconnectedhelp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.MyApp;
import com.paypal.here.activities.AbstractSettingsBaseFragment;
import com.paypal.here.activities.PPHActivity;

public class NotConnectedHelpController extends AbstractSettingsBaseFragment implements NotConnectedHelp.Controller {

	/**
	 * Method name a page script must pass to methodCall to open Bluetooth settings.
	 */
	private static final String BROADCAST_METHOD_BLUETOOTH = "openBluetoothSettings";

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// Arguments are read without a null check, so the fragment must be created with a bundle,
		// as the activity does.
		final Bundle arguments = getArguments();
		final NotConnectedHelpModel model = new NotConnectedHelpModel();
		model.webViewInterface.set(new WebViewInterface());
		model.webViewClient.set(new ProtectedWebView());
		model.cardReaderName.set(arguments.getString(NotConnectedHelpModel.CARD_READER_NAME));
		model.cardReaderType.set(arguments.getString(NotConnectedHelpModel.CARD_READER_TYPE));
		// Defaults to false when the flag is absent, as it is in the bundle built by
		// NotConnectedHelpActivity.
		model.isInFragmentContainer.set(arguments.getBoolean(NotConnectedHelpModel.IS_IN_FRAGMENT_CONTAINER, false));

		// The cast requires the host activity to be a PPHActivity.
		final NotConnectedHelpView view = new NotConnectedHelpView((PPHActivity) getActivity());

		final NotConnectedHelpPresenter presenter = new NotConnectedHelpPresenter(model, view, this,
				MyApp.getDomainServices());

		// Every model property used by the view is set above before hookup; the view reads the
		// client, bridge, url and flag from the model when it lays itself out.
		MVPFactory.hookupMVP(getActivity(), model, presenter, view);

		return view.getView();
	}

	/**
	 * Hands any url that does not point to one of the known FAQ hosts (or the
	 * local emulator hosts) over to an external viewer.
	 */
	private class ProtectedWebView extends WebViewClient {
		private ProtectedWebView() {
		}

		/**
		 * Accepts only http or https urls that have a host. The two local hosts pass with any
		 * path. The static FAQ host needs https and a path under its faqs folder. The test host
		 * needs a path starting with /faqs. For example, https on the static host with path
		 * /webstatic/mobile/html/faqs/redir.html passes, while the same url over http fails.
		 */
		private boolean isHelpPageUrl(String url) {
			final Uri uri = Uri.parse(url);
			final String scheme = uri.getScheme();
			final String host = uri.getHost();
			final String path = uri.getPath() == null ? "" : uri.getPath();
			if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
				return false;
			}
			if (host.equals("10.0.3.2") || host.equals("10.0.2.2")) {
				return true;
			}
			if (host.equalsIgnoreCase("www.paypalobjects.com")) {
				return "https".equalsIgnoreCase(scheme) && path.startsWith("/webstatic/mobile/html/faqs");
			}
			if (host.equalsIgnoreCase("mobileapps-vip.ext.external.paypalc3.com")) {
				return path.startsWith("/faqs");
			}
			return false;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView not to load the url itself, since an external
			// viewer now handles it.
			if (!isHelpPageUrl(url)) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The check is repeated here because some loads, such as the first loadUrl call, never
			// pass through shouldOverrideUrlLoading.
			if (!isHelpPageUrl(url)) {
				// Stops the load before handing the url to an external viewer, so the page does
				// not render in the WebView.
				view.stopLoading();
				Logging.d("attack", "attack");
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			} else {
				super.onPageStarted(view, url, favicon);
			}
		}
	}

	@Override
	public void setActionBar() {
	}

	@Override
	public void goToBluetoothSettings() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
		startActivity(intent);
	}

	@Override
	public void onCancel() {
		// Ending the host activity also removes this fragment.
		getActivity().finish();
	}

	class WebViewInterface implements NotConnectedHelpModel.WebViewInterface {
		public WebViewInterface() {
		}

		/**
		 * The annotation exposes the method to page scripts, and the view registers this object
		 * under NotConnectedHelpModel.WebViewInterface.NAME. Names other than the Bluetooth one
		 * are ignored, and the two extra arguments are not used.
		 */
		@JavascriptInterface
		@Override
		public void methodCall(String name, String arg1, String arg2) {

			if (name.equals(BROADCAST_METHOD_BLUETOOTH)) {

				goToBluetoothSettings();

			}
		}
	}

}
