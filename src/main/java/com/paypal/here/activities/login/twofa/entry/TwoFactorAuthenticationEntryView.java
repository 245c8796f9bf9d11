/*
 * Renders the two-factor entry screen inside a dialog-style template by inflating the entry layout
 * into the template's content stub. It shows errors either as a long centered toast or, when the
 * network is unavailable, as an alert with a single OK button.
 */
package com.paypal.here.activities.login.twofa.entry;

import android.view.Gravity;
import android.widget.Toast;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.here.R;
import com.paypal.here.handlers.dialog.PPHDialog;

public class TwoFactorAuthenticationEntryView extends BindingView<TwoFactorAuthenticationEntryModel>
        implements TwoFactorAuthenticationEntry.View {


    public TwoFactorAuthenticationEntryView() {
        super(R.layout.screen_template_dialog);
    }

    @Override
    protected void initLayout()
    {
        ViewStub content = findViewById(R.id.content_stub, ViewStub.class);

        // The entry layout is inflated before super.initLayout, so the base setup runs with the
        // entry layout's views already in place.
        content.inflate(_inflater, R.layout.two_factor_authentication_entry);

        super.initLayout();

    }

    @Override
    public void modelChanged(ModelChangeEvent event)
    {
    }

    @Override
    public void showNoNetworkAvailableAlert() {
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(getContext());
        builder.setMessage(getContext().getString(R.string.NetworkNotReachable));
        // Passing a null listener means OK only dismisses the alert.
        builder.setPositiveButton(getContext().getString(R.string.OK), null);
        builder.show();
    }

    @Override
    public void showNotification(int errorCode) {
        // Toast.makeText with an int treats errorCode as a string resource id.
        Toast toast = Toast.makeText(getContext(), errorCode, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
