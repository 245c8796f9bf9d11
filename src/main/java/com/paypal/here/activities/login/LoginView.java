/*
 * Turns input on the login screen into LoginActions sent to the view listener, and carries out the
 * presenter's display calls. These cover field errors, the username suggestion, dialogs, the
 * progress state and switching between email and PIN entry. Taps reach the listener through
 * ActionClickListener, each carrying one fixed action, while keystrokes in the username field go
 * into the model's usernameEntry. The logo follows the model's logoBitmap: it is set once in
 * initLayout and again on each change event. Dialogs and keyboard hiding go through the activity
 * handed to the constructor.
 */
package com.paypal.here.activities.login;

import android.graphics.Bitmap;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;
import com.paypal.here.domain.merchant.PreviousLoginInfo;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.util.DeviceUtils;

/**
 * Main pane of the login screen: the username and password fields (email and password, or phone
 * and PIN), the merchant's logo and name from the last login, and the links around them. The
 * fields, name and environment are bound to LoginModel in the layout.
 */
public class LoginView extends BindingView<LoginModel> implements Login.View {

    /**
     * Host activity; the dialogs are built on it and the keyboard is hidden through it.
     */
    private ActionBarActivity _activityParent;
    private EditText _usernameField;
    private EditText _passwordField;
    private TextView _suggestion;
    private TextView _forgotPassword;
    private TextView _signUp;
    private Button _loginButton;
    private Button _optionsButton;
    private ProgressBar _progress;
    private ImageView _logo;

