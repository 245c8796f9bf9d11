package com.paypal.here.activities.managetax;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.android.base.domain.Country;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.commons.Constants;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.ui.views.actionbarViews.PPHActionBarBuilder;
import com.paypal.here.ui.views.actionbarViews.PopupActionBar;
import com.paypal.here.util.DecimalDigitsInputFilter;

import java.math.BigDecimal;

/**
 * View that manages Tax rates as well as navigation through the add and edit
 * tax view flow
 */
public class ManageTaxView extends BindingView<ManageTaxModel> implements ManageTax.View {

    private EditText _taxNameEdit;
    private EditText _taxRateEdit;
    private final Mode _mode;
    private RelativeLayout _defaultTaxContainer;
    private CheckBox _defaultTaxSwitch;
    private Button _deleteButton;
    private View _deleteDivider;
    private View _defaultDivider;
    private Country _country;
    private String _currentRate;
    private TextView _percentSign;
    private boolean _firstEditFlag = true;
    private ActionBar _actionBar;

    /**
     * Default constructor for the tax setup view
     * 
     * @param mode
     *            - determines if you are editing a tax rate or creating a new
     *            one
     * @param country
     *            - allows for country specific tax decimalization
     * @param actionBar
     *            - the actionBar managed by manage item
     */
    public ManageTaxView(final Mode mode, final Country country,
            final ActionBar actionBar) {
        // Page content is inflated into the template's content stub in initLayout.
        super(R.layout.layout_destination_page_template);
        _mode = mode;
        _country = country;
        _actionBar = actionBar;
    }

    /**
     * Generates an alert dialog alerting the user that the tax name provided is
     * a duplicate of another tax name
     */
    @Override
    public void showDuplicateTaxName() {
        final PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(
                _parent);
        builder.setTitle(R.string.ManageTax_Tax_Name_Label);
        builder.setMessage(R.string.DuplicateTaxRateName);
        builder.setPositiveButton(R.string.OK,
                (View.OnClickListener) null);
        builder.show();
    }

