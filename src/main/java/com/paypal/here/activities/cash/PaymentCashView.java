/*
 * Renders the cash screen inside the shared payment-flow template. initLayout inflates the cash
 * layout into the content stub, builds an action bar with a Next button, and wires the cash field,
 * the change label and the cash drawer button. The action bar button, the Enter key and the
 * keyboard's done action each raise NEXT_PRESSED, and the drawer button raises
 * OPEN_REGISTER_PRESSED. Model changes refresh the change text, hide the drawer button when there
 * is no register, and recolor both amounts.
 */
package com.paypal.here.activities.cash;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.AutoResizeEditText;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.android.base.util.Money;
import com.paypal.here.R;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.ui.views.actionbarViews.PPHActionBar;
import com.paypal.here.util.DeviceUtils;

public class PaymentCashView extends BindingView<PaymentCashModel> implements PaymentCash.View {

    /**
     * Supplies the support action bar and the color resources.
     */
    private final ActionBarActivity _parentActivity;
    private AutoResizeEditText _cashReceived;
    private PPHActionBar _pphActionBar;
    private TextView _changeAmount;
    private ImageButton _openCashDrawerButton;

    public PaymentCashView(ActionBarActivity parentActivity) {
        super(R.layout.screen_template_payment_flow);
        this._parentActivity = parentActivity;
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {
        // Every change, whatever its key, re-runs updateTextColor, so the colors follow the cash
        // and change after each edit.
        super.modelChanged(event);

        PropertyKeys key = event.propertyKey;

        if (key == _model.changeAmount) {
            _changeAmount.setText(getChangeString());
        } else if (key == _model.cashRegisterEnabled) {
            setCashDrawerButtonVisibility();
        }

        updateTextColor();
    }

    private void setCashDrawerButtonVisibility() {
        // The button is only ever hidden here and never shown again; its starting visibility comes
        // from the layout.
        if (!_model.cashRegisterEnabled.value()) {
            _openCashDrawerButton.setVisibility(View.GONE);
        }
    }

    private void updateTextColor() {
        // Amounts above zero are shown dark blue; zero or null amounts are shown dark grey.
        if (_model.cashRecieved.value() != null && _model.cashRecieved.value().doubleValue() > 0.0) {
            _cashReceived.setTextColor(_parentActivity.getResources().getColor(R.color.darkblue));
        }
        else {
            _cashReceived.setTextColor(_parentActivity.getResources().getColor(R.color.darkgrey));
        }
        if (_model.changeAmount.value() != null && _model.changeAmount.value().doubleValue() > 0.0) {
            _changeAmount.setTextColor(_parentActivity.getResources().getColor(R.color.darkblue));
        }
        else {
            _changeAmount.setTextColor(_parentActivity.getResources().getColor(R.color.darkgrey));
        }

        // The cursor is forced visible and a layout pass requested after the color change.
        _cashReceived.setCursorVisible(true);
        _cashReceived.forceLayout();
    }

    @Override
    protected void initLayout() {

        ((com.paypal.android.base.commons.ui.components.ViewStub) findViewById(
                R.id.content_stub, ViewStub.class)).inflate(_inflater, R.layout.payment_cash);

        setupActionBar();

        _cashReceived = findViewById(R.id.cash_received,
                AutoResizeEditText.class);
        // Returning true consumes the touch, so the default cursor placement never runs; instead
        // the keyboard is shown and the cursor moved to the end, so new digits append.
        _cashReceived.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DeviceUtils.showKeyboardFor(_cashReceived, (Activity) _parent);
                _cashReceived.setSelection(_cashReceived.length());
                return true;
            }
        });
        _changeAmount = findViewById(R.id.change, TextView.class);
        _openCashDrawerButton = findViewById(R.id.open_cash_drawer_button,
                ImageButton.class);
        _openCashDrawerButton.setOnClickListener(new OnOpenRegisterClickListener());

        initializeNextAction();

        // Bind fields.
        _cashReceived.setText("");
        // The total in the title is set once here and not refreshed by later model changes.
        _pphActionBar.updateTitle(getTotalString().toString());
        _changeAmount.setText(getChangeString());
        setCashDrawerButtonVisibility();
    }

    private void initializeNextAction() {
        _cashReceived.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Report the next action when enter is pressed on the keyboard
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // only perform action if the action button isn't disabled
                    if (_pphActionBar.rightButtonEnabled()) {
                        notifyViewListener(PaymentCashView.this,
                                PaymentCash.View.PaymentCashActions.NEXT_PRESSED);
                        handled = true;
                    }
                }
                return handled;
            }
        });

        _cashReceived.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's done action is a second route to the same event.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // only perform action if the action button isn't disabled
                    if (_pphActionBar.rightButtonEnabled()) {
                        notifyViewListener(PaymentCashView.this,
                                PaymentCash.View.PaymentCashActions.NEXT_PRESSED);
                        handled = true;
                    }
                }
                return handled;
            }
        });
    }

    private SpannableString getTotalString() {
        String formattedTotal = new StringBuilder(Money.toFormattedCurrency(_model.totalAmount
                .value().doubleValue(), _model.locale.value())).toString();
        String totalText = String.format(
                _parent.getString(R.string.PaymentCash_total), formattedTotal);

        SpannableString title = new SpannableString(
                _parent.getString(R.string.Default_Total_Title) + " " + totalText);

        // The title is the title string, a space, then totalText, so totalText starts at
        // title.length() minus its own length, and adding indexOf gives the amount's offset. For
        // example, if the title is 16 characters, totalText is 10 and the amount starts 5
        // characters into it, then start is 11.
        int start = title.length() - totalText.length() + totalText.indexOf(formattedTotal);
        int length = formattedTotal.length();

        title.setSpan(
                new ForegroundColorSpan(_parentActivity.getResources().getColor(R.color.white)),
                start,
                start + length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return title;
    }

    private String getChangeString() {
        // changeAmount must be non-null here; the presenter's zero start value covers the first
        // call from initLayout.
        return String.format(_parent.getString(R.string.payment_cash_change_due),
                Money.toFormattedCurrency(_model.changeAmount.value().doubleValue(),
                        _model.locale.value()));
    }

    private void setupActionBar() {
        ActionBar actionBar = _parentActivity.getSupportActionBar();
        // The title starts empty and is filled with the total in initLayout; repeated Next clicks
        // are harmless because the presenter ignores presses while a payment is pending.
        _pphActionBar = ActionBarFactory.createBackTitleButton(getContext(), "",
                getContext()
                        .getString(R.string.generic_next), actionBar, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        notifyViewListener(PaymentCashView.this,
                                PaymentCash.View.PaymentCashActions.NEXT_PRESSED);
                    }
                });
    }

    class OnOpenRegisterClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            notifyViewListener(PaymentCashView.this,
                    PaymentCash.View.PaymentCashActions.OPEN_REGISTER_PRESSED);
        }
    }

    @Override
    public void enableCashReceived() {
        // Called by the presenter after the location alert and after a payment error, so the user
        // can edit the amount and try again.
        _cashReceived.setEnabled(true);
        DeviceUtils.showKeyboardFor(_cashReceived, _parent);
    }

    @Override
    public void disableCashReceived() {
        // Focus is cleared before the field is disabled, and the keyboard is hidden so no input
        // reaches it while a payment runs.
        _cashReceived.clearFocus();
        _cashReceived.setEnabled(false);
        DeviceUtils.hideKeyboardFor(_cashReceived, _parent);
    }
}
