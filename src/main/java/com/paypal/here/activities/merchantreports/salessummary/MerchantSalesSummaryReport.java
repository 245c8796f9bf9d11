/*
 * Defines the sales summary screen's shared types. Each report mode pairs a date pattern with the
 * report format requested from MerchantReportService, and a separate enum gives a forwards or
 * backwards direction. The controller contract covers navigation to details and the type picker,
 * plus printing. The presenter exposes the export actions and handleModeChoice. The view exposes
 * dialogs, the header text and event types for report, export and date-picker actions.
 */
package com.paypal.here.activities.merchantreports.salessummary;

import android.webkit.WebView;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.merchant.reports.employeesales.EmployeeSalesReportDTOList;
import com.paypal.here.domain.merchant.reports.productssold.MerchantProductSoldDTOList;
import com.paypal.here.domain.merchant.reports.salessummary.MerchantSalesSummaryReportDTO;
import com.paypal.here.services.merchant.reports.MerchantReportService;

public class MerchantSalesSummaryReport
{
    private static final String DAILY_DATE_FORMAT = "MMMM dd, yyyy";
    private static final String WEEKLY_DATE_FORMAT = "MMM dd, yyyy";
    /**
     * CUSTOM reuses the weekly pattern, so changing WEEKLY_DATE_FORMAT changes both modes.
     */
    private static final String CUSTOM_DATE_FORMAT = WEEKLY_DATE_FORMAT;
    private static final String MONTHLY_DATE_FORMAT = "MMMM yyyy";
    private static final String YEARLY_DATE_FORMAT = "yyyy";

    /**
     * Java enums are Serializable, which lets these modes travel in the "mode" and "reportMode"
     * intent extras.
     */
    public enum SummaryReportMode
    {
        DAILY(DAILY_DATE_FORMAT, MerchantReportService.ReportFormat.DAILY),
        WEEKLY(WEEKLY_DATE_FORMAT, MerchantReportService.ReportFormat.WEEKLY),
        MONTHLY(MONTHLY_DATE_FORMAT, MerchantReportService.ReportFormat.MONTHLY),
        YEARLY(YEARLY_DATE_FORMAT, MerchantReportService.ReportFormat.YEARLY),
        /**
         * CUSTOM is the only mode whose report format does not share its name: it requests
         * SNAPSHOT instead of a period format.
         */
        CUSTOM(CUSTOM_DATE_FORMAT, MerchantReportService.ReportFormat.SNAPSHOT);

        private String _dateFormat;
        private MerchantReportService.ReportFormat _reportFormat;
        private SummaryReportMode(String dateFormat, MerchantReportService.ReportFormat reportFormat)
        {
            _dateFormat = dateFormat;
            _reportFormat = reportFormat;
        }

        public String getDateFormat()
        {
            return _dateFormat;
        }

        public MerchantReportService.ReportFormat getReportFormat(){ return _reportFormat; }
    }

    /**
     * Package-private, so only code in this package can use it.
     */
    enum ReportDirection
    {
        FORWARDS,
        BACKWARDS
    }

    public interface Controller extends NavigationController
    {
        public void goToViewDetails();
        public void goToReportTypePicker();
        public void printSalesSummary(MerchantSalesSummaryReportDTO merchantSalesSummaryReportDTO, MerchantProductSoldDTOList productSoldList, EmployeeSalesReportDTOList employeeSales, IMerchant merchant);
    }

    public interface Presenter extends IPresenter<View>
    {
        void cancelExportClicked();
        void onEmailSummaryClicked();
        void onPrintSummaryClicked();
        void onSendCSVSummaryClicked();
        /**
         * The fragment calls this with DAILY on each onCreateView and with the mode returned by
         * the picker.
         */
        void handleModeChoice(SummaryReportMode mode);
    }

    public interface View extends IView
    {
        public enum MerchantSalesSummaryReportActions implements EventType
        {
            CUSTOM_REPORT,
            EMAIL_REPORT,
            PRINT_REPORT,
            CSV_REPORT,
            RETRY
        }

        public enum MerchantSalesReportDatePickerActions implements EventType
        {
            START_DATE_SHOWN,
            START_DATE_DONE,
            START_DATE_CANCEL,
            END_DATE_SHOWN,
            END_DATE_DONE,
            END_DATE_CANCEL
        }
        public WebView getPrinterWebView();
        public void showGenerateReportDialog();
        public void showCustomStartDateDialog();
        public void showPrintOption();
        public void hideExportCSVOption();
        public void showRetryRequestDialog();
        public void dismissDialog();
        /**
         * goToViewDetails forwards this text to the details screen as its header, whatever the
         * mode.
         */
        public String getDailyText();
        public boolean isDateDialogShown();
    }
}
