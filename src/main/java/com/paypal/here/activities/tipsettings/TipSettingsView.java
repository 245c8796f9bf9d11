/*
 * Binds a three-slot tip settings screen to TipSettingsModel, turning model changes into view
 * updates and user input into model writes and controller notifications. modelChanged dispatches
 * on the changed property, and amount changes are drawn into whichever of the three EditTexts the
 * model's tipFocus names, so loaders and touch listeners set tipFocus before an amount is written.
 * Typed text passes through TipDecimalDigitsInputFilter and TipTextChangedListener, which parse it
 * and store it through setAmount. Switching between percent and flat saves the three visible
 * values into percentAmounts or flatAmounts before notifying, and tipTypeHandler reloads the other
 * list. Three boolean flags coordinate re-entrant text changes.
 */
package com.paypal.here.activities.tipsettings;

import android.app.Activity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.android.base.util.Money;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.util.DeviceUtils;
import com.paypal.here.util.invoice.TipUtil;
import com.paypal.merchant.sdk.domain.shopping.Tip;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TipSettingsView extends BindingView<TipSettingsModel> implements TipSettings.View{

    /**
     * Upper bound on the digit count kept by TipTextChangedListener; an entry of seven or more
     * digits loses its last digit.
     */
    private final static int MAX_LENGTH_TIP = 7;
    private  LinearLayout _mainLayout;
    private  TextView _percentSign1;
    private  TextView _percentSign2;
    private  TextView _percentSign3;
    private  LinearLayout _amount1Layout;
    private  LinearLayout _amount2Layout;
    private  LinearLayout _amount3Layout;
    private  EditText _amount1Value;
    private  EditText _amount2Value;
    private  EditText _amount3Value;
    private  CompoundButton _tipOnButton;
    private  RadioGroup _typeRadioGroup;
    private  RadioButton _percentageButton;
    private  RadioButton _flatAmountButton;
    /**
     * Cleared while afterTextChanged stores a value, so the setText that follows from the model
     * update through displayAmount re-enters the watcher without parsing again.
     */
    private boolean _firstEditFlag = true;
    /**
     * When true, displayAmount writes percent values into the fields too; otherwise percent fields
     * keep what the user typed and only flat values are rewritten.
     */
    private boolean _fromLoad = false;
    /**
     * Set by onTextChanged when a percent above 100 is typed; the next afterTextChanged restores
     * the text captured before the edit and then clears the flag.
     */
    private boolean _resettingInvalidEntry = false;
    private TextView _tipOnNoteText;
    private TextView _tipOffNoteText;
    private FrameLayout _tipToggleNote;
    private View _tipDivider;


    public TipSettingsView(){
        super(R.layout.tip_settings);
    }

    /**
     * Looks up every widget and attaches listeners, with separate listener instances per field.
     * The flat button label comes from the model's currency symbol, so the model must already be
     * bound when this runs.
     */
    @Override
    protected void initLayout() {

        _mainLayout = findViewById(R.id.main_layout, LinearLayout.class);

        _percentSign1 = findViewById(R.id.percent_sign1, TextView.class);
        _percentSign2 = findViewById(R.id.percent_sign2, TextView.class);
        _percentSign3 = findViewById(R.id.percent_sign3, TextView.class);

        _amount1Layout = findViewById(R.id.tip_amount1, LinearLayout.class);
        _amount2Layout = findViewById(R.id.tip_amount2, LinearLayout.class);
        _amount3Layout = findViewById(R.id.tip_amount3, LinearLayout.class);

        _amount1Value = findViewById(R.id.tip_amount1_value, EditText.class);
        _amount1Value.setFilters(new InputFilter[]{new TipDecimalDigitsInputFilter(2)});  // Limit to 2 digits after decimal
        _amount2Value = findViewById(R.id.tip_amount2_value, EditText.class);
        _amount2Value.setFilters(new InputFilter[]{new TipDecimalDigitsInputFilter(2)});  // Limit to 2 digits after decimal
        _amount3Value = findViewById(R.id.tip_amount3_value, EditText.class);
        _amount3Value.setFilters(new InputFilter[]{new TipDecimalDigitsInputFilter(2)});  // Limit to 2 digits after decimal

        _tipOnButton = findViewById(R.id.tip_on_btn, CompoundButton.class);
        _typeRadioGroup = findViewById(R.id.type_radio_group,RadioGroup.class);
        _percentageButton = findViewById(R.id.percentage_btn, RadioButton.class);
        _flatAmountButton = findViewById(R.id.flat_amount_btn, RadioButton.class);
        _flatAmountButton.setText(_model.currencySymbol.value());

        // Both the row layouts and their EditTexts route touches to the same per-slot listener, so
        // touching anywhere on a row moves the model's tipFocus to that slot.
        _amount1Layout.setOnTouchListener(new Amount1Listener());
        _amount2Layout.setOnTouchListener(new Amount2Listener());
        _amount3Layout.setOnTouchListener(new Amount3Listener());
        _amount1Value.setOnTouchListener(new Amount1Listener());
        _amount2Value.setOnTouchListener(new Amount2Listener());
        _amount3Value.setOnTouchListener(new Amount3Listener());

        _amount1Value.addTextChangedListener(new TipTextChangedListener());
        _amount2Value.addTextChangedListener(new TipTextChangedListener());
        _amount3Value.addTextChangedListener(new TipTextChangedListener());

        // The toggle reports both clicks and check changes; the click path skips the update when
        // the model already matches the button.
        _tipOnButton.setOnCheckedChangeListener(new TipToggleClickListener());
        _tipOnButton.setOnClickListener(new TipToggleClickListener());
        _typeRadioGroup.setOnCheckedChangeListener(new TipTypeCheckChangeListener());

        // Only the first two fields advance focus on the IME Next action, since the third has no
        // following field.
        _amount1Value.setOnEditorActionListener(new TipSettingsView.NextActionListener());
        _amount2Value.setOnEditorActionListener(new TipSettingsView.NextActionListener());

        _tipToggleNote = findViewById(R.id.tip_off_note, FrameLayout.class);
        _tipOffNoteText = findViewById(R.id.tip_off_note_text, TextView.class);
        _tipOnNoteText = findViewById(R.id.tip_on_hint, TextView.class);
        _tipDivider = findViewById(R.id.tip_divider, View.class);
    }

    /**
     * Focusing the main layout and hiding the keyboard keeps any amount field from taking focus
     * and opening the keyboard when the screen starts.
     */
    @Override
    public void onControllerStart() {
        _mainLayout.requestFocus();
        DeviceUtils.hideKeyboardFor(_mainLayout, (Activity) _parent);
    }

    public void shakeTip1(){
        showErrorAnimation(_amount1Value);
    }

    public void shakeTip2(){
        showErrorAnimation(_amount2Value);
    }

    public void shakeTip3(){
        showErrorAnimation(_amount3Value);
    }

    /**
     * Used by the shakeTip methods to play the shake animation on one field, marking its input as
     * rejected.
     */
    public void showErrorAnimation(final View view){
        Animation animation = AnimationUtils.loadAnimation(_parent, R.anim.shake);
        view.startAnimation(animation);
    }

    /**
     * Sets the underlying tip amount for the current tip selected (either percentage or flat)
     *
     * (This method is never used to display the new amount, updating the amount value causes a reidisplay of the text)
     * @param amount The new amount
     */
    private void setAmount(BigDecimal amount) {
        //OK now lets update the state of the model
        Property tipFocus = _model.tipFocus.value();

        // If tipFocus names none of the three amounts, the value is dropped without an update.
        if (tipFocus == _model.amount1) {
            _model.amount1.set(amount);
        } else if (tipFocus == _model.amount2) {
            _model.amount2.set(amount);
        } else if (tipFocus == _model.amount3) {
            _model.amount3.set(amount);
        }
    }

    /**
     * Amount events redraw only the field named by tipFocus, not the field matching the event's
     * property, which is why every writer sets tipFocus first.
     */
    @Override
    public void modelChanged(ModelChangeEvent event) {
        if (event.propertyKey == _model.tipsEnabled) {
                tipEnableEvent();

        } else if (event.propertyKey == _model.isFlatTipType) {
            tipTypeHandler();

        } else if (event.propertyKey == _model.amount1) {
            displayAmount(_model.amount1.value());
        } else if (event.propertyKey == _model.amount2) {
            displayAmount(_model.amount2.value());
        } else if (event.propertyKey == _model.amount3) {
            displayAmount(_model.amount3.value());
        } else if (event.propertyKey == _model.currencySymbol) {
            setCurrencyButtonText();
        }
    }

    private void displayAmount(BigDecimal amount) {

        boolean isFlat = _model.isFlatTipType.value();
        Property focus = _model.tipFocus.value();


        //First format the amount as an Currency/Percent String
        String formattedAmount;
        // Flat amounts are shown as the currency symbol followed by the formatter's output.
        if (isFlat) {
            formattedAmount = _model.currencySymbol.value() + formatAmountForDisplay(amount);
        } else {
            // The formatted string serves only as a positivity check here: 15.50 becomes "15.5"
            // after rounding to two places and stripping zeros, while zero shows as an empty
            // field.
            if(Double.parseDouble(formatAmountForDisplay(amount))>0) {
                formattedAmount = amount.setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
            } else {
                formattedAmount = "";
            }
        }


        // In percent mode the field is rewritten only during a load or an invalid-entry reset;
        // rewriting while typing would reformat the entry, for example turning "12." into "12".
        if (_fromLoad || isFlat) {
            // Now we have to display the formatted amount to the correct view
            if (focus == _model.amount1) {
                _amount1Value.setText(formattedAmount);

                // The caret moves to the end after the rewrite; skipped for empty text.
                if(!StringUtils.isEmpty(formattedAmount)) {
                    _amount1Value.setSelection(_amount1Value.getText().length());
                }
            } else if (focus == _model.amount2) {
                _amount2Value.setText(formattedAmount);

                if(!StringUtils.isEmpty(formattedAmount)) {
                    _amount2Value.setSelection(_amount2Value.getText().length());
                }
            } else if (focus == _model.amount3) {
                _amount3Value.setText(formattedAmount);

                if(!StringUtils.isEmpty(formattedAmount)) {
                    _amount3Value.setSelection(_amount3Value.getText().length());
                }
            }
        }
    }

    /**
     * Formats a given amount to a string representing it's dollar or percentage value depending on whether
     * the view is displaying the percent or flat rate
     * @param rawAmount The raw percent/flat amount
     * @return A formatted percent or currency string
     */
    private String formatAmountForDisplay(BigDecimal rawAmount) {

        // Picks the Tip type from the current mode, so the same number formats as a currency
        // amount or as a percentage.
        final Tip.Type type = _model.isFlatTipType.value() ? Tip.Type.AMOUNT : Tip.Type.PERCENT;
        final Tip rawTip = new Tip(type, rawAmount);

        // value formatted as a flat currency or percent value
        return TipUtil.Formatter.formatAsString(rawTip);
    }

    /**
     * This method handles toggling the views state of whether tips are enabled or disabled
     */
    private void tipEnableEvent() {
        boolean tipEnabled = _model.tipsEnabled.value();
        // Focus goes to the first amount field in both states; when disabling, the keyboard is
        // then hidden for that field.
        _amount1Value.requestFocus();

        if(tipEnabled){

            _mainLayout.setVisibility(View.VISIBLE);

            _tipToggleNote.setVisibility(View.GONE);
            _tipOffNoteText.setVisibility(View.GONE);
            _tipDivider.setVisibility(View.GONE);

        }else{
            _mainLayout.setVisibility(View.GONE);

            _tipToggleNote.setVisibility(View.VISIBLE);
            DeviceUtils.hideKeyboardFor(_amount1Value, (Activity) _parent);

            _tipOffNoteText.setVisibility(View.VISIBLE);
            _tipDivider.setVisibility(View.VISIBLE);
        }

        // setChecked fires onCheckedChanged, which writes tipsEnabled back and notifies the
        // controller, so it runs only on a real mismatch; the gravity update then moves the
        // toggle's content to match.
        if(tipEnabled!=_tipOnButton.isChecked()){
            _tipOnButton.setChecked(tipEnabled);
            customToggleRenderer(_tipOnButton, tipEnabled);
        }

    }

    /**
     * This method handles toggling the views state of whether the tip selection is setup as a percentage or a flat
     * amount
     */
    private void tipTypeHandler() {


        boolean isFlatTipEnabled = _model.isFlatTipType.value();


        // Loading rewrites all three amounts, each raising a model change that displayAmount draws
        // into its slot.
        if (isFlatTipEnabled) {
            loadFlatTips();
            togglePercentSignVisibility(View.GONE);
        } else {
            loadPercentageTips();
            togglePercentSignVisibility(View.VISIBLE);
        }

        // The listener is detached while the radio buttons are set from the model, so these
        // programmatic checks neither save the amounts nor notify the controller again.
        _typeRadioGroup.setOnCheckedChangeListener(null);

        _flatAmountButton.setChecked(isFlatTipEnabled);
        _percentageButton.setChecked(!isFlatTipEnabled);

        //Reattach the check change listener after updating the buttons
        _typeRadioGroup.setOnCheckedChangeListener(new TipTypeCheckChangeListener());
    }

    private void loadPercentageTips(){
        // Needs at least three stored percentages, or get throws IndexOutOfBoundsException. Each
        // value round-trips through the formatter and converter, so stored values take the display
        // precision.
        List<BigDecimal> percentages = new ArrayList<BigDecimal>(_model.percentAmounts.value());
        Tip tip1 = new Tip(Tip.Type.PERCENT, percentages.get(0));
        Tip tip2 = new Tip(Tip.Type.PERCENT, percentages.get(1));
        Tip tip3 = new Tip(Tip.Type.PERCENT, percentages.get(2));
        // _fromLoad lets displayAmount write percent values, which it otherwise leaves alone;
        // tipFocus is set before each amount so each change event lands in the matching field, and
        // focus returns to the first slot at the end.
        _fromLoad = true;

        _model.tipFocus.set(_model.amount1);
        _model.amount1.set(TipUtil.Converter.formatStringPercentTipToBigDecimal(TipUtil.Formatter.formatAsString(tip1)));

        _model.tipFocus.set(_model.amount2);
        _model.amount2.set(TipUtil.Converter.formatStringPercentTipToBigDecimal(TipUtil.Formatter.formatAsString(tip2)));

        _model.tipFocus.set(_model.amount3);
        _model.amount3.set(TipUtil.Converter.formatStringPercentTipToBigDecimal(TipUtil.Formatter.formatAsString(tip3)));

        _model.tipFocus.set(_model.amount1);

        _fromLoad = false;
    }

    private void loadFlatTips(){
        // Same focus-then-amount sequence as the percent loader, without _fromLoad since
        // displayAmount always writes flat values; needs at least three entries.
        List<BigDecimal> flats = new ArrayList<BigDecimal>(_model.flatAmounts.value());

        _model.tipFocus.set(_model.amount1);
        _model.amount1.set(flats.get(0));

        _model.tipFocus.set(_model.amount2);
        _model.amount2.set(flats.get(1));

        _model.tipFocus.set(_model.amount3);
        _model.amount3.set(flats.get(2));
        _model.tipFocus.set(_model.amount1);
    }

    /**
     * Captures the three current amounts in slot order; called just before switching to flat,
     * while the fields still hold percentages.
     */
    private void savePercentTips(){
        List<BigDecimal> percentages = new ArrayList<BigDecimal>();

        percentages.add(_model.amount1.value());
        percentages.add(_model.amount2.value());
        percentages.add(_model.amount3.value());

        _model.percentAmounts.set(percentages);
    }

    /**
     * Counterpart for flat amounts, called just before switching to percent.
     */
    private void saveFlatTips(){
        List<BigDecimal> flats = new ArrayList<BigDecimal>();

        flats.add(_model.amount1.value());
        flats.add(_model.amount2.value());
        flats.add(_model.amount3.value());


        _model.flatAmounts.set(flats);
    }

    /*
     * Aligns the toggle's content to the right when checked and to the left otherwise.
     */
    private void customToggleRenderer(CompoundButton on, boolean checked) {
        if(checked) {
            on.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            on.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * Replaces the tip-on note with the EMV hint string.
     */
    public void updateTextforEMVMerchant(){

        _tipOnNoteText.setText(getContext().getString(R.string.tip_settings_emv_hint));
    }

    /**
     * Set the text of the amount button to the current currency preference
     */
    private void setCurrencyButtonText() {
        _flatAmountButton.setText(_model.currencySymbol.value());
    }

    @Override
    public void onOptionsItemSelected(MenuItem item) {
        // Only the home/up item is handled, and it is reported to the controller as a back press.
        switch (item.getItemId()) {
            case android.R.id.home:
                notifyViewListener(this, TipSettings.View.TipSettingsActions.BACK_BUTTON_PRESSED);
            break;
        }
    }

    private void togglePercentSignVisibility(int visibility) {
        _percentSign1.setVisibility(visibility);
        _percentSign2.setVisibility(visibility);
        _percentSign3.setVisibility(visibility);
    }

    /**
     * Assumes the root view's parent is a ViewGroup; the cast fails otherwise.
     */
    public ViewGroup getParent() {
        return (ViewGroup) getView().getParent();
    }

    /**
     * This private class moves the tip settings to percentage or flat modes based on which
     * radio button is pressed
     */
    class TipTypeCheckChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {

            // Amounts are saved under the mode being left before notifying, since a change of
            // isFlatTipType makes tipTypeHandler reload amount1 to amount3 from the other list.
            switch (id){
                case R.id.flat_amount_btn:
                    //save current tips as percentages
                    savePercentTips();
                    notifyViewListener(TipSettingsView.this, TipSettings.View.TipSettingsActions.FLAT_AMOUNT_PRESSED);
                    break;
                case R.id.percentage_btn:
                    saveFlatTips();
                    notifyViewListener(TipSettingsView.this, TipSettings.View.TipSettingsActions.PRECENTAGE_PRESSED);
                    break;
            }
            _amount1Value.requestFocus();
        }
    }

    /**
     * This private class moves the focus to the next field when next soft key button is pressed on
     * the keyboard
     */
    public class NextActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            // Moves the model's tipFocus as well as view focus, since setAmount and displayAmount
            // go by tipFocus rather than by which field holds focus. Returns false for other
            // actions or from the third slot, leaving default handling to run.
            boolean handled = false;
            if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_NEXT) {

                if(_model.tipFocus.value() == _model.amount1) {
                    _model.tipFocus.set(_model.amount2);
                    _amount2Value.requestFocus();
                    handled = true;

                }else if(_model.tipFocus.value() == _model.amount2) {
                    _model.tipFocus.set(_model.amount3);
                    _amount3Value.requestFocus();
                    handled = true;
                }
            }
            return handled;
        }
    }

    /**
     * This private class listens for the "on" and "off" button presssed and updates the tip enabled property
     */
    public class TipToggleClickListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        @Override
        public void onClick(View v) {
            // A click arriving after the check change has already updated the model finds both
            // equal and returns, avoiding a second notification for one tap.
            if (_model.tipsEnabled.value() == _tipOnButton.isChecked()) {
                return;
            }
           _model.tipsEnabled.set(_tipOnButton.isChecked());
            notifyViewListener(TipSettingsView.this, TipSettings.View.TipSettingsActions.TIP_TOGGLE_PRESSED);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Fires for user checks and for setChecked from tipEnableEvent alike, writing the
            // button's state into the model each time.
            _model.tipsEnabled.set(_tipOnButton.isChecked());
            notifyViewListener(TipSettingsView.this, TipSettings.View.TipSettingsActions.TIP_TOGGLE_PRESSED);
        }

    }


    /**
        This private class listens for the focus on amount1, amount2, amount3 layouts and updates the model with the current tip focus. 
        It will also handle focus on edit field, selecting the current edit view
    */
    public class Amount1Listener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // tipFocus is set first so typed text is stored into amount1. In flat mode the caret
            // is forced to the end and the touch is consumed, so the EditText cannot place the
            // caret mid-amount; in percent mode the touch passes on to normal handling.
            boolean handled = false;
            _model.tipFocus.set(_model.amount1);
            _amount1Value.requestFocus();
            if(_model.isFlatTipType.value()){
                _amount1Value.setSelection(_amount1Value.getText().toString().length());
                DeviceUtils.showKeyboardFor(_amount1Value, (Activity) _parent);
                handled = true;
            }else{
                DeviceUtils.showKeyboardFor(_amount1Value, (Activity) _parent);
            }
            return handled;
        }
    }

    public class Amount2Listener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean handled = false;
            // Same as Amount1Listener, for the second slot.
            _model.tipFocus.set(_model.amount2);
            _amount2Value.requestFocus();

            if(_model.isFlatTipType.value()){
                _amount2Value.setSelection(_amount2Value.getText().toString().length());
                DeviceUtils.showKeyboardFor(_amount2Value, (Activity) _parent);
                handled = true;
            }else{
                DeviceUtils.showKeyboardFor(_amount2Value, (Activity) _parent);
            }
            return handled;
        }
    }

    public class Amount3Listener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            boolean handled = false;
            // Same as Amount1Listener, for the third slot.
            _model.tipFocus.set(_model.amount3);
            _amount3Value.requestFocus();

            if(_model.isFlatTipType.value()){
                _amount3Value.setSelection(_amount3Value.getText().toString().length());
                DeviceUtils.showKeyboardFor(_amount3Value, (Activity) _parent);
                handled = true;
            }else{
                DeviceUtils.showKeyboardFor(_amount3Value, (Activity) _parent);
            }

            return handled;
        }
    }

    /**
     * This private class filters the number of digits after the decimal point
     * as specified by its digits-after-zero setting
     */
    class TipDecimalDigitsInputFilter implements InputFilter {

        /**
         * Maximum digits allowed after the separator; initLayout passes 2 for every field.
         */
        private int _digitsAfterZero = 0;

        public TipDecimalDigitsInputFilter(int digitsafterZero) {
            this._digitsAfterZero = digitsafterZero;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            // Don't perform filter if flat tip type...
            if ( _model.isFlatTipType.value() )
                return null;

            // Finds the first '.' or ',' in the current text; both count as the decimal separator.
            int dotPos = -1;
            int len = dest.length();
            for (int i = 0; i < len; i++) {
                char c = dest.charAt(i);
                if (c == '.' || c == ',') {
                    dotPos = i;
                    break;
                }
            }
            if (dotPos >= 0) {
                // A second separator is refused when one already exists.
                if (source.equals(".") || source.equals(",")) {
                    return "";
                }
                // Edits ending at or before the separator pass, so the whole-number part stays
                // editable.
                if (dend <= dotPos) {
                    return null;
                }
                // With 2 allowed, "12.3" has len 4 and dotPos 2, giving 2, which passes; "12.34"
                // gives 3, so a further digit is refused.
                if (len - dotPos > _digitsAfterZero) {
                    return "";
                }
            }
            return null;
        }

    }

    /**
     * Parses each edit into a model amount: beforeTextChanged remembers the prior text,
     * onTextChanged checks the percent limit, and afterTextChanged stores the parsed value.
     */
    final class TipTextChangedListener implements TextWatcher {

        /**
         * Text before the latest change; the value restored when a percent above 100 is rejected.
         */
        private String previousAmount;

        @Override
        public void afterTextChanged(Editable editable) {

            if (_firstEditFlag) {
                _firstEditFlag= false;

                // During a reset the previous text is reparsed instead of the rejected one, and
                // _fromLoad makes displayAmount write it back; for example "15" edited to "150" is
                // stored and shown as 15 again.
                String s = _resettingInvalidEntry ? previousAmount : editable.toString();
                if (_resettingInvalidEntry) {
                    _fromLoad = true;
                }
                // cleanString keeps only digits and feeds the flat path; cleanDouble only swaps
                // commas for dots and feeds the percent path. With no digits both fall back to
                // "0".
                String cleanString = s.replaceAll("\\D", "");
                String cleanDouble = s.replaceAll(",", ".");

                if (cleanString.length() == 0) {
                    cleanString = "0";
                    cleanDouble = "0";
                }

                // Drop the last digit when the entry would exceed the maximum tip length
                int maxLengthToCopyFromOriginalString = cleanString.length() + 1 > MAX_LENGTH_TIP ?
                        cleanString.length() - 1 :
                        cleanString.length();

                // With seven digits, "1234567", length plus one exceeds 7 and "123456" is kept;
                // six digits are kept whole.
                String truncatedStringCleanDouble = cleanString.substring(0, maxLengthToCopyFromOriginalString);

                // Flat: the digit string is formatted by Money for the currency, the symbol's
                // length is cut from the front, and the rest is parsed, with empty falling back to
                // "0". Percent: the comma-normalized text is parsed directly, so "12,5" becomes
                // 12.5.
                String cleanDoubleStripDollar = String.valueOf(_model.isFlatTipType.value() ?
                        Double.parseDouble(StringUtils.defaultIfEmpty(Money.formatPlainAmount(
                                truncatedStringCleanDouble, _model.currencyCode.value(),
                                false, !_model.isFlatTipType.value())
                                .substring(_model.currencySymbol.value().length()), "0")) :
                        Double.parseDouble(cleanDouble));

                // Flat values go through formatAsBigDecimal and percentages through the percent
                // converter; setAmount stores either into the slot named by tipFocus.
                if (_model.isFlatTipType.value()) {
                    setAmount(BigDecimalUtils.formatAsBigDecimal(cleanDoubleStripDollar));
                } else {
                    setAmount(TipUtil.Converter.formatStringPercentTipToBigDecimal(cleanDoubleStripDollar));
                }
            }

            // Cleared after either branch, including in the nested call, so a reset covers only
            // the one edit.
            if (_resettingInvalidEntry) {
                _resettingInvalidEntry = false;
                _fromLoad = false;
            }

            // Reset so the next user edit is parsed; in a nested call this runs before the outer
            // call ends, but the outer call has already passed its check.
            _firstEditFlag = true;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            previousAmount = charSequence.toString();
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            // Flat entries have no upper limit here.
            if (_model.isFlatTipType.value()) {
                return;
            }

            String percentText = charSequence.toString().replace(',', '.');
            // Text with no digits counts as 0; otherwise the dot-normalized text is parsed, so
            // "12,5" gives 12.5.
            double percentage = percentText.replaceAll("\\D", "").isEmpty() ? 0 : Double.parseDouble(percentText);

            // Exceeding 100 only flags the reset and shows an alert; the rejected text is replaced
            // afterwards in afterTextChanged.
            if (percentage > 100) {
                _resettingInvalidEntry = true;

                PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);

                builder.setTitle(R.string.tip_percentage_limit);

                builder.setPositiveButton(R.string.OK, null);
                builder.show();
            }
        }
    }
}
