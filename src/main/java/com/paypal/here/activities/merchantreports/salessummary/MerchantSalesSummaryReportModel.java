/*
 * Bindable state for the sales summary screen: the chosen mode and date range, the fetched
 * summary, products-sold and employee-sales data, the currency symbol and the two CSV exports. The
 * fragment reads reportMode and the three dates when it opens the details screen or the picker.
 */
package com.paypal.here.activities.merchantreports.salessummary;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.here.domain.merchant.reports.csvreports.MerchantReportGenericCsvDTO;
import com.paypal.here.domain.merchant.reports.employeesales.EmployeeSalesReportDTOList;
import com.paypal.here.domain.merchant.reports.productssold.MerchantProductSoldDTOList;
import com.paypal.here.domain.merchant.reports.salessummary.MerchantSalesSummaryReportDTO;

import java.util.Date;

public class MerchantSalesSummaryReportModel extends BindingModel
{
    @NotEmpty
    public final Property<Date> customStartDate = new Property<Date>("CUSTOM_START_DATE", this);
    /**
     * This may be null when read; goToViewDetails checks it before use.
     */
    @NotEmpty
    public final Property<Date> customEndDate = new Property<Date>("CUSTOM_END_DATE", this);
    /**
     * The anchor date for the fixed-period modes; when CUSTOM is active, details use
     * customStartDate instead.
     */
    @NotEmpty
    public final Property<Date> reportDate = new Property<Date>("REPORT_DATE", this);
    /**
     * The fragment reads this to pass the current mode to the picker and to the details screen.
     */
    @NotEmpty
    public final Property<MerchantSalesSummaryReport.SummaryReportMode> reportMode = new Property<MerchantSalesSummaryReport.SummaryReportMode>("REPORT_MODE", this);
    @NotEmpty
    public final Property<MerchantSalesSummaryReportDTO> merchantSalesSummary = new Property<MerchantSalesSummaryReportDTO>("MERCHANT_SALES_SUMMARY", this);
    @NotEmpty
    public final Property<MerchantProductSoldDTOList> productSoldList = new Property<MerchantProductSoldDTOList>("PRODUCT_SOLD_LIST", this);
    @NotEmpty
    public final Property<EmployeeSalesReportDTOList> employeeSales = new Property<EmployeeSalesReportDTOList>("EMPLOYEE_SALES", this);
    @NotEmpty
    public final Property<String> currencySymbol = new Property<String>("CURRENCY_SYMBOL", this);
    @NotEmpty
    public final Property<MerchantReportGenericCsvDTO> productCSV = new Property<MerchantReportGenericCsvDTO>("PRODUCT_DETAIL_CSV", this);
    @NotEmpty
    public final Property<MerchantReportGenericCsvDTO> saleCSV = new Property<MerchantReportGenericCsvDTO>("SALES_DETAIL_CSV", this);

    public MerchantSalesSummaryReportModel()
    {
        super(false);
        tryInitValidation();
    }
}
