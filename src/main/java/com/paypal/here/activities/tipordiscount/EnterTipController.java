/*
 * Hosts the tip-entry screen. It wires a TipOrDiscountView on the tip_or_discount layout to an
 * EnterTipPresenter through MVPFactory. The presenter gets the payment, merchant and tax services
 * and the base controller's tracking dispatcher. Back is handed to the presenter; apply returns
 * the result with RESULT_OK and closes.
 */
package com.paypal.here.activities.tipordiscount;

import android.content.Intent;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;

public class EnterTipController extends DefaultController<TipOrDiscountModel> implements
		ITipOrDiscount.Controller {

	private ITipOrDiscount.Presenter _presenter;

	@Override
	public void initComponents() {

		TipOrDiscountView view = new TipOrDiscountView(R.layout.tip_or_discount);

		_model = new TipOrDiscountModel(_domainServices.merchantService.getActiveUser());
		_presenter = new EnterTipPresenter(_model, view, this, _domainServices.paymentService,
				_domainServices.merchantService, _domainServices.taxService, _trackingDispatcher);

		setContentView(MVPFactory.hookupMVP(this, _model, _presenter, view));
	}

	@Override
	public void apply(Intent result) {
		setResult(RESULT_OK, result);
		finish();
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
	protected void onResume() {
		super.onResume();
		// The superclass resume runs before the presenter is told, the reverse of the order in the
		// discount controller.
		_presenter.onControllerResumed();
	}
}
