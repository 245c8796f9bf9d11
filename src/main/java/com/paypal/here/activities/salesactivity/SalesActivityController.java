/*
 * Sales activity that builds the model, view and presenter and hooks them together, and handles
 * navigation to the transfer, history, detail and report screens by starting activities. On
 * tablets the presenter is given a MultiPaneSalesActivityController wrapping this activity, so the
 * in-place show requests become fragment swaps while the goTo requests still reach this class. The
 * show methods here have empty bodies because on a handheld those sections are opened as separate
 * activities. onStart runs the presenter and then enables or disables reports to match the
 * merchant's permission.
 */
package com.paypal.here.activities.salesactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.merchantreports.salessummary.MerchantSalesSummaryReportActivity;
import com.paypal.here.activities.salesdetails.SalesDetailsController;
import com.paypal.here.activities.saleshistory.SalesHistoryActivity;
import com.paypal.here.activities.transfer.TransferFundsController;
import com.paypal.here.domain.invoicing.InvoiceSummary;
import com.paypal.here.handlers.error.GenericRequestResponseHandler;
import com.paypal.here.handlers.error.GenericRequestResponsePresenterFactory;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

@ReportingMetadata(SalesActivityReportingDescriptor.class)
public class SalesActivityController extends DefaultController<SalesActivityModel> implements SalesActivity.Controller {

    /**
     * Assigned in initComponents before getController runs, because the tablet controller needs
     * this view.
     */
    private SalesActivityView _view;
    private SalesActivity.Presenter _presenter;

    @Override
    public void goToTransferFunds() {
        Intent intent = new Intent(this, TransferFundsController.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    @Override
    public void goToSalesHistory() {
        Intent intent = new Intent(this, SalesHistoryActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    @Override
    public void goToSalesDetail() {

        // Needs selectedInvoice to be set first; the presenter sets it in
        // handleRecentActivityPressed just before calling this method.
        final Intent intent = new Intent(this, SalesDetailsController.class);
        final InvoiceSummary summary = _model.selectedInvoice.value().getInvoiceSummary();
        final Bundle bundle = InvoiceSummary.Converter.toBundle(summary);
        // The summary travels as a bundle stored under the summary class name.
        intent.putExtra(InvoiceSummary.class.getName(), bundle);
        startActivity(intent);
    }

    @Override
    public void goToSalesReports() {
        Intent intent = new Intent(this, MerchantSalesSummaryReportActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    /**
     * Empty in this controller; MultiPaneSalesActivityController does the real work for the show
     * calls on tablets.
     */
    @Override
    public void showAllSalesHistory() {

    }

    @Override
    public void showSavedSalesHistory() {

    }

    @Override
    public void showPendingSalesHistory() {

    }

    @Override
    public void showPaidSalesHistory() {

    }

    @Override
    public void showSalesReports() {

    }

    @Override
    public void onBackPressed() {
        // Outstanding search calls are cancelled before the activity is left, so their responses
        // do not update this screen afterwards.
        _presenter.stopAllInvoiceRequests();
        super.onBackPressed();
        // Set after leaving so the exit uses the slide-down animation rather than the slide-left
        // entry.
        overridePendingTransition(R.anim.hold, R.anim.slide_down);
    }

    @Override
    public void initComponents() {

        _model = new SalesActivityModel();
        _view = new SalesActivityView(this);

        // Handles request errors for the presenter's response handlers.
        final GenericRequestResponseHandler.Presenter presenter = GenericRequestResponsePresenterFactory.buildPresenter(this,
                _domainServices.merchantService,
                _domainServices.trackingDispatcher,
                _domainServices.loginFacade);

        // Has to run after _view is created, since the multi-pane controller keeps the view
        // reference it is given here.
        final SalesActivity.Controller controller = getController();

        _presenter = new SalesActivityPresenter(_model,
                _view,
                controller,
                _domainServices.merchantService,
                _domainServices.invoiceManagementService,
                _domainServices.paymentService,
                _applicationServices.appStatusService,
                _applicationServices.resourceService,
                presenter);

        // The hooked-up model, presenter and view produce the root view that becomes the screen
        // content.
        final View screenView = MVPFactory.hookupMVP(this, _model, _presenter, _view);
        setContentView(screenView);
    }

    /**
     * Returns the corresponding controller based on the screen real estate i.e tablet or handheld
     * @return controller as {@link SalesActivity.Controller}
     */
    public SalesActivity.Controller getController() {

        // The is_tablet resource flag picks the controller. The wrapper receives this activity as
        // its delegate, so its goTo calls end up back here.
        return getResources().getBoolean(R.bool.is_tablet) ?
                new MultiPaneSalesActivityController(this, this, _view) : this;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs the presenter's first-load logic before the reports toggle is applied.
        _presenter.onStart();

        // Disabling Tablet's Sales Report for users who are NOT allowed to view
        // Sales Report!
        _view.toggleMerchantReports(_domainServices.merchantService.getMerchantContext().areMerchantReportsEnabled());
    }
}
