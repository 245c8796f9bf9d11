/*
 * A fragment that drives the sales summary screen and handles its navigation. onCreateView builds
 * the model, view and presenter once and keeps them across view recreation. On every call it then
 * asks the presenter for the daily mode, so a recreated view starts from daily again.
 * goToReportTypePicker launches the picker for a result, and onActivityResult feeds the returned
 * mode to handleModeChoice. goToViewDetails packs the mode and dates into an intent for the
 * details screen. Lifecycle calls are forwarded to the presenter. On destroy, the view's root is
 * detached from its parent so it can be returned again later, because an Android view may have
 * only one parent.
 */
package com.paypal.here.activities.merchantreports.salessummary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.MyApp;
import com.paypal.here.activities.BaseFragment;
import com.paypal.here.activities.merchantreports.salesdetails.MerchantSalesDetailsController;
import com.paypal.here.activities.merchantreports.salesspinner.MerchantSalesSpinnerController;
import com.paypal.here.activities.printer.PrinterPresenterFactory;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.merchant.reports.employeesales.EmployeeSalesReportDTOList;
import com.paypal.here.domain.merchant.reports.productssold.MerchantProductSoldDTOList;
import com.paypal.here.domain.merchant.reports.salessummary.MerchantSalesSummaryReportDTO;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.merchant.reports.MerchantReportService;
import com.paypal.here.services.printing.ReceiptsFactory;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

import java.util.Date;

@ReportingMetadata(MerchantSalesSummaryReportingDescriptor.class)
public class MerchantSalesSummaryController extends BaseFragment implements MerchantSalesSummaryReport.Controller
{
    /**
     * The request code that onActivityResult matches to recognise the picker's reply.
     */
    private static final int MERCHANT_SALES_SPINNER_REQUEST = 1;
    private DomainServices _domainServices = MyApp.getDomainServices();
    private final IMerchantService _merchantService = _domainServices.merchantService;

    //Screen Components
    private MerchantSalesSummaryReportModel _model;
    private MerchantSalesSummaryReportView _view;
    private MerchantSalesSummaryReportPresenter _presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The fields stay set after onDestroyView, so a recreated view reuses the same model, view
        // and presenter instead of building new ones.
        if (_view == null)
        {
            DomainServices domainServices = MyApp.getDomainServices();
            ApplicationServices applicationService = MyApp.getApplicationServices();
            MerchantReportService merchantReportService = domainServices.merchantReportService;

            _model = new MerchantSalesSummaryReportModel();
            _view = new MerchantSalesSummaryReportView();
            _presenter = new MerchantSalesSummaryReportPresenter(_model, _view, this, merchantReportService, applicationService.printerService, _merchantService.getActiveUser(), _domainServices.trackingDispatcher, getActivity());

            MVPFactory.hookupMVP(getActivity(), _model, _presenter, _view);
        }

        //Default to daily date format
        _presenter.handleModeChoice(MerchantSalesSummaryReport.SummaryReportMode.DAILY);

        return _view.getView();
    }

    @Override
    public void goToViewDetails()
    {
        Intent detailsIntent = new Intent(getActivity(), MerchantSalesDetailsController.class);
        detailsIntent.putExtra("reportHeaderfText", _view.getDailyText());
        detailsIntent.putExtra("reportMode", _model.reportMode.value());

        // CUSTOM sends the user-picked start date, while the fixed-period modes send reportDate.
        // Either date travels as epoch milliseconds through getTime().
        if (_model.reportMode.value().equals(MerchantSalesSummaryReport.SummaryReportMode.CUSTOM))
        {
            detailsIntent.putExtra("reportStartDate", _model.customStartDate.value().getTime());
        }
        else
        {
            detailsIntent.putExtra("reportStartDate", _model.reportDate.value().getTime());
        }

        // The end date is sent whatever the mode, but only when customEndDate holds a value; when
        // it is null the extra is left out.
        Date endDate = _model.customEndDate.value();
        if (endDate != null)
        {
            detailsIntent.putExtra("reportEndDate", endDate.getTime());
        }

        startActivity(detailsIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the picker's request is handled, and only on RESULT_OK. Backing out of the picker
        // gives RESULT_CANCELED because it never calls setResult, so the current mode is kept.
        if (requestCode == MERCHANT_SALES_SPINNER_REQUEST)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                MerchantSalesSummaryReport.SummaryReportMode mode = (MerchantSalesSummaryReport.SummaryReportMode) data.getSerializableExtra("mode");
                _presenter.handleModeChoice(mode);
            }
        }
    }

    @Override
    public void goToReportTypePicker()
    {
        Intent spinnerIntent = new Intent(getActivity(), MerchantSalesSpinnerController.class);
        // The current mode goes out under "mode" so the picker can mark it, and the chosen mode
        // comes back under the same key.
        spinnerIntent.putExtra("mode", _model.reportMode.value());
        startActivityForResult(spinnerIntent, MERCHANT_SALES_SPINNER_REQUEST);
    }

    @Override
    public void printSalesSummary(MerchantSalesSummaryReportDTO merchantSalesSummaryReportDTO, MerchantProductSoldDTOList productSoldList, EmployeeSalesReportDTOList employeeSales, IMerchant merchant)
    {
        // Builds the receipt text from the summary, products-sold and employee-sales data with the
        // shared printer service, then hands that text to the print flow.
        String receiptData = ReceiptsFactory.createReceiptData(getActivity(),
                MyApp.getApplicationServices().printerService,
                merchantSalesSummaryReportDTO,
                productSoldList,
                employeeSales,
                merchant);

        PrinterPresenterFactory.printSalesSummary(getActivity(), receiptData);
    }

    public void onBackPressed()
    {
        // Fragments get no back callback, so the hosting activity calls this method. Pending
        // report network calls are cancelled before the presenter handles the key.
        _domainServices.merchantReportService.cancelReportNetworkCalls();
        _presenter.onBackKeyPressed();
    }

    @Override
    public void onResume()
    {
        // The presenter resumes before super.onResume and pauses before super.onPause.
        _presenter.onResume();
        super.onResume();
    }

    @Override
    public void onPause()
    {
        _presenter.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if(_view != null && _view.getView() !=null)
        {
            View v = _view.getView();
            ViewGroup vg = (ViewGroup) v.getParent();
            if(vg != null)
            {
                vg.removeView(v);
            }
        }
    }
}