    @Override
    public void enableDeleteButton(boolean enable) {
        // The divider is shown and hidden together with the delete button.
        if (enable) {
            _deleteButton.setVisibility(View.VISIBLE);
            _deleteDivider.setVisibility(View.VISIBLE);
        } else {
            _deleteButton.setVisibility(View.GONE);
            _deleteDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Model changed callback
     */
    @SuppressWarnings("boxing")
    @Override
    public void modelChanged(final ModelChangeEvent event) {
        super.modelChanged(event);

        final PropertyKeys propertyKey = event.propertyKey;
        if (propertyKey == _model.taxName) {
            _taxNameEdit.setText(_model.taxName.value());

        } else if (propertyKey == _model.isDefaultTax) {
            _defaultTaxSwitch.setChecked(_model.isDefaultTax.value());

        } else if (propertyKey == _model.taxRate) {
            // Rate changes only recolor the percent sign. The field is never rewritten from the
            // model, which would loop with the rate text listener.
            setPercentColor();
        }
    }

    /**
     * Inflate the user interface
     */
    @Override
    protected void initLayout() {
        super.initLayout();

        final ViewStub stub = findViewById(R.id.content_stub, ViewStub.class);
        // The field lookups below rely on this inflated layout, so it must come first.
        stub.inflate(_inflater, R.layout.layout_manage_tax);

        // intialize all the ui
        _taxNameEdit = findViewById(R.id.tax_name, EditText.class);
        _taxRateEdit = findViewById(R.id.tax_amount, EditText.class);
        // The country's code must be in TAX_DECIMALIZATION, since the lookup result is unboxed to
        // int. The same digit count limits input here and sets the scale in the text listener and
        // initializeTaxRate.
        int decimals = Constants.TAX_DECIMALIZATION.get(_country.getCode());
        _taxRateEdit.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(
                decimals) });

        _deleteButton = findViewById(R.id.delete, Button.class);

        _defaultTaxContainer = findViewById(R.id.default_tax_container,
                RelativeLayout.class);
        _defaultTaxSwitch = findViewById(R.id.default_tax, CheckBox.class);
        _deleteDivider = findViewById(R.id.delete_divider, View.class);
        _defaultDivider = findViewById(R.id.default_divider, View.class);

        _defaultTaxSwitch
                .setOnCheckedChangeListener(new DefaultTaxCheckChangeListener());
        _defaultTaxSwitch.setOnClickListener(new DefaultClickListener());
        _taxNameEdit.addTextChangedListener(new TaxNameTextListener());
        _taxNameEdit.setOnTouchListener(new TaxNameTouchListener());
        _taxRateEdit.addTextChangedListener(new TaxRateTextChangedListener());
        _taxRateEdit
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(final TextView v,
                            final int actionId, final KeyEvent event) {
                        boolean handled = false;
                        // Only the Done action is consumed; other editor actions return false and
                        // keep their default handling.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            // Focus moves to the default switch only if it is shown, so the rate
                            // field gives up focus before the keyboard is hidden.
                            if (_defaultTaxContainer.getVisibility() == View.VISIBLE) {
                                _defaultTaxSwitch.setFocusableInTouchMode(true);
                                _defaultTaxSwitch.requestFocus();
                            }
                            InputMethodManager imm = (InputMethodManager) getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(
                                    _taxRateEdit.getWindowToken(), 0);
                            // Done on the keyboard saves, like the action bar's Done button.
                            notifyViewListener(
                                    ManageTaxView.this,
                                    ManageTax.View.ManageTaxActions.SAVE_PRESSED);
                            handled = true;
                        }
                        return handled;
                    }
                });

        _percentSign = findViewById(R.id.percent_sign, TextView.class);

        _percentSign.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                _taxRateEdit.requestFocus();
            }
        });

        setupActionBar();

        // In edit mode the delete button takes focus, so neither text field holds it when the page
        // opens.
        if (Mode.EDIT_TAX.equals(_mode)) {
            _deleteButton.setFocusableInTouchMode(true);
            _deleteButton.requestFocus();
        }
    }

    /**
     * Method to create the actionBar
     */
    private void setupActionBar() {
        Context ctx = getContext();

        String title = ctx.getString(R.string.add_tax_rate_title);

        // The edit title replaces the add title only in EDIT_TAX mode.
        if (Mode.EDIT_TAX.equals(_mode)) {
            title = ctx.getString(R.string.EditTaxRateTitle);
        }

        // could be null due to popup action bar - then create your own
        if (_actionBar == null) {
            // create new action bar
            _actionBar = new PopupActionBar(_layoutDelegate);
        }

        PPHActionBarBuilder builder = new PPHActionBarBuilder(ctx, _actionBar);
        builder.withInflater(_inflater);
        builder.withActionBarTitle(title);
        builder.withRightButtonTitle(ctx.getString(R.string.Done));
        builder.withRightButtonEnabled(true);
        builder.withLeftButtonVisible(false);
        builder.withLeftImageVisible(true);
        builder.withLeftImageResource(R.drawable.ic_navbar_back);
        builder.createPPHActionBar();
    }

    /**
     * Method that gathers the user's tax name input and sets it into the model
     */
    @Override
    public void setModelFromFields() {
        // Only the name is copied here; the rate reaches the model through
        // TaxRateTextChangedListener on every edit.
        _model.taxName.set(_taxNameEdit.getText().toString());

    }

    /**
     * Hide the 'default' tax switch if requested by the controller
     */
    @Override
    public void hideDefaultTaxSwitch(final boolean hide) {
        // The divider follows the default tax container's visibility.
        if (hide) {
            _defaultTaxContainer.setVisibility(View.GONE);
            _defaultDivider.setVisibility(View.GONE);

        } else {
            _defaultTaxContainer.setVisibility(View.VISIBLE);
            _defaultDivider.setVisibility(View.VISIBLE);
        }
        // Puts the name cursor at the end. Requires a non-null tax name in the model.
        _taxNameEdit.setSelection(_model.taxName.value().length());
    }

    /**
     * Generates an alert dialog to notify the user that they've entered an
     * illegal amount of percent
     */
    private void showWarningDialog() {
        final PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(
                _parent);
        builder.setMessage(R.string.TaxRateTooLarge_Detail);
        builder.setPositiveButton(R.string.OK,
                (View.OnClickListener) null);
        builder.show();
    }

    /**
     * Sets the 'tabular' percent sign color based on if there is a number
     * present in the edit text field
     */
    private void setPercentColor() {
        // Grey only for exactly zero; any other value, including a negative one, is blue.
        if (_model.taxRate.value().compareTo(BigDecimal.ZERO) == 0) {
            _percentSign.setTextColor(_parent.getResources().getColor(
                    R.color.darkgrey));
        } else {
            _percentSign.setTextColor(_parent.getResources().getColor(
                    R.color.darkblue));
        }
    }

    /**
     * Animates the 'tax name' and 'tax rate' fields if they are left empty when
     * an attempt to save the info is done
     */
    @Override
    public void showRequiredFieldInvalid() {
        // Only an empty name shakes the name field.
        if (StringUtils.isEmpty(_model.taxName.value())) {
            final Animation animation = AnimationUtils.loadAnimation(
                    (Activity) _parent, R.anim.shake);
            _taxNameEdit.startAnimation(animation);
        }

        // Zero or negative rates count as missing. The field and the percent sign each get their
        // own animation instance.
        if (_model.taxRate.value().compareTo(BigDecimal.ZERO) <= 0) {
            final Animation animation = AnimationUtils.loadAnimation(
                    (Activity) _parent, R.anim.shake);
            _taxRateEdit.startAnimation(animation);
            _percentSign.startAnimation(AnimationUtils.loadAnimation(
                    (Activity) _parent, R.anim.shake));
        }
    }

    /**
     * Launches a dialog asking the user for confirmation to delete the tax rate
     * 
     * @param taxInUse
     *            - if the tax rate is in use by an item that would be updated
     */
    @Override
    public void launchDeleteConfirmationDialog(final boolean taxInUse) {
        final PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(
                _parent);
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // The dialog is dismissed before the controller handles the delete.
                PPHDialog.dismiss();
                notifyViewListener(ManageTaxView.this,
                        ManageTax.View.ManageTaxActions.DELETE_PRESSED);

            }
        };
        builder.setPositiveButton(R.string.Yes, listener);
        builder.setNegativeButton(R.string.No,
                (View.OnClickListener) null);

        // The message names the tax being deleted; the in-use variant uses its own title and
        // notice text.
        if (taxInUse) {
            builder.setTitle(R.string.delete_tax_in_use_title);
            builder.setMessage(String.format(
                    _parent.getString(R.string.DeleteTaxRateItemNotice),
                    _model.taxName.value()));
        } else {
            builder.setTitle(R.string.ManageItem_Confirm_Deletion);
            builder.setMessage(String.format(
                    _parent.getString(R.string.ManageItem_Delete_Item),
                    _model.taxName.value()));
        }

        builder.show();
    }

    /**
     * Sets the initial value of the model if there is a nonzero tax rate this
     * helps format the tax string
     */
    @Override
    public void initializeTaxRate(BigDecimal rate) {
        // A zero rate leaves the field blank. Otherwise setText fires TaxRateTextChangedListener,
        // which sets the model rate and the fallback text.
        if (rate.compareTo(BigDecimal.ZERO) != 0) {
            // Scaled to the country's decimal count before formatting, rounding half up.
            rate = rate.setScale(
                    Constants.TAX_DECIMALIZATION.get(_country.getCode()),
                    BigDecimal.ROUND_HALF_UP);
            _taxRateEdit.setText(TaxRate.Formatter.taxRateAsStrippedNoPercent(
                    rate, _country));
        }
    }

    /**
     * Text listener for the tax rate edit text field. This listener presents a
     * warning if the user trys to input a number of 100% or greater as well as
     * do simple formatting
     */
    final class TaxRateTextChangedListener implements TextWatcher {

        private TaxRateTextChangedListener() {
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start,
                final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start,
                final int before, final int count) {

        }

        @Override
        public void afterTextChanged(final Editable s) {
            if (_firstEditFlag) {
                _firstEditFlag = false;
                String digitsOnly = s.toString().replaceAll("\\D", "");
                // Commas become dots, then only digits and dots remain, so "12,5%" parses as 12.5.
                String rateText = s.toString().replaceAll(",", ".").replaceAll(
                        "[^\\d.]", "");

                // Text with no digits, such as "" or ".", is treated as zero so that new
                // BigDecimal never sees an empty or dot-only string.
                if (StringUtils.isEmpty(digitsOnly)) {
                    rateText = "0";
                }

                BigDecimal rate = new BigDecimal(rateText);

                // Rates of 100 or more are rejected: the field falls back to the last accepted
                // text, or to "0" if none was accepted yet.
                if (rate.compareTo(new BigDecimal(100)) >= 0) {
                    showWarningDialog();

                    if (_currentRate != null) {
                        _taxRateEdit.setText(_currentRate);
                        String prev = _currentRate.replaceAll(",", ".").replaceAll("[^\\d.]", "");
                        _model.taxRate.set(new BigDecimal(StringUtils.isEmpty(_currentRate.replaceAll("\\D", "")) ? "0" : prev));

                    } else {
                        _taxRateEdit.setText(BigDecimal.ZERO.toString());
                        _model.taxRate.set(BigDecimal.ZERO);
                    }

                    // Keeps the cursor at the end after the text is replaced.
                    _taxRateEdit.setSelection(_taxRateEdit.length());

                } else {
                    // Keeps the raw accepted text as the fallback for the next rejected entry. The
                    // model gets the value scaled to the country's decimals, rounded half up (7.5
                    // with 2 decimals becomes 7.50).
                    _currentRate = s.toString();
                    _model.taxRate.set(rate.setScale(Constants.TAX_DECIMALIZATION.get(_country.getCode()),
                                    BigDecimal.ROUND_HALF_UP));
                }
            }

            _firstEditFlag = true;

        }

    }

    /**
     * Text listener for the tax name edit text field. This listener ensures
     * that there are only a maximum of 10 characters in the field at any time
     */
    public class TaxNameTextListener implements TextWatcher {

        @Override
        public void beforeTextChanged(final CharSequence s, final int start,
                final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start,
                final int before, final int count) {
            // Truncates names longer than 10 characters. The setText call re-enters this method,
            // but the text is then exactly 10 long, so it stops there.
            if (s.length() > Constants.MAXIMUM_TAX_NAME_LENGTH) {

                String t = s.subSequence(0, Constants.MAXIMUM_TAX_NAME_LENGTH).toString();

                _taxNameEdit.setText(t);
                _taxNameEdit.setSelection(t.length());
            }
        }

        @Override
        public void afterTextChanged(final Editable s) {
        }

    }

    /**
     * Class that implements the on touch listener and requests for the view to
     * be focused so the cursor will be in the right location when you click
     * inside the text field
     */
    class TaxNameTouchListener implements View.OnTouchListener {

        private TaxNameTouchListener() {
        }

        @Override
        public boolean onTouch(final View view, final MotionEvent event) {
            view.requestFocus();
            return false;
        }
    }

    /**
     * Class that implements the OnCheckedChangeListener for the default tax
     * switch
     */
    class DefaultTaxCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

        private DefaultTaxCheckChangeListener() {
        }

        @SuppressWarnings("synthetic-access")
        @Override
        public void onCheckedChanged(final CompoundButton buttonView,
                final boolean isChecked) {
            // Detached while the model is updated, because the model change calls setChecked in
            // modelChanged, which would otherwise fire this listener again.
            buttonView.setOnCheckedChangeListener(null);
            _model.isDefaultTax.set(isChecked);
            buttonView.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Class that implements the on click listener for the default tax switch
     */
    class DefaultClickListener implements View.OnClickListener {

        private DefaultClickListener() {
        }

        @SuppressWarnings("synthetic-access")
        @Override
        public void onClick(final View view) {
            // Clicks are reported to the controller separately from the checked state written to
            // the model.
            notifyViewListener(ManageTaxView.this,
                    ManageTax.View.ManageTaxActions.DEFAULT_PRESSED);
        }
    }
}
