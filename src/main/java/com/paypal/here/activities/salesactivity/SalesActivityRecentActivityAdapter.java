/*
 * Turns a list of invoice details into rows for a list view. Each row shows the invoice date as
 * "MMM dd", the summary description, the total formatted as currency in the adapter's locale, and
 * an icon chosen by invoice status. getView reuses recycled rows through a ViewHolder kept in the
 * view's tag, so child lookups only happen when a new row is inflated. setInvoiceDetailsList only
 * swaps the backing list, so callers must call notifyDataSetChanged for the list view to redraw.
 */
package com.paypal.here.activities.salesactivity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.paypal.android.base.util.Money;
import com.paypal.here.R;
import com.paypal.here.domain.invoicing.InvoiceDetails;
import com.paypal.here.util.DateTimeUtils;
import com.paypal.merchant.sdk.domain.Invoice;

import java.util.List;
import java.util.Locale;

public class SalesActivityRecentActivityAdapter extends BaseAdapter  {

    /**
     * Holds the four child views of one inflated row so a recycled row is filled without repeating
     * findViewById.
     */
    static class ViewHolder {
        TextView _dateView;
        TextView  _descriptionView;
        TextView _priceView;
        ImageView _statusIconView;
    }

    private LayoutInflater _layoutInflater;

    private List<InvoiceDetails> _invoiceDetailsList;

    private Locale _locale;

    private Context _context;


    /**
     * Every position is reported enabled, whatever the invoice status.
     */
    public boolean isEnabled(int i) {
        return true;
    }

    /**
     * The context is kept because getStatusIcon needs its resources on every row bind, not just
     * for the inflater here.
     */
    public SalesActivityRecentActivityAdapter(Context context, List<InvoiceDetails> invoiceDetailsList, Locale locale) {
        _context = context;
        _layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _invoiceDetailsList = invoiceDetailsList;
        _locale = locale;
    }

    /**
     * Only the reference is replaced, and no observers are notified here.
     */
    public void setInvoiceDetailsList(List<InvoiceDetails> invoiceDetailsList) {
        _invoiceDetailsList = invoiceDetailsList;
    }

    @Override
    public int getCount() {
        return _invoiceDetailsList.size();
    }

    @Override
    public Object getItem(int i) {
        return _invoiceDetailsList.get(i);
    }

    /**
     * The position doubles as the id, so ids follow list order and change when the list is swapped
     * or reordered.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        // A null view means there is no row to recycle, so one is inflated without a parent and
        // its holder is attached as the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = _layoutInflater.inflate(R.layout.element_sales_activity_recent, null);
            viewHolder._dateView = (TextView) view.findViewById(R.id.date);
            viewHolder._descriptionView = (TextView)view.findViewById(R.id.description);
            viewHolder._priceView = (TextView) view.findViewById(R.id.price);
            viewHolder._statusIconView = (ImageView) view.findViewById(R.id.icon);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // getItem returns Object, so the cast restores the type stored in the list.
        InvoiceDetails invoiceDetails = (InvoiceDetails) getItem(i);

        viewHolder._dateView.setText(DateTimeUtils.formatCustomDate("MMM dd", invoiceDetails.getInvoice().getInvoiceDate()));
        viewHolder._descriptionView.setText(invoiceDetails.getInvoiceSummary().getInvoiceDescription());
        viewHolder._priceView.setText(Money.toFormattedCurrency(Double.valueOf(invoiceDetails.getInvoiceSummary().getTotalAmount()), _locale));

        viewHolder._statusIconView.setImageDrawable(getStatusIcon(invoiceDetails.getInvoiceSummary().getStatus()));

        return view;
    }

    /**
     * Pairs of statuses share an icon, for example SENT gives the pending icon and
     * PARTIAL_REFUNDED the refund icon. CANCELED alone gives the alert icon. Any other status,
     * including null, since only == comparisons are made, falls through to the empty drawable.
     */
    private Drawable getStatusIcon(Invoice.Status status) {
        Resources res = _context.getResources();

        Drawable drawable;
        if (status == Invoice.Status.DRAFT ||
                status == Invoice.Status.SAVED) {
            drawable = res.getDrawable(R.drawable.ic_sale_saved);
        } else if (status == Invoice.Status.PAID ||
                status == Invoice.Status.MARKED_AS_PAID) {
            drawable = res.getDrawable(R.drawable.ic_sale_complete);
        } else if (status == Invoice.Status.PENDING ||
                status == Invoice.Status.SENT){
            drawable = res.getDrawable(R.drawable.ic_sale_pending);
        } else if (status == Invoice.Status.REFUNDED ||
                status == Invoice.Status.PARTIAL_REFUNDED){
            drawable = res.getDrawable(R.drawable.ic_sale_refund);
        } else if (status == Invoice.Status.CANCELED) {
            drawable = res.getDrawable(R.drawable.ic_sale_alert);
        } else {
            drawable = res.getDrawable(R.drawable.empty);
        }

        return drawable;
    }
}
