/*
 * Renders the refund-amount screen inside the payment-flow template and turns user input into
 * events for its listener. initLayout puts the refund layout into the template's content stub and
 * wires the amount field's touch and keyboard Done handling. It then builds the action bar and
 * fills the field from the model. The action bar has to exist before Done can be handled, because
 * the Done handler asks it whether its right button is enabled. Pressing Done sends REFUND_CLICKED
 * through notifyViewListener. The remaining public methods are called from outside to lock or
 * recolour the amount, toggle the refund button, and show or dismiss alert and progress dialogs.
 */
package com.paypal.here.activities.refund;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.AutoResizeEditText;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.android.base.util.Money;
import com.paypal.here.R;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.ui.views.actionbarViews.PPHActionBar;
import com.paypal.here.ui.views.actionbarViews.PPHActionBarBuilder;
import com.paypal.here.util.DeviceUtils;

public class RefundView extends BindingView<RefundModel> implements Refund.View {
    /**
     * Assigned only in setupActionBar during initLayout and null before that, so
     * toggleRefundEnabled and the Done handler depend on initLayout having run first.
     */
    private PPHActionBar _pphActionBar;
    private TextView _refundInstructions;
    private AutoResizeEditText _refundAmountView;
    private final ActionBarActivity _parentActivity;
    private ActionBar _actionBar;

    public RefundView(final ActionBarActivity activity) {
        super(R.layout.screen_template_payment_flow);
        this._parentActivity = activity;
    }

