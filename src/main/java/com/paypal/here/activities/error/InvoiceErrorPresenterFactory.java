/*
 * Builds an InvoiceErrorPresenter wired to Android implementations of its view and controller,
 * both bound to the given context. The view turns the already-paid case into an alert with two
 * buttons: the positive one dismisses it and runs the supplied callback, and the negative one only
 * dismisses it. The controller starts the sales details screen for a non-empty invoice ID.
 */
package com.paypal.here.activities.error;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.paypal.android.base.commons.lang.Function0;
import com.paypal.android.base.commons.ui.components.dialog.DialogAction;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.activities.salesdetails.SalesDetailsController;
import com.paypal.here.handlers.dialog.PPHDialog;

public class InvoiceErrorPresenterFactory {
    public static InvoiceErrorPresenter create(final Context context) {
        InvoiceError.View view = new InvoiceError.View() {
            @Override
            public DialogAction onInvoiceAlreadyPaid(final Function0 onViewDetails) {
                final PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(context);
                builder.setMessage(R.string.OrderAlreadProcessed_Detail);
                builder.setTitle(R.string.OrderAlreadyProcessed);
                // Not cancelable, so the alert closes only through one of its two buttons.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.view_details, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // PPHDialog.dismiss() runs before the callback, so the alert is handled
                        // before the details screen is started.
                        PPHDialog.dismiss();
                        onViewDetails.invoke();
                    }});
                builder.setNegativeButton(R.string.Cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PPHDialog.dismiss();
                    }
                });

                // Nothing appears until show() is called on the returned action, which
                // InvoiceErrorPresenter does right away.
                return new DialogAction() {
                    @Override
                    public void show() {
                        builder.show();
                    }};
            }


        };
        InvoiceError.Controller controller = new InvoiceError.Controller() {
            @Override
            public void gotToInvoiceDetails(String invoiceId) {
                // When StringUtils.isEmpty reports the ID empty, no activity is started.
                if(!StringUtils.isEmpty(invoiceId)) {
                    Intent intent = new Intent(context, SalesDetailsController.class);
                    intent.putExtra("invoiceid", invoiceId);
                    context.startActivity(intent);
                }
            }};

        return new InvoiceErrorPresenter(view,controller);
    }
}
