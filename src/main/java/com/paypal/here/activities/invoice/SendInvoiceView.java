/*
 * Runs the send-invoice screen: it inflates the invoice form into the payment-flow template,
 * orders the name fields by country, and keeps the bound model in step with the fields. Listeners
 * copy the email into the model on each edit and enable the Send action button only while that
 * email is valid. Send copies all fields into the model before notifying the view listener. The
 * payment-due spinner lists the presets plus at most one custom date entry appended at the end;
 * the date picker dialog writes the picked date into paymentDueDate, and setCustomDate appends a
 * date string. Every widget field is null until initLayout has run, so the other methods depend on
 * it having been called first.
 */
package com.paypal.here.activities.invoice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.android.base.commons.validation.EmailValidator;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.ui.views.actionbarViews.PPHActionBar;
import com.paypal.here.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The View component of the M-V-C design pattern.
 */
public class SendInvoiceView extends BindingView<SendInvoiceModel> implements SendInvoice.View {
    /**
     * setCalendarViewShown is only called on devices at or above this SDK level.
     */
    private static final int MIN_API_NUMBER = 11;
    /**
     * Spinner index that is never stored as _lastAdapterPosition, so cancelling the date picker
     * falls back to the preset chosen before it.
     */
    private static final int SPECIFIC_DATE_POSITION = 5;
    /**
     * Country codes whose form puts the last name field first; only the keys are checked, and the
     * Boolean values are never read.
     */
    private static final Map<String, Boolean> sLayoutMap;
    private final ActionBarActivity _parentActivity;

    private EditText _firstNameText;
    private EditText _lastNameText;
    private EditText _emailText;
    private PPHActionBar _pphActionBar;
    private Spinner _paymentDueSpinner;
    private TextView _paymentDueTextView;
    private ArrayAdapter<String> _adapter;
    private List<String> _paymentDueDateList;
    /**
     * Index of the last chosen preset other than SPECIFIC_DATE_POSITION; starts at the first
     * preset.
     */
    private int _lastAdapterPosition = 0;
    private ImageView _contactImportButton;

    static {
        sLayoutMap = new HashMap<String, Boolean>();
        sLayoutMap.put("JP", true);
        sLayoutMap.put("HK", true);
    }

    public SendInvoiceView(ActionBarActivity parentActivity) {
        super(R.layout.screen_template_payment_flow);
        _parentActivity = parentActivity;
    }

