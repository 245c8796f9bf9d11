package com.paypal.here.activities.genericfaqwebview;

import android.webkit.WebViewClient;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;

/**
 * Bindable state of the FAQ screen: the web view client to install, the page url and whether the
 * customer service area is shown. The controller sets all three before the view reads them.
 */
public class GenericFaqWebViewModel extends BindingModel {

	public final Property<WebViewClient> webViewClient = new Property<WebViewClient>("WEBVIEW_CLIENT", this);
	public final Property<String> url = new Property<String>("URL", this);
    public final Property<Boolean> showContactCustomerService = new Property<Boolean>("SHOW_CONTACT_CUSTOMER_SERVICE", this);
}
