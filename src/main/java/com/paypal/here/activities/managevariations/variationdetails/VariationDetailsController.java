/*
 * Hosts the variation details screen. It builds the model, view and presenter, and wires them
 * together through MVPFactory. The back key goes to the presenter. The controller closes the
 * screen when the presenter reports success. It starts the ZBar barcode scanner and hands a
 * scanned code back to the presenter. The Intent extras choose between add and edit mode, both for
 * the presenter and for the reporting descriptor.
 */
package com.paypal.here.activities.managevariations.variationdetails;

import android.content.Intent;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.commons.RequestCodes;
import com.paypal.merchantcore.services.reporting.ReportingDescriptor;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;
import com.valtano.zbar.view.ZBarScannerActivity;

public class VariationDetailsController extends DefaultController<VariationDetailsModel>
        implements VariationDetails.Controller {

    private VariationDetails.Presenter _presenter;
    @ReportingMetadata
    private ReportingDescriptor _reportingDescriptor;

    @Override
    public void initComponents() {
        // The model takes its initial locale from the active merchant.
        _model = new VariationDetailsModel(_domainServices.merchantService.getActiveUser());

        VariationDetailsView view = new VariationDetailsView(this);

        // The @ReportingMetadata field is set from the same Intent, so its page name matches the
        // add or edit mode.
        _reportingDescriptor = VariationDetailsReportingDescriptor.createNew(getIntent());

        // The factory reads "variationid" and "inventoryitemid" from the Intent to choose and set
        // up the presenter.
        _presenter = VariationDetailsPresenterFactory
                .createVariationDetailsPresenter(_model, view, this, _domainServices,
                        _applicationServices, getIntent());

        // Must run after the presenter exists, because the hookup connects it to the model and the
        // view.
        setContentView(MVPFactory.hookupMVP(this, _model, _presenter, view));
    }

    @Override
    public void onBackPressed() {
        _presenter.onBackKeyPressed();
    }

    @Override
    public void handleManageVariationSuccess() {
        // Closes the screen. In add mode (no "variationid" extra) it then plays a slide-down exit.
        finish();

        if (!getIntent().hasExtra("variationid")) {
            overridePendingTransition(R.anim.hold, R.anim.slide_down);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Make sure the keyboard is gone
        _presenter.hideKeyboard(getCurrentFocus());
    }

    @Override
    public void launchBardcodeScan() {
        // The result comes back in onActivityResult under RequestCodes.SCAN_FOR_BARCODE.
        startActivityForResult(new Intent(this, ZBarScannerActivity.class), RequestCodes.SCAN_FOR_BARCODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, such as a cancelled scan, are ignored.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case RequestCodes.SCAN_FOR_BARCODE:
                        // A missing "Barcode" extra gives null, and the presenter is then not
                        // called.
                        String barcode = data.getStringExtra("Barcode");

                        if (barcode != null) {
                            _presenter.handleBarcodeScanResult(barcode);
                        }

                }
                break;
        }
    }
}
