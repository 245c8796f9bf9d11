package com.paypal.here.activities.salesdetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.paypal.here.R;

/**
 * Subclass of the abstract class SalesDetailsButtonsView to handle views that are only relevant for invoice payments
 */
public class SalesDetailsInvoiceButtonsView extends ABSSalesDetailsButtonsView {

    protected SalesDetailsInvoiceButtonsView(final Context context, final SalesDetails.View.ActionButtonsListener listener, final LayoutInflater inflater) {
        super(context, R.layout.section_sales_details_invoice_buttons, listener, inflater);
    }

    /**
     * This view keeps no child references, so there is nothing to look up.
     */
    @Override
    void initLayout(View view) {

    }

    /**
     * Does nothing; this view has no print container to toggle.
     */
    @Override
    public void enablePrintReceipt(boolean enable) {
    }

    @Override
    public void renderMapView(String mapUrl) {

    }
}