    @Override
    public void initLayout() {
        // The refund layout goes into the template's stub ahead of super.initLayout, so the refund
        // views exist by the time they are looked up by id below.
        final ViewStub contentStub = this.findViewById(R.id.content_stub, ViewStub.class);
        contentStub.inflate(_inflater, R.layout.refund);

        super.initLayout();

        this._refundAmountView = this.findViewById(R.id.refund_amount, AutoResizeEditText.class);
        this._refundInstructions = this.findViewById(R.id.refund_instructions, TextView.class);

        // Every touch on the amount field goes through AmountTouchListener, which focuses the
        // field, shows the keyboard and puts the cursor at the end.
        this._refundAmountView.setOnTouchListener(new AmountTouchListener());
        this._refundAmountView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                boolean isHandled = false;
                // Done acts only while the action bar's right button is enabled, so disabling
                // refund through toggleRefundEnabled also blocks the keyboard route; in every
                // other case false is returned and the action is left unhandled.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (_pphActionBar.rightButtonEnabled()) {
                        onDonePressed();
                        isHandled = true;
                    }
                }

                return isHandled;
            }
        });

        setupActionBar();
        // The field starts out holding the model's refund amount as formatted by BigDecimalUtils.
        this._refundAmountView.setText(BigDecimalUtils.formatAsString(_model.refundAmount.value()));
    }

    @Override
    public void toggleRefundEnabled(final boolean shouldEnable) {
        // This same enabled state is what the keyboard Done handler checks before it sends the
        // refund event.
        _pphActionBar.toggleRightButton(shouldEnable);
    }

    private void setupActionBar() {
        // Every non-digit character is stripped from the formatted remaining amount before it is
        // passed with the currency code; for example, formatted text "12.50" would be passed on as
        // "1250".
        final String formattedAmount = Money.formatPlainAmount(BigDecimalUtils.formatAsString(_model.remainingAmount.value())
                .replaceAll("\\D", ""), _model.currencyCode.value());
        // The formatted amount fills the placeholder in the check_payment_title string.
        final String formattedActionBarTitle = this.getContext().getResources().getString(R.string.check_payment_title, formattedAmount);
        final PPHActionBarBuilder actionBarBuilder = new PPHActionBarBuilder(this._parentActivity, this._parentActivity.getSupportActionBar());
        actionBarBuilder.withActionBarTitle(formattedActionBarTitle);
        actionBarBuilder.withInflater(this._inflater);
        actionBarBuilder.withRightButtonTitle(this._parentActivity.getString(R.string.RefundReceipt));
        // The right button, labelled RefundReceipt, starts out visible and enabled; the left
        // button is hidden, but the left image is shown.
        actionBarBuilder.withRightButtonVisible(true);
        actionBarBuilder.withRightButtonEnabled(true);
        actionBarBuilder.withLeftButtonVisible(false);
        actionBarBuilder.withLeftImageVisible(true);
        this._pphActionBar = actionBarBuilder.createPPHActionBar();
    }

    private void onDonePressed() {
        // This is the only place the view emits REFUND_CLICKED, and the Done handler only calls it
        // after the enabled check has passed.
        notifyViewListener(this, RefundWithoutCardActions.REFUND_CLICKED);
    }

    @Override
    public void showContactlessTimeoutDialog(final Activity activity,
                                             final View.OnClickListener retryOnClickListener,
                                             final View.OnClickListener cancelOnClickListener) {
        PPHDialog.AlertDialogBuilder alertDialogBuilder = new PPHDialog.AlertDialogBuilder(activity);
        alertDialogBuilder.setMessage(activity.getString(R.string.contactless_timed_out_message));
        // Because the dialog cannot be cancelled, the user has to choose either the retry or the
        // cancel button; both listeners are supplied by the caller.
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton(activity.getString(R.string.contactless_timed_out_button1),
                retryOnClickListener);
        alertDialogBuilder.setNegativeButton(activity.getString(R.string.cancel_transaction),
                cancelOnClickListener);
        alertDialogBuilder.setTitle(activity.getString(R.string.contactless_timed_out_title));
        alertDialogBuilder.show();
    }

    @Override
    public void makeAmounNotEditable() {
        // Locks the amount: the field is disabled, the instructions are removed from the layout,
        // and the window's soft keyboard is kept hidden.
        this._refundAmountView.setEnabled(false);
        this._refundInstructions.setVisibility(View.GONE);
        this._parentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void updateRefundAmountTextColor(final boolean isOriginalAmount) {
        // Both views always share one colour: dark grey when the amount differs from the original,
        // dark blue when it is the original amount.
        if (!isOriginalAmount) {
            this._refundAmountView.setTextColor(this._parentActivity.getResources().getColor(R.color.darkgrey));
            this._refundInstructions.setTextColor(this._parentActivity.getResources().getColor(R.color.darkgrey));
        } else {
            this._refundAmountView.setTextColor(this._parentActivity.getResources().getColor(R.color.darkblue));
            this._refundInstructions.setTextColor(this._parentActivity.getResources().getColor(R.color.darkblue));
        }
    }

    @Override
    public void launchRefundErrorDialog() {
        PPHDialog.AlertDialogBuilder alertDialogBuilder = new PPHDialog.AlertDialogBuilder(_parentActivity);
        alertDialogBuilder.setTitle(_parentActivity.getString(R.string.Refund_refund_error));
        alertDialogBuilder.setMessage(_parentActivity.getString(R.string.RefundUnsuccessful_message));
        // The OK button dismisses the dialog through closeDialog.
        alertDialogBuilder.setPositiveButton(_parentActivity.getString(R.string.OK), new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                closeDialog();
            }
        });
        alertDialogBuilder.show();
    }

    @Override
    public void launchInvalidRefundAmountDialog() {
        // The currency symbol is put directly in front of the formatted remaining amount, and the
        // result is inserted into Refund_refund_up_to by String.format.
        String remaining = _model.currencySymbol.value() + BigDecimalUtils.formatAsString(_model.remainingAmount.value());

        PPHDialog.AlertDialogBuilder alertDialogBuilder = new PPHDialog.AlertDialogBuilder(_parent);
        alertDialogBuilder.setTitle(_parent.getString(R.string.Try_again));
        alertDialogBuilder.setMessage(String.format(_parent.getString(R.string.Refund_refund_up_to), remaining));
        // With a null listener, the OK button carries no extra action.
        alertDialogBuilder.setPositiveButton(_parent.getString(R.string.OK), null);
        alertDialogBuilder.show();
    }

    @Override
    public void closeDialog() {
        // Dismisses through the static PPHDialog call, so the view keeps no reference to any
        // dialog instance.
        PPHDialog.dismiss();
    }

    @Override
    public void openProcessingDialog() {
        PPHDialog.AlertDialogBuilder alertDialogBuilder = new PPHDialog.AlertDialogBuilder(_parent);
        alertDialogBuilder.setTitle(_parent.getString(R.string.InvoiceProcessingRefundTitle));
        alertDialogBuilder.setShowProgressBar(true);
        // The dialog has no buttons and cannot be cancelled, so it stays up until code dismisses
        // it, for example through closeDialog.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();

    }

    /**
     * OnTouchListener for the amount. When touched, show the keyboard and move the cursor to the end.
     */
    class AmountTouchListener implements View.OnTouchListener {
        /**
         * The constructor is private, so only the enclosing view can create this listener.
         */
        private AmountTouchListener() {
        }

        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            v.requestFocus();
            DeviceUtils.showKeyboardFor(v, ((Activity) getContext()));
            _refundAmountView.setSelection(_refundAmountView.length());

            // Returning true consumes the touch, so the field's own touch handling does not run;
            // the cursor placement above is therefore not overridden by the tap position.
            return true;
        }
    }
}
