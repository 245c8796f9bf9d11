/*
 * Hosts the cash payment screen as an activity. initComponents builds the model, view and
 * presenter and binds them into the content view. Start, resume and back-key callbacks are then
 * forwarded to the presenter, and gotoThankYou is the presenter's way out of the screen once a
 * payment succeeds.
 */
package com.paypal.here.activities.cash;

import android.content.Intent;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.error.InvoiceErrorPresenterFactory;
import com.paypal.here.activities.thankyou.ThankYouController;

public class PaymentCashController extends DefaultController<PaymentCashModel> implements PaymentCash.Controller {

    private PaymentCash.Presenter _presenter;

    @Override
    public void initComponents() {
        _model = new PaymentCashModel();
        PaymentCashView view = new PaymentCashView(this);
        // Passing this activity as the controller lets the presenter's payment success handler
        // call gotoThankYou below.
        this._presenter = new PaymentCashPresenter(_model, view, this, _domainServices,
                _applicationServices, InvoiceErrorPresenterFactory.create(this));

        setContentView(MVPFactory.hookupMVP(this, _model, _presenter, view));
    }

    @Override
    public void onBackPressed() {
        // The presenter is told first, so its back-link tracking runs before the activity
        // finishes; the slide-out animation then replaces the default transition.
        _presenter.onBackKeyPressed();
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_out, R.anim.hold);
    }

    @Override
    protected void onStart() {
        super.onStart();
        _presenter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _presenter.onResume();
    }

    @Override
    public void gotoThankYou(boolean emailReceipt) {
        Intent intent = new Intent(this, ThankYouController.class);
        // The flag is stored under the key "receiptsent", which the thank-you activity must read
        // under the same name.
        intent.putExtra("receiptsent", emailReceipt);
        startActivity(intent);
    }
}
