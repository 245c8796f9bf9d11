/*
 * Edits a customer's name, email, phone, company and postal address, keeping EditText fields in
 * step with a CustomerInfoModel. initLayout must run first, because every field reference is null
 * until it does. It inflates the form and picks an address layout by the model's country. It then
 * copies model values into the fields and disables them when the invoice is refunded.
 * setModelFromFields writes the fields back into the model, while the show*Invalid, update* and
 * dialog methods give per-field feedback and refreshes. Japanese postal codes get a watcher that
 * reformats them with a dash as the user types.
 */
package com.paypal.here.activities.customerinfo;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.here.R;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.ui.views.actionbarViews.PPHActionBarBuilder;
import com.paypal.here.ui.views.actionbarViews.PopupActionBar;
import com.paypal.here.util.DeviceUtils;
import com.paypal.merchant.sdk.domain.Invoice;

import java.util.HashMap;
import java.util.Map;

public class CustomerInfoView extends BindingView<CustomerInfoModel> implements CustomerInfo.View {
    /**
     * Position where the Japanese formatter inserts its dash: a digit string longer than three
     * becomes the first three digits, a dash, then the rest, so "1234567" becomes "123-4567".
     */
    private static final int POSTAL_MIN_DASH = 3;
    /**
     * Maps a country code to its address layout, filled once when the class loads; any code not
     * listed falls back to us_edit_address in inflateBusinessAddress.
     */
    private static Map<String, Integer> sLayoutMap = new HashMap<String, Integer>();

    static {
        sLayoutMap.put("JP", R.layout.jp_edit_address);
        sLayoutMap.put("CA", R.layout.ca_edit_address);
        sLayoutMap.put("HK", R.layout.hk_edit_address);
        sLayoutMap.put("AU", R.layout.au_edit_address);
        sLayoutMap.put("GB", R.layout.gb_edit_address);
    }

    private EditText _firstName;
    private EditText _lastName;
    private EditText _email;
    private EditText _phone;
    private EditText _company;
    private EditText _addressLine1;
    private EditText _addressLine2;
    private EditText _city;
    private EditText _state;
    private EditText _postalCode;
    private ImageView _contactImportButton;
    private Invoice.Status _invoiceStatus;
    private LinearLayout _businessAddress;
    /**
     * Kept as one instance in a field so afterTextChanged can remove and re-add this exact
     * watcher; it is attached only when the country is JP.
     */
    private TextWatcher _japanTextWatcher = new JPPostalCodeFormatter();
    private ActionBarActivity _parentActivity;
    /**
     * Set once in initLayout; it decides whether the action bar gets a Done button and whether
     * setFocusOnFirstElement opens or hides the keyboard.
     */
    private boolean _isReadOnly;

    public CustomerInfoView(ActionBarActivity parent, Invoice.Status status) {
        super(R.layout.layout_destination_page_template);
        _parentActivity = parent;
        _invoiceStatus = status;
    }

