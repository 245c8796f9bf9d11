/*
 * Shows the screen where a receipt destination is entered, with an email layout or a phone layout
 * with a country picker chosen by the model's send method. initLayout inflates the content, builds
 * the action bar, sets up the fields for that method and attaches listeners. Every edit re-runs
 * allFieldsValid to enable or disable the send button, while the country code field and spinner
 * keep each other in step through a name-to-code map. Send, Enter or the keyboard send action
 * notify the listener and run validateInput, which on success writes the calling code and address
 * into the model.
 */
package com.paypal.here.activities.sendreceipt;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.android.base.commons.validation.EmailValidator;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.commons.Constants;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.ui.views.actionbarViews.PPHActionBar;
import com.paypal.here.ui.views.actionbarViews.PPHActionBarBuilder;
import com.paypal.here.ui.views.actionbarViews.PopupActionBar;
import com.paypal.here.util.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * View to allow the user to send an e-receipt via sms or email.
 * Will show a different view based on what method is being used to send the e-receipt.
 */
public class SendSMSorTXTReceiptView extends BindingView<SendSMSorTXTReceiptModel> implements SendSMSorTXTReceipt.View {
    /**
     * Supplies the support action bar in setUpActionBar; it is kept from the constructor because
     * the bar is built during initLayout.
     */
    private final ActionBarActivity _parentActivity;

    private EditText _sendInput;
    private PPHActionBar _pphActionBar;

    private EditText _countryCodeInput;
    private Spinner _countryCodeSpinner;
    /**
     * Keyed by country name and holding the dial code, filled from the resource list by
     * popupateDialCodeMap.
     */
    private final Map<String, String> _internationalDialCodeMap = new HashMap<String, String>();
    /**
     * Names in resource order backing the spinner adapter, so an index here is the spinner
     * position that getItemPosition returns.
     */
    private final List<String> _displayedCountryNames = new ArrayList<String>();
    private String[] _rawCountryArray;
    private ImageView _receiptTypeIcon;
    private TextView _internationalCodeMsg;


    /**
     * Only the outer template is set here; the send-specific content is inflated into its stub
     * later in initLayout.
     */
    public SendSMSorTXTReceiptView(ActionBarActivity parent) {
        super(R.layout.layout_destination_page_template);
        _parentActivity = parent;
    }

    @Override
    public void initLayout() {
        // The stub must be inflated before the lookups below, because the fields live in the
        // inflated layout.
        final ViewStub content = findViewById(R.id.content_stub, ViewStub.class);
        content.inflate(_inflater, R.layout.send_smsortxt_receipt);

        setUpActionBar();

        _sendInput = findViewById(R.id.send_location, EditText.class);

        _receiptTypeIcon = findViewById(R.id.receipt_type_icon, ImageView.class);

        _internationalCodeMsg = findViewById(R.id.sms_intl_code_msg, TextView.class);

        _countryCodeSpinner = findViewById(R.id.country_selector, Spinner.class);
        _countryCodeInput = findViewById(R.id.country_code, EditText.class);

        // A send method that is neither EMAIL nor PHONE matches neither branch, so the fields keep
        // their layout defaults.
        if (_model.sendMethod.value().equals(SendSMSorTXTReceiptController.SendMethod.EMAIL.getMethod()) ) {

            //change icon to email
            _receiptTypeIcon.setImageDrawable(_parent.getResources().getDrawable(R.drawable.ic_email_xhdpi));

            //hide unwanted fields
            _countryCodeSpinner.setVisibility(View.GONE);
            // The country code field stays attached and watched even when hidden, and
            // isCountryCodeValid skips it for email.
            _countryCodeInput.setVisibility(View.GONE);
            _internationalCodeMsg.setVisibility(View.GONE);

            //hint
            _sendInput.setHint(R.string.EmailReceiptLongPlaceholder);

            //modify input type for keyboard
            _sendInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            //hide divider line from the spinner
            findViewById(R.id.receipt_bottom_divider, View.class).setVisibility(View.GONE);
        } else if (_model.sendMethod.value().equals(SendSMSorTXTReceiptController.SendMethod.PHONE.getMethod())) {
            _receiptTypeIcon.setImageDrawable(_parent.getResources().getDrawable(R.drawable.ic_text_xhdpi));
            _internationalCodeMsg.setVisibility(View.VISIBLE);

            // The field accepts only a plus sign and digits, and its focus listener adds a leading
            // plus when one is missing.
            _countryCodeInput.setVisibility(View.VISIBLE);
            _countryCodeInput.setInputType(InputType.TYPE_CLASS_PHONE);
            _countryCodeInput.setKeyListener(DigitsKeyListener.getInstance("+0123456789"));
            _countryCodeInput.setOnFocusChangeListener(new CountryCodeFocusChangedListener());

            // This runs before CountryCodeWatcher is attached below, so setting the merchant's
            // code during setup does not go through that watcher.
            initializeCountryCodeSpinner();

            //hint
            _sendInput.setHint(R.string.PhoneReceiptLongPlaceholder);

            _sendInput.setInputType(InputType.TYPE_CLASS_PHONE);
            // The number field takes digits only, since the country code is entered separately.
            _sendInput.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(Constants.MAX_SMS_LENGTH);
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = lengthFilter;
            // setFilters replaces any filters from the layout, so this length cap is the only one
            // on the field.
            _sendInput.setFilters(filterArray);
        }

        //listen for changed to text fields
        DeliveryValidation watcher = new DeliveryValidation();
        // Each keystroke runs allFieldsValid, and in phone mode afterTextChanged also reformats
        // the number.
        _sendInput.addTextChangedListener(watcher);
        _sendInput.requestFocus();

        CountryCodeWatcher ccWatcher = new CountryCodeWatcher();
        _countryCodeInput.addTextChangedListener(ccWatcher);

        // Runs last and turns the send button off, so the screen opens disabled until an edit
        // passes allFieldsValid.
        initializeIMEActions();
    }