    public LoginView(ActionBarActivity activity) {
        super(R.layout.layout_login);
        _activityParent = activity;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // Each lookup names the expected view class, and the results are kept for the display
        // calls below.
        _usernameField = findViewById(R.id.login_email, EditText.class);
        _passwordField = findViewById(R.id.login_password, EditText.class);
        _suggestion = findViewById(R.id.login_suggestion, TextView.class);
        _forgotPassword = findViewById(R.id.login_forgot_password, TextView.class);
        _signUp = findViewById(R.id.login_sign_up, TextView.class);
        _loginButton = findViewById(R.id.login, Button.class);
        _optionsButton = findViewById(R.id.login_options, Button.class);
        _progress = findViewById(R.id.login_progress, ProgressBar.class);
        _logo = findViewById(R.id.login_logo, ImageView.class);

        // Each ActionClickListener forwards its one fixed action, with no payload, to the view
        // listener.
        _loginButton.setOnClickListener(new ActionClickListener(LoginActions.LOGIN_PRESSED));
        // The long press opens the debug accounts; the presenter ignores it in release builds.
        _loginButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                notifyViewListener(LoginView.this, LoginActions.LOGIN_LONG_PRESSED);
                // Returning true consumes the long press, so the ordinary click does not also fire
                // and start a login.
                return true;
            }
        });
        _forgotPassword.setOnClickListener(new ActionClickListener(LoginActions.FORGOT_PASSWORD_PRESSED));
        // These two links are wired here only and kept in no field, as nothing else in this class
        // touches them.
        findViewById(R.id.login_help, TextView.class).setOnClickListener(new ActionClickListener(LoginActions.FAQS_PRESSED));
        findViewById(R.id.login_switch_user, TextView.class).setOnClickListener(new ActionClickListener(LoginActions.SWITCH_USERS));
        _suggestion.setOnClickListener(new SuggestionClickListener());

        // Every keystroke in the username field is what the suggestions are matched against.
        _usernameField.addTextChangedListener(new AfterTextChanged() {
            @Override
            public void afterTextChanged(Editable s) {
                _model.usernameEntry.set(s.toString());
            }
        });
        // Shows the logo already in the model; later changes arrive through modelChanged.
        setLogo(_model.logoBitmap.value());
    }

    @Override
    public void modelChanged(ModelChangeEvent modelChange) {
        // Only a change of the logo is acted on; every other event is ignored by this view.
        if (modelChange.propertyKey.equals(_model.logoBitmap)) {
            setLogo((Bitmap) modelChange.newValue);
        }
    }

    private void setLogo(Bitmap logo) {
        _logo.setImageBitmap(logo);
        // GONE rather than INVISIBLE, so a missing logo leaves no empty space in the layout.
        _logo.setVisibility(logo != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showEmailInvalid() {
        // setError marks the field and shows the message beside it.
        _usernameField.setError(getContext().getString(R.string.InvalidEmailErrorDetail));
    }

    /**
     * Offers the first saved username that starts with what is typed; clickId is how many of its
     * characters are typed already, and a tap fills in the rest.
     */
    @Override
    public void showLoginSuggestion(String message, int clickId) {
        _suggestion.setText(message);
        // The typed count rides on the view's tag until SuggestionClickListener reads it back as
        // an Integer.
        _suggestion.setTag(clickId);
        _suggestion.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPasswordInvalid() {
        _passwordField.setError(getContext().getString(R.string.LoginFailureError));
    }

    /**
     * The layout's own padding is kept; nothing else is fitted to the screen.
     */
    @Override
    public void renderScreenPadding() {
    }

    @Override
    public void dismissKeyboard() {
        // Hides the soft keyboard for this screen's view through the host activity.
        DeviceUtils.hideKeyboardFor(getView(), _activityParent);
    }

    @Override
    public void showDeletePreviousUser(final PreviousLoginInfo currentSelectedGuestUser) {
        // Confirms deleting a saved login, showing its username as the message.
        PPHDialog.AlertDialogBuilder dialog = new PPHDialog.AlertDialogBuilder(_activityParent);
        dialog.setMessage(currentSelectedGuestUser.getUsername());
        dialog.setPositiveButton(R.string.OK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the presenter hears of the delete, which carries the
                // chosen login as its payload.
                PPHDialog.dismiss();
                notifyViewListener(LoginView.this, LoginActions.DELETE_PREVIOUS_LOGIN_PRESSED, currentSelectedGuestUser);
            }
        });
        dialog.setNegativeButton(R.string.Cancel, null);
        dialog.show();
    }

    @Override
    public void showUnknownErrorDialog(String errorMessage) {
        // A title and a single OK button that has no listener of its own.
        PPHDialog.AlertDialogBuilder dialog = new PPHDialog.AlertDialogBuilder(_activityParent);
        dialog.setTitle(R.string.LoginFailureError);
        dialog.setMessage(errorMessage);
        dialog.setPositiveButton(R.string.OK, null);
        dialog.show();
    }

    @Override
    public void dismissAlertDialog() {
        PPHDialog.dismiss();
    }

    @Override
    public void toggleLoginProgressIndicator(boolean toggle) {
        _progress.setVisibility(toggle ? View.VISIBLE : View.GONE);
        // The button stays disabled while the progress bar shows, so login cannot be pressed again
        // until the presenter turns the indicator off.
        _loginButton.setEnabled(!toggle);
    }

    @Override
    public void toggleOptionsDrawerHints(boolean toggle) {
        // Only the selected state changes; the look it gives comes from the button's resources.
        _optionsButton.setSelected(toggle);
    }

    @Override
    public void goToEmailLogin() {
        _usernameField.setHint(R.string.EmailButton);
        // An email keyboard for the username and masked text for the password.
        _usernameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        _passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        _forgotPassword.setVisibility(View.VISIBLE);
        // A suggestion offered in the other mode is hidden on each switch.
        _suggestion.setVisibility(View.GONE);
    }

    @Override
    public void goToPinLogin() {
        _usernameField.setHint(R.string.MobilePhoneButton);
        _usernameField.setInputType(InputType.TYPE_CLASS_PHONE);
        // Phone keypad for the number and a masked numeric field for the PIN.
        _passwordField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Password recovery is for email accounts only.
        _forgotPassword.setVisibility(View.GONE);
        _suggestion.setVisibility(View.GONE);
    }

    /**
     * Sign-up is offered to someone who has typed no username yet.
     */
    @Override
    public void createSignUpButtonVisibilityListener() {
        // Set once for the current text, because the watcher below fires only on later edits.
        _signUp.setVisibility(_usernameField.length() == 0 ? View.VISIBLE : View.GONE);
        _usernameField.addTextChangedListener(new AfterTextChanged() {
            @Override
            public void afterTextChanged(Editable s) {
                _signUp.setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void showAppAlert(String alertMessage) {
        PPHDialog.AlertDialogBuilder dialog = new PPHDialog.AlertDialogBuilder(_activityParent);
        dialog.setMessage(alertMessage);
        dialog.setPositiveButton(R.string.remind_later_app_alert, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PPHDialog.dismiss();
                // The dialog's only button both closes it and tells the presenter to remind later.
                notifyViewListener(LoginView.this, LoginActions.ALERT_REMIND_ME);
            }
        });
        dialog.show();
    }

    /**
     * Binds one LoginActions value at construction and sends it on every click.
     */
    class ActionClickListener implements View.OnClickListener {
        private final LoginActions _action;

        ActionClickListener(LoginActions action) {
            _action = action;
        }

        @Override
        public void onClick(View v) {
            notifyViewListener(LoginView.this, _action);
        }
    }

    class SuggestionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String suggestion = _suggestion.getText().toString();
            // Tag set in showLoginSuggestion. With 2 characters typed and a 6-character
            // suggestion, the selection below runs from 2 to 6, covering the four filled-in
            // characters. Math.min keeps the start inside the text if the count exceeds the
            // suggestion's length.
            int typed = (Integer) _suggestion.getTag();
            _model.email.set(suggestion);
            // setText fires the text watchers, so usernameEntry and the sign-up link both follow
            // the filled-in name.
            _usernameField.setText(suggestion);
            // The completed part is selected, so typing on replaces it.
            _usernameField.setSelection(Math.min(typed, suggestion.length()), suggestion.length());
            _suggestion.setVisibility(View.GONE);
        }
    }

    /**
     * Empty before- and on-change callbacks, so the anonymous watchers in this class implement
     * only afterTextChanged.
     */
    abstract static class AfterTextChanged implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
