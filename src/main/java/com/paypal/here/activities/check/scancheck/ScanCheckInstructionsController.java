/*
 * Shows the how-to-scan instructions along with the active invoice's grand total, then starts the
 * check capture. initComponents logs the page view, sets the action bar title, stores the grand
 * total in the model and builds the view. The scan button sets RESULT_OK for this screen, launches
 * CheckCaptureActivity for the front side with a title and footer, and shows a non-cancelable
 * progress dialog. onActivityResult then either shows the dialog again or dismisses it, depending
 * on the result. Each button and the back key also log a link.
 */
package com.paypal.here.activities.check.scancheck;

import android.content.Intent;
import android.support.v7.app.ActionBar;

import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.android.base.commons.ui.factories.ViewFactory;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.commons.RequestCodes;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;

import java.math.BigDecimal;

public class ScanCheckInstructionsController extends DefaultController<ScanCheckInstructionsModel> implements
        FPTIInstrumentation {

    private final PaymentService _paymentService = _domainServices.paymentService;
    @Override
    public void onBackPressed() {
        reportLinkClick(Links.BackCheckHowTo);
        super.onBackPressed();
    }

    @Override
    public void initComponents() {
        reportPageView(Pages.CheckGrandChildHowTo);
        ActionBar actionBar = getSupportActionBar();
        ActionBarFactory.createTitle(ScanCheckInstructionsController.this, getString(R.string.how_to_scan), actionBar);

        // Creating the model

        _model = new ScanCheckInstructionsModel();
        // Requires an active invoice; its grand total is what the instructions screen binds to.
        BigDecimal grandTotal = _paymentService.getActiveInvoice().getGrandTotal();
        _model.grandTotal.set(grandTotal);

        // Setting up the view

        setContentView(ViewFactory.createView(ScanCheckInstructionsView.class, this, _model, this).getView());
    }


    @Override
    public void reportPageView(Pages pages) {
        _trackingDispatcher.logPageView(pages);
    }

    @Override
    public void reportErrorPageView(Errors errors) {
        _trackingDispatcher.logErrorPageView(errors);

    }

    @Override
    public void reportLinkClick(Links links) {
        _trackingDispatcher.logLink(links);
    }

    @Override
    public void processViewEvent(ViewEvent event) {
        // Each action logs its link before acting; events other than these two are ignored.
        if (event.type.equals(ScanCheckInstructions.View.ScanCheckActions.SCAN_CHECK_PRESSED)) {
            reportLinkClick(Links.ScanCheckHowTo);
            scanCheck();
        } else if (event.type.equals(ScanCheckInstructions.View.ScanCheckActions.SKIP_SCAN_PRESSED)) {
            reportLinkClick(Links.SkipCheckHowTo);
            finishTransaction();
        }
    }

    private void finishTransaction() {

    }

    /* Grabs an image from the users camera, if an image is available */
    private void scanCheck() {
        // Sets this screen's own result in advance, so it is returned whenever this screen later
        // finishes.
        setResult(RESULT_OK);
        // FRONT_CHECK_PICTURE marks the front side. The same code travels as "check_side" so the
        // capture and preview screens report front events.
        launchCamera(RequestCodes.FRONT_CHECK_PICTURE, getString(R.string.scan_check_front_title), getString(R.string.scan_check_front_text));

        // The dialog cannot be cancelled by the user and is dismissed only by a non-OK result in
        // onActivityResult.
        showLoadingDialog();
    }

    /* Launches the camera, used in relation to scanning the check's front and back sides */

    private void launchCamera(int requestCode ,String title, String footer) {
        final Intent intent = new Intent(this, CheckCaptureActivity.class);
        intent.putExtra("check_side", requestCode);

        intent.putExtra("title", title);
        intent.putExtra("footer", footer);
        // The request code serves twice: as the "check_side" extra for the camera screens and as
        // the key onActivityResult switches on.
        startActivityForResult(intent, requestCode);
    }

    /**
     * Builds a progress dialog titled with the saving-image text and shows it straight away.
     */
    public void showLoadingDialog() {
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(this);
        builder.setTitle(this.getString(R.string.saving_check_image));
        builder.setShowProgressBar(true);
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result dismisses the dialog. OK for FRONT_CHECK_PICTURE or BACK_CHECK_PICTURE
        // shows it again; OK for any other code does nothing.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case RequestCodes.FRONT_CHECK_PICTURE:
                    showLoadingDialog();
                    break;
                case RequestCodes.BACK_CHECK_PICTURE:
                    showLoadingDialog();
                    break;

            }

        } else {
            PPHDialog.dismiss();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
