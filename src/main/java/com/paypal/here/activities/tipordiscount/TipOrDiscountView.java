/*
 * Dialog screen view for entering a tip or discount, either as a flat currency amount or as a
 * percent. initLayout inflates the layout given by _resID into the dialog template, prefills the
 * field from the model's previous tip or discount, and attaches keyboard, touch and text
 * listeners. Model changes to the currency symbol or amount type redraw the two swap buttons.
 * Every edit goes through the injected StringFormatter; in percent mode, values of 100 or more are
 * refused and a warning dialog is shown. The formatter must be set before initLayout runs, because
 * the prefill text already passes through the text watcher.
 */
package com.paypal.here.activities.tipordiscount;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.StringFormatter;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.here.R;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.ui.views.AutoResizeEditText;
import com.paypal.here.util.DeviceUtils;

import java.math.BigDecimal;

public class TipOrDiscountView extends BindingView<TipOrDiscountModel> implements ITipOrDiscount.View{
    @ViewWithId(R.id.header_text)
    private TextView _headerText;
    @ViewWithId(R.id.percent_swap_button)
    private Button _percentButton;
    @ViewWithId(R.id.dollar_swap_button)
    private Button _currencyButton;
    @ViewWithId(R.id.percent_sign)
    private TextView _percentSign;
    @ViewWithId(R.id.dollar_tip)
    private AutoResizeEditText _tipOrDiscountAmount;
    /**
     * Scale used when rounding a previous percent discount for display, as in 12.345 becoming
     * 12.35.
     */
    private int _digitsAfterDecimal = 2;
    /**
     * Last percent text the watcher accepted; the field reverts to it when a new entry reaches
     * 100.
     */
    private String _currentAmount = "";
    private StringFormatter _formatter;
    private final int _resID;
    
    /**
     * resID is the content layout that initLayout inflates into the dialog template's content
     * stub.
     */
    public TipOrDiscountView (final int resID){
        super(R.layout.screen_template_dialog);
        _resID = resID;
    }

    @Override
    public void modelChanged(ModelChangeEvent event){
        // Event keys are compared by identity against the model's Property objects, so only these
        // two properties trigger a redraw.
        if(event.propertyKey == _model.currencySymbol){
            _currencyButton.setText(_model.currencySymbol.value());
        }
        else if (event.propertyKey == _model.amountType) {
            renderTabs();
        }
    }

    private void renderTabs() {
        // FLAT selects the currency button; any other amount type selects the percent button.
        if(_model.amountType.value().equals(ITipOrDiscount.AmountType.FLAT)){
            renderCurrencyButtonPressed();
        }
        else {
            renderPercentButtonPressed();
        }
    }
    
    @Override
    public void setAmountFormatter(final StringFormatter formatter) {
        _formatter = formatter;
    }

    @Override
    public void resetAmountTextView(){
        _tipOrDiscountAmount.setText("");
    }

    /**
     * The selected state marks the active mode, and the percent sign is shown only in percent
     * mode.
     */
    private void renderPercentButtonPressed(){
        _percentButton.setSelected(true);
        _currencyButton.setSelected(false);
        _percentSign.setVisibility(View.VISIBLE);
    }

    private void renderCurrencyButtonPressed(){
        _percentButton.setSelected(false);
        _currencyButton.setSelected(true);
        _percentSign.setVisibility(View.GONE);
    }

    @Override
    public void displayInvalidDiscountWarning(){
        // Alert with a title, a message and an OK button that has no click listener.
        final PPHDialog.AlertDialogBuilder dialog = new PPHDialog.AlertDialogBuilder(_parent);
        dialog.setTitle(_parent.getResources().getString(R.string.Oops));
        dialog.setMessage(_parent.getResources().getString(R.string.DiscountGreaterThanAmount));
        dialog.setPositiveButton(_parent.getResources().getString(R.string.OK), null);
        dialog.show();
    }

    @Override
    public void displayInvalidTipWarning(){
        final PPHDialog.AlertDialogBuilder dialog = new PPHDialog.AlertDialogBuilder(_parent);
        dialog.setTitle(_parent.getResources().getString(R.string.Oops));
        dialog.setMessage(_parent.getResources().getString(R.string.TipGreaterThanAmount));
        dialog.setPositiveButton(_parent.getResources().getString(R.string.OK), null);
        dialog.show();
    }
    
