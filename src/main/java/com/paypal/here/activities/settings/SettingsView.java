/*
 * Renders the app settings screen from a SettingsModel and reports user actions as SettingsActions
 * events. modelChanged turns property changes into row summary text (On/Off, tax percentage,
 * signature required) and hides rows that don't apply. initLayout attaches the discount and
 * check-in listeners and picks single-pane or multi-pane mode from whether the layout holds a
 * settings_container. The on*Selected methods highlight one row at a time, but only in multi-pane
 * mode; before initLayout runs _mode is null, so they do nothing.
 */
package com.paypal.here.activities.settings;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.domain.Country;
import com.paypal.here.R;
import com.paypal.here.commons.Constants;
import com.paypal.here.domain.shopping.TaxRate;

import java.math.BigDecimal;

/**
 * View/Layout for application settings. Containing the switches to set different modes and entry point to other child screens.
 */
public class SettingsView extends BindingView<SettingsModel> implements Settings.View {

    /**
     * Multipane is chosen when the inflated layout contains a settings_container; otherwise
     * Singlepane.
     */
    enum Mode {
        Multipane, Singlepane
    }

    /**
     * Null until initLayout sets it, and null counts as not selectable.
     */
    private Mode _mode;

    /**
     * The one row currently highlighted, kept so the next selection can clear it; null until the
     * first multi-pane selection.
     */
    private View _currentlySelectedView;

    @ViewWithId(R.id.default_tax_rate)
    private TextView _defaultTaxRateView;

    @ViewWithId(R.id.checkin_enabled)
    private TextView _paypalCheckinEnabledView;

    @ViewWithId(R.id.signature_enabled)
    private TextView _signatureEnabledView;

    @ViewWithId(R.id.tipping_enabled)
    private TextView _tippingEnabledView;

    @ViewWithId(R.id.printing_drawer_enabled)
    private TextView _printingAndDrawerEnabledView;

    @ViewWithId(R.id.checkin)
    private FrameLayout _paypalCheckinButton;

    @ViewWithId(R.id.discount_switch)
    private CompoundButton _discountSwitch;

    @ViewWithId(R.id.discount_settings_layout)
    private FrameLayout _discountButton;

    @ViewWithId(R.id.tipping)
    private FrameLayout _tipButton;

    @ViewWithId(R.id.tax)
    private FrameLayout _taxButton;

    @ViewWithId(R.id.signature)
    private FrameLayout _signatureButton;

    @ViewWithId(R.id.printing_cash_drawer)
    private RelativeLayout _printingButton;

    @ViewWithId(R.id.multi_user_setup_divider)
    private View _manageUsersDivider;

    @ViewWithId(R.id.multi_user_setup)
    private FrameLayout _manageUsers;

    @ViewWithId(R.id.signature_divider)
    private View _signatureDivider;

    /**
     * Its code picks the number of decimal places used for the tax rate in refreshTaxRate.
     */
    private Country _country;

    public SettingsView(Country country) {
        super(R.layout.layout_settings);
        _country = country;
    }

    /**
     * Only in multi-pane mode do rows keep a selected state.
     */
    public boolean isSelectableMode() {
        return _mode == Mode.Multipane;
    }

    @Override
    public void onTipSelected() {
        // Every selection handler follows the same order: clear the old highlight, mark this row,
        // then remember it for next time.
        if (isSelectableMode()) {
            deselectPreviousView();
            _tipButton.setSelected(true);
            _currentlySelectedView = _tipButton;
        }
    }

    /**
     * Does nothing when no row has been selected yet.
     */
    private void deselectPreviousView() {
        if (_currentlySelectedView != null) {
            _currentlySelectedView.setSelected(false);
        }
    }

    @Override
    public void onTaxSelected() {
        if (isSelectableMode()) {
            deselectPreviousView();
            _taxButton.setSelected(true);
            _currentlySelectedView = _taxButton;
        }
    }

    @Override
    public void onSignatureSelected() {
        if (isSelectableMode()) {
            deselectPreviousView();
            _signatureButton.setSelected(true);
            _currentlySelectedView = _signatureButton;
        }
    }

