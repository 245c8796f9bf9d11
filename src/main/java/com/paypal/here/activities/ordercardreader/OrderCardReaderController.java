/*
 * Builds and wires the order-card-reader screen: initComponents creates the model, view and
 * presenter, fills the model with the action bar and the active merchant's service number, then
 * hooks the three up and sets the content view. The presenter calls back into
 * launchCustomerServiceDialog when the view reports its button press.
 */
package com.paypal.here.activities.ordercardreader;

import android.support.v7.app.ActionBar;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.handlers.dialog.CustomerServiceDialog;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.util.SystemUtils;

public class OrderCardReaderController extends DefaultController<OrderCardReaderModel>
        implements OrderCardReader.Controller {
    protected OrderCardReaderPresenter _presenter;
    protected OrderCardReaderView _view;

    @Override
    public void initComponents() {
        super.initComponents();
        _model = new OrderCardReaderModel();
        _view = new OrderCardReaderView(this);
        _presenter = new OrderCardReaderPresenter(_model, _view, this);
        ActionBar actionBar = getSupportActionBar();
        ActionBarFactory.createBackTitle(this,
                getString(R.string.order_card_reader_title), actionBar);
        // The view's initLayout reads both of these properties, so they are set here before the
        // trio is hooked up.
        _model.actionBar.set(actionBar);
        _model.customerServiceNumber.set(
                SystemUtils.getCustomerServiceNumber(_domainServices.merchantService.getActiveUser()));
        android.view.View root = MVPFactory.hookupMVP(this, _model, _presenter, _view);
        setContentView(root);
    }

    @Override
    public void launchCustomerServiceDialog() {
        // The active user is looked up again at press time instead of reusing the one read during
        // setup.
        IMerchant merchant = _domainServices.merchantService.getActiveUser();
        new CustomerServiceDialog(this, merchant, _trackingDispatcher).show();
    }
}
