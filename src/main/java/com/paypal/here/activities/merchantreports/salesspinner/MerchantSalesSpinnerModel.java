/*
 * Holds the picker screen's one bindable value, the selected report mode. The controller seeds it
 * from its intent, the presenter overwrites it on each choice, and the view observes it to move
 * its check mark.
 */
package com.paypal.here.activities.merchantreports.salesspinner;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.here.activities.merchantreports.salessummary.MerchantSalesSummaryReport;

public class MerchantSalesSpinnerModel extends BindingModel
{
    @NotEmpty
    public final Property<MerchantSalesSummaryReport.SummaryReportMode> reportMode = new Property<MerchantSalesSummaryReport.SummaryReportMode>("REPORT_TYPE", this);
    public MerchantSalesSpinnerModel()
    {
        super(false);
        tryInitValidation();
    }
}
