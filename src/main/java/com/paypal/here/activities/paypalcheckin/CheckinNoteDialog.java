/*
 * Shows a non-cancelable dialog telling the merchant there is no logo, then marks the matching
 * check-in-note flag on the merchant context as handled. Both public methods share one dialog
 * builder and differ only in the dismiss callback they pass and which flag they clear. The
 * positive button dismisses the dialog and opens the business-info editor; the negative button
 * only dismisses it. Activities are started through the wrapped base context.
 */
package com.paypal.here.activities.paypalcheckin;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.paypal.android.base.commons.lang.Action;
import com.paypal.here.R;
import com.paypal.here.activities.businessinfo.BusinessInfoController;
import com.paypal.here.domain.merchant.MerchantContext;
import com.paypal.here.handlers.dialog.PPHDialog;

public class CheckinNoteDialog extends ContextWrapper {

    public CheckinNoteDialog(final Context base) {
        super(base);
    }

    /**
     * Passes the caller's action, which is run with true when the dialog is dismissed, then clears
     * the login-time note flag right after the dialog is requested.
     */
    public void showCheckinNoteUponLogin(final MerchantContext merchantContext,
                                         final Action<Void, Boolean> noLogoDialogAction) {
        showLogoDialog(noLogoDialogAction);
        merchantContext.setLoginCheckinNoteNotRequired();
    }

    /**
     * Passes null, so dismissing this dialog runs no callback; only the general check-in note flag
     * is cleared.
     */
    public void showCheckinNote(final MerchantContext merchantContext) {
        showLogoDialog(null);
        merchantContext.setCheckinNoteNotRequired();
    }

    private void showLogoDialog(final Action<Void, Boolean> referrerNoLogoDialogAction) {
        PPHDialog.AlertDialogBuilder asDialog = new PPHDialog.AlertDialogBuilder(this);
        asDialog.setTitle(R.string.no_logo_dialog_title);
        asDialog.setMessage(R.string.no_logo_dialog_text);
        asDialog.setPositiveButton(R.string.no_logo_dialog_positive_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PPHDialog.dismiss();
                goToEditBusinessInfo();
            }
        });

        // With cancel disabled, the back key or an outside touch does not close the dialog, so the
        // user must pick one of the two buttons.
        asDialog.setCancelable(false);
        asDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The null check is needed because showCheckinNote passes no action.
                if (referrerNoLogoDialogAction != null) {
                    referrerNoLogoDialogAction.invoke(true);
                }
            }
        });

        asDialog.setNegativeButton(R.string.no_logo_dialog_negative_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PPHDialog.dismiss();
            }
        });
        asDialog.show();
    }

    private void goToEditBusinessInfo() {
        // The intent is built with this wrapper as its context, so the editor screen is launched
        // from whatever context was given to the constructor.
        startActivity(new Intent(this, BusinessInfoController.class));
    }
}
