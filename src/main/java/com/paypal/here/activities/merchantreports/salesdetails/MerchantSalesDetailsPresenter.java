/*
 * Loads the three sales detail reports (summary, products sold, employee sales) for a date range
 * and logs user actions to the tracking dispatcher. The constructor copies the range and mode from
 * intent extras, plus the active user's currency symbol, into the model. initModel sets the
 * waiting count to three, shows the waiting dialog and issues the three requests. Each request's
 * handler dismisses the dialog once, then either stores its result in the model or logs an error
 * and shows the retry dialog. A retry repeats all three requests; selecting an employee delegates
 * navigation to the controller.
 */
package com.paypal.here.activities.merchantreports.salesdetails;

import android.content.Intent;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.activities.merchantreports.salessummary.MerchantSalesSummaryReport;
import com.paypal.here.domain.merchant.reports.MerchantReportDTO;
import com.paypal.here.domain.merchant.reports.employeesales.EmployeeSalesReport;
import com.paypal.here.domain.merchant.reports.employeesales.EmployeeSalesReportDTOList;
import com.paypal.here.domain.merchant.reports.productssold.MerchantProductSoldDTOList;
import com.paypal.here.domain.merchant.reports.productssold.MerchantProductsSold;
import com.paypal.here.domain.merchant.reports.salessummary.MerchantSalesSummaryReportDTO;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.merchant.reports.MerchantReportService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;

import java.util.ArrayList;
import java.util.Date;

