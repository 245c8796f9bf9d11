/*
 * Activity for the sales details screen: it builds the model, view and presenter, wires them
 * together with MVPFactory, sets the resulting view as content and only then asks the presenter to
 * start loading the reports. It also handles the way back, cancelling outstanding report requests
 * before the default back handling runs. It opens the per-user report screen by packing the
 * selected seller's figures into intent extras as strings.
 */
package com.paypal.here.activities.merchantreports.salesdetails;

import android.content.Intent;
import android.view.View;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.R;
import com.paypal.here.activities.PPHActivity;
import com.paypal.here.activities.merchantreports.userreports.MerchantUserReportsController;
import com.paypal.here.domain.merchant.reports.employeesales.SalesBySeller;
import com.paypal.here.services.merchant.reports.MerchantReportService;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

@ReportingMetadata(MerchantSalesDetailsReportingDescriptor.class)
public class MerchantSalesDetailsController extends PPHActivity<MerchantSalesDetailsModel> implements MerchantSalesDetails.Controller
{
    private String _headerText;
    private MerchantSalesDetailsPresenter _presenter;

    @Override
    protected void initComponents()
    {
        // The same header text is passed on to the user report screen under the same extra key.
        _headerText = String.format(getString(R.string.merchant_reports_sales_range), getIntent().getStringExtra("reportHeaderfText"));


        MerchantReportService merchantReportService = _domainServices.merchantReportService;

        _model = new MerchantSalesDetailsModel();

        MerchantSalesDetailsView view = new MerchantSalesDetailsView(this.getSupportActionBar(), _headerText);

        _presenter = new MerchantSalesDetailsPresenter(_model, view, this,getIntent(), merchantReportService,_domainServices);

        View merchantSalesDetailsView = MVPFactory.hookupMVP(this, _model, _presenter, view);

        this.setContentView(merchantSalesDetailsView);

        // Called last, once the view is attached, because it shows the waiting dialog and starts
        // the report requests.
        _presenter.initModel();
    }

    /**
     * Goes back.
     */
    @Override
    public void goBack()
    {
        // Outstanding report requests are cancelled before the activity is finished by the default
        // back handling.
        _domainServices.merchantReportService.cancelReportNetworkCalls();

        super.onBackPressed();
    }

    @Override
    public void onBackPressed()
    {
        // The back key logs the back link and then goes through goBack; the action bar's left
        // button calls goBack directly and does not log here.
        _presenter.onBackKeyPressed();
        goBack();
    }

    @Override
    public void goToUserReport()
    {
        // Assumes selectedEmployee was set before EMPLOYEE_SELECTED is raised; a null value fails
        // on the first getter below.
        SalesBySeller sellerData = this._model.selectedEmployee.value();

        // add data in the intent
        Intent intent = new Intent(this, MerchantUserReportsController.class);
        intent.putExtra("userName", sellerData.getSellerID());
        intent.putExtra("grossQuantity", Integer.toString(sellerData.getNoOfSales()));
        intent.putExtra("grossAmount", sellerData.getSales().toString());
        // The discount is sent as an absolute value, so -2.50 becomes "2.50".
        intent.putExtra("discountAmount", sellerData.getDiscount().abs().toString());
        intent.putExtra("taxAmount", sellerData.getTax().toString());
        intent.putExtra("tipAmount", sellerData.getTip().toString());
        intent.putExtra("totalamount", sellerData.getTotalCollected().toString());
        intent.putExtra("reportHeaderfText", this._headerText);

        this.startActivity(intent);

        // The new screen slides in from the left while the current one holds still.
        this.overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }
}
