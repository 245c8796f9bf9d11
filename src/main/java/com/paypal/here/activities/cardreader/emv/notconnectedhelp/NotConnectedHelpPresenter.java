/*
 * Connects the help screen's view and controller to merchant data. On init it builds the localized
 * help url into the model. Once the view is ready it shows the reader name as the title. Clicks
 * either open the customer-service dialog or close the screen. The merchant and the tracking
 * dispatcher are fetched once in the constructor and reused for the dialog.
 */
package com.paypal.here.activities.cardreader.emv.notconnectedhelp;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.here.MyApp;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.cardreader.CardReaderNameGenerator;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;

import java.util.Locale;

public class NotConnectedHelpPresenter extends
		AbstractPresenter<NotConnectedHelp.View, NotConnectedHelpModel, NotConnectedHelp.Controller> implements
		NotConnectedHelp.Presenter {

	protected IMerchantService _merchantService;
	protected IMerchant _merchant;
	protected TrackingServiceDispatcher _trackingServiceDispatcher;

	protected NotConnectedHelpPresenter(final NotConnectedHelpModel model, final NotConnectedHelp.View view,
			final NotConnectedHelp.Controller controller, final DomainServices domainServices) {
		super(model, view, controller);
		_merchantService = domainServices.merchantService;
		// Captured once for the dialog; generateHelpUrls asks the service again rather than using
		// this field.
		_merchant = _merchantService.getActiveUser();
		_trackingServiceDispatcher = domainServices.trackingDispatcher;
	}

	@Override
	public void initComponents() {
		// The view loads howToConnectUrl in initLayout, so this url must be set before that runs.
		generateHelpUrls();
	}

	@Override
	public void onViewInitialized() {
		super.onViewInitialized();
		_view.setTitle(_model.cardReaderName.value());
	}

	@Override
	public void modelChanged(final ModelChangeEvent evt) {
	}

	@Override
	public void onContactCustomerServiceClicked() {
		_view.showCustomerServiceDialog(_merchant, _trackingServiceDispatcher);
	}

	@Override
	public void onCancelClicked() {
		_controller.onCancel();
	}

	/**
	 * Builds the help url from reader type and name, device language and merchant country. For
	 * example, a non-black EMV reader with language "en" and country "US" gives
	 * "<scheme>://<host>/redir.html?page_id=m003_reader_help&lang=en&platform=android&region=US".
	 */
	private void generateHelpUrls() {
		final String countryCode = _merchantService.getActiveUser().getCountry().getCode();
		final String langCode = Locale.getDefault().getLanguage();
		// A reader type is required here. Any value other than lowercase emv selects the audio
		// page.
		final String cardReaderType = _model.cardReaderType.value();
		String pageId = "";

		if (cardReaderType.equals("emv")) {
			// An EMV reader whose name matches the country's black reader name, ignoring case,
			// gets its own page; every other EMV reader shares the generic page.
			if (_model.cardReaderName.value().equalsIgnoreCase(CardReaderNameGenerator.getBlackEMVReaderName(countryCode))) {
				pageId = "m010_reader_help";
			} else {
				pageId = "m003_reader_help";
			}

		} else {
			pageId = "audio_reader_help";
		}

		final boolean useLocalhost = _merchantService.getMerchantContext().useLocalhostForFaqs();
		// Local and debug setups use plain http and only the release host uses https, which
		// matches the host rules in ProtectedWebView.
		final String scheme = (useLocalhost || MyApp.isDebug()) ? "http" : "https";
		// The local choice carries a port and no path, while the other two already include their
		// faqs folder, so redir.html is placed under it.
		String url = ((useLocalhost) ? "10.0.3.2:4000"
				: MyApp.isDebug() ? "mobileapps-vip.ext.external.paypalc3.com/faqs"
						: "www.paypalobjects.com/webstatic/mobile/html/faqs");

		final String urlForHelpPage = String.format(
				"%s://%s/redir.html?page_id=%s&lang=%s&platform=android&region=%s", scheme, url, pageId, langCode,
				countryCode);
		_model.howToConnectUrl.set(urlForHelpPage);

	}
}
