/*
 * Screen for sending a receipt by email or text message. initComponents reads the send method from
 * the intent and creates the matching presenter. initLayout builds the views and wires keys,
 * clicks and text changes to that presenter. The presenter then calls back to switch the screen
 * into email or phone mode, prefill the field, enable or disable Send, and signal errors. In phone
 * mode, a country spinner and a dial-code field are kept in step through a name-to-code map built
 * from a string-array resource.
 */
package com.paypal.merchant.sdk.internal.ui.receipts.sendreceipt;

import android.content.pm.ActivityInfo;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.internal.ui.SDKUIFactory;
import com.paypal.merchant.sdk.internal.ui.receipts.BaseReceiptActivity;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendReceiptActivity extends BaseReceiptActivity {

    /**
     * Intent extra key; only the value "phone" selects text mode, and a missing or any other value
     * gives email.
     */
    public static String RECEIPT_SEND_METHOD = "receiptsendmethod";
    /**
     * Placeholder address that is never written into the input field.
     */
    public static final String DEFAULT_EMAIL = "noreply@merchant.example";

    /**
     * The method strings are what the RECEIPT_SEND_METHOD extra is compared against.
     */
    public enum SendMethod {
        EMAIL("email"), PHONE("phone");

        private final String _method;

        private SendMethod(String method) {
            _method = method;
        }

        public String getMethod() {
            return _method;
        }
    }

    /**
     * Set once in initComponents; every listener below delegates to it, so views must not fire
     * before it exists.
     */
    private BaseSendReceiptPresenter mController;
    private SendMethod mSendMethod;

    private TextView mReceiptsDisclaimer;
    private TextView mTitleView;
    private TextView mInternationalCodeMsg;

    protected TextView mSendButton;
    protected EditText mSendInput;
    protected Spinner mCountryCodeSpinner;

    private EditText mCountryCodeInput;
    private ImageView mReceiptTypeIcon;

    /**
     * Raw entries of the country list resource; each is split on commas in populateDialCodeMap.
     */
    private String[] mRawCountryArray;

    /**
     * Two characters means "+" plus at least one digit; a lone "+" counts as too short.
     */
    private final int MIN_COUNTRY_CODE_LENGTH = 2;

    /**
     * Keyed by displayed country name, valued by dial code. mDisplayedCountryNames keeps the same
     * names in resource order, so a spinner position indexes that list directly.
     */
    private final Map<String, String> mInternationalDialCodeMap = new HashMap<String, String>();
    private final List<String> mDisplayedCountryNames = new ArrayList<String>();



    @Override
    public void initComponents() {
        super.initComponents();

        final String receiptMethod = getIntent().getStringExtra(SendReceiptActivity.RECEIPT_SEND_METHOD);

        // Null-checked first, so an intent without the extra falls through to email.
        if (receiptMethod != null && receiptMethod.equals(SendMethod.PHONE.getMethod())) {
            mSendMethod = SendMethod.PHONE;
            mController = new SendTextReceiptPresenter(this, mSDKUITransactionController);
        } else {
            mSendMethod = SendMethod.EMAIL;
            mController = new SendEmailReceiptPresenter(this, mSDKUITransactionController);
        }

        SDKUIFactory.hookupActivityAndPresenter(this, mController);
    }

    public void setInput(String text) {
        mSendInput.setText(text);
    }

    @Override
    public void initLayout() {

        // The orientation is locked either way; the boolean resource only picks sensor portrait or
        // sensor landscape.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            // lock orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            // lock orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        setContentView(R.layout.sdk_screen_template_destination);

        final ScrollView toInsertParent = (ScrollView) findViewById(R.id.content);
        // The send-receipt layout is inflated without a parent and then added to the template's
        // ScrollView. The findViewById calls below only find its views because the addView has
        // already happened.
        View toInsert = getLayoutInflater().inflate(R.layout.sdk_activity_send_receipt, null);
        toInsertParent.addView(toInsert);

        mSendButton = (TextView) findViewById(R.id.ab_right_button);
        // Send starts disabled and grey. Only validateEntry, through enableSendButton, turns it on
        // and white.
        mSendButton.setEnabled(false);
        mSendButton.setVisibility(View.VISIBLE);
        mSendButton.setText(getString(R.string.sdk_actvy_receipt_title_send));
        mSendButton.setTextColor(getResources().getColor(R.color.sdk_dark_grey));

        mSendInput = (EditText) findViewById(R.id.send_location);
        mReceiptTypeIcon = (ImageView) findViewById(R.id.receipt_type_icon);
        mInternationalCodeMsg = (TextView) findViewById(R.id.sms_intl_code_msg);
        mCountryCodeSpinner = (Spinner) findViewById(R.id.country_selector);
        mCountryCodeInput = (EditText) findViewById(R.id.country_code);

        ImageView leftBack = (ImageView) findViewById(R.id.ab_left_image);
        leftBack.setVisibility(View.VISIBLE);
        leftBack.setOnClickListener(new BackClickListener());

        mReceiptsDisclaimer = (TextView) findViewById(R.id.receipts_disclaimer);

        mTitleView = (TextView) findViewById(R.id.ab_title);

        // This listener drives validateEntry on every edit, which is what toggles the Send button.
        mSendInput.addTextChangedListener(new DestinationChangeListener());

        mSendButton.setOnClickListener(new SendClickListener());

        initializeIMEActions();
    }

    /**
     * Enter or the IME send action on the destination field triggers the presenter's send. Enter
     * or IME next on the country code field moves focus to the destination.
     */
    private void initializeIMEActions() {
        final View.OnKeyListener done = new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one Enter press sends once rather than again on
                // key up.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    mController.handleSendClick();
                }

                // Returning false leaves the event unconsumed, so the default key and editor
                // handling still runs.
                return false;
            }
        };

        mSendInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    mController.handleSendClick();
                }

                return false;
            }
        });

        mSendInput.setOnKeyListener(done);

        mCountryCodeInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    mSendInput.requestFocus();
                }

                return false;
            }
        });

        mCountryCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    mSendInput.requestFocus();
                }

                return false;
            }
        });

    }

    public void setUpForEmailReceipt() {
        // Email mode hides all three phone-only views (spinner, code field, international message)
        // and the bottom divider.
        mReceiptTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_email_xhdpi));
        mCountryCodeSpinner.setVisibility(View.GONE);
        mCountryCodeInput.setVisibility(View.GONE);
        mInternationalCodeMsg.setVisibility(View.GONE);
        mSendInput.setHint(R.string.sdk_actvy_receipt_email_hint);
        mSendInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        findViewById(R.id.receipt_bottom_divider).setVisibility(View.GONE);
        mTitleView.setText(getString(R.string.sdk_actvy_receipt_title_email));

        mReceiptsDisclaimer.setText(getResources().getString(R.string.email_receipt_privacy_message));
        // Prefill from the intent extra happens last, after the input type is set.
        getBuyerInfo();
    }

    public void setUpForTextReceipt(String dialingPrefix) {

        mReceiptTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_text_xhdpi));
        mInternationalCodeMsg.setVisibility(View.VISIBLE);
        mCountryCodeInput.setVisibility(View.VISIBLE);

        mCountryCodeInput.setInputType(InputType.TYPE_CLASS_PHONE);
        // The code field accepts only "+" and digits, while the destination field below accepts
        // only digits.
        mCountryCodeInput.setKeyListener(DigitsKeyListener.getInstance("+0123456789"));
        // The focus listener normalises the code and resyncs the spinner each time focus changes.
        mCountryCodeInput.setOnFocusChangeListener(new CountryCodeFocusChangedListener());
        // The spinner must be filled before the destination field takes focus and the prefix is
        // applied.
        initializeCountryCodeSpinner(dialingPrefix);

        mSendInput.setHint(R.string.sdk_actvy_receipt_text_hint);
        mSendInput.setInputType(InputType.TYPE_CLASS_PHONE);
        mSendInput.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        mSendInput.requestFocus();
        mTitleView.setText(getString(R.string.sdk_actvy_receipt_title_text));

        mReceiptsDisclaimer.setText(getResources().getString(R.string.sms_receipt_privacy_message));
        getBuyerInfo();
    }

    /**
     * The raw text of both fields is handed to the presenter; the keyboard is hidden first.
     */
    public void handlePhoneSendClick() {
        hideKeyboard(mSendInput);
        mController.handleSendPhoneClick(mSendInput.getText().toString(), mCountryCodeInput.getText().toString());
    }

    public void handleEmailSendClick() {
        hideKeyboard(mSendInput);
        mController.handleSendEmailClick(mSendInput.getText().toString());
    }

    /**
     * Prefills from the intent's buyer info extra unless it is empty or the DEFAULT_EMAIL
     * placeholder. Both setUp methods call it.
     */
    private void getBuyerInfo() {
        // This populates the buyer info passed in with the intent
        String existingEmail = getIntent().getStringExtra(BaseReceiptActivity.BUYER_INFO_EXTRA);

        if (StringUtil.isNotEmpty(existingEmail) && !DEFAULT_EMAIL.equals(existingEmail)) {
            mSendInput.setText(existingEmail);
        }
    }

    private void initializeCountryCodeSpinner(String dialingPrefix) {
        // The array is loaded on each call, and populateDialCodeMap appends to the list without
        // clearing it.
        mRawCountryArray = getResources().getStringArray(R.array.sms_country_list);
        populateDialCodeMap();

        mCountryCodeSpinner.setOnItemSelectedListener(new CountrySelectedListener());

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.country_code_spinner, mDisplayedCountryNames);
        adapter.setDropDownViewResource(R.layout.spinner_list_item);
        mCountryCodeSpinner.setAdapter(adapter);

        mCountryCodeSpinner.setVisibility(View.VISIBLE);

        // set default spinner ticker to local country, if exists
        if (!dialingPrefix.startsWith("+")) {
            dialingPrefix = "+" + dialingPrefix;
        }

        // If no country has this code, getItemPosition returns 0 and the first list entry is
        // selected. The code field is still set to the prefix as given.
        mCountryCodeSpinner.setSelection(getItemPosition(getCountryNameFromInternationalCode(dialingPrefix)));
        mCountryCodeInput.setText(dialingPrefix);
    }

    private void populateDialCodeMap() {
        for (String country : mRawCountryArray) {
            // An entry "X,Y" maps name Y to code X. Each entry needs at least two comma-separated
            // parts, and a repeated name keeps its last code while appearing twice in the list.
            String[] tokens = country.split(",");
            mInternationalDialCodeMap.put(tokens[1], tokens[0]);
            mDisplayedCountryNames.add(tokens[1]);
        }
    }

    /**
     * Scans map values ignoring case and returns the first matching name, or "" when none match.
     * If several countries share a code, HashMap iteration order decides which name wins.
     */
    private String getCountryNameFromInternationalCode(String dialingPrefix) {
        String countryName = "";

        for (Map.Entry<String, String> entry : mInternationalDialCodeMap.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(dialingPrefix)) {
                countryName = entry.getKey();
                break;
            }
        }

        return countryName;
    }

    /**
     * Linear search by exact name; a miss, including "", falls back to position 0.
     */
    private int getItemPosition(String countryName) {

        int positionCounter = 0;

        for (String country : mDisplayedCountryNames) {

            if (countryName.equals(country)) {
                return positionCounter;
            }

            positionCounter++;
        }

        return 0;
    }

    /**
     * Back goes through the presenter, so the back link is logged and finishNoReceiptSent runs
     * instead of the default finish.
     */
    @Override
    public void onBackPressed() {
        mController.handleBackClick();
    }

    public void disableSendButton() {
        mSendButton.setEnabled(false);
        mSendButton.setTextColor(getResources().getColor(R.color.sdk_dark_grey));
    }

    public void enableSendButton() {
        mSendButton.setEnabled(true);
        mSendButton.setTextColor(getResources().getColor(R.color.sdk_white));
    }

    public void showInvalidEmailToast() {
        showErrorToast(R.string.sdk_actvy_receipt_msg_invalid_email);
    }

    /**
     * Picks which field to shake. The code field shakes when empty or shorter than two characters,
     * for example "+". The number field shakes when empty. Both or neither may shake; a non-empty
     * malformed number shakes nothing.
     */
    public void showInvalidPhone() {
        String code = mCountryCodeInput.getText().toString();
        if (StringUtil.isEmpty(code) || code.length() < MIN_COUNTRY_CODE_LENGTH) {
            mCountryCodeInput.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
        }

        if (StringUtil.isEmpty((mSendInput.getText().toString()))) {
            mSendInput.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
        }
    }

    class BackClickListener implements View.OnClickListener {

        private BackClickListener() {
        }

        @Override
        public void onClick(View v) {
            mController.handleBackClick();
        }
    }

    class DestinationChangeListener implements TextWatcher {

        private DestinationChangeListener() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Email mode validates the raw text. Phone mode validates the text with a per-country
            // value, looked up by the spinner's selected position, in front.
            if (SendMethod.EMAIL.equals(mSendMethod)) {
                mController.validateEntry(s.toString());
            } else {
                int countryPosition = mCountryCodeSpinner.getSelectedItemPosition();
                String entry = String.valueOf((Object) mCountryCodes.get(countryPosition)) + s.toString();
                mController.validateEntry(entry);
            }
        }
    }

    class SendClickListener implements View.OnClickListener {

        private SendClickListener() {
        }

        @Override
        public void onClick(View v) {
            mController.handleSendClick();
        }
    }

    /**
     * Copies the chosen country's dial code into the code field when the spinner selection
     * changes.
     */
    class CountrySelectedListener implements AdapterView.OnItemSelectedListener {

        private CountrySelectedListener() {
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String country = (String) mCountryCodeSpinner.getSelectedItem();

            // Finds the country whose code is exactly "+"; if there is none, this is "" and every
            // selection copies its code.
            String countryWithoutCode = getCountryNameFromInternationalCode("+");

            if (!country.equals(countryWithoutCode)) {
                // Clearing first makes append replace the field with the map's code for that name.
                mCountryCodeInput.setText("");
                mCountryCodeInput.append(mInternationalDialCodeMap.get(country));
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * On any focus change, gained or lost, the code field is given a leading "+" and the spinner
     * moves to the matching country. For example, typing "44" and leaving the field gives "+44"
     * and selects the country mapped to "+44", else position 0.
     */
    final class CountryCodeFocusChangedListener implements View.OnFocusChangeListener {

        private CountryCodeFocusChangedListener() {
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            String input = mCountryCodeInput.getText().toString();

            if (!input.startsWith("+")) {
                input = "+" + input;
                mCountryCodeInput.setText(input);
            }

            String country = getCountryNameFromInternationalCode(input);
            mCountryCodeSpinner.setSelection(getItemPosition(country));
        }
    }

}
