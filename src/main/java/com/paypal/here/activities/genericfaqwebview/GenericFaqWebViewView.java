/*
 * Inflates the FAQ layout and, during layout setup, configures the web view from the model: it
 * installs the model's client, enables JavaScript, turns off caching and loads the url, then hides
 * the customer service area when the model flag is false. It also builds and shows the customer
 * service dialog on request.
 */
package com.paypal.here.activities.genericfaqwebview;

import android.app.Activity;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.handlers.dialog.CustomerServiceDialog;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;

public class GenericFaqWebViewView extends BindingView<GenericFaqWebViewModel> implements GenericFaqWebView.View{
	private Activity _context;

	@ViewWithId(R.id.webview)
	private WebView _webView;

    @ViewWithId(R.id.customer_service_container)
    private LinearLayout _customerServiceContainer;

	public GenericFaqWebViewView(Activity context) {
		super(R.layout.generic_faq_web_view);
		_context = context;
	}

	@Override
	protected void initLayout() {
		super.initLayout();

		// The client must be installed before loadUrl so that the first navigation already goes
		// through its host checks.
		_webView.setWebViewClient(_model.webViewClient.value());
		_webView.getSettings().setJavaScriptEnabled(true);

        // Turning off the app cache and using LOAD_NO_CACHE make every visit fetch the page from
        // the network.
        _webView.getSettings().setAppCacheEnabled(false);
        _webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		_webView.loadUrl(_model.url.value());

        // The version check is needed because setWebContentsDebuggingEnabled exists only from
        // KitKat on, and it is applied only in debug builds.
        if(MyApp.isDebug() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        if(!_model.showContactCustomerService.value()) {
            _customerServiceContainer.setVisibility(android.view.View.GONE);
        }
	}

    @Override
    public void showCustomerServiceDialog(IMerchant merchant, TrackingServiceDispatcher trackingServiceDispatcher) {
        CustomerServiceDialog dialog = new CustomerServiceDialog(getContext(), merchant,
                trackingServiceDispatcher);
        dialog.setCallReportingLink(Links.CallCustomerService);
        dialog.setEmailReportingLink(Links.EmailCustomerService);
        dialog.show();
    }
}
