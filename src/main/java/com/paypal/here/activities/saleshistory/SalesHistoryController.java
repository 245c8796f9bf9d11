/*
 * Fragment that assembles the sales-history MVP once. onCreateView builds the model,
 * SalesHistoryView and SalesHistoryPresenter from application services, hooks them up, and returns
 * the same view on later calls. The hosting activity reaches the presenter through this fragment
 * for back presses, page changes and activity results. The fragment also implements the Controller
 * callbacks handed to the presenter, which open sale details and set the activity result. Swipe
 * listeners registered before the view exists are queued and attached once it is built.
 */
package com.paypal.here.activities.saleshistory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.MyApp;
import com.paypal.here.activities.BaseFragment;
import com.paypal.here.activities.salesdetails.SalesDetailsController;
import com.paypal.here.commons.RequestCodes;
import com.paypal.here.domain.OnPageSwipeListener;
import com.paypal.here.domain.invoicing.InvoiceSummary;
import com.paypal.here.handlers.error.GenericRequestResponseHandler;
import com.paypal.here.handlers.error.GenericRequestResponsePresenterFactory;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

import java.util.ArrayList;
import java.util.List;

@ReportingMetadata(SalesHistoryReportingDescriptor.class)
public class SalesHistoryController extends BaseFragment implements SalesHistory.Controller {

    private SalesHistory.Presenter _presenter;
    private SalesHistoryView _view;
    private final List<OnPageSwipeListener> _swipeListeners = new ArrayList<OnPageSwipeListener>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so the activity cached here is ready when the view
        // and presenter are built; other activity types leave it unset.
        if(activity instanceof ActionBarActivity){
            _actionBarActivity = (ActionBarActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // View and presenter outlive view destruction, so a later onCreateView returns the same
        // view instead of rebuilding state.
        if(_view == null){
            SalesHistoryModel model = new SalesHistoryModel();
            DomainServices ds = MyApp.getDomainServices();
            ApplicationServices as = MyApp.getApplicationServices();
            _view = new SalesHistoryView(_actionBarActivity, _actionBarActivity.getSupportActionBar(), ds.invoiceManagementService);
            GenericRequestResponseHandler.Presenter genericRequestResponsePresenter = GenericRequestResponsePresenterFactory.buildPresenter(_actionBarActivity, ds.merchantService, ds.trackingDispatcher, ds.loginFacade);
            _presenter = new SalesHistoryPresenter(model, _view, this, genericRequestResponsePresenter,
                                                   new SalesHistoryReportingDelegate(model,ds.trackingDispatcher),
                                                   ds.merchantService.getActiveUser(),
                                                   ds.paymentService,
                                                   as.resourceService,
                                                   ds.invoiceManagementService,
                                                   as.phoneService);
            MVPFactory.hookupMVP(_actionBarActivity, model, _presenter, _view);
            // Attaches listeners queued before the view existed, then clears the queue so none is
            // added twice.
            if(!_swipeListeners.isEmpty()){
                for(OnPageSwipeListener listener : _swipeListeners){
                    _view.setOnPageChangeListener(listener);
                }
                _swipeListeners.clear();
            }
        }

        return _view.getView();
    }

    @Override
    public void onBackPressed() {
        // Relies on onCreateView having already created the presenter.
        _presenter.onBackKeyPressed();
    }

    @Override
    public void showPage(SalesHistoryPages salesHistoryPages) {
        if(_presenter != null) {
            _presenter.showPage(salesHistoryPages);
        }
    }

    @Override
    public void onBackPressed(boolean didRefreshInvoices) {
        // Without a refresh the activity result is left as it is.
        if(didRefreshInvoices){
            _actionBarActivity.setResult(Activity.RESULT_OK);
        }
    }

    public void showTransactionDetails(InvoiceSummary invoiceSummary) {
        Intent intent = new Intent(getActivity(), SalesDetailsController.class);
        // The summary travels as a bundle keyed by InvoiceSummary's class name; the reply comes
        // back through onActivityResult with SHOW_TRANSACTION_DETAILS.
        intent.putExtra(InvoiceSummary.class.getName(), InvoiceSummary.Converter.toBundle(invoiceSummary));
        startActivityForResult(intent, RequestCodes.SHOW_TRANSACTION_DETAILS);
    }

    public void setOnPageChangeListener(OnPageSwipeListener listener){
        if(_view == null){
            _swipeListeners.add(listener);
        }
        else{
            _view.setOnPageChangeListener(listener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches the presenter after the fragment's own handling.
        _presenter.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroyView() {
        super.onDestroyView();
        // The same view is returned by the next onCreateView, so it is detached from its old
        // parent here; Android refuses to add a view that still has a parent.
        if(_view != null && _view.getView() != null){
            View currentView = _view.getView();
            ViewGroup parent = (ViewGroup) currentView.getParent();
            if(parent != null) {
                parent.removeView(currentView);
            }
        }


    }
}
