/*
 * Interfaces for the already-paid invoice case: the view builds a dialog action that runs a
 * callback, and the controller opens invoice details.
 */
package com.paypal.here.activities.error;

import com.paypal.android.base.commons.lang.Function0;
import com.paypal.android.base.commons.ui.components.dialog.DialogAction;

public interface InvoiceError {
    public interface View {
        public DialogAction onInvoiceAlreadyPaid(Function0 goToView);
    }

    public interface Controller {
        public void gotToInvoiceDetails(String invoiceId);
    }
}
