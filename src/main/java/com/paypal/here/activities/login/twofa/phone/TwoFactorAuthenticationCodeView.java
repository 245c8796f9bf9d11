/*
 * Shows the identifier choices in a spinner inside a dialog-style screen template and records the
 * user's pick in the model. It also shows the no-network dialog and the centered toast messages
 * that the presenter asks for.
 */
package com.paypal.here.activities.login.twofa.phone;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.here.R;
import com.paypal.here.domain.merchant.TwoFactorAuthenticationIdentifier;
import com.paypal.here.handlers.dialog.PPHDialog;

public class TwoFactorAuthenticationCodeView extends BindingView<TwoFactorAuthenticationCodeModel> implements
    TwoFactorAuthenticationCode.View {
    private Spinner _phoneSpinner;


    public TwoFactorAuthenticationCodeView() {
        super(R.layout.screen_template_dialog);
    }

    @Override
    protected void initLayout() {
        // The two-factor content is inflated into the template's stub before super.initLayout
        // runs, so its views, including the spinner, are in place before the spinner is looked up.
        ViewStub contentStub = findViewById(R.id.content_stub, ViewStub.class);
        contentStub.inflate(_inflater, R.layout.two_factor_authentication);
        super.initLayout();
        _phoneSpinner = findViewById(R.id.phone_spinner, Spinner.class);
        _phoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Copies each pick into selectedIdentifier for the presenter's submit. Spinner
                // also reports its initial item, so a non-empty list starts with its first
                // identifier selected.
                _model.selectedIdentifier.set((TwoFactorAuthenticationIdentifier) _phoneSpinner.getSelectedItem());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        //Spinner adapter
        TwoFactorIdentifierAdapter twoFactorAuthenticationIdentifiers = new TwoFactorIdentifierAdapter(
            getContext(), R.layout.element_spinner_selected_item_left,
            _model.tokenIdentifiers.value());

        _phoneSpinner.setAdapter(twoFactorAuthenticationIdentifiers);
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {

    }



    @Override
    public void showNoNetworkAvailableAlert() {
            PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(getContext());
            builder.setMessage(getContext().getString(R.string.NetworkNotReachable));
            builder.setPositiveButton(getContext().getString(R.string.OK), null);
            builder.show();
    }

    @Override
    public void showNotification(int id) {
        Toast toast = Toast.makeText(getContext(), id, Toast.LENGTH_LONG);
        // Centered on the screen rather than at the default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
