/*
 * Activity that builds the order-card-reader screen and routes the presenter's two choices to the
 * fulfillment screen or the confirmation screen. While it exists, it listens for the
 * onboarding-done broadcast and finishes itself when that broadcast arrives, so completing
 * onboarding on a later screen also closes this one. The receiver is registered on the first
 * resume and unregistered on destroy, and a flag records which of the two states it is in.
 */
package com.paypal.here.activities.onboarding.ordercardreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.onboarding.fulfillment.OnboardingFulfillmentConfirmationController;
import com.paypal.here.activities.onboarding.fulfillment.OnboardingFulfillmentController;

/**
 * Controller for Order Card Reader screen
 */
public class OrderCardReaderController extends DefaultController<OrderCardReaderModel> implements OrderCardReader.Controller {

	private final OnboardingDoneListener _doneListener = new OnboardingDoneListener();

	/**
	 * Guards both directions: onResume runs on every return to the screen, so without the flag the
	 * receiver would be registered again, and Android throws when unregistering a receiver that
	 * was never registered.
	 */
	private boolean _doneListenerRegistered;

	@Override
	protected void onResume() {
		super.onResume();
		if (!_doneListenerRegistered) {
			registerReceiver(_doneListener, new IntentFilter("com.paypal.here.onboardingdone"));
			_doneListenerRegistered = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (_doneListenerRegistered) {
			unregisterReceiver(_doneListener);
			_doneListenerRegistered = false;
		}
	}

	/**
	 * Initialize the components of the MVP architecture of the Order Card Reader screen
	 */
	@Override
	public void initComponents() {
		OrderCardReaderView view = new OrderCardReaderView();
		_model = new OrderCardReaderModel();
		OrderCardReaderPresenter _presenter = new OrderCardReaderPresenter(_model, view, this);

		// The view, model and presenter are all created before they are handed to the factory
		// together, and only then is the view's root set as the content.
		MVPFactory.hookupMVP(this, _model, _presenter, view);
		setContentView(view.getView());
	}

	/**
	 * Navigate to onboarding fulfillment screen
	 */
	@Override
	public void showOrderNow() {
		startActivity(new Intent(this, OnboardingFulfillmentController.class));
	}

	/**
	 * Navigate to onboarding fulfillment confirmation screen
	 */
	@Override
	public void showOrderLater() {
		startActivity(new Intent(this, OnboardingFulfillmentConfirmationController.class));
	}

	/**
	 * Broadcast receiver for when onboarding flow is finished
	 */
	public class OnboardingDoneListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.paypal.here.onboardingdone")) {
				finish();
			}
		}
	}

}
