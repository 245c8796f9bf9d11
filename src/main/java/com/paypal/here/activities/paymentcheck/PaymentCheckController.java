/*
 * Builds the check payment screen and performs the navigation the presenter asks for. It puts the
 * currency symbol and the active invoice's grand total into the model, then wires the model, view
 * and presenter together. After a successful payment, the presenter calls skipScanCheck, which
 * opens the thank-you screen.
 */
package com.paypal.here.activities.paymentcheck;

import android.content.Intent;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.android.base.util.SharedPreferenceUtil;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.check.scancheck.ScanCheckInstructionsController;
import com.paypal.here.activities.error.InvoiceErrorPresenterFactory;
import com.paypal.here.activities.thankyou.ThankYouController;
import com.paypal.here.commons.RequestCodes;

public class PaymentCheckController extends DefaultController<PaymentCheckModel> implements PaymentCheck.Controller {

    private PaymentCheckPresenter _checkPresenter;

    @Override
    public void initComponents() {
        _model = new PaymentCheckModel();
        // The total label is the merchant currency symbol followed by the formatted grand total.
        // For example, a "$" symbol and a total of 12.50 give "$" followed by formatAsString's
        // text for 12.50.
        StringBuilder totalBuilder = new StringBuilder(_domainServices.merchantService.getActiveUser()
                .getMerchantCurrency().getSymbol());
        totalBuilder.append(BigDecimalUtils.formatAsString(_domainServices.paymentService.getActiveInvoice()
                .getGrandTotal()));

        PaymentCheckModel model = (PaymentCheckModel)_model;
        // checkTotal must be set before the view is built, because the view reads it for the
        // action bar title in initLayout.
        model.checkTotal.set(totalBuilder.toString());

        PaymentCheckView view = new PaymentCheckView(this);
        _checkPresenter = new PaymentCheckPresenter(model, view, this, _domainServices,
                _applicationServices, InvoiceErrorPresenterFactory.create(this));

        // The result of hooking up the model, presenter and view becomes this activity's content.
        setContentView(MVPFactory.hookupMVP(this, model, _checkPresenter, view));
    }

    @Override
    public void onBackPressed() {
        // The base back handling runs first, and then the presenter logs the back link click.
        super.onBackPressed();
        _checkPresenter.onBackKeyPressed();

    }

    @Override
    @Deprecated
    public void goToScanCheck() {
        // Clears the firsttimecheck preference before opening the scan instructions; the result
        // returns under CHECK_INSTRUCTIONS_ACK.
        SharedPreferenceUtil.setPreference(this, "firsttimecheck", false);
        Intent scanCheckInstructionsIntent = new Intent(this, ScanCheckInstructionsController.class);
        startActivityForResult(scanCheckInstructionsIntent, RequestCodes.CHECK_INSTRUCTIONS_ACK);
    }

    @Override
    public void skipScanCheck(boolean receiptSend) {
        Intent thankYouActivity = new Intent(this, ThankYouController.class);
        // The flag comes from the payment response, so the thank-you screen gets whether a receipt
        // was sent.
        thankYouActivity.putExtra("receiptsent", receiptSend);
        startActivity(thankYouActivity);
    }
}
