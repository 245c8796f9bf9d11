/*
 * View model for the sales details screen. The presenter fills the report range, the mode and the
 * currency symbol when it is built. The three report results arrive later from its response
 * handlers. The controller reads the employee the user picked when it opens the user report.
 */
package com.paypal.here.activities.merchantreports.salesdetails;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.here.activities.merchantreports.salessummary.MerchantSalesSummaryReport;
import com.paypal.here.domain.merchant.reports.employeesales.EmployeeSalesReportDTOList;
import com.paypal.here.domain.merchant.reports.employeesales.SalesBySeller;
import com.paypal.here.domain.merchant.reports.productssold.MerchantProductSoldDTOList;
import com.paypal.here.domain.merchant.reports.salessummary.MerchantSalesSummaryReportDTO;

import java.util.Date;

/**
 * View model for the sales details screen
 */
public class MerchantSalesDetailsModel extends BindingModel
{
    @NotEmpty
    public final Property<Date> reportStartDate = new Property<Date>("REPORT_START_DATE", this);

    /**
     * The presenter passes the end date to the report service only in CUSTOM mode.
     */
    @NotEmpty
    public final Property<Date> reportEndDate = new Property<Date>("REPORT_END_DATE", this);

    @NotEmpty
    public final Property<MerchantSalesSummaryReport.SummaryReportMode> reportMode = new Property<MerchantSalesSummaryReport.SummaryReportMode>("REPORT_MODE", this);

    /**
     * Set by the summary response handler once the request succeeds.
     */
    @NotEmpty
    public final Property<MerchantSalesSummaryReportDTO> merchantSalesSummary = new Property<MerchantSalesSummaryReportDTO>(
            "MERCHANT_SALES_SUMMARY", this);

    /**
     * Set by the product sold response handler.
     */
    @NotEmpty
    public final Property<MerchantProductSoldDTOList> productSoldList = new Property<MerchantProductSoldDTOList>(
            "PRODUCT_SOLD_LIST", this);

    @NotEmpty
    public final Property<String> currencySymbol = new Property<String>("CURRENCY_SYMBOL", this);

    /**
     * Set by the employee sales response handler.
     */
    @NotEmpty
    public final Property<EmployeeSalesReportDTOList> employeeSales = new Property<EmployeeSalesReportDTOList>("EMPLOYEE_SALES", this);

    /**
     * Read by the controller when navigating to the user report; it must be set before the
     * EMPLOYEE_SELECTED event.
     */
    @NotEmpty
    public final Property<SalesBySeller> selectedEmployee = new Property<SalesBySeller>("SELECTED_EMPLOYEE", this);

    public MerchantSalesDetailsModel()
    {
        super(false);
        this.tryInitValidation();
    }
}
