/*
 * Hosts the card reader status screen as an activity. It builds the model, view and presenter
 * delegate, fills the model's ordering and dual-reader flags from the active merchant's features,
 * and forwards resume and pause to the presenter. The presenter calls back into its navigation
 * methods, which open reader help, support pages, the customer service dialog or the reader order
 * page in a browser.
 */
package com.paypal.here.activities.charge.cardreadernotification;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.MyApp;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.cardreader.connection.CardReaderListController;
import com.paypal.here.activities.cardreader.connection.CardReaderListMultiPaneController;
import com.paypal.here.activities.cardreader.devicesummary.CardReaderSummaryActivity;
import com.paypal.here.activities.supportandhelp.SupportAndHelpController;
import com.paypal.here.activities.supportandhelp.SupportAndHelpControllerMultiPane;
import com.paypal.here.domain.merchant.AvailableFeatures;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.handlers.dialog.CustomerServiceDialog;
import com.paypal.merchant.sdk.internal.service.AllServers;

public class CardReaderStatusController extends DefaultController<CardReaderStatusModel> implements CardReaderStatus.Controller {

	private CardReaderStatus.Presenter _presenter;

	@Override
	public void initComponents() {
		CardReaderStatusView cardReaderStatusView = new CardReaderStatusView();
		// The model must exist before determineIfCardReaderCanBeOrdered writes to it and before
		// the presenter is built on it.
		_model = new CardReaderStatusModel();
		IMerchant merch = _domainServices.merchantService.getActiveUser();
		determineIfCardReaderCanBeOrdered(merch);
		_presenter = new CardReaderStatusPresenterDelegate(merch, _model, cardReaderStatusView, this,
				_domainServices.cardReaderService, _domainServices.swiperCompatibilityService);

		setContentView(MVPFactory.hookupMVP(this, _model, _presenter, cardReaderStatusView));

	}

	/**
	 * Ordering is blocked only when the feature map names a web fulfillment and the merchant
	 * cannot order both reader types; every other case allows it. canSupportBothReaders is only
	 * ever set to true here, so this method leaves it untouched for merchants without that
	 * support.
	 */
	private void determineIfCardReaderCanBeOrdered(IMerchant merch) {
		AvailableFeatures features = merch.getAvailableFeatures();
		boolean canOrderBothCardReaders = features.canOrderMultiCardReaders();
		if (features.getFeatureMap().getWebFulfillment() != null && !canOrderBothCardReaders) {
			_model.canOrderReader.set(false);
		} else {
			_model.canOrderReader.set(true);
		}
		if (merch.getAvailableFeatures().supportsChipAndAudioReaders()) {
			_model.canSupportBothReaders.set(true);
		}
	}

	@Override
	public void showCardReaderSummary() {
		launchEMVFAQ(CardReaderListMultiPaneController.Sections.ReaderSummary);
	}
	
	@Override
	public void showHowToPairAndConnect() {
		launchEMVFAQ(CardReaderListMultiPaneController.Sections.PairAndConnect);
	}

	@Override
	public void showContactCustomerSupport() {
		new CustomerServiceDialog(this, MyApp.getDomainServices().merchantService.getActiveUser(),
				MyApp.getDomainServices().trackingDispatcher).show();
	}

	@Override
	public void showOrderCardReader() {
		// GB and AU merchants get the country-specific template, with their country code filled
		// into both format arguments. Every other country keeps the US order link.
		String orderUrl = AllServers.getUrlForApi("MerchantOrderCardReaderUS");
		String merchCountry = _domainServices.merchantService.getActiveUser().getCountry().getCode();
		if (merchCountry.equals("GB") || merchCountry.equals("AU")) {
			orderUrl = String.format(AllServers.getUrlForApi("MerchantOrderCardReader"), merchCountry,
					merchCountry);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(orderUrl));
		startActivity(intent);
	}

	@Override
	public void showHelpWithTransactions() {
		launchSupportAndHelp(com.paypal.here.activities.supportandhelp.SupportAndHelpControllerMultiPane.Sections.TakingPayments);
	}

	@Override
	public void showUpgrade() {
		// Tablets open the reader list at the reader summary section. Phones open the reader
		// summary activity with cardreadertype set to emv.
		if (MyApp.isTablet()) {
			Bundle extras = new Bundle();
			extras.putInt("helpsectionindex", CardReaderListMultiPaneController.Sections.ReaderSummary.ordinal());
			Intent intent = new Intent(this, CardReaderListController.class);
			intent.putExtras(extras);
			startActivity(intent);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("cardreadertype", "emv");
			Intent intent = new Intent(this, CardReaderSummaryActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	@Override
	public void showAudioSupportAndHelp() {
		launchSupportAndHelp(SupportAndHelpControllerMultiPane.Sections.TopFaqs);
	}
	
	/**
	 * The section is sent as its enum ordinal, so reordering the Sections enum changes which
	 * section the target opens.
	 */
	private void launchEMVFAQ(CardReaderListMultiPaneController.Sections section) {
		Intent infoIntent = new Intent(this, CardReaderListController.class);
		infoIntent.putExtra("helpsectionindex", section.ordinal());
		startActivity(infoIntent);
	}
	
	private void launchSupportAndHelp(SupportAndHelpControllerMultiPane.Sections section) {
		Intent infoIntent = new Intent(this, SupportAndHelpController.class);
		infoIntent.putExtra("faqSection", section.ordinal());
		startActivity(infoIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The presenter delegate registers reader listeners here and removes them in onPause, so
		// the screen reacts to reader changes only while it is visible.
		_presenter.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		_presenter.onPause();
	}
}
