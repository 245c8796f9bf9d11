/*
 * Draws the sales activity screen from a SalesActivityModel: the balance and its currency, the
 * recent invoices sorted newest first, and the action bar. modelChanged reacts to property
 * changes. A currency or balance change updates the text and reveals the balance. When
 * loadingHistory becomes false, the recent list is rebuilt, and the spinner state is applied 500
 * ms later. getMode picks SinglePane or MultiPane once, depending on whether the layout has
 * recent_activity_container. Only MultiPane looks up the sales history buttons and lets the
 * selection callbacks highlight one. initLayout must run before any model change arrives, because
 * the view fields are assigned there.
 */
package com.paypal.here.activities.salesactivity;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.util.Money;
import com.paypal.here.R;
import com.paypal.here.domain.invoicing.InvoiceDetails;
import com.paypal.here.ui.views.actionbarViews.PPHActionBarBuilder;
import com.paypal.here.util.DateTimeUtils;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.PaymentMethod;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SalesActivityView extends BindingView<SalesActivityModel> implements SalesActivity.View {

    /**
     * Milliseconds to wait before the recent-activity spinner's visibility is synced with
     * loadingHistory.
     */
    private static final int DELAY = 500;

    private TextView _currencyView;
    private TextView _balanceView;
    private RelativeLayout _balanceContent;
    private ProgressBar _balanceProgressBar;

    /**
     * The button currently marked selected in MultiPane, or null before the first selection.
     */
    private View _currentlySelectedView;
    private Button _transferFundsButton;
    private ProgressBar _recentActivityProgressBar;
    private LinearLayout _recentActivityLayout;
    private ActionBarActivity _parentActivity;

    private LinearLayout _loadingActivityMessage;
    private LinearLayout _noActivityMessage;

    @ViewWithId(R.id.balance_container)
    LinearLayout _balanceContainer;

    @ViewWithId(R.id.transfer_funds_container)
    LinearLayout _transferFundsContainer;

    @ViewWithId(R.id.txt_balance_disclaimer)
    TextView _txtBalanceDisclaimer;

    @ViewWithId(R.id.sales_reports_layout)
    private LinearLayout _salesReportLayout;

    @ViewWithId(R.id.sales_reports)
    private Button _salesReportButton;

    @ViewWithId(R.id.balance_title)
    TextView _txtBalanceTitle;

    /**
     * These stay null in SinglePane, because initLayout only looks them up in MultiPane.
     */
    private Button _salesHistoryAll;
    private Button _salesHistorySaved;
    private Button _salesHistoryPending;
    private Button _salesHistoryPaid;

    /**
     * Cached by getMode, and null until it is first called.
     */
    private Mode _mode;

    public SalesActivityView(ActionBarActivity parentActivity) {
        super(R.layout.layout_sales_activity);
        _parentActivity = parentActivity;
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {
        super.modelChanged(event);

        PropertyKeys key = event.propertyKey;

        // Keys are matched by identity against the model's own property objects. Any other key is
        // left to the superclass call above.
        if (key == _model.currency) {
            _currencyView.setText(_model.currency.value().getCurrencyCode());
        } else if (key == _model.paypalBalance) {
            _balanceView.setText(_model.paypalBalance.value().formattedCurrencyAsStringWithSymbol());
            updateBalanceLayout();
        } else if (key == _model.loadingHistory) {
            boolean showSpinner = _model.loadingHistory.value();
            // While loading is still true the old rows stay. Only a finished load rebuilds them,
            // but spinner visibility is rescheduled either way.
            if (!showSpinner) {
                updateRecentActivityList();
            }
            renderRecentListVisibility();
        }
    }

    /**
     * Runs only on a balance change, so the spinner set up in initLayout stays until a balance
     * arrives, and only then is the transfer button enabled.
     */
    private void updateBalanceLayout() {
        _balanceContent.setVisibility(View.VISIBLE);
        _balanceProgressBar.setVisibility(View.GONE);
        _transferFundsButton.setEnabled(true);
    }

    /**
     * The Handler uses the calling thread's looper. The flag is read when the runnable runs, not
     * when it is posted, so a load that finishes within 500 ms never shows the spinner.
     */
    private void renderRecentListVisibility() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (_model.loadingHistory.value()) {
                    _recentActivityProgressBar.setVisibility(View.VISIBLE);
                } else {
                    _recentActivityProgressBar.setVisibility(View.GONE);
                }
            }
        }, DELAY);
    }

    /*
     * renders a layout for each item in _model.invoiceDetailList
     */
    void renderItems() {
        // Old rows are cleared first, so calling this again replaces the rows instead of appending
        // to them.
        _recentActivityLayout.removeAllViews();
        List<InvoiceDetails> list = _model.invoiceDetailList.value();

        // Sorts the list object returned by value() in place, newest invoice date first.
        Collections.sort(list, new InvoiceComparator());

        int index = 0;
        for (InvoiceDetails element : list) {
            final View layout = _inflater.inflate(R.layout.element_sales_activity_recent, null);
            final TextView dateView = (TextView) layout.findViewById(R.id.date);
            final TextView priceView = (TextView) layout.findViewById(R.id.price);
            final ImageView iconImageView = (ImageView) layout.findViewById(R.id.icon);

            // Unlike the adapter's rows, these rows show a medium date with a short time, and no
            // description is set.
            dateView.setText(DateTimeUtils.formatMediumDateShortTime(element.getInvoice().getInvoiceDate()));
            priceView.setText(Money.toFormattedCurrency(Double.valueOf(element.getInvoiceSummary().getTotalAmount()), _model.locale.value()));
            InvoiceDetails.Invoice.PaymentInformation paymentInformation = InvoiceDetails.Invoice.Tools.getPaymentMethodAndLocation(element);
            iconImageView.setImageDrawable(getStatusIcon(element.getInvoiceSummary().getStatus(), paymentInformation));

            // Keeps the invoice on the row under R.id.binding_value, so code holding the row can
            // recover which invoice it shows.
            layout.setTag(R.id.binding_value, element);
            // The description is the string resource followed by the row index, so the third row
            // ends in "2".
            layout.setContentDescription(getContext().getString(R.string.recent_activity_item) + Integer.toString(index));
            _recentActivityLayout.addView(layout);
            index++;
        }

        _recentActivityLayout.invalidate();
    }

    /**
     * Acts only while the list is GONE. It swaps the loading message for the list, and later calls
     * change nothing.
     */
    private void showRecentActivity() {
        if (_recentActivityLayout.getVisibility() == View.GONE) {
            _loadingActivityMessage.setVisibility(View.GONE);
            _recentActivityLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swapping the arguments reverses the natural date order, so an invoice dated later compares
     * as smaller and sorts first.
     */
    class InvoiceComparator implements Comparator<InvoiceDetails> {

        private InvoiceComparator() {}

        @Override
        public int compare(InvoiceDetails lhs, InvoiceDetails rhs) {
            return rhs.getInvoice().getInvoiceDate().compareTo(lhs.getInvoice().getInvoiceDate());
        }
    }


    /**
     * The icon follows the payment method. PAYPAL and CREDITCARD use refund icons for REFUNDED or
     * PARTIAL_REFUNDED, while CHECK and CASH use them only for MARKED_AS_REFUNDED. For example, a
     * CASH sale with status REFUNDED shows the plain cash icon. INVOICE, any method not listed, or
     * an absent method all end with the invoice icon.
     */
    private Drawable getStatusIcon(Invoice.Status status, InvoiceDetails.Invoice.PaymentInformation paymentInformation) {
        Resources res = getContext().getResources();

        boolean isRefunded = (status == Invoice.Status.REFUNDED || status == Invoice.Status.PARTIAL_REFUNDED);

        if (paymentInformation.getPaymentMethod().hasValue()) {
            switch ((PaymentMethod) paymentInformation.getPaymentMethod().getValue()) {
                case PAYPAL:
                    return isRefunded ? res.getDrawable(R.drawable.ic_pymt_paypal_refund) :
                            res.getDrawable(R.drawable.ic_pymt_paypal);

                case CREDITCARD:
                    return isRefunded ? res.getDrawable(R.drawable.ic_pymt_card_refund) :
                            res.getDrawable(R.drawable.ic_pymt_card);
                case CHECK:
                    return (status.equals(Invoice.Status.MARKED_AS_REFUNDED)) ? res.getDrawable(R.drawable.ic_pymt_check_refund) :
                            res.getDrawable(R.drawable.ic_pymt_check);

                case CASH:
                    return (status.equals(Invoice.Status.MARKED_AS_REFUNDED)) ? res.getDrawable(R.drawable.ic_pymt_cash_refund) :
                            res.getDrawable(R.drawable.ic_pymt_cash);

                case INVOICE:
                    return res.getDrawable(R.drawable.ic_pymt_invoice);
            }
        }

        return res.getDrawable(R.drawable.ic_pymt_invoice);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        _currencyView = findViewById(R.id.currency, TextView.class);
        _balanceView = findViewById(R.id.balance, TextView.class);
        _transferFundsButton = findViewById(R.id.transfer_funds, Button.class);
        _recentActivityLayout = findViewById(R.id.recent_activity_layout, LinearLayout.class);
        _recentActivityProgressBar = findViewById(R.id.recent_activity_progress, ProgressBar.class);
        _balanceProgressBar = findViewById(R.id.balance_progress, ProgressBar.class);
        _balanceContent = findViewById(R.id.balance_content, RelativeLayout.class);
        // The balance spinner stays visible until the first paypalBalance change hides it in
        // updateBalanceLayout.
        _balanceProgressBar.setVisibility(View.VISIBLE);
        _loadingActivityMessage = findViewById(R.id.loading_recent_message, LinearLayout.class);
        _noActivityMessage = findViewById(R.id.no_recent_message, LinearLayout.class);

        // SinglePane syncs the recent-list spinner right away. MultiPane instead needs the history
        // buttons for its selection handling.
        if(SalesActivity.View.Mode.SinglePane.equals(getMode())){
            renderRecentListVisibility();
        }
        else{
            _salesHistoryAll = findViewById(R.id.btn_sales_history_all, Button.class);
            _salesHistorySaved = findViewById(R.id.btn_sales_history_saved, Button.class);
            _salesHistoryPending = findViewById(R.id.btn_sales_history_pending, Button.class);
            _salesHistoryPaid = findViewById(R.id.btn_sales_history_paid, Button.class);
        }

        setupActionBar();
    }

    @Override
    public Mode getMode() {
        // The result is cached, so the layout is inspected only once.
        if(_mode != null)
            return _mode;

        // A layout without recent_activity_container is treated as MultiPane, and any layout that
        // has it as SinglePane.
        View recentListView = _layoutDelegate.findViewById(R.id.recent_activity_container);
        if(recentListView == null){
            _mode = Mode.MultiPane;
        }
        else{
            _mode = Mode.SinglePane;
        }
        return _mode;
    }

    /**
     * Sets a titled action bar with the right button disabled, and with a back image on the left
     * in place of a left button.
     */
    private void setupActionBar(){
        ActionBar actionBar = _parentActivity.getSupportActionBar();
        PPHActionBarBuilder actionBarBuilder = new PPHActionBarBuilder(_parentActivity, actionBar);
        actionBarBuilder.withInflater(_inflater);
        actionBarBuilder.withActionBarTitle(_parentActivity.getString(R.string.SalesActivityTitle));
        actionBarBuilder.withRightButtonEnabled(false);
        actionBarBuilder.withLeftButtonVisible(false);
        actionBarBuilder.withLeftImageVisible(true);
        actionBarBuilder.withLeftImageResource(R.drawable.ic_navbar_back);
        actionBarBuilder.createPPHActionBar();
    }

    @Override
    public void updateBalanceDisclaimer(String disclaimer) {
        _txtBalanceDisclaimer.setText(disclaimer);
    }

    @Override
    public void showBalance() {
        _balanceContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBalance() {
        _balanceContainer.setVisibility(View.GONE);
    }

    @Override
    public void updateRecentActivityList() {
        renderItems();
        // BigDecimal.ZERO.intValue() is 0, so this checks for a non-empty list. An empty list
        // hides the loading message and shows the empty message, leaving the list's own visibility
        // unchanged.
        if (_model.invoiceDetailList.value().size() > BigDecimal.ZERO.intValue()) {
            _noActivityMessage.setVisibility(View.GONE);
            showRecentActivity();
        } else {
            _loadingActivityMessage.setVisibility(View.GONE);
            _noActivityMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showWithdrawButton() {
        _transferFundsContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideWithdrawButton() {
        _transferFundsContainer.setVisibility(View.GONE);
    }

    @Override
    public void toggleMerchantReports(boolean visible) {
        if (visible) {
            _salesReportLayout.setVisibility(View.VISIBLE);
        } else {
            _salesReportLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSalesHistoryPaid() {
        doSelectView(_salesHistoryPaid);
    }

    /**
     * Does nothing in SinglePane, which also keeps the null history buttons from being touched.
     * The previous view is cleared before the target is set, so at most one view is selected, and
     * re-selecting the same view leaves it selected.
     */
    private void doSelectView(View targetView){
        if(isSelectableMode()){
            deselectPreviousView();
            targetView.setSelected(true);
            _currentlySelectedView = targetView;
        }
    }

    public boolean isSelectableMode(){
        return getMode() == Mode.MultiPane;
    }

    private void deselectPreviousView(){
        if(_currentlySelectedView != null){
            _currentlySelectedView.setSelected(false);
        }
    }

    @Override
    public void onSalesHistoryAll() {
        doSelectView(_salesHistoryAll);
    }

    @Override
    public void onSalesHistoryPending() {
        doSelectView(_salesHistoryPending);
    }

    @Override
    public void onSalesHistorySaved() {
        doSelectView(_salesHistorySaved);
    }

    /**
     * The sales report button shares the same single-selection group as the history buttons, so
     * selecting it clears any selected history button.
     */
    @Override
    public void onSalesReportSelected() {
        doSelectView(_salesReportButton);
    }
}
