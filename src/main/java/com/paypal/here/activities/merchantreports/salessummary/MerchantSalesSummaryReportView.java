/*
 * Renders a sales summary report and lets the user pick a custom date range. modelChanged routes
 * each change to a handler: a new summary fills the amount fields, a new report date updates the
 * arrows and the header, and a new mode updates the arrows only. For a custom range, the
 * start-date dialog's positive button stores customStartDate and then opens the end-date dialog.
 * That dialog's positive button stores customEndDate and sends CUSTOM_REPORT to the view listener.
 * Two flags track which picker dialog is open. Every amount passes through addCurrencySymbol,
 * which uses the model's currency symbol.
 */
package com.paypal.here.activities.merchantreports.salessummary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;
import com.paypal.here.domain.merchant.reports.salessummary.MerchantSalesSummaryReportDTO;
import com.paypal.here.domain.merchant.reports.salessummary.SalesSummary;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.util.MerchantReportUtil;
import com.paypal.merchant.sdk.internal.util.BigDecimalUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class MerchantSalesSummaryReportView extends BindingView<MerchantSalesSummaryReportModel> implements MerchantSalesSummaryReport.View {

    /**
     * Days, a year and an API level used to build the earliest dates for the scroll arrows and the
     * start-date picker, and to gate the DatePicker calls on the platform version.
     */
    private static final int MIN_CALENDAR_DAY = 1;
    private static final int MIN_WEEKLY_CALENDAR_DAY = 5;
    private static final int MIN_CALENDAR_YEAR = 2014;
    private static final int MAX_CALENDAR_DAY = 31;
    /**
     * setCalendarViewShown, setMinDate and setMaxDate exist on DatePicker only from API 11, so the
     * dialogs call them only at or above this level.
     */
    private static final int MIN_CALENDAR_API = 11;

    @ViewWithId(R.id.daily_text)
    private TextView _dailyText;

    @ViewWithId(R.id.left_scroll_button)
    private Button _leftScrollButton;

    @ViewWithId(R.id.right_scroll_button)
    private Button _rightScrollButton;

    @ViewWithId(R.id.total_collected)
    private TextView _totalCollected;

    @ViewWithId(R.id.gross_sales_amount)
    private TextView _grossSalesAmount;

    @ViewWithId(R.id.gross_sales_amount_badge)
    private TextView _grossSalesAmountBadge;

    @ViewWithId(R.id.discount_amount_text)
    private TextView _discountAmount;

    @ViewWithId(R.id.tax_amount_text)
    private TextView _taxAmount;

    @ViewWithId(R.id.tip_amount_text)
    private TextView _tipAmount;

    @ViewWithId(R.id.refund_amount_badge)
    private TextView _refundAmountBadge;

    @ViewWithId(R.id.refund_amount_text)
    private TextView _refundAmount;

    @ViewWithId(R.id.fee_amount_text)
    private TextView _feeAmount;

    @ViewWithId(R.id.net_collection_amount)
    private TextView _netAmountCollected;

    @ViewWithId(R.id.view_summary_details)
    private FrameLayout _summaryDetails;

    @ViewWithId(R.id.receipt_webview)
    private WebView _webView;

    @ViewWithId(R.id.print_report_option)
    private FrameLayout _printReportOption;

    @ViewWithId(R.id.csv_summary_option)
    private FrameLayout _exportCSVOption;

    /**
     * Each flag is set when its dialog is built and cleared by that dialog's dismiss listener;
     * isDateDialogShown reports true while either one is set.
     */
    private boolean _isStartDateDialogShown = false;
    private boolean _isEndDateDialogShown = false;

    public MerchantSalesSummaryReportView() {
        super(R.layout.merchant_sales_summary_report);
    }

    @Override
    protected void initLayout() {
        // resetAllFields runs after the base layout setup, so every amount field shows a formatted
        // zero before the model supplies a summary.
        super.initLayout();
        resetAllFields();
    }

    @Override
    public void showPrintOption() {
        _printReportOption.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideExportCSVOption() {
        _exportCSVOption.setVisibility(View.GONE);
    }

    @Override
    public void modelChanged(ModelChangeEvent mce) {
        super.modelChanged(mce);

        // Keys are compared by identity (==) against the model's property objects. A mode change
        // does not refresh the header here; the header is rewritten when the next summary arrives,
        // because updateAllTextFields ends with setReportDateText.
        if (mce.propertyKey == _model.merchantSalesSummary) {
            updateAllTextFields();
        } else if (mce.propertyKey == _model.reportDate) {
            updateArrowVisibilityBasedOnDateAndMode();
            setReportDateText();
        } else if (mce.propertyKey == _model.reportMode) {
            updateArrowVisibilityBasedOnDateAndMode();
        }
    }

    @Override
    public WebView getPrinterWebView() {

        return _webView;
    }

    /**
     * Writes the header for the current mode and date. The "is this the current period" test
     * compares the report date and now after formatting both with the mode's pattern, so any field
     * the pattern omits is ignored. For example, with a pattern showing only month and year, every
     * date in the current month would count as current.
     */
    public void setReportDateText() {
        MerchantSalesSummaryReport.SummaryReportMode reportMode = _model.reportMode.value();
        Date reportDate = _model.reportDate.value();

        SimpleDateFormat formatter = new SimpleDateFormat(reportMode.getDateFormat());
        String formattedDate = formatter.format(reportDate);
        String currentDateString = formatter.format(new Date());

        Date weeklyStartDate;
        Date weeklyEndDate;
        String weeklyStartDateString;
        String weeklyEndDateString;

        switch (reportMode) {
            case DAILY:
                //Do not display date if current date is selected
                if (formattedDate.equals(currentDateString)) {
                    _dailyText.setText(getContext().getString(R.string.salesreport_daily_header));
                } else {
                    _dailyText.setText(formattedDate);
                }
                break;
            case WEEKLY:
                // Only the start of the week is derived from the report date; the end date is
                // computed from that start, so both bounds always belong to the same week.
                weeklyStartDate = MerchantReportUtil.computeStartDateForWeeklyReport(_model.reportDate.value());      //Start of the week containing the report date
                weeklyEndDate = MerchantReportUtil.computeEndDateForWeeklyReportFromReportStartDate(weeklyStartDate);    //Computes according to week start date

                weeklyStartDateString = formatter.format(weeklyStartDate);
                weeklyEndDateString = formatter.format(weeklyEndDate);
                Date now = new Date();
                // The comparisons are strict, so if now equals either bound exactly, the date
                // range is shown instead of the weekly header.
                if (now.after(weeklyStartDate) && now.before(weeklyEndDate)) {
                    _dailyText.setText(_parent.getString(R.string.salesreport_weekly_header));
                } else {
                    _dailyText.setText(String.format(_parent.getString(R.string.salesreport_custom_header), weeklyStartDateString, weeklyEndDateString));
                }
                break;
            case MONTHLY:
                if (formattedDate.equals(currentDateString)) {
                    _dailyText.setText(_parent.getString(R.string.salesreport_monthly_header));
                } else {
                    _dailyText.setText(formattedDate);
                }
                break;
            case YEARLY:
                if (formattedDate.equals(currentDateString)) {
                    _dailyText.setText(_parent.getString(R.string.salesreport_yearly_header));
                } else {
                    _dailyText.setText(formattedDate);
                }
                break;
            case CUSTOM:
                // Until both custom dates are set, the generic custom label is shown. After the
                // start dialog completes, customStartDate is set but customEndDate may not be yet.
                if (_model.customStartDate.value() != null && _model.customEndDate.value() != null) {
                    String startDate = formatter.format(_model.customStartDate.value());
                    String endDate = formatter.format(_model.customEndDate.value());
                    _dailyText.setText(String.format(_parent.getString(R.string.salesreport_custom_header), startDate, endDate));
                } else {
                    _dailyText.setText(_parent.getString(R.string.salesreport_custom));
                }
                break;
        }
    }

    @Override
    public String getDailyText() {
        return _dailyText.getText().toString();
    }

    /**
     * This method sets the arrow visibility according to the mode and date
     */
    private void updateArrowVisibilityBasedOnDateAndMode() {
        // Each dated mode uses a fixed earliest date in 2014 as the left bound and now minus one
        // period as the right bound. An arrow shows only when the report date lies strictly inside
        // its bound.
        Date leftDateBound, rightDateBound;

        Calendar calendar = Calendar.getInstance();
        Date reportDate = _model.reportDate.value();
        MerchantSalesSummaryReport.SummaryReportMode reportMode = _model.reportMode.value();

        switch (reportMode) {
            case DAILY:
                // Calendar.set(year, month, day) keeps the current time of day, so the left bound
                // is 1 January 2014 at the present clock time. A report date of 1 January 2014 at
                // midnight is not after that bound, so the left arrow hides.
                calendar.set(MIN_CALENDAR_YEAR, Calendar.JANUARY, MIN_CALENDAR_DAY);
                leftDateBound = calendar.getTime();
                calendar.setTime(new Date());
                // The right bound is yesterday at the present clock time. If the report date is
                // yesterday at an earlier hour, it is before the bound, so the right arrow stays
                // visible and can step to today. A report date of today is not before the bound,
                // so the arrow hides.
                calendar.add(Calendar.DAY_OF_MONTH, -1);                                //remove 1 day from today
                rightDateBound = calendar.getTime();
                setDateChangeArrows(reportDate, leftDateBound, rightDateBound);
                break;
            case WEEKLY:
                // Unlike the other modes, the weekly left bound starts on 5 January 2014.
                calendar.set(MIN_CALENDAR_YEAR, Calendar.JANUARY, MIN_WEEKLY_CALENDAR_DAY);
                leftDateBound = calendar.getTime();
                calendar.setTime(new Date());
                calendar.add(Calendar.DAY_OF_MONTH, -7);                                //remove 7 days from today
                rightDateBound = calendar.getTime();
                setDateChangeArrows(reportDate, leftDateBound, rightDateBound);
                break;
            case MONTHLY:
                calendar.set(MIN_CALENDAR_YEAR, Calendar.FEBRUARY, MIN_CALENDAR_DAY);
                leftDateBound = calendar.getTime();
                calendar.setTime(new Date());
                calendar.add(Calendar.MONTH, -1);                                         //remove 1 month from today
                rightDateBound = calendar.getTime();
                setDateChangeArrows(reportDate, leftDateBound, rightDateBound);
                break;
            case YEARLY:
                // The yearly left bound is 31 December 2014. A report date earlier in 2014, or
                // earlier on that day, is not after it, so the left arrow hides on the 2014
                // report.
                calendar.set(MIN_CALENDAR_YEAR, Calendar.DECEMBER, MAX_CALENDAR_DAY);
                leftDateBound = calendar.getTime();
                calendar.setTime(new Date());
                calendar.add(Calendar.YEAR, -1);                                         //remove 1 year from today
                rightDateBound = calendar.getTime();
                setDateChangeArrows(reportDate, leftDateBound, rightDateBound);
                break;
            case CUSTOM:
                //Invisible rather than gone, so the arrows still occupy their space
                _leftScrollButton.setVisibility(View.INVISIBLE);
                _rightScrollButton.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Each check is strict: a report date equal to a bound hides that arrow. INVISIBLE keeps the
     * buttons' space, so the header does not shift when they toggle.
     */
    private void setDateChangeArrows(Date reportDate, Date leftDateBound, Date rightDateBound) {
        if (reportDate.after(leftDateBound)) {
            _leftScrollButton.setVisibility(View.VISIBLE);
        } else {
            _leftScrollButton.setVisibility(View.INVISIBLE);
        }
        if (reportDate.before(rightDateBound)) {
            _rightScrollButton.setVisibility(View.VISIBLE);
        } else {
            _rightScrollButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills the amount fields from the first SalesSummary only. A null DTO or an empty list falls
     * back to zeros and hides the details panel. Every path ends by dismissing the current dialog,
     * such as the progress dialog from showGenerateReportDialog, and rewriting the header.
     */
    private void updateAllTextFields() {
        MerchantSalesSummaryReportDTO merchantSalesSummaryReportDTO = _model.merchantSalesSummary.value();
        if (merchantSalesSummaryReportDTO != null) {

            List<SalesSummary> salesSummary = merchantSalesSummaryReportDTO.getSalesSummary();
            if (salesSummary != null && salesSummary.size() > 0) {
                SalesSummary summary = salesSummary.get(0);   //Only the first entry is used

                _totalCollected.setText(addCurrencySymbol(BigDecimalUtils.formatAsString(summary.getTotalCollected())));
                _grossSalesAmount.setText(addCurrencySymbol(BigDecimalUtils.formatAsString(summary.getSales())));
                _grossSalesAmountBadge.setText(String.valueOf(summary.getNoOfSales()));

                // Discount, refund and fee amounts are shown as absolute values wrapped in
                // parentheses. A discount of -5.00 and one of 5.00 therefore display the same.
                _discountAmount.setText(addParentheses(addCurrencySymbol(BigDecimalUtils.formatAsString(summary.getDiscount().abs()))));
                _taxAmount.setText(addCurrencySymbol(BigDecimalUtils.formatAsString(summary.getTax())));
                _tipAmount.setText(addCurrencySymbol(BigDecimalUtils.formatAsString(summary.getTips())));

                _refundAmountBadge.setText(String.valueOf(summary.getNoOfRefunds()));
                _refundAmount.setText(addParentheses(addCurrencySymbol(BigDecimalUtils.formatAsString(summary.getRefunds().abs()))));
                _feeAmount.setText(addParentheses(addCurrencySymbol(BigDecimalUtils.formatAsString(summary.getFees().abs()))));

                _netAmountCollected.setText(String.format(_parent.getString(R.string.salesreport_net_collected), addCurrencySymbol(BigDecimalUtils.formatAsString(summary.getNetCollected()))));

                // The details panel hides whenever the sale count is zero, even if refunds or fees
                // are non-zero.
                if (summary.getNoOfSales() == 0) {
                    _summaryDetails.setVisibility(View.GONE);
                } else {
                    _summaryDetails.setVisibility(View.VISIBLE);
                }
            } else {
                _summaryDetails.setVisibility(View.GONE);
                resetAllFields();
            }

        } else {
            _summaryDetails.setVisibility(View.GONE);
            resetAllFields();
        }
        dismissDialog();
        setReportDateText();
    }

    /**
     * Uses the same formatting helpers as the real values, so the zero state has the same symbol,
     * parentheses and net-collected wording.
     */
    private void resetAllFields() {
        _totalCollected.setText(addCurrencySymbol(BigDecimalUtils.formatAsString(0.00)));
        _grossSalesAmount.setText(addCurrencySymbol(BigDecimalUtils.formatAsString(0.00)));
        _grossSalesAmountBadge.setText(String.valueOf(0));
        _discountAmount.setText(addParentheses(addCurrencySymbol(BigDecimalUtils.formatAsString(0.00))));
        _taxAmount.setText(addCurrencySymbol(BigDecimalUtils.formatAsString(0.00)));
        _tipAmount.setText(addCurrencySymbol(BigDecimalUtils.formatAsString(0.00)));
        _refundAmountBadge.setText(String.valueOf(0));
        _refundAmount.setText(addParentheses(addCurrencySymbol(BigDecimalUtils.formatAsString(0.00))));
        _feeAmount.setText(addParentheses(addCurrencySymbol(BigDecimalUtils.formatAsString(0.00))));
        _netAmountCollected.setText(String.format(_parent.getString(R.string.salesreport_net_collected), addCurrencySymbol(BigDecimalUtils.formatAsString(0.00))));
    }

    /**
     * Argument order is currency symbol, then amount, as laid out by the
     * salesreport_currency_amount pattern.
     */
    private String addCurrencySymbol(String value) {
        return String.format(_parent.getString(R.string.salesreport_currency_amount), _model.currencySymbol.value(), value);
    }

    /**
     * The parentheses mark an amount that is deducted from the total.
     */
    private String addParentheses(String value) {
        return String.format(_parent.getString(R.string.salesreport_wrap_parens), value);
    }

    @Override
    public void showGenerateReportDialog() {
        // This cancelable progress dialog has no buttons; it is closed by the dismissDialog call
        // at the end of updateAllTextFields.
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
        builder.setTitle(_parent.getString(R.string.salesreport_generate_report));
        builder.setShowProgressBar(true);
        builder.setCancelable(true);
        builder.show();
    }

    @Override
    public boolean isDateDialogShown() {
        return _isStartDateDialogShown || _isEndDateDialogShown;
    }

    @Override
    public void dismissDialog() {
        PPHDialog.dismiss();
    }

    @Override
    @SuppressLint("NewApi")
    public void showCustomStartDateDialog() {
        // The flag is set before the dialog is built, so isDateDialogShown is already true by the
        // time START_DATE_SHOWN is sent.
        _isStartDateDialogShown = true;
        final PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
        LayoutInflater inflater = (LayoutInflater) _parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogview = inflater.inflate(R.layout.month_year_picker, null);
        TextView titleText = (TextView) dialogview.findViewById(R.id.title);
        final DatePicker datePicker = (DatePicker) dialogview.findViewById(R.id.date_picker);
        final Button positiveBtn = (Button) dialogview.findViewById(R.id.positiveBtn);
        Button negativeBtn = (Button) dialogview.findViewById(R.id.negativeBtn);

        // Below API 11, these calls are skipped and the picker has no minimum or maximum. Any
        // exception from them is logged, and the dialog is still shown.
        if (Build.VERSION.SDK_INT >= MIN_CALENDAR_API) {
            //Hide DatePicker Calendar
            try {
                datePicker.setCalendarViewShown(false);
                // Earliest pickable start is 1 January 2014. The latest is the current instant, so
                // future dates cannot be chosen.
                datePicker.setMinDate(new GregorianCalendar(MIN_CALENDAR_YEAR, Calendar.JANUARY, MIN_CALENDAR_DAY).getTimeInMillis());
                datePicker.setMaxDate(new Date().getTime());
            } catch (Exception ex) {
                Logging.e(Logging.LOG_PREFIX, ex.getMessage());
            }
        }

        titleText.setText(_parent.getString(R.string.salesreport_select_start_date));
        positiveBtn.setText(_parent.getString(R.string.salesreport_select_start_date_next));

        // The positive button does not close the dialog itself; SetCustomStartDateListener
        // dismisses it and opens the end-date dialog.
        positiveBtn.setOnClickListener(new SetCustomStartDateListener(datePicker));
        negativeBtn.setText(R.string.Cancel);
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PPHDialog.dismiss();
                notifyViewListener(MerchantSalesSummaryReportView.this, MerchantSalesSummaryReport.View.MerchantSalesReportDatePickerActions.START_DATE_CANCEL);
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                _isStartDateDialogShown = false;
            }
        });
        builder.setView(dialogview);
        //Initialise the picker to today
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        // The picker starts at today, which lies within the bounds set above. A null change
        // listener means only the positive button reads the chosen date.
        datePicker.init(gregorianCalendar.get(Calendar.YEAR), gregorianCalendar.get(Calendar.MONTH), gregorianCalendar.get(Calendar.DAY_OF_MONTH), null);
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);           //Disable the keypad editing
        builder.show();
        // The listener is notified only after show, so it sees the dialog already open.
        notifyViewListener(this, MerchantSalesSummaryReport.View.MerchantSalesReportDatePickerActions.START_DATE_SHOWN);
    }

    /**
     * Uses the same layout and flow as the start dialog, but the lower bound is the chosen start
     * date, so the end cannot precede the start.
     */
    @SuppressLint("NewApi")
    public void showCustomEndDateDialog() {
        _isEndDateDialogShown = true;
        final PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
        LayoutInflater inflater = (LayoutInflater) _parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogview = inflater.inflate(R.layout.month_year_picker, null);
        TextView titleText = (TextView) dialogview.findViewById(R.id.title);
        final DatePicker datePicker = (DatePicker) dialogview.findViewById(R.id.date_picker);
        final Button positiveBtn = (Button) dialogview.findViewById(R.id.positiveBtn);
        Button negativeBtn = (Button) dialogview.findViewById(R.id.negativeBtn);

        if (Build.VERSION.SDK_INT >= MIN_CALENDAR_API) {
            //Hide DatePicker Calendar
            try {
                datePicker.setCalendarViewShown(false);
                // customStartDate is set by SetCustomStartDateListener before this method is
                // called. If it is null, the NullPointerException is caught by the handler below
                // and logged, and the picker has no minimum or maximum.
                datePicker.setMinDate(_model.customStartDate.value().getTime());
                datePicker.setMaxDate(new Date().getTime());
            } catch (Exception ex) {
                Logging.e(Logging.LOG_PREFIX, ex.getMessage());
            }
        }
        titleText.setText(_parent.getString(R.string.salesreport_select_end_date));
        positiveBtn.setText(R.string.Done);

        // SetCustomEndDateListener stores the end date and asks for the custom report.
        positiveBtn.setOnClickListener(new SetCustomEndDateListener(datePicker));
        negativeBtn.setText(R.string.Cancel);
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PPHDialog.dismiss();
                notifyViewListener(MerchantSalesSummaryReportView.this, MerchantSalesSummaryReport.View.MerchantSalesReportDatePickerActions.END_DATE_CANCEL);
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                _isEndDateDialogShown = false;
            }
        });

        builder.setView(dialogview);
        //Initialise the picker to today
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        datePicker.init(gregorianCalendar.get(Calendar.YEAR), gregorianCalendar.get(Calendar.MONTH), gregorianCalendar.get(Calendar.DAY_OF_MONTH), null);
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);           //Disable the keypad editing
        builder.show();
        notifyViewListener(this, MerchantSalesSummaryReport.View.MerchantSalesReportDatePickerActions.END_DATE_SHOWN);
    }

    @Override
    public void showRetryRequestDialog() {
        // Retry dismisses the dialog and then sends RETRY to the view listener. Cancel and back
        // only dismiss it, so no new request is made.
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
        builder.setTitle(R.string.Oops);
        builder.setMessage(R.string.merchant_reports_failed_to_load);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.Retry, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PPHDialog.dismiss();
                notifyViewListener(MerchantSalesSummaryReportView.this, MerchantSalesSummaryReport.View.MerchantSalesSummaryReportActions.RETRY);
            }
        });
        builder.setNegativeButton(R.string.Cancel, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PPHDialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The steps must run in this order: the start date must be stored in the model before
     * showCustomEndDateDialog reads it as the picker minimum.
     */
    public class SetCustomStartDateListener implements View.OnClickListener {
        private DatePicker _datePicker;

        SetCustomStartDateListener(DatePicker datePicker) {
            _datePicker = datePicker;
        }

        @Override
        public void onClick(View v) {
            notifyViewListener(MerchantSalesSummaryReportView.this, MerchantSalesSummaryReport.View.MerchantSalesReportDatePickerActions.START_DATE_DONE);
            PPHDialog.dismiss();
            // DatePicker and GregorianCalendar both count months from zero. The stored date is
            // local midnight of the chosen day.
            _model.customStartDate.set(new GregorianCalendar(_datePicker.getYear(), _datePicker.getMonth(), _datePicker.getDayOfMonth()).getTime());
            showCustomEndDateDialog();
        }
    }

    public class SetCustomEndDateListener implements View.OnClickListener {
        private DatePicker _datePicker;

        SetCustomEndDateListener(DatePicker datePicker) {
            _datePicker = datePicker;
        }

        @Override
        public void onClick(View v) {
            notifyViewListener(MerchantSalesSummaryReportView.this, MerchantSalesSummaryReport.View.MerchantSalesReportDatePickerActions.END_DATE_DONE);
            PPHDialog.dismiss();
            _model.customEndDate.set(new GregorianCalendar(_datePicker.getYear(), _datePicker.getMonth(), _datePicker.getDayOfMonth()).getTime());
            // CUSTOM_REPORT is sent only after customEndDate is stored, so the listener sees both
            // range dates set.
            notifyViewListener(MerchantSalesSummaryReportView.this, MerchantSalesSummaryReport.View.MerchantSalesSummaryReportActions.CUSTOM_REPORT);
        }
    }
}
