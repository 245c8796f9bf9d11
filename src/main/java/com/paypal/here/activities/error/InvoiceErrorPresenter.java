/*
 * Checks an invoice and, only if it counts as already paid, shows the view's dialog; choosing to
 * view details sends the invoice ID to the controller.
 */
package com.paypal.here.activities.error;

import com.paypal.android.base.commons.lang.Function0;
import com.paypal.here.domain.invoicing.InvoiceSummary;
import com.paypal.here.domain.shopping.PPHInvoice;

public class InvoiceErrorPresenter {

    private final InvoiceError.View _view;
    private final InvoiceError.Controller _controller;

    public InvoiceErrorPresenter(InvoiceError.View view, InvoiceError.Controller controller) {
        this._view = view;
        this._controller = controller;
    }

    /**
     * The invoice ID is read when the callback runs, not when the dialog is built; any other
     * invoice state shows nothing.
     */
    public void ensureInvoiceStateValid(final PPHInvoice activeInvoice) {
        if (PPHInvoice.Errors.isInvoiceAlreadyPaid(activeInvoice)) {
            _view.onInvoiceAlreadyPaid(new Function0() {
                @Override
                public void invoke() {
                    new InvoiceSummary().setInvoiceID(activeInvoice.getInvoiceID());
                    _controller.gotToInvoiceDetails(activeInvoice.getInvoiceID());
                }
            }).show();
        }
    }
}
