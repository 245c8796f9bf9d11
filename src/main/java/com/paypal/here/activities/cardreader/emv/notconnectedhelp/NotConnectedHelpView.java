/*
 * Lays out the help screen inside a shared pop-up template and loads the model's help url into a
 * WebView with scripts enabled and the controller's bridge attached. It adapts the screen to the
 * device: phones get a back-title action bar, tablets a device-name label. In fragment-container
 * mode it strips the template's navigation, padding, margins and side panels.
 */
package com.paypal.here.activities.cardreader.emv.notconnectedhelp;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.handlers.dialog.CustomerServiceDialog;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.ui.views.actionbarViews.PPHActionBar;

public class NotConnectedHelpView extends BindingView<NotConnectedHelpModel> implements NotConnectedHelp.View {

	private PPHActionBar _actionBar;
	@ViewWithId(R.id.webview)
	WebView _webView;
	private ActionBarActivity _parentActivity;

	public NotConnectedHelpView(ActionBarActivity activity) {
		// Starts from the shared template; the help content is inflated into its stub later, in
		// initLayout.
		super(R.layout.layout_pop_up_on_tablet_page_on_phone);
	
		_parentActivity = activity;
	}

	@Override
	public void initLayout() {
		// The help layout is inflated before super.initLayout, so its views already exist when the
		// base class binds the annotated fields.
		final ViewStub viewStub = findViewById(R.id.content_stub, ViewStub.class);
		viewStub.inflate(_inflater, R.layout.not_connected_help);
		super.initLayout();

		if (MyApp.isPhone()) {
			final ActionBar actionBar = _parentActivity.getSupportActionBar();
			// Created with an empty title, which setTitle fills in once the presenter reports the
			// view is ready.
			_actionBar = ActionBarFactory.createBackTitle(_parentActivity, "", actionBar);
		}

		// The client is attached before loadUrl, so the first page load already goes through its
		// host check.
		_webView.setWebViewClient(_model.webViewClient.value());

		WebSettings webSettings = _webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(false);
		webSettings.setCacheMode(2);

		// Registered before loadUrl so the bridge is available to scripts on the first page.
		_webView.addJavascriptInterface(_model.webViewInterface.value(), NotConnectedHelpModel.WebViewInterface.NAME);

		_webView.loadUrl(_model.howToConnectUrl.value());

		if (_model.isInFragmentContainer.value()) {
			updateViewForFragmentMode();
		}
	}

	/**
	 * Removes the pop-up decoration so the content fills an enclosing container. It hides the
	 * navigation and side panels, zeroes padding and margins, clears the pop-up background and
	 * gives the customer-service area a white background.
	 */
	private void updateViewForFragmentMode() {
		final LinearLayout tabletNavContainer = findViewById(R.id.tablet_nav_container,
				LinearLayout.class);
		tabletNavContainer.setVisibility(View.GONE);
		
		final LinearLayout viewRoot = findViewById(R.id.view_root, LinearLayout.class);
		viewRoot.setPadding(0, 0, 0, 0);
				
		RelativeLayout popUpContainer = findViewById(R.id.popup_container, RelativeLayout.class);
		popUpContainer.setBackgroundResource(0);
		
		// Writing the modified params back is what applies the zeroed margins to the WebView.
		ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) _webView.getLayoutParams();
		marginLayoutParams.setMargins(0, 0, 0, 0);
		_webView.setLayoutParams(marginLayoutParams);
		
		findViewById(R.id.screen_template_left, View.class).setVisibility(View.GONE);
		findViewById(R.id.screen_template_right, View.class).setVisibility(View.GONE);
		
		LinearLayout customerServiceContainer = findViewById(R.id.customer_service_container, LinearLayout.class);
		customerServiceContainer.setBackgroundResource(R.color.white);
	}

	@Override
	public void showCustomerServiceDialog(final IMerchant merchant,
			final TrackingServiceDispatcher trackingServiceDispatcher) {
		final CustomerServiceDialog csDialog = new CustomerServiceDialog(getContext(), merchant,
				trackingServiceDispatcher);
		// These links tag the dialog's call and email actions for reporting.
		csDialog.setCallReportingLink(Links.CallCustomerService);
		csDialog.setEmailReportingLink(Links.EmailCustomerService);
		csDialog.show();
	}

	@Override
	public void setTitle(final String title) {
		// Tablets show the title in the device-name label; other devices update the action bar
		// created in initLayout.
		if (MyApp.isTablet()) {
			final TextView deviceName = findViewById(R.id.device_name, TextView.class);
			deviceName.setText(title);
		} else {
			_actionBar.updateTitle(title);
		}

	}

}
