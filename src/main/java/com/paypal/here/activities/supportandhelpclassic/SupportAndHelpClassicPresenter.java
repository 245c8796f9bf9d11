/*
 * Coordinates the classic support-and-help screen. On view initialization it loads the FAQ version
 * and help categories if the model is empty, then hides rows the merchant's features do not allow.
 * The view builds category rows and reports them back as events: HELP_CATEGORY_PRESSED opens that
 * FAQ, and FAQ_LOADED triggers the controller's launchToSpecificScreen. Most on* handlers pair a
 * controller navigation with a view highlight; contact and feedback do not touch the selection.
 */
package com.paypal.here.activities.supportandhelpclassic;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;

import java.util.Locale;

public class SupportAndHelpClassicPresenter extends
		AbstractPresenter<SupportAndHelpClassic.View, SupportAndHelpClassicModel, SupportAndHelpClassic.Controller> implements SupportAndHelpClassic.Presenter {

	protected IMerchant _merchant;
	protected TrackingServiceDispatcher _trackingServiceDispatcher;

	/**
	 * Creates the presenter.
	 * 
	 * @param model
	 *            The model for the MVC model.
	 * @param view
	 *            The view for the MVC view.
	 * @param controller
	 *            The controller for the MVC controller.
	 */
	public SupportAndHelpClassicPresenter(SupportAndHelpClassicModel model,
			SupportAndHelpClassic.View view, SupportAndHelpClassic.Controller controller, IMerchant merchant,
			TrackingServiceDispatcher trackingServiceDispatcher) {
		super(model, view, controller);
		_merchant = merchant;
		_trackingServiceDispatcher = trackingServiceDispatcher;
	}

	@Override
	public void initComponents() {
		// empty
	}

	@Override
	public void onViewInitialized() {
		super.onViewInitialized();
		
		// The FAQ version is set and categories are requested only while the model reports itself
		// empty; the FAQ version comes from the merchant's payer country and the default locale.
		if (_model.isEmpty()) {
			String payerCountryCode = _merchant.getUserDetails()
					.getPayerCountryCode();

			_model.setFAQVersion(payerCountryCode, Locale.getDefault());
			_controller.loadHelpCategories();
		}
		
		// hide swiping practice option if the audio reader isn't supported
		if(!_merchant.getAvailableFeatures().supportAudioReader()) {
			_view.hidePracticeSwiping();
		}
		
		// Both checks must pass to keep the row: a null web-fulfillment entry short-circuits
		// before the multi-reader check is made.
		if(_merchant.getAvailableFeatures().getFeatureMap().getWebFulfillment() == null || !_merchant.getAvailableFeatures().canOrderMultiCardReaders()) {
			_view.hideOrderCardReader();
		}
		
		_view.setDefaultSelection();
		
	}

	@Override
	public void modelChanged(ModelChangeEvent event) {
	}

	@Override
	public void processViewEvent(ViewEvent event) {
		if (event.type.equals(SupportAndHelpClassic.View.ViewActions.HELP_CATEGORY_PRESSED)
				&& event.value != null) {
			// The value is the Integer tag the view sets on each category row; the null check
			// keeps the cast from unboxing null into the int parameter.
			selectFAQAtIndex((Integer) event.value);
		} else if (event.type.equals(SupportAndHelpClassic.View.ViewActions.FAQ_LOADED)) {
			_controller.launchToSpecificScreen();	
		}
	}

	@Override
	public void selectFAQAtIndex(int index) {
		// The view highlights the row only in multipane mode, so in single-pane the controller
		// call is the whole effect.
		_controller.launchFAQController(index);
		_view.onFAQSelected(index);
	}
	
	public void onPracticeSwiping() {
		_controller.goToPracticeSwiping();
		_view.onPracticeSwipingSelected();
	}
	
	public void onPracticeSwipingTips() {
		_controller.goToPracticeSwipingTips();
		_view.onPracticeSwipingTipsSelected();
	}

	public void onLegalAgreements() {
		_controller.goToLegalAgreements();
		_view.onLegalAgreementsSelected();
	}

	public void onContactCustomerService() {
		_view.launchContactCustomerSupport(_merchant, _trackingServiceDispatcher);
	}

	public void onSendFeedback() {
		_controller.launchSendFeedback();
	}

	public void onOrderCardReader() {
		_controller.goToOrderCardReader();
	}
}
