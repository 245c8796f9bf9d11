/*
 * Activity that shows the active user's saved addresses and returns the chosen one to its caller.
 * It loads the list from the merchant service into the model before creating the view. When the
 * view raises ADDRESS_SELECT, it puts the formatted address and its ID into a result intent with
 * RESULT_OK and finishes. It also finishes when the onboarding-done broadcast arrives; that
 * receiver is registered once on resume and removed on destroy.
 */
package com.paypal.here.activities.onboarding.selectdifferentaddress;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.android.base.commons.ui.factories.ViewFactory;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.merchant.sdk.domain.Address;

import java.util.List;

public class SelectDifferentAddressController extends DefaultController<ISelectDifferentAddressModel> {

	/**
	 * Field initializers run after the superclass constructor, so _domainServices must already be
	 * set by then.
	 */
	private final IMerchantService _merchantService = _domainServices.merchantService;

	private final OnboardingDoneListener _doneListener = new OnboardingDoneListener();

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

	@Override
	public void initComponents() {
		_model = getModel(SelectDifferentAddressModel.class);

		List<Address> addressList = _merchantService.getActiveUser().getUserDetails().getAddresses();
        // This must come before the view is created, because the view reads the list only once, in
        // initLayout.
        _model.setAddressList(addressList);

		setContentView(ViewFactory.createView(SelectDifferentAddressView.class, this, _model, this).getView());
	}

	@Override
	public void processViewEvent(final ViewEvent event) {
		if(event.type.equals(ISelectDifferentAddressModel.Actions.ADDRESS_SELECT)) {
			goToCardReaderMailer();
		}
	}


	private void goToCardReaderMailer() {
		String address = _model.getAddress();
		String addressID = _model.getAddressID();

		Intent intent = new Intent();
		// These keys are the same strings as ADDRESS and ADDRESS_ID in
		// ISelectDifferentAddressModel.
		intent.putExtra("address", address);
		intent.putExtra("addressid", addressID);
		this.setResult(Activity.RESULT_OK, intent);
		finish();

	}

	public class OnboardingDoneListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.paypal.here.onboardingdone")) {
				SelectDifferentAddressController.this.finish();
			}
		}
	}
}