public class MerchantSalesDetailsPresenter extends AbstractPresenter<MerchantSalesDetails.View, MerchantSalesDetailsModel, MerchantSalesDetails.Controller>
        implements MerchantSalesDetails.Presenter, FPTIInstrumentation
{
    private TrackingServiceDispatcher _trackingServiceDispatcher;
    private MerchantReportService _merchantReportService;

    protected MerchantSalesDetailsPresenter(MerchantSalesDetailsModel model, MerchantSalesDetails.View view, MerchantSalesDetails.Controller controller, Intent intent,
            MerchantReportService merchantReportService, DomainServices domainServices)
    {
        super(model, view, controller);

        Date startDate = new Date();
        // A missing extra defaults to 0 milliseconds, the Unix epoch.
        startDate.setTime(intent.getLongExtra("reportStartDate", 0));
        Date endDate = new Date();
        endDate.setTime(intent.getLongExtra("reportEndDate", 0));

        // A missing mode yields null, which makes initModel fail at getReportFormat.
        MerchantSalesSummaryReport.SummaryReportMode mode = (MerchantSalesSummaryReport.SummaryReportMode) intent.getSerializableExtra("reportMode");

        _model.reportStartDate.set(startDate);
        _model.reportEndDate.set(endDate);
        _model.reportMode.set(mode);
        // Requires an active user to be present when the screen is created.
        _model.currencySymbol.set(domainServices.merchantService.getActiveUser().getCurrencySymbol());

        this._merchantReportService = merchantReportService;
        this._trackingServiceDispatcher = domainServices.trackingDispatcher;
    }


    @Override
    public void initComponents()
    {

    }

    @Override
    public void initModel()
    {
        // The count must match the number of requests issued below, because each handler calls
        // dismissDialog exactly once, whether it succeeds or fails.
        _view.setWaitingRequestCount(3); // 3 network requests will be created for network calls
        _view.showGenerateReportDialog();
        MerchantSalesSummaryReport.SummaryReportMode reportMode = _model.reportMode.value();
        MerchantReportService.ReportFormat reportType = reportMode.getReportFormat();
        Date endDate = null;

        // Only CUSTOM mode sends an end date; other modes pass null and leave the range to the
        // report format and start date.
        if (reportMode == MerchantSalesSummaryReport.SummaryReportMode.CUSTOM)
        {
            endDate = _model.reportEndDate.value();
        }

        // get Summary
        this._merchantReportService.getSalesSummaryReport(reportType, _model.reportStartDate.value(), endDate, new SummaryResponseHandler());


        // get Product sold
        this._merchantReportService.getProductSoldReport(reportType, _model.reportStartDate.value(), endDate, new ProductSoldResponseHandler());

        // get employees
        this._merchantReportService.getEmployeeSalesReport(reportType, _model.reportStartDate.value(), endDate, new EmployeeSalesResponseHandler());
    }

    @Override
    public void modelChanged(ModelChangeEvent event)
    {

    }

    /**
     * Handles the onBackKeyPressed() action.
     * Logs the event.
     */
    @Override
    public void onBackKeyPressed()
    {
        // Only logs; the controller's onBackPressed does the navigation.
        reportLinkClick(Links.BackMerchantReportDetails);
    }

    /**
     * Process the various actions in the view.
     */
    @Override
    public void processViewEvent(final ViewEvent event)
    {
        // The base class handles the event first, then the screen's own actions are checked.
        super.processViewEvent(event);

        final EventType type = event.type;

        if (type == MerchantSalesDetails.View.MerchantSalesDetailsActions.EMPLOYEE_SELECTED)
        {
            reportLinkClick(Links.ViewUserMerchantReportDetails);
            // Navigation reads the model's selectedEmployee, so that property must already hold
            // the chosen seller.
            this._controller.goToUserReport();
        }
        else if (type.equals(MerchantSalesDetails.View.MerchantSalesDetailsActions.RETRY))
        {
            reportLinkClick(Links.RetryMerchantReportsDetails);
            // Reissues all three requests, including any that succeeded, and resets the waiting
            // count to three.
            initModel();
        }
    }

    @Override
    public void reportPageView(Pages page)
    {
        _trackingServiceDispatcher.logPageView(page);
    }

    @Override
    public void reportErrorPageView(Errors error)
    {
        _trackingServiceDispatcher.logErrorPageView(error);
    }

    @Override
    public void reportLinkClick(Links link)
    {
        _trackingServiceDispatcher.logLink(link);
    }

    @Override
    public void onABLeftButtonClicked()
    {
        // Goes back through the controller, which cancels report requests; unlike
        // onBackKeyPressed, no link is logged here.
        this._controller.goBack();
    }

    /**
     * Response handler for the summary report
     *
     */
    private class SummaryResponseHandler implements DefaultResponseHandler<MerchantReportDTO<MerchantSalesSummaryReportDTO>, PPError<String>>
    {
        @Override
        public void onSuccess(MerchantReportDTO<MerchantSalesSummaryReportDTO> successResult)
        {
            // The dialog is dismissed before the result is stored, matching the single dismiss per
            // request that the waiting count expects.
            _view.dismissDialog();
            MerchantSalesSummaryReportDTO salesSummaryData = successResult.getData();
            _model.merchantSalesSummary.set(salesSummaryData);
        }

        @Override
        public void onError(PPError<String> partialError)
        {
            // Each failed request logs the error and asks for a retry on its own, so several
            // failures each show the retry dialog.
            _view.dismissDialog();
            reportErrorPageView(Errors.MerchantReportDetailsError);
            _view.showRetryRequestDialog();
        }
    }

    /**
     * Response handler for the product sold list
     */
    private class ProductSoldResponseHandler implements DefaultResponseHandler<MerchantReportDTO<ArrayList<MerchantProductsSold>>, PPError<String>>
    {
        @Override
        public void onSuccess(MerchantReportDTO<ArrayList<MerchantProductsSold>> successResult)
        {
            _view.dismissDialog();
            ArrayList<MerchantProductsSold> products = successResult.getData();
            // Copies the raw list into the list type the model property holds; a null data list
            // would fail in addAll.
            MerchantProductSoldDTOList soldProductsList = new MerchantProductSoldDTOList();
            soldProductsList.addAll(products);
            _model.productSoldList.set(soldProductsList);
        }

        @Override
        public void onError(PPError<String> partialError)
        {
            _view.dismissDialog();
            reportErrorPageView(Errors.MerchantReportDetailsError);
            _view.showRetryRequestDialog();
        }
    }

    /**
     * Response handler for the employee sales list
     */
    private class EmployeeSalesResponseHandler implements DefaultResponseHandler<MerchantReportDTO<ArrayList<EmployeeSalesReport>>, PPError<String>>
    {
        @Override
        public void onSuccess(MerchantReportDTO<ArrayList<EmployeeSalesReport>> successResult)
        {
            _view.dismissDialog();
            ArrayList<EmployeeSalesReport> employeeSalesList = successResult.getData();
            // Same copy as for products sold, into the list type that employeeSales holds.
            EmployeeSalesReportDTOList salesList = new EmployeeSalesReportDTOList();
            salesList.addAll(employeeSalesList);
            _model.employeeSales.set(salesList);

        }

        @Override
        public void onError(PPError<String> partialError)
        {
            // Same failure path as the other two handlers: one dismiss, one error log, one retry
            // prompt.
            _view.dismissDialog();
            reportErrorPageView(Errors.MerchantReportDetailsError);
            _view.showRetryRequestDialog();
        }
    }


}