    @Override
    public void onPrintersSelected() {
        if (isSelectableMode()) {
            deselectPreviousView();
            _printingButton.setSelected(true);
            _currentlySelectedView = _printingButton;
        }
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {
        super.modelChanged(event);

        PropertyKeys key = event.propertyKey;

        // The tax summary depends on both the enabled flag and the rate, so either key refreshes
        // it. This check stands outside the else-if chain; since a key matches only one branch,
        // the chain below is unaffected.
        if (key == _model.taxEnabled) {
            refreshTaxRate();
        }

        if (key == _model.defaultTaxRate) {
            refreshTaxRate();
        } else if (key == _model.tipEnabled) {
            _tippingEnabledView.setText(getEnabledStateText(_model.tipEnabled.value()));
        } else if (key == _model.checkinEnabled) {
            _paypalCheckinEnabledView.setText(getEnabledStateText(_model.checkinEnabled.value()));
        } else if (key == _model.printingEnabled) {
            _printingAndDrawerEnabledView.setText(getEnabledStateText(_model.printingEnabled.value()));
        } else if (key == _model.signatureEnabled) {
            // Signature shows required / not required wording rather than On/Off.
            if(_model.signatureEnabled.value()) {
                _signatureEnabledView.setText(_parent.getString(R.string.settings_signature_required));
            } else {
                _signatureEnabledView.setText(_parent.getString(R.string.Settings_not_required));
            }
        } else if (key == _model.signatureOptionEnabled){
            // Hiding is one-way: a later true value does not make the row or divider visible
            // again.
            if(!_model.signatureOptionEnabled.value()){
                _signatureButton.setVisibility(View.GONE);
                _signatureDivider.setVisibility(View.GONE);
            }
        } else if(key == _model.manageUsers){
            // True makes the row clickable, emitting MANAGE_USERS; false hides the row and its
            // divider. Neither branch restores visibility.
            if(_model.manageUsers.value()){
                final FrameLayout _manageUsersHeader = _manageUsers;
                _manageUsersHeader.setOnClickListener(new ManageUsersClickListener());
            } else{
                _manageUsersDivider.setVisibility(View.GONE);
                _manageUsers.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Maps the flag to the localized On or Off string through _parent.
     */
    private String getEnabledStateText(boolean enabled) {
        return enabled ? _parent.getString(R.string.On) :
                _parent.getString(R.string.Off);
    }

    @Override
    public void refreshTaxRate() {
        // Rounds half-up to the country's decimal count, then drops trailing zeros. With 2
        // decimals, 8.255 becomes 8.26%, and 7.50 becomes 7.5%. A rate of 10.00 strips to 1E+1,
        // which toPlainString prints as "10", giving "10%".
        TaxRate defaultTaxRate = _model.defaultTaxRate.value();

        if(_model.taxEnabled.value() && defaultTaxRate != null) {
            BigDecimal rateToDisplay = defaultTaxRate.getRateAsPercent().setScale(Constants.TAX_DECIMALIZATION.get(_country.getCode()), BigDecimal.ROUND_HALF_UP)
                    .stripTrailingZeros();
            String rateAsString = rateToDisplay.toPlainString() + "%";
            _defaultTaxRateView.setText(rateAsString);
        } else {
            // Shown both when tax is disabled and when there is no default rate.
            _defaultTaxRateView.setText(_parent.getString(R.string.Off));
        }
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // The switch is set from the model before any listener is attached, so this initial
        // setChecked emits no DISCOUNT_SWITCHED.
        _discountSwitch.setChecked(_model.discountEnabled.value());
        // Both listeners are registered. A tap toggles the switch, firing onCheckedChanged, and
        // then runs onClick, so one tap reaches the model and the view listener through both
        // callbacks.
        _discountSwitch.setOnCheckedChangeListener(new DiscountClickListener());
        _discountSwitch.setOnClickListener(new DiscountClickListener());

        // The discount row itself is disabled; discount is changed only through its switch.
        _discountButton.setEnabled(false);

        _paypalCheckinButton.setOnClickListener(new CheckinClickListener());
        if (_layoutDelegate.findViewById(R.id.settings_container) == null) {
            _mode = Mode.Singlepane;
        } else {
            _mode = Mode.Multipane;
        }
    }

    /**
     * Both callbacks copy the switch state into discountEnabled and then emit DISCOUNT_SWITCHED.
     */
    class DiscountClickListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        @Override
        public void onClick(View view) {
            // onClick receives no checked state, so it reads it from the switch.
            _model.discountEnabled.set(_discountSwitch.isChecked());
            notifyViewListener(SettingsView.this, Settings.View.SettingsActions.DISCOUNT_SWITCHED);
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            _model.discountEnabled.set(isChecked);
            notifyViewListener(SettingsView.this, Settings.View.SettingsActions.DISCOUNT_SWITCHED);
        }
    }

    /**
     * Attached once in initLayout; forwards taps as CHECKIN_PRESSED.
     */
    class CheckinClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            notifyViewListener(SettingsView.this, Settings.View.SettingsActions.CHECKIN_PRESSED);
        }
    }

    /**
     * On click listener for when the user presses the manage users button
     */
    class ManageUsersClickListener implements View.OnClickListener {

        /**
         * This listener is attached only when manageUsers becomes true.
         */
        @Override
        public void onClick(View view) {
            notifyViewListener(SettingsView.this, Settings.View.SettingsActions.MANAGE_USERS);
        }
    }
}
