/*
 * Presents a merchant's sales summary for a chosen period (daily, weekly, monthly, yearly or
 * custom) and exports it by print, plain-text email or CSV email. View events and clicks update
 * the report mode and date in the model, then ask the report service for data; the response
 * handler classes write results back into the model. An export starts one batch of paired requests
 * that share _responseList and _requestError, and the export action runs only once every handler
 * in that batch has answered without error. Every user action is also logged through the tracking
 * dispatcher.
 */
package com.paypal.here.activities.merchantreports.salessummary;

import android.content.Context;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.android.base.util.PlatformUtil;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.activities.merchantreports.salessummary.MerchantSalesSummaryReport.View.MerchantSalesReportDatePickerActions;
import com.paypal.here.activities.merchantreports.salessummary.MerchantSalesSummaryReport.View.MerchantSalesSummaryReportActions;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.merchant.reports.MerchantReportDTO;
import com.paypal.here.domain.merchant.reports.csvreports.MerchantReportGenericCsvDTO;
import com.paypal.here.domain.merchant.reports.employeesales.EmployeeSalesReport;
import com.paypal.here.domain.merchant.reports.employeesales.EmployeeSalesReportDTOList;
import com.paypal.here.domain.merchant.reports.productssold.MerchantProductSoldDTOList;
import com.paypal.here.domain.merchant.reports.productssold.MerchantProductsSold;
import com.paypal.here.domain.merchant.reports.salessummary.MerchantSalesSummaryReportDTO;
import com.paypal.here.printing.SalesReportGenerationUtil;
import com.paypal.here.services.merchant.reports.MerchantReportService;
import com.paypal.here.services.printing.PrintingService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.here.util.DateTimeUtils;
import com.paypal.here.util.MerchantReportUtil;
import com.paypal.here.util.SystemUtils;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static com.paypal.here.activities.merchantreports.salessummary.MerchantSalesSummaryReport.SummaryReportMode.CUSTOM;
import static com.paypal.here.activities.merchantreports.salessummary.MerchantSalesSummaryReport.SummaryReportMode.MONTHLY;
import static com.paypal.here.activities.merchantreports.salessummary.MerchantSalesSummaryReport.SummaryReportMode.WEEKLY;
import static com.paypal.here.activities.merchantreports.salessummary.MerchantSalesSummaryReport.SummaryReportMode.YEARLY;
import static com.paypal.here.activities.merchantreports.salessummary.MerchantSalesSummaryReport.View.MerchantSalesSummaryReportActions.CSV_REPORT;
import static com.paypal.here.activities.merchantreports.salessummary.MerchantSalesSummaryReport.View.MerchantSalesSummaryReportActions.EMAIL_REPORT;
import static com.paypal.here.activities.merchantreports.salessummary.MerchantSalesSummaryReport.View.MerchantSalesSummaryReportActions.PRINT_REPORT;
import static com.paypal.here.services.merchant.reports.MerchantReportService.ReportType.PRODUCT_DETAILS_CSV;
import static com.paypal.here.services.merchant.reports.MerchantReportService.ReportType.SALES_DETAILS_CSV;