    /**
     * Attached to the name fields and the spinner but not to the email field, so the email is
     * recolored when focus moves to one of them.
     */
    final class SendInvoiceFocusChangedListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            validateEmailAndChangeColor();
        }
    }

    /**
     * Each edit of the email field is copied into the model, and the Send button is then
     * re-evaluated from that model value.
     */
    public class EnabledSendButtonWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            _model.email.set(_emailText.getText().toString());
            enabledSendButtonIfValidEmail();
        }
    }

    /**
     * Takes the picker's day, zero-based month and year, stores them through saveAndSet, then
     * closes the dialog.
     */
    class SetDateClickListener implements OnClickListener {

        private DatePicker _datePicker;

        public SetDateClickListener(DatePicker datePicker) {
            _datePicker = datePicker;
        }

        @Override
        public void onClick(View v) {
            saveAndSet(_datePicker.getDayOfMonth(), _datePicker.getMonth(), _datePicker.getYear());
            PPHDialog.dismiss();
        }
    }

    /**
     * Puts both the spinner and the model's paymentDue back on the remembered preset by reloading
     * the preset array and indexing it with _lastAdapterPosition.
     */
    class DismissDateClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            String lastPreset = _parent.getResources().getStringArray(R.array.payment_due_presets)[_lastAdapterPosition];
            _paymentDueSpinner.setSelection(_lastAdapterPosition);
            _model.paymentDue.set(lastPreset);
            PPHDialog.dismiss();
        }
    }

    class PaymentDueSelectionListener implements OnItemSelectedListener {

        /**
         * Positions at or past the preset count are the appended custom date entry and change
         * nothing here. With N presets and a custom date shown (N+1 items), choosing preset 2 sets
         * paymentDue to that preset and removes item N. The cast assumes the selected-item
         * layout's root is a TextView.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {
            final String[] paymentDuePresetArray = _parent.getResources().getStringArray(R.array.payment_due_presets);
            TextView dueTextView = (TextView) view;
            dueTextView.setTextColor(_parent.getResources().getColor(R.color.blue));

            if (position < paymentDuePresetArray.length) {
                String choice = paymentDuePresetArray[position];
                if (position != SPECIFIC_DATE_POSITION) {
                    _lastAdapterPosition = position;
                }
                _model.paymentDue.set(choice);

                if (_adapter.getCount() > paymentDuePresetArray.length) {
                    _adapter.remove(_adapter.getItem(_adapter.getCount() - 1));
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            // Intentionally unimplemented
        }
    }

    /**
     * Hides the soft keyboard when the spinner is touched; returning false lets the spinner still
     * handle the touch and open.
     */
    public class PaymentDueOnTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return false;
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void launchDatePickerDialog() {
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
        LayoutInflater inflater = (LayoutInflater) _parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View monthYearView = inflater.inflate(R.layout.month_year_picker, null);
        builder.setView(monthYearView);

        TextView title = (TextView) monthYearView.findViewById(R.id.title);
        final DatePicker datePicker = (DatePicker) monthYearView.findViewById(R.id.date_picker);
        final Button positiveButton = (Button) monthYearView.findViewById(R.id.positiveBtn);
        Button negativeButton = (Button) monthYearView.findViewById(R.id.negativeBtn);

        // A failure here is only logged, and the dialog is still shown.
        if (Build.VERSION.SDK_INT >= MIN_API_NUMBER) {
            try {
                datePicker.setCalendarViewShown(false);
            } catch (Exception e) {
                Log.e(Logging.LOG_PREFIX, e.getMessage());
            }
        }

        final Calendar today = Calendar.getInstance();

        int date = today.get(Calendar.DAY_OF_MONTH);
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);

        builder.setCancelable(false);

        // The change listener only fires on user changes, so Done keeps its layout-defined state
        // until the date is first changed.
        datePicker.init(year, month, date, new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

                Calendar selectedDateCal = Calendar.getInstance();
                selectedDateCal.set(year, monthOfYear, dayOfMonth);
                positiveButton.setEnabled(!selectedDateCal.before(today));
            }
        });

        title.setText(R.string.InvoiceDueTitle);

        positiveButton.setText(R.string.Done);
        positiveButton.setOnClickListener(new SetDateClickListener(datePicker));

        negativeButton.setText(R.string.Cancel);
        negativeButton.setOnClickListener(new DismissDateClickListener());

        builder.show();
    }

    @Override
    public void setCustomDate(String dateStr) {

        if (_adapter.getCount() > _parent.getResources().getStringArray(R.array.payment_due_presets).length) {
            _adapter.remove(_adapter.getItem(_adapter.getCount() - 1));
        }

        _adapter.add(dateStr);

        int spinnerPos = _adapter.getCount() - 1;
        _paymentDueSpinner.setSelection(spinnerPos);
    }

    @Override
    public void displayProgress() {
        _pphActionBar.toggleRightButton(false);

        PPHDialog.AlertDialogBuilder addTipDialogBuilder = new PPHDialog.AlertDialogBuilder(_parent);
        addTipDialogBuilder.setTitle(_parent.getString(R.string.sending_invoice));
        addTipDialogBuilder.setShowProgressBar(true);
        addTipDialogBuilder.setCancelable(false);
        addTipDialogBuilder.show();
    }

    @Override
    public void hideProgress() {
        _pphActionBar.toggleRightButton(true);
        PPHDialog.dismiss();
    }

    @Override
    public void enableViews() {
        _emailText.setEnabled(true);
        _firstNameText.setEnabled(true);
        _lastNameText.setEnabled(true);
        _paymentDueSpinner.setEnabled(true);
        _pphActionBar.toggleRightButton(true);
    }

    /**
     * Locks every input and the Send button; enableViews undoes exactly this set.
     */
    @Override
    public void disableViews() {
        _emailText.setEnabled(false);
        _firstNameText.setEnabled(false);
        _lastNameText.setEnabled(false);
        _paymentDueSpinner.setEnabled(false);
        _pphActionBar.toggleRightButton(false);
    }

    @Override
    protected void initLayout() {

        ViewStub payloadStub = findViewById(R.id.content_stub, ViewStub.class);
        payloadStub.inflate(_inflater, R.layout.layout_send_invoice);
        super.initLayout();

        initInvoiceLayout();

        _firstNameText = findViewById(R.id.first_name, EditText.class);

        _lastNameText = findViewById(R.id.last_name, EditText.class);
        // Needs both name fields assigned; it picks whichever one comes last on the form for the
        // country.
        initLastTextFieldIMEAction();

        _emailText = findViewById(R.id.email, EditText.class);

        _paymentDueSpinner = findViewById(R.id.spinner, Spinner.class);
        _paymentDueTextView = findViewById(R.id.spinner_label, TextView.class);
        _paymentDueTextView.setText(_parent.getResources().getString(R.string.Payment_Due));

        SendInvoiceFocusChangedListener sendInvoiceFocusChangeListener = new SendInvoiceFocusChangedListener();
        _firstNameText.setOnFocusChangeListener(sendInvoiceFocusChangeListener);
        _lastNameText.setOnFocusChangeListener(sendInvoiceFocusChangeListener);
        _paymentDueSpinner.setOnFocusChangeListener(sendInvoiceFocusChangeListener);

        EnabledSendButtonWatcher enabledSendButtonWatcher = new EnabledSendButtonWatcher();
        _emailText.addTextChangedListener(enabledSendButtonWatcher);

        // The presets are copied into an ArrayList because the adapter later adds and removes the
        // custom date entry. A fixed-size Arrays.asList list would throw
        // UnsupportedOperationException on those calls.
        _paymentDueDateList = new ArrayList<String>();
        _paymentDueDateList.addAll(Arrays.asList(_parent.getResources().getStringArray(R.array.payment_due_presets)));

        _adapter = new ArrayAdapter<String>(_parent, R.layout.element_spinner_selected_item_right, _paymentDueDateList);

        _adapter.setDropDownViewResource(R.layout.element_spinner_dropdown_item);
        _paymentDueSpinner.setAdapter(_adapter);

        _paymentDueSpinner.setOnItemSelectedListener(new PaymentDueSelectionListener());
        _paymentDueSpinner.setOnTouchListener(new PaymentDueOnTouchListener());

        // Creates _pphActionBar, which the email watcher and the enable/disable methods rely on.
        setupActionBar();

        // Touching the Payment Due label opens the spinner as well.
        _paymentDueTextView.setOnTouchListener(new PaymentDueListener());
        _contactImportButton = findViewById(R.id.contact_import_button, ImageView.class);
        _contactImportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyViewListener(SendInvoiceView.this, SendInvoice.View.SendInvoiceActions.IMPORT_FROM_CONTACTS_PRESSED);
            }
        });
    }

    /**
     * For country codes in sLayoutMap the last name layout goes into the first slot and the first
     * name layout into the second; any other code, including null, gets first name first.
     */
    private void initInvoiceLayout() {
        String countryCode = _model.countryCode.value();
        LayoutInflater inflater = (LayoutInflater) _parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout firstLayout = findViewById(R.id.name_first_element, LinearLayout.class);
        LinearLayout secondLayout = findViewById(R.id.name_second_element, LinearLayout.class);
        if (sLayoutMap.containsKey(countryCode)) {
            inflater.inflate(R.layout.layout_send_invoice_lastname, firstLayout);
            inflater.inflate(R.layout.layout_send_invoice_firstname, secondLayout);
        }
        else {
            inflater.inflate(R.layout.layout_send_invoice_firstname, firstLayout);
            inflater.inflate(R.layout.layout_send_invoice_lastname, secondLayout);
        }
    }

    private void initLastTextFieldIMEAction() {
        if (sLayoutMap.containsKey(_model.countryCode.value())) {
            // set up ime action on first_name field
            setUpIMEToDueDate(_firstNameText);
        }
        else {
            // set up ime action on last_name field
            setUpIMEToDueDate(_lastNameText);
        }
    }

    /**
     * On the field that is last on the form, both a hardware Enter key-down and the IME Next
     * action hide the keyboard and open the payment-due dropdown. The event is consumed, so focus
     * does not move on its own.
     */
    private void setUpIMEToDueDate(final EditText lastTextField) {
        lastTextField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        lastTextField.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    DeviceUtils.hideKeyboardFor(lastTextField, getContext());
                    _paymentDueSpinner.performClick();
                    return true;
                }
                return false;
            }
        });

        lastTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    DeviceUtils.hideKeyboardFor(lastTextField, getContext());
                    _paymentDueSpinner.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Returns true, so the label consumes the touch and nothing else handles it.
     */
    public class PaymentDueListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            _paymentDueSpinner.performClick();
            return true;
        }
    }

    /**
     * Formats the model total with its currency symbol and puts it into the PaymentCash_total
     * format string, prefixed by the default total title and a space; a span colors the total.
     */
    private SpannableString getTotalString() {
        String total = _model.total.value().formattedCurrencyAsStringWithSymbol();
        String totalLabel = String.format(_parent.getString(R.string.PaymentCash_total), total);
        SpannableString spanString = new SpannableString(_parent.getString(R.string.Default_Total_Title) + " " + totalLabel);

        int startColorIndex = totalLabel.indexOf(total);
        spanString.setSpan(
                new ForegroundColorSpan(_parentActivity.getResources().getColor(R.color.white)),
                startColorIndex,
                startColorIndex + total.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    private void setupActionBar() {
        // Send starts disabled until a valid email is typed. Its handler copies all three fields
        // into the model before notifying, so the listener sees the current text even when a text
        // watcher has not run for a field.
        ActionBar backTitleActionBar = _parentActivity.getSupportActionBar();
        _pphActionBar = ActionBarFactory.createBackTitleButton(
                getContext(), getTotalString().toString(),
                getContext().getString(R.string.generic_send), backTitleActionBar,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _model.firstName.set(_firstNameText.getText().toString());
                        _model.lastName.set(_lastNameText.getText().toString());
                        _model.email.set(_emailText.getText().toString());
                        notifyViewListener(SendInvoiceView.this, SendInvoice.View.SendInvoiceActions.SEND_PRESSED);
                    }
                });
        _pphActionBar.toggleRightButton(false);
    }

    /**
     * The month is zero-based, as DatePicker gives it. The stored Date keeps the current time of
     * day, because only year, month and day are set on a fresh Calendar.
     */
    private void saveAndSet(int day, int month, int year) {
        Calendar selectedDateCal = Calendar.getInstance();
        selectedDateCal.set(year, month, day);
        Date selectedDate = selectedDateCal.getTime();
        _model.paymentDueDate.set(selectedDate);
    }

    /**
     * Red is used only when the email is non-empty, invalid and not focused; in every other case
     * it is dark blue. For example, "abc" turns red once focus moves to a name field but stays
     * dark blue while it is being typed.
     */
    private void validateEmailAndChangeColor() {
        String emailText = _model.email.value();
        if (!EmailValidator.isEmailValid(emailText) && StringUtils.isNotEmpty(emailText) && !_emailText.hasFocus()) {
            _emailText.setTextColor(_parent.getResources().getColor(R.color.red));
        }
        else {
            _emailText.setTextColor(_parent.getResources().getColor(R.color.darkblue));
        }
    }

    /**
     * Only switches back to dark blue on a valid email; turning it red is left to
     * validateEmailAndChangeColor when focus leaves.
     */
    private void enabledSendButtonIfValidEmail() {
        boolean isEmailValid = EmailValidator.isEmailValid(_model.email.value());
        _pphActionBar.toggleRightButton(isEmailValid);

        if (isEmailValid) {
            _emailText.setTextColor(_parent.getResources().getColor(R.color.darkblue));
        }
    }

    @Override
    public void updateEmail() {
        _emailText.setText(_model.email.value());
    }

    @Override
    public void updateFirstName() {
        _firstNameText.setText(_model.firstName.value());
    }

    @Override
    public void updateLastName() {
        _lastNameText.setText(_model.lastName.value());
    }
}
