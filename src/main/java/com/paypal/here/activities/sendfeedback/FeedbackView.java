/*
 * Renders the feedback screen inside a shared page template: it inflates the feedback layout into
 * the template's stub, sets up an action bar with a Send button, and fills the text box hint with
 * the model's support number. Send stays disabled until the box has text; pressing it copies the
 * text into the model and notifies the presenter. Presenter callbacks show a non-cancelable
 * progress dialog, dismiss it, and post result toasts on the UI thread.
 */
package com.paypal.here.activities.sendfeedback;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.ui.views.actionbarViews.PPHActionBar;
import com.paypal.here.ui.views.actionbarViews.PopupActionBar;

public class FeedbackView extends BindingView<FeedbackModel> implements Feedback.View {

    /**
     * The hosting activity, used for its support action bar and for posting toasts.
     */
    private final ActionBarActivity _parentActivity;
    private EditText _feedback;
    private PPHActionBar _pphActionBar;

    public FeedbackView(ActionBarActivity activity) {
        super(R.layout.layout_destination_page_template);
        _parentActivity = activity;
    }

    @Override
    protected void initLayout() {
        // The template's content stub must be inflated before the feedback box inside it can be
        // found.
        ViewStub stub = (ViewStub) findViewById(R.id.content_stub,
                ViewStub.class);
        stub.inflate(_inflater,
                R.layout.feedback);

        // Must run before toggleRightButton below, which needs _pphActionBar set.
        setupActionBar();

        // Send starts disabled because the box starts empty; the text watcher enables it.
        _pphActionBar.toggleRightButton(false);
        _feedback = findViewById(R.id.feedback_box, EditText.class);
        // The model's support number fills the format slot of the hint string.
        String hintText = String.format(_parent.getResources().getString(R.string.send_feedback_note_hint_phone),
                _model.supportNumber.value());
        _feedback.setHint(hintText);
        _feedback.addTextChangedListener(new SendFeedbackTextWatcher());
    }

    private void setupActionBar() {
        ActionBar actionBar = _parentActivity.getSupportActionBar();
        // Falls back to a popup action bar when the activity has no support action bar.
        if (actionBar == null) {
            actionBar = new PopupActionBar(_layoutDelegate);
        }

        String leftButtonText = getContext().getString(R.string.send_feedback_label);
        String rightButtonText = getContext().getString(R.string.SendKeypadButton);

        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is copied into the model here because the presenter reads it from the
                // model, not from the view.
                _model.feedback.set(_feedback.getText().toString());
                notifyViewListener(FeedbackView.this, FeedBackActions.SEND_FEEDBACK);
            }};

        _pphActionBar = ActionBarFactory.createBackTitleButton(getContext(), leftButtonText, rightButtonText, actionBar, buttonListener);
    }

    @Override
    public void showLoadingDialog() {
        PPHDialog.AlertDialogBuilder dialog = new PPHDialog.AlertDialogBuilder(_parent);
        dialog.setTitle(_parent.getString(R.string.FeedbackScreen_Sending));
        dialog.setShowProgressBar(true);
        // Not cancelable, so it stays until dismissDialog is called from a response callback.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void dismissDialog() {
        // Dismisses through PPHDialog's static call rather than through a reference to the dialog
        // built in showLoadingDialog.
        PPHDialog.dismiss();
    }

    @Override
    public void showFeedbackSentToast() {
        // Posting to the UI thread means the toast is shown there whichever thread the response
        // callback runs on.
        _parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(_parentActivity,
                        R.string.FeedbackThankyou,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void showFeedbackSentErrorToast() {
        _parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(_parentActivity,
                        R.string.ShakeScreen_FeedbackFailed,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    class SendFeedbackTextWatcher implements TextWatcher {

        private SendFeedbackTextWatcher() {
        }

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
            // An empty box disables Send and any non-empty text enables it, so the button follows
            // the box after every edit.
            boolean revertStatus = StringUtils.isEmpty(s.toString());

            _pphActionBar.toggleRightButton(!revertStatus);
        }

    }
}
