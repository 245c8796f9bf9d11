/*
 * Activity that wires the transfer model, view and presenter, passes each resume on to the
 * presenter, and opens the completion screen with a success message after a transfer.
 */
package com.paypal.here.activities.transfer;

import android.content.Intent;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.transfercomplete.TransferCompleteController;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

@ReportingMetadata(TransferFundsReportingDescriptor.class)
public class TransferFundsController extends DefaultController<TransferFundsModel> implements TransferFunds.Controller, CommandContext {

    private TransferFunds.Presenter _presenter;

    @Override
    public void initComponents() {
        // The model is built from the active user before the presenter, because the presenter is
        // constructed with it.
        _model = new TransferFundsModel(_domainServices.merchantService.getActiveUser());
        TransferFundsView view = new TransferFundsView(this);
        _presenter = new TransferFundsPresenter(_model, view, this, _domainServices);
        setContentView(MVPFactory.hookupMVP(this, _model, _presenter, view));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume is forwarded to the presenter, including the first one after creation.
        _presenter.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.hold, R.anim.slide_right_out);
    }

    public void goToTransferCompletePage(String transferAmount, String currency, String fps) {
        String message;
        // isNotEmpty is reached only when fps is non-null. For example, fps "1" with amount
        // "10.00" and currency "GBP" passes "10.00" and then "GBP" to the fps message format,
        // while a null or empty fps uses the bank success message with the same arguments.
        if (fps != null && StringUtils.isNotEmpty(fps)) {
            message = String.format(this.getString(R.string.Withdraw_you_withdrew_fps), transferAmount, currency);
        } else {
            message = String.format(this.getString(R.string.withdraw_funds_bank_success_message), transferAmount, currency);
        }
        Intent intent = new Intent(this, TransferCompleteController.class);
        intent.putExtra("message", message);
        // Starting the completion screen does not finish this one; finishController does that.
        this.startActivity(intent);
    }


    @Override
    public void finishController() {
        finish();
    }

}
