/*
 * Activity hosting the sales details screen: initComponents builds the model, view and presenter
 * and wires them into the content view, and the presenter then calls back into the navigation
 * methods. Refund and customer info screens are started for a result and handled in
 * onActivityResult, cancel and delete success return a result to the caller and finish, and
 * lifecycle and back-key events are forwarded to the presenter.
 */
package com.paypal.here.activities.salesdetails;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.charge.ChargeActivity;
import com.paypal.here.activities.customerinfo.CustomerInfoController;
import com.paypal.here.activities.printer.PrinterPresenterFactory;
import com.paypal.here.activities.refund.RefundController;
import com.paypal.here.activities.sendreceipt.SalesDetailsReceiptController;
import com.paypal.here.activities.sendreceipt.SendSMSorTXTReceiptController;
import com.paypal.here.commons.Constants;
import com.paypal.here.commons.RequestCodes;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.PaymentMethod;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

import java.math.BigDecimal;

/**
 * Controller for the Sales Details screen.
 * Contains the logic to start and finish activities.
 */
@ReportingMetadata(SalesDetailsReportingDescriptor.class)
public class SalesDetailsController extends DefaultController<SalesDetailsModel> implements SalesDetails.Controller {

    /**
     * Presenter for the Sales Details screen acting as the controller to the view
     * It contains the logic to update the view based on user actions
     */
    private SalesDetails.Presenter _presenter;

    /**
     * The view
     */
    private SalesDetailsView _view;


    @Override
    public void initComponents() {
        super.initComponents();
        // Model and view must exist before the presenter, which receives both.
        _model = new SalesDetailsModel();
        _view = new SalesDetailsView(getSupportActionBar());
        // This activity is passed twice, as the controller and as the context; the factory reads
        // the intent to pick an InvoiceSummary bundle or an "invoiceid" string.
        _presenter = SalesDetailsFactory.PresenterFactory.createPresenter(_model, _view, this, _domainServices, _applicationServices, getIntent(), this);
        // The view returned by hookupMVP becomes the content, so it needs the presenter made
        // above.
        setContentView(MVPFactory.hookupMVP(this, _model, _presenter, _view));
    }

    @Override
    public void goBack() {
        finish();
    }

    @Override
    public void goToCustomerInfo(final String invoiceId, final Invoice.Status status) {
        Intent intent = new Intent(this, CustomerInfoController.class);
        intent.putExtra("invoiceid", invoiceId);
        intent.putExtra("invoiceStatus", status);
        // This request code is matched in onActivityResult to reload customer info.
        startActivityForResult(intent, RequestCodes.CUSTOMER_INFO);
    }

    @Override
    public void goToRefund(final String orderNumber, final String invoiceId, final String transactionId,
                           final String invoiceNumber, final BigDecimal totalAmount, final BigDecimal refundableAmount,
                           final PaymentMethod paymentMethod) {

        Intent intent = new Intent(SalesDetailsController.this, RefundController.class);
        intent.putExtra("ordernumber", orderNumber);
        intent.putExtra("invoiceid", invoiceId);
        intent.putExtra("transactionid", transactionId);
        // The refundable amount, after BigDecimalUtils.formatAsAmount, travels as a double, not a
        // BigDecimal.
        intent.putExtra("remainingamount", BigDecimalUtils.formatAsAmount(refundableAmount).doubleValue());
        intent.putExtra("paymentinfo", _model.paymentDetails.value());
        // True only for CASH or CHECK, e.g. CREDITCARD gives false; calling equals needs a
        // non-null paymentMethod.
        intent.putExtra("quantitytype", paymentMethod.equals(PaymentMethod.CASH) || paymentMethod.equals(PaymentMethod.CHECK));

        // This request code is matched in onActivityResult to refresh after the refund.
        startActivityForResult(intent, RequestCodes.REFUND);
    }

    @Override
    public void goToChargeActivity() {

        Intent i = new Intent(SalesDetailsController.this, ChargeActivity.class);
        // CLEAR_TOP finishes the activities above an existing ChargeActivity in the task, this one
        // included.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setAction(Constants.Actions.SHOW_RESTORED_INVOICE.getAction());
        startActivity(i);
    }


    @Override
    public void goToCancelInvoiceSuccess(final String invoiceId) {

        Intent intent = new Intent().putExtra("invoicancelled", true);
        intent.putExtra("invoiceid", invoiceId);
        // setResult must come before finish so the caller's onActivityResult sees RESULT_OK with
        // the "invoicancelled" flag and invoice id.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void goToDeleteInvoiceSuccess(final String invoiceId) {

        Intent intent = new Intent().putExtra("invoicedeleted", true);
        intent.putExtra("invoiceid", invoiceId);
        // Same as cancel success, but the flag extra is "invoicedeleted".
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void goToSendReceipt(final String invoiceID) {
        final PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(this);
        // Item order fixes the indexes read in onClick: 0 is email, and any other index, here only
        // 1, is phone.
        builder.setItems(new String[]{SalesDetailsController.this.getString(R.string.EmailButton), SalesDetailsController.this.getString(R.string.MobilePhoneButton)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Closes the chooser through the static PPHDialog.dismiss before starting
                        // the receipt screen.
                        PPHDialog.dismiss();
                        if (item == 0) {
                            showSendReceipt(invoiceID, SendSMSorTXTReceiptController.SendMethod.EMAIL.getMethod());
                        } else {
                            showSendReceipt(invoiceID, SendSMSorTXTReceiptController.SendMethod.PHONE.getMethod());
                        }
                    }
                });
        builder.setNegativeButton(R.string.Cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PPHDialog.dismiss();
            }
        });

        builder.show();
    }


    @Override
    public void print(String transactionId) {
        // Printing is left to PrinterPresenterFactory, with this activity as its context.
        PrinterPresenterFactory.print(this, transactionId);
    }

    /**
     * start the sales details send receipt activity
     *
     * @param invoiceId         Invoice ID
     * @param receiptRequestType Receipt request method (email or phone)
     */
    private void showSendReceipt(final String invoiceId, final String receiptRequestType) {
        Intent intent = new Intent(SalesDetailsController.this, SalesDetailsReceiptController.class);
        intent.putExtra("invoiceid", invoiceId);
        intent.putExtra("receiptrequestmethod", receiptRequestType);

        // Started without a result, so onActivityResult does nothing when it returns.
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results other than RESULT_OK, such as a cancelled refund, trigger no refresh; unknown
        // request codes fall to default.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RequestCodes.REFUND:
                    // The transaction id is read back from the presenter, not from the returned
                    // intent.
                    _presenter.refreshAfterRefund(_presenter.getTransactionID());
                    break;
                case RequestCodes.CUSTOMER_INFO:
                    _presenter.getCustomerInfo();
                    break;
                default:
                    break;
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // The presenter hears the back key first; super.onBackPressed then finishes the activity
        // by default.
        _presenter.onBackKeyPressed();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause mirror each other: the presenter resumes after the activity and pauses
        // before it.
        _presenter.onResume();
    }

    @Override
    protected void onPause() {
        _presenter.onPause();
        super.onPause();
    }
}
