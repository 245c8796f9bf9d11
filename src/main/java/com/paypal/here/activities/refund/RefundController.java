/*
 * Builds the refund screen from the launching intent's extras and the active merchant.
 * initComponents copies the order number, remaining amount, payment info and cash-or-check flag
 * into a new RefundModel, then creates the view and presenter and wires all three together as the
 * content view. goToThankYou carries the outcome stored in the model to the thank-you screen. When
 * that screen returns RESULT_OK, this activity finishes with RESULT_OK as well. Pause and resume
 * are forwarded to the presenter so it can pause or resume an in-progress card refund.
 */
package com.paypal.here.activities.refund;

import android.app.Activity;
import android.content.Intent;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.thankyou.ThankYouController;
import com.paypal.here.commons.RequestCodes;
import com.paypal.here.domain.invoicing.TransactionType;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

import java.math.BigDecimal;

@ReportingMetadata(RefundReportingDescriptor.class)
public class RefundController extends DefaultController<RefundModel> implements Refund.Controller
{

    Refund.Presenter _presenter;

    @Override
    public void initComponents()
    {
        Intent intent = getIntent();
        String orderNumber = intent.getStringExtra("ordernumber");
        intent.getStringExtra("transactionid");
        // A missing "remainingamount" extra defaults to 0, so the model's remaining amount is
        // zero; the presenter then presets a zero refund amount and disables the refund button.
        Double remainingTotal = intent.getDoubleExtra("remainingamount", 0d);
        String paymentInfo = intent.getStringExtra("paymentinfo");
        String invoiceId = intent.getStringExtra("invoiceid");
        // When the "quantitytype" extra is absent the flag is false, and the presenter takes the
        // card refund path rather than the cash-or-check one.
        boolean cashOrCheck = intent.getBooleanExtra("quantitytype", false);
        IMerchant user = _domainServices.merchantService.getActiveUser();

        _model = new RefundModel(user);
        _model.remainingAmount.set(BigDecimal.valueOf(remainingTotal));
        _model.country.set(user.getCountry());
        _model.currencyCode.set(user.getCurrencyCode());
        _model.currencySymbol.set(user.getCurrencySymbol());
        _model.cashOrCheck.set(cashOrCheck);
        _model.orderNumber.set(orderNumber);
        _model.paymentInfo.set(paymentInfo);

        RefundView view = new RefundView(this);
        // The remaining total is passed here as well as stored in the model; the presenter keeps
        // this copy to decide between a full and a partial refund receipt.
        _presenter = new RefundPresenter(_model, view, this, _domainServices.invoiceManagementService,
                _domainServices.merchantService, invoiceId, BigDecimal.valueOf(remainingTotal),
                _domainServices.paymentService, _domainServices.cardReaderService, _applicationServices.appStatusService);

        this.setContentView(MVPFactory.hookupMVP(this, _model, _presenter, view));
    }

    @Override
    public void goToThankYou()
    {
        Intent refundPage = new Intent(this, ThankYouController.class);
        refundPage.putExtra("transactiontype", TransactionType.Refund.name());
        // invoiceId in the model is set by the presenter's initComponents, not by this controller.
        refundPage.putExtra("invoiceid", _model.invoiceId.value());
        refundPage.putExtra("transactionSuccess", _model.isSuccess.value());
        refundPage.putExtra("receiptsent", _model.receiptSent.value());
        // This request code must match the case in onActivityResult, or the result is ignored.
        startActivityForResult(refundPage, RequestCodes.REFUND_COMPLETE);
    }

    /**
     * When the thank you page returns OK, this activity finishes with an OK result as well
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK leave this screen open.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case RequestCodes.REFUND_COMPLETE:
                    setResult(Activity.RESULT_OK);
                    finish();
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The presenter pauses the payment service only for card-present refunds on a Miura-read
        // card.
        _presenter.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        _presenter.onResume();
    }
}
