/*
 * One row of the sales-history list, showing an invoice's time, amount, payment icon and refund
 * details. initView binds an invoice, registers a listener with the shared invoice event
 * dispatcher, and draws the row through refresh. The listener redraws the row when that invoice's
 * grand total changes. It is removed when the row leaves its window or the window goes GONE. Rows
 * are made through Tools.createNew, which binds the child views refresh writes into; the adapter
 * reuses rows and calls initView again for each invoice.
 */
package com.paypal.here.activities.saleshistory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.paypal.android.base.commons.lang.Action;
import com.paypal.android.base.commons.ui.components.LinearLayout;
import com.paypal.android.base.commons.validation.Assert;
import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.android.base.util.Money;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.domain.invoicing.RefundDetails;
import com.paypal.here.domain.invoicing.RefundHistory;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.services.invoicing.InvoiceListenerAdapter;
import com.paypal.here.util.DateTimeUtils;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.PaymentMethod;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class SalesHistoryItemView extends LinearLayout {
    private Action<Void, PPHInvoice> _onVisibleAction;
    private Locale _locale;
    private boolean _hideItemIcons;
    private PPHInvoice _invoice;
    /**
     * Created once per row, so the object removed on detach is the same one that was added.
     */
    private final PPHInvoice.InvoiceListener _invoiceListener = new InvoiceListener();
    protected ImageView _invoiceStatusIcon;
    protected TextView _invoiceDesc;
    protected TextView _invoiceAmount;
    protected TextView _invoiceType;
    protected TextView _refundedAmount;
    private PPHInvoice.InvoiceEventDispatcher _invoiceEventDispatcher;

    public SalesHistoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PPHInvoice getInvoice() {
        return _invoice;
    }

    public void setInvoiceDesc(String invoiceDesc) {
        // Rejects a null description before setting the text.
        Assert.Argument.isNotNull("desc", invoiceDesc);
        _invoiceDesc.setText(invoiceDesc);
    }

    private void initLayout() {
        _invoiceStatusIcon = (ImageView) this.findViewById(R.id.invoice_status_icon);
        _invoiceDesc = (TextView) this.findViewById(R.id.invoice_desc);
        _invoiceAmount = (TextView) this.findViewById(R.id.invoice_amount);
        _invoiceType = (TextView) this.findViewById(R.id.invoice_payment_type);
        _refundedAmount = (TextView) this.findViewById(R.id.refund_amount);

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only GONE unregisters; an INVISIBLE window keeps the listener.
        if(View.GONE == visibility){
            _invoiceEventDispatcher.removeInvoiceListener(_invoiceListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        _invoiceEventDispatcher.removeInvoiceListener(_invoiceListener);
    }

    public void initView(PPHInvoice invoice, Locale locale, boolean hideItemIcons, PPHInvoice.InvoiceEventDispatcher invoiceEventDispatcher) {
        _invoice = invoice;
        _locale = locale;
        _hideItemIcons = hideItemIcons;
        _invoiceEventDispatcher = invoiceEventDispatcher;
        _invoiceEventDispatcher.addInvoiceListener(_invoiceListener);
        refresh();
        // setOnVisibleAction must be called first; the action is asked to load the rest of an
        // invoice only when its data is incomplete.
        if(!_invoice.isAllDataLoaded()) {
             _onVisibleAction.invoke(_invoice);
        }
    }

    private void refresh() {
        PPHInvoice invoice = _invoice;
        Locale locale = _locale;
        boolean hideInvoiceIcons = _hideItemIcons;
        // The total comes from the invoice summary and is formatted in the merchant locale passed
        // to initView.
        String amt = Money.toFormattedCurrency(Double.valueOf(invoice.getInvoiceSummary().getTotalAmount()), locale);
        Invoice.Status status = invoice.getStatus();
        // SimpleDateFormat built from a pattern alone uses the device's default locale, so the
        // time shown, such as 3:05 PM, follows device settings rather than the merchant locale.
        DateFormat formatter = new SimpleDateFormat("h:mm a");
        String date = formatter.format(invoice.getInvoiceDate());

        _invoiceDesc.setText(date);

        // set the invoice icon
        if (hideInvoiceIcons) {
            _invoiceStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.empty));
        } else {

            int resID = getStatusIcon(status, invoice.getPaymentMethod());

            if (resID != R.drawable.empty) {
                _invoiceStatusIcon.setImageDrawable(getResources().getDrawable(resID));
                _invoiceStatusIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so the text stays aligned
                // with rows that show an icon.
                _invoiceStatusIcon.setVisibility(View.INVISIBLE);
            }
        }


        if(StringUtils.isEmpty(amt)) {
            _invoiceAmount.setText(this.getResources().getString(R.string.generic_triple_dots));
        } else {
            _invoiceAmount.setText(amt);
        }

        // Refunded, partially refunded and marked-as-refunded invoices show the refund label and
        // amount; every other status hides both views with GONE.
        if (invoice.getStatus() == Invoice.Status.REFUNDED
        || invoice.getStatus() == Invoice.Status.PARTIAL_REFUNDED
        || invoice.getStatus().equals(Invoice.Status.MARKED_AS_REFUNDED)) {
            RefundHistory refundHistory = invoice.getRefundHistory();
            // Without a refund history the label is plain Refunded, with no date.
            if (refundHistory == null) {
                _invoiceType.setText(this.getResources().getString(R.string.InvoiceStatus_Refunded));
            }
            else{
                if (!refundHistory.getRefundHistory().isEmpty()) {
                    StringBuilder _refundedText = new StringBuilder(this.getResources().getString(R.string.InvoiceStatus_Refunded));
                    // The date comes from the first entry of the refund history and is appended
                    // after the Refunded label.
                    String date1 = DateTimeUtils.formatShortDate(((RefundDetails) refundHistory.getRefundHistory().get(0)).getDate());
                    _invoiceType.setText(_refundedText.append(" ").append(date1).toString());
                } else {
                    _invoiceType.setText(this.getResources().getString(R.string.InvoiceStatus_Refunded));
                }
            }
            if (invoice.getTotalRefundedAmount() != null) {
                _refundedAmount.setText(Money.toFormattedCurrency(Double.valueOf(BigDecimalUtils.formatAsAmount(invoice.getTotalRefundedAmount()).doubleValue()), locale));

            } else {
                _refundedAmount.setText("");
            }
            // For marked-as-refunded invoices this replaces the refunded total with the invoice
            // amount in parentheses.
            if (invoice.getStatus().equals(Invoice.Status.MARKED_AS_REFUNDED)) {
                _refundedAmount.setText("(" + amt + ")");
            }
            _invoiceType.setVisibility(View.VISIBLE);
            _refundedAmount.setVisibility(View.VISIBLE);
        }
        else {
            _invoiceType.setText("");
            _invoiceType.setVisibility(View.GONE);
            _refundedAmount.setText("");
            _refundedAmount.setVisibility(View.GONE);

        }

    }

    /**
     * CANCELED wins over any payment method. Card, debit card and PayPal switch to their refund
     * icons for REFUNDED or PARTIAL_REFUNDED, while check and cash switch only for
     * MARKED_AS_REFUNDED, so a cash sale with status REFUNDED keeps the plain cash icon. Invoice
     * payments use one icon whatever the refund state. A null or unmatched method yields the empty
     * drawable, which refresh treats as no icon.
     */
    private int getStatusIcon (Invoice.Status status, PaymentMethod method) {
        int resID = R.drawable.empty;

        boolean refunded = (status == Invoice.Status.REFUNDED || status == Invoice.Status.PARTIAL_REFUNDED);

        if (status.equals(Invoice.Status.CANCELED)) {
            resID = R.drawable.ic_sale_alert;
        } else if (method != null) {
            // Methods are matched by their getMethod value rather than by enum identity.
            if (method.getMethod().equals(PaymentMethod.CREDITCARD.getMethod()) || method.getMethod().equals(PaymentMethod.DEBITCARD.getMethod())) {
                resID = refunded ? R.drawable.ic_pymt_card_refund : R.drawable.ic_pymt_card;
            } else if (method.getMethod().equals(PaymentMethod.PAYPAL.getMethod())) {
                resID = refunded ? R.drawable.ic_pymt_paypal_refund : R.drawable.ic_pymt_paypal;
            } else if (method.getMethod().equals(PaymentMethod.INVOICE.getMethod())) {
                resID = R.drawable.ic_pymt_invoice;
            } else if (method.getMethod().equals(PaymentMethod.CHECK.getMethod())) {
                if (status.equals(Invoice.Status.MARKED_AS_REFUNDED)) {
                    resID = R.drawable.ic_pymt_check_refund;
                }
                else {
                    resID = R.drawable.ic_pymt_check;
                }
            } else if (method.getMethod().equals(PaymentMethod.CASH.getMethod())) {
                if (status.equals(Invoice.Status.MARKED_AS_REFUNDED)) {
                    resID = R.drawable.ic_pymt_cash_refund;
                }
                else {
                    resID = R.drawable.ic_pymt_cash;
                }
            }
        }

        return resID;
    }

    public void setOnVisibleAction(Action<Void, PPHInvoice> onVisibleAction) {
        this._onVisibleAction = onVisibleAction;
    }

    public Action<Void, PPHInvoice> getOnVisibleAction() {
        return this._onVisibleAction;
    }

    public static class Tools {
        public static SalesHistoryItemView createNew(LayoutInflater inflater){
            // Inflating with a null parent gives a detached row; initLayout must run before any
            // setter or refresh touches the child views.
            SalesHistoryItemView v = (SalesHistoryItemView) inflater.inflate(R.layout.sales_history_list_item, null);
            v.initLayout();
            return v;
        }
    }

    public static class Validator {
        public static boolean isValidSalesHistoryItem(View view){
            // The adapter uses this to decide whether a recycled convertView can be reused.
            return view instanceof SalesHistoryItemView;
        }
    }

    class InvoiceListener extends InvoiceListenerAdapter {

        @Override
        public void onGrandTotalUpdated(PPHInvoice updatedInvoice) {
            // The dispatcher is shared by all rows, so each row redraws only for updates to its
            // own invoice.
            if(PPHInvoice.Tools.isSameInvoice(_invoice, updatedInvoice)){
                refresh();
            }
        }
    }
}