public class MerchantSalesSummaryReportPresenter extends
        AbstractPresenter<MerchantSalesSummaryReport.View, MerchantSalesSummaryReportModel, MerchantSalesSummaryReport.Controller>
        implements MerchantSalesSummaryReport.Presenter, FPTIInstrumentation {

    /**
     * Step size, in days, for scrolling a weekly report one period backward or forward.
     */
    private static final int DAYS_IN_A_WEEK = 7;
    /**
     * Attachment file names written under the app's external files directory; writing again with
     * the same name overwrites the earlier export.
     */
    private static final String PRODUCT_DETAIL_CSV = "product_detail.csv";
    private static final String SALES_DETAIL_CSV = "sales_detail.csv";
    /**
     * MIME type passed to the email intent: CSV when attachments are sent, plain text for the
     * summary body.
     */
    private static final String CSV_EMAIL_TYPE = "text/csv";
    private static final String PLAIN_EMAIL_TYPE = "text/plain";
    private static final String LOG_TAG = MerchantSalesSummaryReportPresenter.class.getName();

    private final PrintingService _printingService;
    private final IMerchant _merchant;
    /**
     * Handlers of the current export batch that have not yet answered; each handler adds itself
     * when constructed and removes itself on success or error, so an empty list means the batch is
     * complete.
     */
    private List<DefaultResponseHandler> _responseList;
    private MerchantReportService _merchantReportService;
    private final TrackingServiceDispatcher _trackingServiceDispatcher;
    /**
     * Set by any handler's onError and cleared at the start of each export batch, so one failed
     * request cancels the batch's action.
     */
    private boolean _requestError;
    /**
     * Set just before opening the mode picker so the next onResume skips its page-view log;
     * onResume clears it again.
     */
    private boolean _returningFromModeSelect = false;
    private Context _context;

    public MerchantSalesSummaryReportPresenter(final MerchantSalesSummaryReportModel model,
            final MerchantSalesSummaryReport.View view, final MerchantSalesSummaryReport.Controller controller,
            final MerchantReportService merchantReportService,
            final PrintingService printingService, final IMerchant merchant,
            final TrackingServiceDispatcher trackingServiceDispatcher,
            Context context) {
        super(model, view, controller);

        _merchantReportService = merchantReportService;
        _printingService = printingService;
        _trackingServiceDispatcher = trackingServiceDispatcher;
        _merchant = merchant;
        _context = context;
    }

    @Override
    public void initComponents() {
        // The list is created here, so no response handler may be built before initComponents
        // runs.
        _responseList = new ArrayList<DefaultResponseHandler>();
        _model.currencySymbol.set(_merchant.getCurrencySymbol());
        _model.reportDate.set(new Date());
        // Default state: daily report for the current date.
        _model.reportMode.set(MerchantSalesSummaryReport.SummaryReportMode.DAILY);
    }

    @Override
    public void modelChanged(final ModelChangeEvent modelChangeEvent) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the date dialog or the mode picker is not counted as a new visit to the
        // summary page.
        if (!_view.isDateDialogShown() && !_returningFromModeSelect) {
            reportPageView(Pages.ReportsSalesSummary);
        }
        _returningFromModeSelect = false;
    }

    @Override
    public void processViewEvent(final ViewEvent event) {
        super.processViewEvent(event);
        final EventType type = event.type;

        // Custom mode is set and requested only here, once the view has gathered both custom
        // dates; handleModeChoice merely opens the start-date dialog.
        if (type == MerchantSalesSummaryReport.View.MerchantSalesSummaryReportActions.CUSTOM_REPORT) {
            _model.reportMode.set(MerchantSalesSummaryReport.SummaryReportMode.CUSTOM);
            requestCustomSalesSummaryReport();
        } else if (type == MerchantSalesReportDatePickerActions.START_DATE_SHOWN) {
            reportPageView(Pages.ReportDatePickerStartDate);
        } else if (type == MerchantSalesReportDatePickerActions.START_DATE_DONE) {
            reportLinkClick(Links.DoneReportStartDatePicker);
        } else if (type == MerchantSalesReportDatePickerActions.START_DATE_CANCEL) {
            reportLinkClick(Links.CancelReportStartDatePicker);
        } else if (type == MerchantSalesReportDatePickerActions.END_DATE_SHOWN) {
            reportPageView(Pages.ReportDatePickerEndDate);
        } else if (type == MerchantSalesReportDatePickerActions.END_DATE_DONE) {
            reportLinkClick(Links.DoneReportEndDatePicker);

        } else if (type == MerchantSalesReportDatePickerActions.END_DATE_CANCEL) {
            reportLinkClick(Links.CancelReportEndDatePicker);

        } else if (type.equals(MerchantSalesSummaryReportActions.RETRY)) {
            reportLinkClick(Links.RetryMerchantReportsSummary);
            handleModeChoice(_model.reportMode.value());
        }
    }

    public void onBackKeyPressed() {
        reportLinkClick(Links.BackMerchantReportsSummary);
        super.onBackKeyPressed();
    }

    @Override
    public void onViewInitialized() {
        super.onViewInitialized();
        if (_printingService.isPrintingServiceEnabledForPrinting()) {
            _view.showPrintOption();
        }
        // disabling export option if logged in user is a secondary user
        if (_merchant.isSecondaryUser()) {
            _view.hideExportCSVOption();
        }
    }

    public void onViewDetailsClicked() {
        _controller.goToViewDetails();
    }

    public void onDateModeClicked() {
        // Must be set before navigating away, because navigation leads to onResume, which reads
        // and clears it.
        _returningFromModeSelect = true;
        _controller.goToReportTypePicker();
    }

    public void onLeftScrollClicked() {
        changeDateBackwards();
    }

    public void onRightScrollClicked() {
        changeDateForwards();
    }

    /**
     * Print and email need the product-sold and employee-sales lists, so both are fetched before
     * the action runs.
     */
    @Override
    public void onPrintSummaryClicked() {
        reportLinkClick(Links.ExportPrintMerchantReportsSummary);
        sendProductAndEmployeeRequestsForType(PRINT_REPORT);
    }

    @Override
    public void onSendCSVSummaryClicked() {
        reportLinkClick(Links.ExportCSVwMerchantReportsSummary);
        // CSV export fetches two raw CSV reports instead of the product and employee lists.
        sendCsvRequestsForType(CSV_REPORT);
    }

    @Override
    public void onEmailSummaryClicked() {
        reportLinkClick(Links.ExportEmailMerchantReportsSummary);
        sendProductAndEmployeeRequestsForType(EMAIL_REPORT);
    }

    @Override
    public void cancelExportClicked() {
        reportLinkClick(Links.ExportCancelMerchantReportsSummary);
    }

    @Override
    public void handleModeChoice(final MerchantSalesSummaryReport.SummaryReportMode mode) {
        // Custom needs a user-picked range, so nothing is requested yet; other modes jump back to
        // the current date and load right away.
        if (mode == MerchantSalesSummaryReport.SummaryReportMode.CUSTOM) {
            _view.showCustomStartDateDialog();
        } else {
            _model.reportMode.set(mode);
            _model.reportDate.set(new Date());
            requestSalesSummaryReport(mode.getReportFormat());
        }
    }

    private void sendEmailSummary(MerchantSalesSummaryReportActions action) {
        // The body is rendered from three model values: the summary loaded for the screen and the
        // two lists fetched by the export batch.
        final String body = SalesReportGenerationUtil
                .getSalesReportSummary(_merchant, _model.merchantSalesSummary.value(),
                _model.productSoldList.value(), _model.employeeSales.value(), true, _context);
        sendEmail(action, body, PLAIN_EMAIL_TYPE);
    }

    /**
     * Both attachments are required; if either file cannot be written, the error is logged and no
     * email is sent.
     */
    private void sendCsvEmail(MerchantSalesSummaryReportActions action) {
        final File salesCSVFile =
                createFileFromData(SALES_DETAIL_CSV, _model.saleCSV.value().getCsvData());
        final File productCSVFile =
                createFileFromData(PRODUCT_DETAIL_CSV, _model.productCSV.value().getCsvData());
        if (salesCSVFile == null || productCSVFile == null) {
            Logging.e(LOG_TAG, "CSV export file could not be created");
            return;
        }
        final  String body = buildBody();
        sendEmail(action, body, CSV_EMAIL_TYPE,
                salesCSVFile.getAbsolutePath(), productCSVFile.getAbsolutePath());
    }

    private String buildBody() {
        // Joins five parts with spaces: the prepared-for label, business name, the "on" label, the
        // device model, and the current time formatted for the device's country.
        return String.format("%1$s %2$s %3$s %4$s %5$s",
                _context.getString(R.string.salesreport_prepared_for), _merchant.getBusinessName(),
                _context.getString(R.string.salesreport_on), android.os.Build.MODEL,
                DateTimeUtils.getFormattedSalesHistoryDateTime(
                        new Date(), PlatformUtil.getDeviceLocaleCountry(), _context));
    }

    /**
     * Writes data to a file in the app-specific external directory and returns it, or null when
     * the directory is missing or not writable, the stream cannot be opened, or the write fails.
     */
    private File createFileFromData(String filename, String data) {
        File dir;
        File file = null;
        File exportDir = _context.getExternalFilesDir(null);
        if (exportDir != null && exportDir.canWrite()) {
            dir = new File(exportDir.getAbsolutePath());
                // The path is the external directory itself, so mkdirs usually has nothing to
                // create.
                dir.mkdirs();
                file = new File (dir, filename);
                FileOutputStream f = null;
                try {
                    f = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    Logging.e(LOG_TAG, e.getMessage());
                    return null;
                }
                try {
                    // String.getBytes uses the platform default charset.
                    f.write(data.getBytes());
                }catch (IOException e){
                    Logging.e(LOG_TAG, e.getMessage());
                    // A failed write returns null so sendCsvEmail skips the email, but the stream
                    // is still closed below.
                    file = null;
                }
                try {
                    f.close();
                }catch(IOException e){
                    Logging.e(LOG_TAG, e.getMessage());
                }
            }
        return file;
    }

    /**
     * Returns the last day of the period holding startDate; daily and custom modes return
     * startDate unchanged. Time of day is kept from the input.
     */
    private Date computeEndDate(MerchantSalesSummaryReport.SummaryReportMode mode, Date startDate){
        Date endDate = startDate;
        if(mode == WEEKLY) {
            endDate = MerchantReportUtil.computeEndDateForWeeklyReportFromReportRunDate(startDate);
        } else if(mode == MONTHLY){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            // Month end: add one month, move to day 1, step back one day; e.g., a date on the 15th
            // of a 30-day month becomes the 1st of the next month and then the 30th.
            calendar.add(Calendar.MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.DATE, -1);
            endDate = calendar.getTime();
        } else if(mode == YEARLY){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            // December 31 always exists, so setting both fields gives the year's last day without
            // any month arithmetic.
            calendar.set(Calendar.MONTH, Calendar.DECEMBER);
            calendar.set(Calendar.DAY_OF_MONTH, 31);
            endDate = calendar.getTime();
        }
        return endDate;
    }

    /**
     * Returns the first day of the period; for weekly mode the date comes from the loaded summary
     * rather than from the argument.
     */
    private Date computeStartDate(MerchantSalesSummaryReport.SummaryReportMode mode, Date startDate){
        Date result = startDate;
        if(mode == WEEKLY){
            // Prefers the start of the first weekly summary row with its offset removed, so the
            // CSV range matches the week shown on screen; if there are no rows, the week start is
            // derived from the report date.
            if(_model.merchantSalesSummary.value().getSalesSummary().size() > 0) {
                result = MerchantReportUtil
                        .removeOffset(
                                _model.merchantSalesSummary.value().getSalesSummary().get(0)
                                        .getDate());
            } else{
                result = MerchantReportUtil.computeStartDateForWeeklyReport(
                        _model.reportDate.value());
            }
        } else if(mode == MONTHLY){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            // Monthly start: same month and year, day 1, with the time of day unchanged.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            result = calendar.getTime();
        } else if(mode == YEARLY){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            result = calendar.getTime();
        }
        return result;
    }

    /**
     * The report is always addressed to the merchant's own email only; files may be empty, as for
     * the plain summary.
     */
    private void sendEmail(final MerchantSalesSummaryReportActions action,
            final String body, String mimeType, String... files) {
        final String email = _merchant.getEmail();
        final String emailSubject = formatEmailSubject(action);
        SystemUtils.sendEmailWithAttachment(_context.getString(R.string.send_report),
                emailSubject, body,
                new String[] { email }, _context, mimeType, files);
    }

    /**
     * Builds the subject as the CSV or sales title, a space, then the period formatted with the
     * mode's own date format.
     */
    private String formatEmailSubject(final MerchantSalesSummaryReportActions action) {
        StringBuilder result;
        if(action == CSV_REPORT) {
            result = new StringBuilder(_context.getString(R.string.exported_csv_report_title));
        } else{
            result = new StringBuilder(_context.getString(R.string.exported_sales_report_title));
        }
        result.append(" ");
        MerchantSalesSummaryReport.SummaryReportMode mode = _model.reportMode.value();
        SimpleDateFormat dateFormat = new SimpleDateFormat(mode.getDateFormat());
        if(mode == WEEKLY){
            Date startDate;
            Date endDate;
            // Uses the same sources as computeStartDate: the first summary row's start and end
            // with offsets removed, or a week computed from the report date when no rows are
            // loaded.
            if(_model.merchantSalesSummary.value().getSalesSummary().size() > 0) {
                startDate = MerchantReportUtil.removeOffset(_model.merchantSalesSummary.value()
                        .getSalesSummary().get(0).getDate());
                endDate = MerchantReportUtil.removeOffset(_model.merchantSalesSummary.value()
                        .getSalesSummary().get(0).getEndDate());
            } else{
                startDate = MerchantReportUtil.computeStartDateForWeeklyReport(
                        _model.reportDate.value());
                endDate = MerchantReportUtil.computeEndDateForWeeklyReportFromReportStartDate(startDate);
            }
            result.append(dateFormat.format(startDate)+ " - " + dateFormat.format(endDate));
        } else if(mode == CUSTOM){
            // Without both custom dates, the subject ends with the title and a trailing space.
            if(_model.customStartDate.value() != null && _model.customEndDate.value() != null){
                result.append(dateFormat.format(_model.customStartDate.value()) + " - " +
                        dateFormat.format(_model.customEndDate.value()));
            }
        } else{
            // Daily, monthly and yearly show just the report date, formatted by the mode's date
            // format.
            result.append(dateFormat.format(_model.reportDate.value()));
        }
        return result.toString();
    }

    /**
     * Runs after a batch completes without error. Print hands the loaded data to the controller,
     * while email and CSV dismiss the progress dialog again before launching the email.
     */
    private void executeReportAction(final MerchantSalesSummaryReportActions action) {
        if (action == PRINT_REPORT) {
            _controller.printSalesSummary(_model.merchantSalesSummary.value(),
                    _model.productSoldList.value(),
                    _model.employeeSales.value(), _merchant);
        } else if (action == EMAIL_REPORT) {
            _view.dismissDialog();
            sendEmailSummary(action);
        } else if (action == CSV_REPORT) {
            _view.dismissDialog();
            sendCsvEmail(action);
        }
    }

    /**
     * Passes null as the end date, so the report format and the report date alone describe the
     * period; the custom request below passes both ends instead.
     */
    private void requestSalesSummaryReport(final MerchantReportService.ReportFormat reportFormat) {
        _view.showGenerateReportDialog();
        _merchantReportService.getSalesSummaryReport(reportFormat, _model.reportDate.value(), null,
                new SummaryResponseHandler());
    }

    private void requestCustomSalesSummaryReport() {
        _view.showGenerateReportDialog();
        _merchantReportService.getSalesSummaryReport(MerchantReportService.ReportFormat.SNAPSHOT,
                _model.customStartDate.value(),
                _model.customEndDate.value(), new SummaryResponseHandler());
    }

    /**
     * Starts two requests that share _responseList; the product and employee lists can arrive in
     * either order, and the requested action runs after the second one answers.
     */
    private void requestProductAndEmployeeReports(
            final MerchantSalesSummaryReportActions requestedAction,
            final MerchantReportService.ReportFormat reportFormat) {
        _view.showGenerateReportDialog();
        _merchantReportService.getProductSoldReport(reportFormat, _model.reportDate.value(), null,
                new ProductSoldResponseHandler(requestedAction));
        _merchantReportService.getEmployeeSalesReport(reportFormat, _model.reportDate.value(), null,
                new EmployeeSalesResponseHandler(requestedAction));
    }

    /**
     * Same pairing as above, but always in SNAPSHOT format over the user-chosen custom range.
     */
    private void requestCustomProductAndEmployeeReports(
            final MerchantSalesSummaryReportActions requestedAction) {
        _view.showGenerateReportDialog();
        _merchantReportService.getProductSoldReport(MerchantReportService.ReportFormat.SNAPSHOT,
                _model.customStartDate.value(),
                _model.customEndDate.value(), new ProductSoldResponseHandler(requestedAction));
        _merchantReportService.getEmployeeSalesReport(MerchantReportService.ReportFormat.SNAPSHOT,
                _model.customStartDate.value(),
                _model.customEndDate.value(), new EmployeeSalesResponseHandler(requestedAction));
    }
    /**
     * Custom-mode overload that takes its range from the model's custom start and end dates.
     */
    private void requestCsvReports(final MerchantSalesSummaryReportActions requestedAction) {
        requestCsvReports(requestedAction, _model.customStartDate.value(), _model.customEndDate.value());
    }

    /**
     * Both CSV requests always use SNAPSHOT with an explicit range, so non-custom modes must first
     * convert their report date into a start and end.
     */
    private void requestCsvReports(final MerchantSalesSummaryReportActions requestedAction, Date startDate, Date endDate) {
        Logging.d(Logging.LOG_PREFIX, "Generating CSV for start date: " + startDate + " end date: " + endDate);
        _view.showGenerateReportDialog();
        _merchantReportService.getSalesDetailsCsvReport(MerchantReportService.ReportFormat.SNAPSHOT, startDate, endDate,
                new SalesDetailsCsvResponseHandler(requestedAction, SALES_DETAILS_CSV));
        _merchantReportService.getProductDetailsCsvReport(MerchantReportService.ReportFormat.SNAPSHOT, startDate, endDate,
                new SalesDetailsCsvResponseHandler(requestedAction, PRODUCT_DETAILS_CSV));
    }

    /**
     * Clears the error flag first; otherwise a failure from an earlier batch would block this
     * batch's action.
     */
    private void sendProductAndEmployeeRequestsForType(final MerchantSalesSummaryReportActions requestedAction) {
        _requestError = false;
        final MerchantSalesSummaryReport.SummaryReportMode reportMode = _model.reportMode.value();
        if (reportMode == MerchantSalesSummaryReport.SummaryReportMode.CUSTOM) {
            requestCustomProductAndEmployeeReports(requestedAction);
        } else {
            requestProductAndEmployeeReports(requestedAction, reportMode.getReportFormat());
        }
    }

    private void sendCsvRequestsForType(final MerchantSalesSummaryReportActions requestedAction) {
        _requestError = false;
        final MerchantSalesSummaryReport.SummaryReportMode reportMode = _model.reportMode.value();
        if (reportMode == MerchantSalesSummaryReport.SummaryReportMode.CUSTOM) {
            requestCsvReports(requestedAction);
        } else {
            // E.g., monthly mode with a report date on the 15th of a 30-day month sends the 1st
            // through the 30th; daily mode sends the report date as both start and end.
            requestCsvReports(requestedAction, computeStartDate(_model.reportMode.value(), _model.reportDate.value()), computeEndDate(_model.reportMode.value(), _model.reportDate.value()));
        }
    }

    /**
     * Loads the on-screen summary. It is not added to _responseList, so it never triggers an
     * export action; failures show a retry dialog instead.
     */
    class SummaryResponseHandler implements
            DefaultResponseHandler<MerchantReportDTO<MerchantSalesSummaryReportDTO>, PPError<String>> {

        @Override
        public void onSuccess(final MerchantReportDTO<MerchantSalesSummaryReportDTO> response) {
            _view.dismissDialog();
            MerchantSalesSummaryReportDTO report = response.getData();
            // Weekly date logic in computeStartDate and formatEmailSubject reads the rows stored
            // here.
            _model.merchantSalesSummary.set(report);
        }

        @Override
        public void onError(final PPError<String> error) {
            reportErrorPageView(Errors.MerchantSalesSummaryReportError);
            _view.dismissDialog();
            _view.showRetryRequestDialog();
        }
    }

    /**
     * Stores the product-sold list from a batch and takes part in its completion count.
     */
    class ProductSoldResponseHandler implements DefaultResponseHandler<MerchantReportDTO<ArrayList<MerchantProductsSold>>, PPError<String>> {

        private MerchantSalesSummaryReportActions _type;

        public ProductSoldResponseHandler(MerchantSalesSummaryReportActions type) {
            _type = type;
            // Registers as pending as soon as it is built, before the request that carries it is
            // sent.
            _responseList.add(this);
        }

        @Override
        public void onSuccess(MerchantReportDTO<ArrayList<MerchantProductsSold>> response) {
            MerchantProductSoldDTOList productSoldList = new MerchantProductSoldDTOList();
            productSoldList.addAll(response.getData());
            _model.productSoldList.set(productSoldList);
            handleResponse();
        }

        @Override
        public void onError(PPError<String> error) {
            _requestError = true;
            handleResponse();
        }

        /**
         * Whichever handler of the batch answers last sees an empty list and decides, from the
         * shared error flag, whether to run the action or log an error page view.
         */
        void handleResponse() {
            _responseList.remove(this);
            if (_responseList.isEmpty()) {
                _view.dismissDialog();
                if (!_requestError) {
                    executeReportAction(_type);
                } else {
                    reportErrorPageView(Errors.MerchantSalesSummaryReportError);
                }
            }
        }
    }

    /**
     * Handles either CSV report of a batch; _reportType chooses the model slot the data goes into.
     */
    class SalesDetailsCsvResponseHandler implements DefaultResponseHandler<MerchantReportDTO<String>, PPError<String>> {

        private MerchantSalesSummaryReportActions _reportAction;
        MerchantReportService.ReportType _reportType;

        public SalesDetailsCsvResponseHandler(MerchantSalesSummaryReportActions reportAction, MerchantReportService.ReportType type) {
            _reportAction = reportAction;
            _responseList.add(this);
            _reportType = type;
        }

        @Override
        public void onSuccess(MerchantReportDTO<String> response) {
            MerchantReportGenericCsvDTO dto = new MerchantReportGenericCsvDTO();
            dto.setCsvData(response.getData());
            // Any other report type stores nothing but still counts toward completing the batch.
            if(_reportType == MerchantReportService.ReportType.SALES_DETAILS_CSV){
                _model.saleCSV.set(dto);
            } else if(_reportType == MerchantReportService.ReportType.PRODUCT_DETAILS_CSV){
                _model.productCSV.set(dto);
            }
                // Runs after the data is stored, so the last handler to answer sees both CSV
                // values in the model.
                handleResponse();
        }
        @Override
        public void onError(PPError<String> error) {
            _requestError = true;
            handleResponse();
        }
        /**
         * Same completion rule as the other batch handlers: act only when the shared list is empty
         * and no handler reported an error.
         */
        void handleResponse() {
            _responseList.remove(this);
            if (_responseList.isEmpty()) {
                _view.dismissDialog();
                if (!_requestError) {
                    executeReportAction(_reportAction);
                } else {
                    reportErrorPageView(Errors.MerchantSalesSummaryReportError);
                }
            }
        }
    }

    /**
     * Stores the employee-sales list from a batch; it completes the batch the same way as
     * ProductSoldResponseHandler.
     */
    class EmployeeSalesResponseHandler implements
            DefaultResponseHandler<MerchantReportDTO<ArrayList<EmployeeSalesReport>>, PPError<String>> {

        private MerchantSalesSummaryReportActions _type;

        public EmployeeSalesResponseHandler(MerchantSalesSummaryReportActions type) {
            _type = type;
            _responseList.add(this);
        }

        @Override
        public void onSuccess(MerchantReportDTO<ArrayList<EmployeeSalesReport>> response) {
            EmployeeSalesReportDTOList report = new EmployeeSalesReportDTOList();
            report.addAll(response.getData());
            _model.employeeSales.set(report);
            handleResponse();
        }

        @Override
        public void onError(PPError<String> error) {
            _requestError = true;
            handleResponse();
        }

        /**
         * Because handlers of every type remove themselves from one shared list, an action runs
         * only after all requests of the batch have answered.
         */
        void handleResponse() {
            _responseList.remove(this);
            if (_responseList.isEmpty()) {
                _view.dismissDialog();
                if (!_requestError) {
                    executeReportAction(_type);
                } else {
                    reportErrorPageView(Errors.MerchantSalesSummaryReportError);
                }
            }
        }

    }


    private void changeDateBackwards() {
        changeDate(MerchantSalesSummaryReport.ReportDirection.BACKWARDS);
    }

    private void changeDateForwards() {
        changeDate(MerchantSalesSummaryReport.ReportDirection.FORWARDS);
    }

    /**
     * Moves the report date one period in the given direction and reloads the report. Direction is
     * -1, +1, or 0 for any other value, which reloads the same period.
     */
    private void changeDate(final MerchantSalesSummaryReport.ReportDirection reportDirection) {
        int direction = 0;

        if (MerchantSalesSummaryReport.ReportDirection.BACKWARDS.equals(reportDirection)) {
            direction = -1;
        } else if (MerchantSalesSummaryReport.ReportDirection.FORWARDS.equals(reportDirection)) {
            direction = 1;
        }

        final MerchantSalesSummaryReport.SummaryReportMode summaryReportMode = _model.reportMode.value();
        final Date reportDate = _model.reportDate.value();

        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(reportDate);

        switch (summaryReportMode) {
            case DAILY:
                calendar.add(Calendar.DAY_OF_MONTH, direction);
                break;
            case WEEKLY:
                // Weekly steps by seven days; e.g., backwards gives 7 * -1 = -7 days.
                calendar.add(Calendar.DAY_OF_MONTH, DAYS_IN_A_WEEK * direction);
                break;
            case MONTHLY:
                // Calendar.add clamps the day when needed, so moving one month forward from the
                // 31st lands on the last day of a shorter month.
                calendar.add(Calendar.MONTH, direction);
                break;
            case YEARLY:
                calendar.add(Calendar.YEAR, direction);
                break;
            case CUSTOM:
                // Custom ranges cannot be scrolled; the same custom range is requested again and
                // the report date stays unchanged.
                requestCustomSalesSummaryReport();
                return;
        }

        // The new date is stored before the request, because requestSalesSummaryReport reads it
        // from the model.
        _model.reportDate.set(calendar.getTime());
        requestSalesSummaryReport(summaryReportMode.getReportFormat());
    }

    @Override
    public void reportPageView(Pages page) {
        _trackingServiceDispatcher.logPageView(page);
    }

    @Override
    public void reportErrorPageView(Errors error) {
        _trackingServiceDispatcher.logErrorPageView(error);
    }

    @Override
    public void reportLinkClick(Links link) {
        _trackingServiceDispatcher.logLink(link);
    }
}
