/*
 * Content of the login options drawer: two rows that choose email or PIN login, a list of
 * previously used accounts, and a build-info label. initLayout reads the shared LoginModel to pick
 * the selected mode, hide the PIN row when PIN login is not available, and fill the account list.
 * Tapping a row selects its radio button and then notifies the view listener with a LoginActions
 * value. goToEmailLogin and goToPinLogin change only the radio buttons and send no event.
 * updateAdapterAndHint reloads the account list from the model and shows or hides its container.
 */
package com.paypal.here.activities.login;

import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;
import com.paypal.here.domain.merchant.PreviousLoginInfo;
import com.paypal.here.util.AppUtils;

import java.util.ArrayList;

public class LoginOptionsView extends BindingView<LoginModel> implements Login.Options {

    private RadioButton _emailRadioOption;
    private RadioButton _pinRadioOption;
    private ListView _merchantList;
    private PreviousLoginAdapter _adapter;
    private LinearLayout _pinOptionContainer;
    private LinearLayout _previousLoginContainer;
    private ActionBarActivity _activityParent;

    public LoginOptionsView(ActionBarActivity activity) {
        super(R.layout.layout_login_options);
        _activityParent = activity;
    }

    @Override
    public void initLayout() {
        LinearLayout emailOptionContainer =
                findViewById(R.id.login_email_option_container, LinearLayout.class);
        _pinOptionContainer =
                findViewById(R.id.login_pin_option_container, LinearLayout.class);
        _emailRadioOption = findViewById(R.id.login_radio_option_email, RadioButton.class);
        _pinRadioOption = findViewById(R.id.login_radio_option_pin, RadioButton.class);
        _merchantList =
                findViewById(R.id.previous_login_list, ListView.class);
        TextView buildInfo = findViewById(R.id.app_build_info, TextView.class);
        _previousLoginContainer =
                findViewById(R.id.previous_login_list_container, LinearLayout.class);

        emailOptionContainer.setOnClickListener(new EmailLoginOptionClickListener());
        _pinOptionContainer.setOnClickListener(new PinLoginOptionClickListener());
        // The adapter gets a new list copied from the map's values, so later map changes show only
        // after updateAdapterAndHint.
        _adapter = new PreviousLoginAdapter(_parent, _inflater, new ArrayList<PreviousLoginInfo>(
                _model.previousLoginInfoMap.value().values()));
        _merchantList.setAdapter(_adapter);

        if (!isPinLoginAvailable()) {
            hidePinOptionForNonPinCountries();
        }

        // When password login is off and PIN login is unavailable, neither radio button is
        // selected.
        if (_model.isPasswordLogin.value()) {
            selectEmailLoginRadioOption();
        } else if (isPinLoginAvailable()) {
            selectPinLoginRadioOption();
        }

        buildInfo.setText(AppUtils.getBuildInfoString(_activityParent));
        updateAdapterAndHint();
    }

    @Override
    public void updateAdapterAndHint() {
        // An empty map hides the list container and a non-empty one shows it. The adapter is
        // refreshed either way.
        if (_model.previousLoginInfoMap.value().size() == 0) {
            _previousLoginContainer.setVisibility(View.GONE);
        } else {
            _previousLoginContainer.setVisibility(View.VISIBLE);
        }
        _adapter.changePreviousLoginModel(new ArrayList<PreviousLoginInfo>(
                _model.previousLoginInfoMap.value().values()));
        _adapter.notifyDataSetChanged();
    }

    private void hidePinOptionForNonPinCountries() {
        _pinOptionContainer.setVisibility(View.GONE);
    }

    private boolean isPinLoginAvailable() {
        // PIN login is available when no no-PIN list is set, or when the last login country is not
        // on it. Example: with the list holding country A and last login from A, this returns
        // false and the PIN row is hidden.
        return !_model.hasCountriesWithDisablePin() || !_model.noPinCountries.value().
                contains(_model.lastLoginCountry.value());
    }

    @Override
    public void goToEmailLogin() {
        selectEmailLoginRadioOption();
    }

    @Override
    public void goToPinLogin() {
        selectPinLoginRadioOption();
    }

    private void setLoginSelection(Login.View.LoginActions actions) {
        // Actions other than the two switch cases select nothing here but are still sent to the
        // listener.
        switch (actions) {
            case SWITCH_TO_EMAIL_LOGIN:
                selectEmailLoginRadioOption();
                break;
            case SWITCH_TO_PHONE_LOGIN:
                selectPinLoginRadioOption();
                break;
        }

        // The radio state is updated before listeners are notified, so they see the new selection.
        notifyViewListener(this, actions);
    }

    private void selectEmailLoginRadioOption() {
        // The two buttons are kept exclusive by hand: the other option is cleared before this one
        // is checked.
        _pinRadioOption.setChecked(false);
        _emailRadioOption.setChecked(true);
    }

    private void selectPinLoginRadioOption() {
        _emailRadioOption.setChecked(false);
        _pinRadioOption.setChecked(true);
    }

    class EmailLoginOptionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            setLoginSelection(Login.View.LoginActions.SWITCH_TO_EMAIL_LOGIN);
        }
    }

    class PinLoginOptionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            setLoginSelection(Login.View.LoginActions.SWITCH_TO_PHONE_LOGIN);
        }
    }
}