    @Override
    protected void initLayout() {
        ((ViewStub) findViewById(R.id.content_stub, ViewStub.class)).inflate(_inflater, _resID);
        super.initLayout();
        _tipOrDiscountAmount.setOnTouchListener(new AmountTouchListener());
        // The watcher is added before the setText prefill calls below, so the prefill also runs
        // through _formatter and the percent limit.
        _tipOrDiscountAmount.addTextChangedListener(new DiscountTextWatcher());
        
        _tipOrDiscountAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Done on the soft keyboard sends DONE_PRESSED for tips and for discounts alike
                // and consumes the action; any other action returns false, so default handling
                // continues.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (_model.type.value() == ITipOrDiscount.TipDiscount.TIP) {
                        notifyViewListener(TipOrDiscountView.this,TipOrDiscountActions.DONE_PRESSED);
                        handled = true;
                    } else {
                        notifyViewListener(TipOrDiscountView.this, TipOrDiscountActions.DONE_PRESSED);
                        handled = true;
                    }

                }
                return handled;
            }
        });

        if (_model.type.value() == ITipOrDiscount.TipDiscount.TIP) {
            _headerText.setText(_parent.getResources().getString(R.string.SalesDetails_Tip));
            _tipOrDiscountAmount.setText(BigDecimalUtils.formatAsString(_model.previousTip.value()));
        } else {
            _headerText.setText(_parent.getResources().getString(R.string.DiscountSettingRow));
            if (_model.amountType.value().equals(ITipOrDiscount.AmountType.PERCENT)){
                // A zero percent discount is shown as "0". Otherwise the value is rounded half-up
                // to _digitsAfterDecimal places and trailing zeros are dropped: 10.50 shows
                // "10.5", 10.00 shows "10" through toPlainString, and 12.345 shows "12.35".
                if(_model.previousDiscountAmount.value().compareTo(BigDecimal.ZERO) == 0){
                    _tipOrDiscountAmount.setText("0");
                }
                else{
                    _tipOrDiscountAmount.setText(_model.previousDiscountAmount.value().setScale(_digitsAfterDecimal, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString());
                }
                
            }
            else{
                _tipOrDiscountAmount.setText(BigDecimalUtils.formatAsString(_model.previousDiscountAmount.value()));
            }
        }

        // The buttons are labelled, and the tabs drawn, after the prefill, so they match the
        // model's current amount type.
        _currencyButton.setText(_model.currencySymbol.value());
        _percentButton.setText(_parent.getResources().getString(R.string.percent_sign));
        renderTabs();
    }

    /**
     * Picks the tip warning or the discount warning from the model's type.
     */
    private void displayWarning(){
        if (_model.type.value() == ITipOrDiscount.TipDiscount.TIP) {
            displayInvalidTipWarning();
        } else {
            displayInvalidDiscountWarning();
        }
    }

    class DiscountTextWatcher implements TextWatcher {

        private DiscountTextWatcher() {}

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int before, final int count) {

        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            // The watcher detaches itself so that its own setText below does not re-enter
            // onTextChanged, and it reattaches at the end.
            _tipOrDiscountAmount.removeTextChangedListener(this);
            String currentValue = s.toString();
            currentValue = _formatter.format(currentValue);
            if(_model.amountType.value().equals(ITipOrDiscount.AmountType.PERCENT)){
                // In percent mode the formatted text is parsed as a double. For example, if "99"
                // is followed by a typed "9", the value 999 shows the warning and puts "99" back.
                // Flat amounts have no limit here.
                if(Double.valueOf(Double.parseDouble(currentValue)) >= 100){
                    displayWarning();
                    currentValue = _currentAmount;
                }
                else {
                    _currentAmount = currentValue;
                }
            }
            _tipOrDiscountAmount.setText(currentValue);
            // Puts the caret after the last character once the text is replaced.
            _tipOrDiscountAmount.setSelection(currentValue.length());
            _tipOrDiscountAmount.addTextChangedListener(this);
            // Hands the final text, whether accepted or restored, back to the formatter.
            _formatter.onFormatComplete(currentValue);
        }

        @Override
        public void afterTextChanged(final Editable s) {}
    }

    /**
     * In flat mode, a touch pins the caret to the end, opens the keyboard and consumes the event,
     * so the touch cannot move the caret. In percent mode it only opens the keyboard and returns
     * false, so normal touch handling still runs. _parent is cast to Activity for the keyboard
     * call.
     */
    public class AmountTouchListener implements View.OnTouchListener{
        @Override
        public boolean onTouch(View v, MotionEvent event){
            if (_model.amountType.value().equals(ITipOrDiscount.AmountType.FLAT)){
                _tipOrDiscountAmount.setSelection(_tipOrDiscountAmount.length());
                DeviceUtils.showKeyboardFor(_tipOrDiscountAmount, (Activity) _parent);
                return true;
            }
            else{
                DeviceUtils.showKeyboardFor(_tipOrDiscountAmount, (Activity) _parent);
            }
            return false;
        }   
    };
}
