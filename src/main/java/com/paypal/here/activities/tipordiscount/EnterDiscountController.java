/*
 * Hosts the discount-entry screen. It builds the model for the active merchant, an
 * EnterDiscountPresenter and a TipOrDiscountView on the tip_or_discount layout, and joins them
 * through MVPFactory. Back is handed to the presenter, which restores the old discount and then
 * calls onCancelTapped. apply returns the chosen discount with RESULT_OK.
 */
package com.paypal.here.activities.tipordiscount;

import android.content.Intent;
import android.os.IBinder;
import android.view.View;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.services.DomainServices;
import com.paypal.here.util.DeviceUtils;

public class EnterDiscountController extends DefaultController<TipOrDiscountModel> implements
		ITipOrDiscount.Controller {

	private ITipOrDiscount.Presenter _presenter;

	@Override
	public void initComponents() {

		final DomainServices domainServices = MyApp.getDomainServices();
		final TipOrDiscountView view = new TipOrDiscountView(R.layout.tip_or_discount);

		_model = new TipOrDiscountModel(domainServices.merchantService.getActiveUser());
		// The presenter gets the payment and merchant services plus the whole DomainServices, from
		// which it takes the tracking dispatcher.
		_presenter = new EnterDiscountPresenter(_model, view, this, getDomainServices().paymentService,
				getDomainServices().merchantService, domainServices);

		setContentView(MVPFactory.hookupMVP(this, _model, _presenter, view));

	}

	@Override
	public void onBackPressed() {
		_presenter.onBackPressed();
	}

	@Override
	public void onCancelTapped() {
		finish();
	}

	@Override
	public void apply(Intent result) {
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	public void finish() {
		// Hides the soft keyboard through the window token before closing, for both the cancel and
		// the apply path.
		View view = getWindow().getDecorView();
		IBinder windowToken = view.getApplicationWindowToken();
		DeviceUtils.hideKeyboardFor(windowToken, this);
		super.finish();
	}

	@Override
	protected void onResume() {
		// The presenter's page-view report runs before the superclass resume.
		_presenter.onControllerResumed();
		super.onResume();
	}
}
