/*
 * Section header for sales history that shows a description and a currency total, with a progress
 * bar until the totals are ready. Tools.createNew inflates it, sets the divider flag and binds the
 * child views. setInvoiceAmount then supplies the collector, locale and dispatcher, registers a
 * listener and schedules a refresh. Each grand-total event for an invoice held by the collector
 * schedules another refresh, and the listener is removed once window visibility becomes GONE.
 */
package com.paypal.here.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.paypal.android.base.commons.validation.Assert;
import com.paypal.android.base.util.Money;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.saleshistory.TotalCollector;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.services.invoicing.InvoiceListenerAdapter;
import com.paypal.merchant.sdk.internal.util.BigDecimalUtils;

import java.math.BigDecimal;
import java.util.Locale;

public class SalesHistoryHeader extends LinearLayout {

    private TextView _invoiceDesc;
    private TextView _invoiceAmount;
    private ProgressBar _progressBar;
    private TotalCollector _totalCollector;
    private Locale _locale;
    private PPHInvoice.InvoiceEventDispatcher _eventDispatcher;

    /**
     * Kept as a single final instance, so the object given to addInvoiceListener is the same one
     * later given to removeInvoiceListener.
     */
    private final PPHInvoice.InvoiceListener _invoiceListener = new InvoiceListener();
    private boolean _hideTopDivider = false;

    public SalesHistoryHeader(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public void setInvoiceDesc(String invoiceDesc) {
        Assert.Argument.isNotNull("desc", invoiceDesc);

        //uppercase on phones
        String desc = invoiceDesc;
        // For example, "Today" shows as "TODAY" on a phone and stays unchanged on a tablet; this
        // needs initLayout to have bound _invoiceDesc.
        if (!MyApp.isTablet()) {
            desc = invoiceDesc.toUpperCase();
        }
        _invoiceDesc.setText(desc);
    }

    public void setInvoiceAmount(TotalCollector totalCollector, Locale locale, PPHInvoice.InvoiceEventDispatcher dispatcher) {
        _totalCollector = totalCollector;
        _locale = locale;
        _eventDispatcher = dispatcher;
        _eventDispatcher.addInvoiceListener(_invoiceListener);
        // The first refresh is deferred rather than run inline.
        postRefresh();
    }

    private void postRefresh() {
        // update the header elements
        post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    private void refresh() {
        // Until the collector reports every detail loaded only the spinner shows; afterwards the
        // amount replaces it, with the total converted to a double and formatted as currency for
        // _locale.
        if (_totalCollector.isAllDetailLoaded()) {
            _progressBar.setVisibility(View.GONE);
            _invoiceAmount.setVisibility(View.VISIBLE);

            BigDecimal total = sumInvoicesFromCollector(_totalCollector);
            _invoiceAmount.setText(Money.toFormattedCurrency(BigDecimalUtils.formatAsDouble(total), _locale));
        } else {
            _progressBar.setVisibility(View.VISIBLE);
            _invoiceAmount.setVisibility(View.GONE);
        }
    }

    private BigDecimal sumInvoicesFromCollector(TotalCollector collector) {
        BigDecimal result;

        // take the collector's total, defaulting to zero
        if (collector == null) {
            result = BigDecimal.ZERO;
        } else {
            result = collector.getTotal();
            if (result == null) {
                result = BigDecimal.ZERO;
            }
        }
        return result;
    }

    /**
     * Must be called after instantiation to initialize the layout properly.
     */
    private void initLayout() {
        // init top divider
        View divider = findViewById(R.id.top_divider);
        // Reads the flag, so hideTopDivider must be called before initLayout.
        if (_hideTopDivider) {
            divider.setVisibility(GONE);
        }

        _invoiceDesc = (TextView)findViewById(R.id.invoice_desc);
        _invoiceAmount = (TextView)findViewById(R.id.invoice_amount);
        _progressBar = (ProgressBar)findViewById(R.id.history_date_level_activity_progress);
        // The amount stays hidden until refresh finds all details loaded.
        _invoiceAmount.setVisibility(GONE);
    }

    public static class Tools {
        /**
         * Creates a new instance of SalesHistoryHeader and initializes it.
         *
         * @param inflater
         * @param hideTopDivider  Set to true to hide the divider at the top of the header.
         */
        public static SalesHistoryHeader createNew(LayoutInflater inflater, boolean hideTopDivider) {
            final SalesHistoryHeader header = (SalesHistoryHeader)inflater.inflate(R.layout.sales_history_section_header, null);
            // Order matters here, because initLayout reads the divider flag set on this line.
            header.hideTopDivider(hideTopDivider);
            header.initLayout();
            return header;
        }
    }

    public void hideTopDivider(boolean hideDivider) {
        _hideTopDivider = hideDivider;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // release the invoice listener once the window is gone
        if (View.GONE == visibility) {
            // Relies on setInvoiceAmount having run, since that is the only place _eventDispatcher
            // is set.
            _eventDispatcher.removeInvoiceListener(_invoiceListener);
        }
    }

    class InvoiceListener extends InvoiceListenerAdapter {
        private InvoiceListener() {}

        @Override
        public void onGrandTotalUpdated(PPHInvoice invoice) {
            // Only invoices whose ID is in the collector's map belong to this section; events for
            // any other invoice are ignored.
            if (_totalCollector.getInvoiceMap().containsKey(invoice.getInvoiceID())) {
                postRefresh(); //real invoice, do a refresh
            }
        }
    }

    public static class Validator {
        public static boolean isValidSalesHistoryHeader(final View view) {
            return view instanceof SalesHistoryHeader;
        }
    }
}
