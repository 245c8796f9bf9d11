/*
 * Declares the view, presenter and controller contracts of the FAQ web view screen, and builds the
 * FAQ page URL from a format template, a chosen host and the caller's flags.
 */
package com.paypal.here.activities.genericfaqwebview;

import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.here.MyApp;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;

public class GenericFaqWebView {

	public interface View extends IView {

		void showCustomerServiceDialog(IMerchant merchant,
				TrackingServiceDispatcher trackingServiceDispatcher);
	}

	public interface Presenter extends IPresenter<View>{
		void onContactCustomerServiceClicked();
	}

	public interface Controller extends NavigationController {
	}

	public static String generateUrls(String language, String region, boolean mockFaq, String mockHost,
			boolean offerEmvFaqs, boolean showM010, boolean showM03, String pageId) {
		// The six placeholders are filled in order: host, page id, language, region and the two
		// show flags.
		StringBuilder faqUrl = new StringBuilder("http://%s/redir.html?page_id=%s&lang=%s&platform=android&region=%s&show_m010=%s&show_m03=%s");
		StringBuilder hostUtils = new StringBuilder();

		// Pick the mock server, the debug host or the production host
		if(mockFaq) {
			// The mock flag takes precedence over debug mode, and a mock host gets port 4000
			// appended.
			hostUtils.append(mockHost).append(":4000");
		} else if(MyApp.isDebug()) {
			hostUtils.append("staging-host.example/faqs");
		} else {
			hostUtils.append("static-content.example/webstatic/mobile/html/faqs");
		}

		if(!offerEmvFaqs) {
			faqUrl.append("&show_emv_questions=false");
		}
		// Booleans format as true or false; for example page p1, language en, region US, showM010
		// true and showM03 false give
		// page_id=p1&lang=en&platform=android&region=US&show_m010=true&show_m03=false, followed by
		// the emv flag when it was appended.
		return String.format(faqUrl.toString(),hostUtils.toString(), pageId, language, region, showM010, showM03);
	}


}