    @Override
    public void initLayout() {
        // The edit form goes into the template's content stub before any lookup below, since none
        // of these ids exist until it is inflated.
        findViewById(R.id.content_stub, ViewStub.class).inflate(_inflater, R.layout.edit_customer_info);
        super.initLayout();

        _contactImportButton = findViewById(R.id.contact_import_button, ImageView.class);
        _contactImportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view reads no contacts itself; it only reports the button press to its
                // listeners.
                notifyViewListener(CustomerInfoView.this, CustomerInfoActions.IMPORT_FROM_CONTACTS_PRESSED);
            }
        });

        _firstName = findViewById(R.id.first_name, EditText.class);
        _lastName = findViewById(R.id.last_name, EditText.class);
        _email = findViewById(R.id.email, EditText.class);
        _phone = findViewById(R.id.phone, EditText.class);
        _company = findViewById(R.id.company, EditText.class);
        InputFilter.LengthFilter filter = new InputFilter.LengthFilter(20);
        // setFilters replaces the whole filter array, so phone input is capped at 20 characters
        // and no other filter applies.
        _phone.setFilters(new InputFilter[]{filter});

        // The address fields come from the country-specific layout, so the lookups below search
        // that container rather than the whole view.
        _businessAddress = inflateBusinessAddress();

        _addressLine1 = (EditText) _businessAddress.findViewById(R.id.address_line_1);
        _addressLine2 = (EditText) _businessAddress.findViewById(R.id.address_line_2);
        _city = (EditText) _businessAddress.findViewById(R.id.city);
        _state = (EditText) _businessAddress.findViewById(R.id.state);
        _postalCode = (EditText) _businessAddress.findViewById(R.id.postal_code);


        // Runs after every field lookup because it writes into all of them; the read-only step
        // comes later, so disabled fields still show their values.
        initFromModel();

        _isReadOnly = false;
        // Only a REFUNDED status locks the form; a null status leaves it editable.
        if (_invoiceStatus != null && _invoiceStatus.equals(Invoice.Status.REFUNDED)) {
            _isReadOnly = true;
            setupReadOnly();
        }

        setupActionBar();
    }

    private void setupReadOnly() {
        _firstName.setEnabled(false);
        _lastName.setEnabled(false);
        _email.setEnabled(false);
        _phone.setEnabled(false);
        _company.setEnabled(false);
        _addressLine1.setEnabled(false);
        _addressLine2.setEnabled(false);
        _city.setEnabled(false);
        _state.setEnabled(false);
        _postalCode.setEnabled(false);
        _contactImportButton.setEnabled(false);
    }

    private void initFromModel() {
        // equals is called on this value here and in isPostalCodeSupported, so the model must hold
        // a country.
        String country = _model.country.value();

        if (isPostalCodeSupported(country)) {

            if (country.equals("JP")) {
                // The watcher is attached before setText, so a stored Japanese code is formatted
                // on load, e.g. "1000001" shows as "100-0001".
                _postalCode.addTextChangedListener(_japanTextWatcher);
            }

            _postalCode.setText(_model.postalCode.value());

        }

        _firstName.setText(_model.firstName.value());
        _lastName.setText(_model.lastName.value());
        _email.setText(_model.email.value());
        _phone.setText(_model.phone.value());
        _company.setText(_model.company.value());
        _addressLine1.setText(_model.address1.value());
        _addressLine2.setText(_model.address2.value());
        _city.setText(_model.city.value());
        _state.setText(_model.state.value());
    }

    @Override
    public void setModelFromFields() {
        _model.firstName.set(_firstName.getText().toString());
        _model.lastName.set(_lastName.getText().toString());
        _model.email.set(_email.getText().toString());
        _model.phone.set(_phone.getText().toString());
        _model.company.set(_company.getText().toString());
        _model.address1.set(_addressLine1.getText().toString());
        _model.address2.set(_addressLine2.getText().toString());
        _model.city.set(_city.getText().toString());
        _model.state.set(_state.getText().toString());
        // Where postal codes are unsupported the model's postal code keeps its previous value; for
        // JP the copied text includes the inserted dash.
        setPostalCode();
    }

    private void setupActionBar() {
        ActionBar supportActionBar = _parentActivity.getSupportActionBar();
        // When the activity has no support action bar, a PopupActionBar built on the layout
        // delegate is used in its place.
        ActionBar pphActionBar = supportActionBar == null ? new PopupActionBar(_layoutDelegate) : supportActionBar;

        PPHActionBarBuilder builder = new PPHActionBarBuilder(_parentActivity, pphActionBar);
        builder.withInflater(_inflater);
        builder.withActionBarTitle(_parentActivity.getString(R.string.Customer_Info_Title));

        // A refunded invoice gets only the title and the back image, with no Done button.
        if (!_isReadOnly) {
            builder.withRightButtonTitle(_parentActivity.getString(R.string.generic_done));
            builder.withRightButtonEnabled(true);
        }

        builder.withLeftButtonVisible(false);
        builder.withLeftImageVisible(true);
        builder.withLeftImageResource(R.drawable.ic_navbar_back);
        builder.createPPHActionBar();
    }

    @Override
    public void showSavingDialog() {
        PPHDialog.AlertDialogBuilder dialogBuilder = new PPHDialog.AlertDialogBuilder(_parent);
        dialogBuilder.setTitle(_parent.getString(R.string.customer_info_save_progressDetail));
        dialogBuilder.setShowProgressBar(true);
        // The progress dialog cannot be cancelled, and nothing in this class dismisses it.
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }

    @Override
    public void showEmailAddressAreSameError() {
        PPHDialog.AlertDialogBuilder dialogBuilder = new PPHDialog.AlertDialogBuilder(_parent);
        dialogBuilder.setTitle(com.paypal.here.R.string.Error);
        dialogBuilder.setMessage(com.paypal.here.R.string.customer_info_duplicate_email_error);
        dialogBuilder.setPositiveButton(R.string.OK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal goes through a static call on PPHDialog rather than through the
                // builder.
                PPHDialog.dismiss();
            }
        });
        dialogBuilder.show();
    }

    private LinearLayout inflateBusinessAddress() {
        LayoutInflater businessAddressinflater = (LayoutInflater) _parent.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout linearLayout = findViewById(R.id.edit_address_field, LinearLayout.class);
        String country = _model.country.value();

        // For example "CA" selects ca_edit_address, while "US" or any unmapped code selects
        // us_edit_address.
        int layout = sLayoutMap.containsKey(country) ? sLayoutMap.get(country) : R.layout.us_edit_address;

        // Because a non-null root is passed, the address layout is attached to edit_address_field
        // and that container is what is returned.
        return (LinearLayout) businessAddressinflater.inflate(layout, linearLayout);
    }

    private void setPostalCode() {
        if (isPostalCodeSupported(_model.country.value())) {
            _model.postalCode.set(_postalCode.getText().toString());
        }
    }

    private boolean isPostalCodeSupported(String country) {
        // HK is the only exclusion; every other code, mapped or not, is treated as having a postal
        // code.
        return !country.equals("HK");
    }

    private void showErrorAnimation(View view) {
        // Shaking the field is the common error cue for every show*Invalid method below.
        view.startAnimation(AnimationUtils.loadAnimation(_parent, R.anim.shake));
    }

    @Override
    public void showFirstNameInvalid() {
        showErrorAnimation(_firstName);
    }

    @Override
    public void showLastNameInvalid() {
        showErrorAnimation(_lastName);
    }

    @Override
    public void showEmailInvalid() {
        showErrorAnimation(_email);
    }

    @Override
    public void showPhoneInvalid() {
        showErrorAnimation(_phone);
    }

    @Override
    public void showCompanyInvalid() {
        showErrorAnimation(_company);
    }

    @Override
    public void showAddress1Invalid() {
        showErrorAnimation(_addressLine1);
    }

    @Override
    public void showAddress2Invalid() {
        showErrorAnimation(_addressLine2);
    }

    @Override
    public void showCityInvalid() {
        showErrorAnimation(_city);
    }

    @Override
    public void showStateInvalid() {
        showErrorAnimation(_state);
    }

    @Override
    public void setFocusOnFirstElement() {
        // Read-only mode hides the keyboard; otherwise first name takes focus and the keyboard
        // opens for it.
        if (_isReadOnly) {
            DeviceUtils.suppressKeyboardFor(_parentActivity);
        } else {
            _firstName.requestFocus();
            DeviceUtils.showKeyboardFor(_firstName, getContext());
        }
    }

    @Override
    public void showPostalCodeInvalid() {
        showErrorAnimation(_postalCode);
    }

    @Override
    public void showErrorNotification(int message) {
        // The argument is a string resource id, shown as a long toast centred on screen.
        Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void updateEmail() {
        _email.setText(_model.email.value());
    }

    @Override
    public void updateFirstName() {
        _firstName.setText(_model.firstName.value());
    }

    @Override
    public void updateLastName() {
        _lastName.setText(_model.lastName.value());
    }

    @Override
    public void updatePhone() {
        _phone.setText(_model.phone.value());
    }

    @Override
    public void updateLine1() {
        _addressLine1.setText(_model.address1.value());
    }

    @Override
    public void updateLine2() {
        _addressLine2.setText(_model.address2.value());
    }

    @Override
    public void updatePostal() {
        // For JP the new text passes through the attached watcher, so the stored value is
        // reformatted with a dash.
        _postalCode.setText(_model.postalCode.value());
    }

    @Override
    public void updateCity() {
        _city.setText(_model.city.value());
    }

    @Override
    public void updateState() {
        _state.setText(_model.state.value());
    }

    @Override
    public void updateCompany() {
        _company.setText(_model.company.value());
    }

    /**
     * TextWatcher that rewrites the postal code as digits with a dash after the third digit;
     * initFromModel attaches it only for JP.
     */
    class JPPostalCodeFormatter implements TextWatcher {
        private JPPostalCodeFormatter() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Detaching first matters because clear and insert on the Editable would otherwise
            // fire afterTextChanged again and recurse; the watcher is re-attached once the text is
            // rewritten.
            _postalCode.removeTextChangedListener(_japanTextWatcher);
            // Every non-digit is removed, including an earlier dash, before reformatting, so
            // typing "123-45a" leaves the digits "12345" and the text "123-45".
            String formattedText = formatPostalCode(editable.toString().replaceAll("[^\\d]", ""));
            editable.clear();
            editable.insert(0, formattedText);
            _postalCode.addTextChangedListener(_japanTextWatcher);
        }

        private String formatPostalCode(String rawPostalCode) {
            StringBuilder stringBuilder = new StringBuilder(rawPostalCode);
            // A dash is added only when there are more than three digits: "123" stays as it is and
            // "1234" becomes "123-4"; there is no upper limit on length here.
            if (rawPostalCode.length() > POSTAL_MIN_DASH) {
                stringBuilder.insert(POSTAL_MIN_DASH, "-");
            }
            return stringBuilder.toString();
        }
    }
}
