/*
 * Binds the signature-requirement switch, its label and a note to SignatureSettingsModel. A user
 * toggle writes signatureOn and then emits SIGNATURE_REQUIREMENT_SWITCHED. Model changes flow
 * back: a threshold change rewrites the label and note text, and a signatureOn change moves the
 * switch with its listener detached, so programmatic updates never loop back as user events.
 */
package com.paypal.here.activities.signaturesettings;

import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.here.R;

public class SignatureSettingsView extends BindingView<SignatureSettingsModel> implements SignatureSettings.View {

    private CompoundButton _signatureSettingsSwitch;

    private TextView _signatureSettingsSwitchLabel;

    private TextView _signatureSettingsNote;

    public SignatureSettingsView(int layoutId) {
        super(layoutId);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // Views are looked up here, so initLayout must run before modelChanged touches them.
        _signatureSettingsSwitchLabel = findViewById(R.id.signature_settings_switch_label, TextView.class);
        _signatureSettingsSwitch = findViewById(R.id.signature_settings_switch, CompoundButton.class);
        _signatureSettingsNote = findViewById(R.id.signature_settings_note, TextView.class);

        _signatureSettingsSwitch.setOnCheckedChangeListener(new SignatureSettingSwitchChangeListener());
    }

    class SignatureSettingSwitchChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // Detached while handling, because writing the model makes modelChanged call
            // setChecked again. The same instance is reattached afterwards.
            _signatureSettingsSwitch.setOnCheckedChangeListener(null);
            _model.signatureOn.set(checked);
            notifyViewListener(SignatureSettingsView.this, SignatureSettings.SignatureSettingsActions.SIGNATURE_REQUIREMENT_SWITCHED);
            _signatureSettingsSwitch.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {
        super.modelChanged(event);

        PropertyKeys key = event.propertyKey;

        // Both strings get the currency symbol plus the formatted threshold, for example "$"
        // followed by the formatted amount. The currency must already be set when the threshold
        // changes.
        if (key == _model.signatureThreshold) {

            _signatureSettingsSwitchLabel.setText(String.format(_parent.getString(R.string.Signature_required_under),
                    _model.currency.value().getSymbol() + BigDecimalUtils.formatAsString(_model.signatureThreshold.value())));


            _signatureSettingsNote.setText(String.format(_parent.getString(R.string.signature_hint),
                    _model.currency.value().getSymbol() + BigDecimalUtils.formatAsString(_model.signatureThreshold.value())));
        } else if (key == _model.signatureOn) {

            // Detaching first keeps this programmatic setChecked from sending
            // SIGNATURE_REQUIREMENT_SWITCHED back to the presenter.
            _signatureSettingsSwitch.setOnCheckedChangeListener(null);
            _signatureSettingsSwitch.setChecked(_model.signatureOn.value());
            _signatureSettingsSwitch.setOnCheckedChangeListener(new SignatureSettingSwitchChangeListener());
        }

    }

    /**
     * No menu items are handled on this screen.
     */
    @Override
    public void onMenuItemSelected(MenuItem item) {

    }
}
