package com.paypal.android.base.commons.ui.components.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Simple extension on the {@link android.app.AlertDialog.Builder} class which allows 
 * client to register for onDismiss notifications on the {@link android.app.AlertDialog}.
 */
public class AlertDialogBuilder extends AlertDialog.Builder {

    // Client's dismiss listener
    DialogInterface.OnDismissListener _onDismissListener;

    /**
     * Builds dialogs on the given context with the platform's default alert theme.
     */
    public AlertDialogBuilder(Context context) {
        super(context);
    }

    public AlertDialogBuilder(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Keeps the listener for create(). A later call replaces the earlier one, and null attaches
     * nothing. Returns this so calls can be chained.
     */
    public AlertDialogBuilder setDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        _onDismissListener = onDismissListener;
        return this;
    }

    /**
     * The stored listener is attached to every dialog created after it was set, not only the
     * first.
     */
    @Override
    public AlertDialog create() {
        final AlertDialog dialog = super.create();
        if (_onDismissListener != null) {
            dialog.setOnDismissListener(_onDismissListener);
        }
        return dialog;
    }
}
