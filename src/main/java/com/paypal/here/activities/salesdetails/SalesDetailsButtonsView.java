/*
 * Bottom button section for PayPal, card, cash and check sales: it inflates
 * section_sales_details_paypal_buttons, finds the refund and print-receipt containers, and shows
 * or hides them on request; map rendering does nothing.
 */
package com.paypal.here.activities.salesdetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.paypal.here.R;

/**
 * Subclass of the abstract class SalesDetailsButtonsView to handle views that are relevant just to payments via PayPal device
 */
public class SalesDetailsButtonsView extends ABSSalesDetailsButtonsView {

    private LinearLayout _refundButtonContainer;
    private LinearLayout _printReceiptButtonContainer;

    protected SalesDetailsButtonsView(final Context context, final SalesDetails.View.ActionButtonsListener listener, final LayoutInflater inflater) {
        super(context, R.layout.section_sales_details_paypal_buttons, listener, inflater);
    }

    @Override
    void initLayout(View view) {
        // Set during the super constructor, so both toggles work once construction returns.
        _refundButtonContainer = ((LinearLayout) view.findViewById(R.id.refund_button_container));
        _printReceiptButtonContainer = ((LinearLayout) view.findViewById(R.id.print_receipt_button_container));
    }

    @Override
    public void enableRefund(boolean refundable) {
        // GONE rather than INVISIBLE, so a hidden container takes no layout space.
        _refundButtonContainer.setVisibility(refundable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void enablePrintReceipt(boolean enable) {
        _printReceiptButtonContainer.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void renderMapView(String mapUrl) {

    }
}
