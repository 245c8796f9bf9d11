/*
 * Hosts the tip-selection screen as an activity. initComponents reads the EMV and manual-entry
 * flags from the launching intent, creates the tip card-reader presenter, the model, the view and
 * the AddTipPresenter, and wires them together. Lifecycle callbacks and back presses are forwarded
 * to the presenter. A custom tip entered in EnterTipController comes back through
 * onActivityResult.
 */
package com.paypal.here.activities.tip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.cardreader.CardReader;
import com.paypal.here.activities.cardreader.CardReaderPresenterFactory;
import com.paypal.here.activities.tipordiscount.EnterTipController;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.merchant.sdk.domain.shopping.Tip;

public class AddTipController extends DefaultController<AddTipModel> implements AddTip.Controller {

    private AddTip.Presenter _presenter;
    private CardReader.Presenter _cardPresenter;
    private static final int OTHER_TIP_REQUEST_CODE = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful return from the custom tip screen is handled; a cancelled entry leaves
        // the current tip unchanged. Calling registerTipSet(true) after applying the tip stops a
        // later Continue from replacing it with an empty tip.
        if (requestCode == OTHER_TIP_REQUEST_CODE && resultCode == RESULT_OK) {
            Bundle bundle = intent.getBundleExtra("tip");
            Tip tip = Tip.Converter.fromBundle(bundle);
            _presenter.applyTip(tip);
            _presenter.registerTipSet(true);
            _presenter.setOtherTipText(tip);
        }
    }

    @Override
    public void onBackPressed() {
        _presenter.onBackKeyPressed();
    }

    @Override
    public void initComponents() {
        // Both intent extras default to false when absent, which selects a card-reader, non-EMV,
        // non-manual flow.
        boolean isEMVPayment = getIntent().getBooleanExtra("isemvtransaction", false);
        _cardPresenter = CardReaderPresenterFactory.createTipCardReaderPresenter(isEMVPayment, this);
        // The model must exist and carry the manual-entry flag before the presenter is built,
        // since handlePay reads that flag.
        _model = new AddTipModel();

        boolean isManualEntry = getIntent().getBooleanExtra("manualentry", false);
        _model.isManualEntry.set(isManualEntry);
        AddTipView view = new AddTipView(R.layout.tip, getSupportActionBar());
        _presenter = new AddTipPresenter(_model, view, this, _cardPresenter, _domainServices);
        setContentView(MVPFactory.hookupMVP(this, _model, _presenter, view));
    }

    @Override
    public void goToOtherTip() {
        Intent intent = new Intent(this, EnterTipController.class);
        startActivityForResult(intent, OTHER_TIP_REQUEST_CODE);
    }

    @Override
    protected void onPause() {
        // The presenter pauses the reader before the activity's own pause runs; on resume the
        // order is reversed, so the activity is fully resumed before reader payment restarts.
        _presenter.onControllerPaused();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _presenter.onControllerResumed();
    }

    @Override
    protected void onDestroy() {
        // The card presenter is only assigned in initComponents, so it can still be null here.
        if (_cardPresenter != null) {
            _cardPresenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void showNoNetworkConnectionDialog() {
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(this);
        builder.setMessage(R.string.NetworkNotReachable);
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
    }

    @Override
    public void showInvoicePaidErrorDialog() {
        // Tapping OK dismisses the modal and closes this activity.
        PPHDialog.showModalDialog(false, R.string.inventory_sideloading_error_title,
                R.string.sorry_transaction_completed, true, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        PPHDialog.dismiss();
                        AddTipController.this.finish();
                    }
                }, null, R.string.OK, -1);
    }
}