    @Override
    public void showExistingCustomerAddress(String email) {
        // setText fires DeliveryValidation, so a prefilled valid address turns the send button on
        // at once.
        _sendInput.setText(email);
    }

    /**
     * Setup IME action button to have send buttons functionality
     */
    private void initializeIMEActions() {
        // Enter on the number field behaves like the send action; returning false leaves the key
        // event unconsumed for other handlers.
        View.OnKeyListener mEditorOnKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, android.view.KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // The listener is told send was pressed before validation runs, and
                    // INPUT_VALIDATED follows only if validateInput passes.
                    notifyViewListener(SendSMSorTXTReceiptView.this, SendSMSorTXTReceipt.View.SendReceiptActions.SEND_PRESSED);
                    validateInput();
                }
                return false;
            }
        };
        // Setup the action for the send button
        _sendInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                // Only IME_ACTION_SEND is handled; other editor actions fall through because false
                // is returned.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    notifyViewListener(SendSMSorTXTReceiptView.this, SendSMSorTXTReceipt.View.SendReceiptActions.SEND_PRESSED);
                    validateInput();
                }
                return false;
            }
        });

        _sendInput.setOnKeyListener(mEditorOnKeyListener);
        _pphActionBar.toggleRightButton(false);

        // Enter in the country code field moves focus to the number field, which fires the focus
        // listener and normalizes the code.
        _countryCodeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    _sendInput.requestFocus();
                }
                return false;
            }
        });
    }

    private void initializeCountryCodeSpinner() {
        // Each entry is split on its first comma-separated parts as code then name; an entry
        // without a comma throws ArrayIndexOutOfBoundsException.
        _rawCountryArray = this.getContext().getResources().getStringArray(R.array.sms_country_list);
        popupateDialCodeMap();
        // The listener is set before the adapter, so the selection made below also reaches
        // CountrySelectedListner.
        _countryCodeSpinner.setOnItemSelectedListener(new CountrySelectedListner());
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this.getContext(),
                R.layout.country_code_spinner, _displayedCountryNames);

        dataAdapter.setDropDownViewResource(R.layout.element_spinner_selected_item_left);
        _countryCodeSpinner.setAdapter(dataAdapter);
        _countryCodeSpinner.setVisibility(View.VISIBLE);

        String existingMerchantCode;
        // The stored merchant code may lack the plus sign; for example "44" becomes "+44" so it
        // matches map values.
        if(_model.merchantPhoneCode.value().startsWith("+")) {
            existingMerchantCode =_model.merchantPhoneCode.value();
        } else {
            existingMerchantCode = "+" + _model.merchantPhoneCode.value();
        }
        // If no country has this code the name is empty and getItemPosition falls back to position
        // 0, the first country.
        _countryCodeSpinner.setSelection(getItemPosition(getCountryNameFromInternationalCode(existingMerchantCode)));
        _countryCodeInput.setText(existingMerchantCode);
    }

    private void popupateDialCodeMap() {
        for (String country : _rawCountryArray) {
            String[] countrySplit = country.split(",");
            // A repeated name overwrites the earlier code in the map but still adds a second
            // spinner entry.
            _internationalDialCodeMap.put(countrySplit[1], countrySplit[0]);
            _displayedCountryNames.add(countrySplit[1]);
        }
    }

    /**
     * Returns the first name whose code matches ignoring case, in HashMap order, so when several
     * countries share a code which one comes back is not fixed; returns "" when none match.
     */
    private String getCountryNameFromInternationalCode(String code) {
        for (Map.Entry<String, String> entry : _internationalDialCodeMap.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(code)) {
                return entry.getKey();
            }
        }
        return "";
    }

    /**
     * Linear search returning the first matching index; an unknown or empty name yields 0, the
     * same as the first country.
     */
    private int getItemPosition(String countryName) {
        int position = 0;
        for (String name : _displayedCountryNames) {
            if(countryName.equals(name)) {
                return position;
            }
            position++;
        }
        return 0;
    }

    private void setUpActionBar() {
        // Stays empty when the send method is neither EMAIL nor PHONE.
        String emailTitle = "";
        if (_model.sendMethod.value().equals(SendSMSorTXTReceiptController.SendMethod.EMAIL.getMethod())) {
            emailTitle = getContext().getString(R.string.Receipt_by_Email_Title);
        } else if (_model.sendMethod.value().equals(SendSMSorTXTReceiptController.SendMethod.PHONE.getMethod())) {
            emailTitle = getContext().getString(R.string.Receipt_by_SMS_Title);
        }
        ActionBar parentActionBar = _parentActivity.getSupportActionBar();
        if (parentActionBar == null) {
            // Falls back to a popup bar when the activity has no support action bar, so the
            // builder always gets one.
            parentActionBar = new PopupActionBar(_layoutDelegate);
        }

        PPHActionBarBuilder builder = new PPHActionBarBuilder(_parentActivity, parentActionBar);
        builder.withActionBarTitle(emailTitle);
        builder.withInflater(_inflater);


        builder.withLeftButtonVisible(false);
        // The right button is the send control that allFieldsValid, disableSend and enableSend
        // turn on and off.
        builder.withRightButtonVisible(true);
        builder.withLeftImageVisible(true);
        builder.withRightButtonTitle(this.getContext().getString(R.string.SendKeypadButton));
        _pphActionBar = builder.createPPHActionBar();
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {

    }

    @Override
    public void disableSend() {
        // disableSend and enableSend only change the send button, the same one allFieldsValid
        // controls on every edit.
        _pphActionBar.toggleRightButton(false);
    }

    @Override
    public void enableSend() {
        _pphActionBar.toggleRightButton(true);
    }

    @Override
    public void showInProgress() {
        final PPHDialog.AlertDialogBuilder aDBuilder = new PPHDialog.AlertDialogBuilder(_parent);
        aDBuilder.setTitle(_parent.getString(R.string.sending_receipt));
        aDBuilder.setShowProgressBar(true);
        aDBuilder.show();
    }

    @Override
    public void hideInProgress() {
        // Turns send back on without re-running allFieldsValid, so it is enabled even if the
        // fields changed meanwhile.
        PPHDialog.dismiss();
        _pphActionBar.toggleRightButton(true);
    }

    @Override
    public void validateInput() {
        String input = _sendInput.getText().toString();
        // The country code is checked first, so with both fields bad only the country code field
        // shakes.
        if (!isCountryCodeValid()) {
            _countryCodeInput.startAnimation(AnimationUtils.loadAnimation(_parent, R.anim.shake));
            return;
        } else if (!isPhoneNumberValid()) {
            _sendInput.startAnimation(AnimationUtils.loadAnimation(_parent, R.anim.shake));
            return;
        }
        String toCheck = input;
        if (_model.sendMethod.value().equals(SendSMSorTXTReceiptController.SendMethod.PHONE.getMethod())) {
            // For phone the joined text is built but only the email branch below reads toCheck.
            toCheck = _countryCodeInput.getText().toString() + " " + _sendInput.getText().toString();
        }

        if (_model.sendMethod.value().equals(SendSMSorTXTReceiptController.SendMethod.EMAIL.getMethod()) && !EmailValidator.isEmailValid(toCheck)) {
            // Invalid entry show error and wait for them to fix their input
            final Toast toast = Toast.makeText(_parent, R.string.InvalidEmailErrorDetail, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            String countryCode = _countryCodeInput.getText().toString();
            String phoneNumber = _sendInput.getText().toString();
            // The plus is stripped before storing; for example "+44" with "7700900123" stores
            // calling code "44" and address "7700900123".
            _model.selectedCallingCode.set(countryCode.replaceAll("\\+", ""));
            _model.sendAddress.set(phoneNumber);
            notifyViewListener(this, SendSMSorTXTReceipt.View.SendReceiptActions.INPUT_VALIDATED);
        }
    }

    private boolean isCountryCodeValid() {
        if (_model.sendMethod.value().equals(SendSMSorTXTReceiptController.SendMethod.PHONE.getMethod())) {
            // Requires at least two characters, so a lone "+" fails while "+1" passes; email mode
            // always passes.
            if (!StringUtils.isEmpty(_countryCodeInput.getText().toString()) && _countryCodeInput.getText().toString().length() >= 2) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    private boolean isPhoneNumberValid() {
        if (!StringUtils.isEmpty(_sendInput.getText().toString())) {
            return true;
        }
        return false;
    }

    /**
     * Mirrors validateInput's checks without feedback, and only the send button state changes.
     */
    private void allFieldsValid() {
        if(_model.sendMethod.value().equals(SendSMSorTXTReceiptController.SendMethod.PHONE.getMethod())
                && isPhoneNumberValid() && isCountryCodeValid()) {
            _pphActionBar.toggleRightButton(true);
        } else if(_model.sendMethod.value().equals(SendSMSorTXTReceiptController.SendMethod.EMAIL.getMethod())
                && EmailValidator.isEmailValid(_sendInput.getText().toString())) {
            _pphActionBar.toggleRightButton(true);
        } else {
            _pphActionBar.toggleRightButton(false);
        }
    }


    /**
     * TextWatcher that validates input with every new text change.
     */
    class DeliveryValidation implements TextWatcher {
        // CHECKSTYLE IGNORE FOR NEXT 3 LINES
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        // CHECKSTYLE IGNORE FOR NEXT 3 LINES
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Runs before afterTextChanged, so the button state reflects the raw text before any
            // phone reformatting.
            allFieldsValid();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (_model.sendMethod.value().equals(SendSMSorTXTReceiptController.SendMethod.PHONE.getMethod())) {
                // Reformatting happens only in phone mode; email text is left as typed.
                phoneCheck(editable.toString());
            }
        }

        /**
         * Checks the phone number against a formatter and replaces text with formatted phone number.
         *
         * @param rawPhone Phone number text
         */
        private void phoneCheck(String rawPhone) {
            // Replaces the text only when the formatter returns something non-empty, keeping the
            // raw input otherwise.
            final String phone = PhoneNumberUtils.optionalPlusPhoneFormatter(rawPhone);

            if (StringUtils.isNotEmpty(phone)) {
                // setText fires this watcher again with the formatted text, and the cursor is then
                // moved to the end.
                _sendInput.setText(phone);
                _sendInput.setSelection(phone.length());
            }

        }
    }

    /**
     * Runs on both gaining and losing focus, writing a missing plus back into the field so the
     * stored code always starts with one.
     */
    final class CountryCodeFocusChangedListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            String countryCode = _countryCodeInput.getText().toString();
            if (!countryCode.startsWith("+")) {
                countryCode = "+" + countryCode;
                // This setText also fires CountryCodeWatcher, which repeats the spinner sync
                // below.
                _countryCodeInput.setText(countryCode);
            }
            String countryName = getCountryNameFromInternationalCode(countryCode);
            _countryCodeSpinner.setSelection(getItemPosition(countryName));
            allFieldsValid();
        }
    }

    /**
     * Keeps the spinner in step as the code is typed; the plus is added only for the lookup and
     * not written back.
     */
    final class CountryCodeWatcher implements TextWatcher {
        // CHECKSTYLE IGNORE FOR NEXT 3 LINES
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        // CHECKSTYLE IGNORE FOR NEXT 3 LINES
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            String countryCode = charSequence.toString();
            if (!countryCode.startsWith("+")) {
                countryCode = "+" + countryCode;
            }
            // An unmatched code such as "+999" gives an empty name, moving the spinner to the
            // first country.
            String countryName = getCountryNameFromInternationalCode(countryCode);
            _countryCodeSpinner.setSelection(getItemPosition(countryName));
            allFieldsValid();
        }

        // CHECKSTYLE IGNORE FOR NEXT 1 LINE
        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * Writes the picked country's dial code into the code field, which fires CountryCodeWatcher
     * and re-syncs the spinner and send button.
     */
    class CountrySelectedListner implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String country = (String)_countryCodeSpinner.getSelectedItem();
            // Skips the update when the picked name equals whatever the bare "+" code maps to, ""
            // if none.
            if(!country.equals(getCountryNameFromInternationalCode("+"))) {
                // Clearing first and then appending puts the cursor after the inserted code.
                _countryCodeInput.setText("");
                _countryCodeInput.append(_internationalDialCodeMap.get(country));
                _countryCodeSpinner.setSelection(position);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

}
