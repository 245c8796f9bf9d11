/*
 * Builds the check notes screen inside the payment flow template. It inflates the notes layout
 * into the content stub, shows the warning, titles the action bar with the check total and focuses
 * the note field. Next can come from the action bar button, the hardware Enter key or the keyboard
 * Done action. Each path copies the field text into checkNotes and then raises NEXT_PRESSED to the
 * presenter. The progress dialog methods also turn the action bar's right button off and back on.
 */
package com.paypal.here.activities.paymentcheck;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.here.R;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.ui.views.actionbarViews.PPHActionBar;

/**
 * View for the Check Payment Notes Screen
 */
public class PaymentCheckView extends BindingView<PaymentCheckModel> implements PaymentCheck.View {

    private EditText _noteField;
    private PPHActionBar _pphActionBar;
    private ActionBarActivity _parentActivity;

    public PaymentCheckView(ActionBarActivity parentActivity) {
        // The payment flow template supplies the content stub that initLayout fills with the notes
        // layout.
        super(R.layout.screen_template_payment_flow);
        _parentActivity = parentActivity;
    }

    @Override
    public void initLayout() {
        ((ViewStub) findViewById(R.id.content_stub, ViewStub.class)).inflate(_inflater,
                R.layout.optional_notes);

        _noteField = (EditText) findViewById(R.id.notes, EditText.class);
        // Focus goes to the note field so typing can start at once.
        _noteField.requestFocus();

        ((TextView) findViewById(R.id.signature_settings_note, TextView.class))
                .setText(_model.maxMessage.value());

        // check_payment_title is a format string whose placeholder receives the total built by the
        // controller, such as "$" plus the formatted amount.
        setupActionBar(String.format(getContext().getString(R.string.check_payment_title),
                _model.checkTotal.value()));

        initializeNextAction();
    }

    /**
     * Initialize EditText field to consume the ENTER key
     */
    private void initializeNextAction() {
        _noteField.setOnKeyListener(new android.view.View.OnKeyListener() {
            @Override
            public boolean onKey(android.view.View v, int keyCode, KeyEvent event) {
                // Only key-down counts, so one Enter press raises Next once rather than again on
                // key-up.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // enter key pressed
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // Returning true consumes Enter, so no newline is added to the note.
                        return IMEDonePressed();
                    }
                }
                return false;
            }
        });
        _noteField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    return IMEDonePressed();
                }
                // Other editor actions return false and keep their default handling.
                return false;
            }
        });
    }

    public boolean IMEDonePressed() {
        // The model is updated before the event, so the presenter reads the current note text.
        handleNextClick();
        notifyViewListener(PaymentCheckView.this,
                PaymentCheck.View.OptionalNotesActions.NEXT_PRESSED);
        // Always reports the key or editor action as handled.
        return true;
    }

    /**
     * Show the PPHDialog progress dialog
     */
    public void showProgressDialog(String message) {
        // Next is turned off while this dialog shows and turned back on by hideProgressDialog.
        _pphActionBar.toggleRightButton(false);
        PPHDialog.AlertDialogBuilder alertDialogBuilder = new PPHDialog.AlertDialogBuilder(
                getContext());
        alertDialogBuilder.setTitle(getContext().getString(R.string.saving_check_info));
        alertDialogBuilder.setShowProgressBar(true);
        // The dialog cannot be cancelled by the user, so it stays until PPHDialog.dismiss is
        // called.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    /**
     * Dismiss the PPHDialog
     */
    public void hideProgressDialog() {
        _pphActionBar.toggleRightButton(true);
        PPHDialog.dismiss();
    }

    /**
     * Setup the PPHActionBar
     * 
     */
    private void setupActionBar(String subTitleText) {
        // Requires the parent activity's support action bar. OnNextClickListener becomes the
        // handler for the Next button.
        ActionBar actionBar = _parentActivity.getSupportActionBar();

        _pphActionBar = ActionBarFactory.createBackTitleButton(getContext(), subTitleText,
                getContext().getString(R.string.generic_next), actionBar, new OnNextClickListener());
    }

    /**
     * Update the model with the entered note
     * 
     */
    private void handleNextClick() {
        String noteText = "";
        // A null Editable leaves the note as an empty string.
        if (_noteField.getText() != null) {
            noteText = _noteField.getText().toString();
        }

        _model.checkNotes.set(noteText);
    }

    /**
     * Runs the same two steps as IMEDonePressed, for the action bar's Next button.
     */
    class OnNextClickListener implements android.view.View.OnClickListener {

        private OnNextClickListener() {
        }

        @Override
        public void onClick(android.view.View v) {
            handleNextClick();
            notifyViewListener(PaymentCheckView.this,
                    PaymentCheck.View.OptionalNotesActions.NEXT_PRESSED);
        }
    }
}
