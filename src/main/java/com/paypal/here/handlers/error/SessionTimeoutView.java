/*
 * Builds the dialogs and toasts for the re-login flow and turns user input into view events for
 * the presenter. createLoginDialog branches on the model's loginType. For Email it shows the
 * merchant's email in the prompt along with a password field. Otherwise it parses a phone number
 * saved in shared preferences and shows a PIN field. The login listeners accept only non-blank
 * input, write the credentials into the model and then raise EMAIL_LOGIN_CLICKED or
 * PIN_LOGIN_CLICKED. The cancel button and a dialog cancel both raise LOGIN_CANCELED.
 */
package com.paypal.here.handlers.error;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.exception.InvalidArgumentException;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.domain.PhoneNumber;
import com.paypal.android.base.util.SharedPreferenceUtil;
import com.paypal.here.R;
import com.paypal.here.domain.merchant.LoginType;
import com.paypal.here.handlers.dialog.PPHDialog;

public class SessionTimeoutView extends BindingView<SessionTimeoutModel> implements SessionTimeout.View
{

    public SessionTimeoutView()
    {
        // The layout id goes to BindingView; the login dialog itself uses its own inflated layout.
        super(com.paypal.here.R.layout.screen_template_dialog);
    }

    @Override
    public void launchLoginDialog()
    {
        PPHDialog.AlertDialogBuilder dialogBuilder = createLoginDialog();
        dialogBuilder.show();
    }

    @Override
    public void showLoginProgressDialog(LoginType loginType)
    {
        // The loginType argument is unused, so both login types get the same progress title.
        String title = getContext().getResources().getString(com.paypal.here.R.string.Login_ProgressTitle);
        PPHDialog.ProgressDialogBuilder dialogBuilder = new PPHDialog.ProgressDialogBuilder(getContext());
        dialogBuilder.setMessage(title);
        dialogBuilder.show();
    }

    @Override
    public void hideLoginProgressDialog()
    {
        // This goes through PPHDialog's static dismiss rather than a dialog held by this view; the
        // presenter calls it before every progress dialog it shows.
        PPHDialog.dismiss();
    }

    @Override
    public void showNoNetworkAvailableAlert()
    {
        PPHDialog.AlertDialogBuilder alert = new PPHDialog.AlertDialogBuilder(getContext());
        alert.setMessage(getContext().getString(com.paypal.here.R.string.NetworkNotReachable));
        alert.setPositiveButton(getContext().getString(com.paypal.here.R.string.OK),null);
        alert.show();
    }

    @Override
   public void showNotification(int resourceId){
        Context context = getContext();
        Toast toast = Toast.makeText(context, resourceId, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }

    private PPHDialog.AlertDialogBuilder createLoginDialog()
    {
        Context context = getContext();
        Resources res = context.getResources();
        final String title = res.getString(com.paypal.here.R.string.SessionTimeout_Title);
        // messageSb holds a format template and textSb holds the value put into it: the email, or
        // the formatted phone number. If parsing the number fails, textSb stays empty and the
        // placeholder is filled with nothing.
        final StringBuilder messageSb = new StringBuilder();
        final StringBuilder textSb = new StringBuilder();

        final boolean isPassword = _model.loginType.value().equals(LoginType.Email);
        final boolean isPhone = _model.loginType.value().equals(LoginType.Phone);
        final PhoneNumber phoneNum;
        if (isPassword)
        {
            phoneNum = null;
            messageSb.append(res.getString(com.paypal.here.R.string.SessionTimeout_EmailPrompt));

            // This needs model.merchant, which the presenter sets in initComponents.
            textSb.append(_model.merchant.value().getUserDetails().getEmail());
        }
        else
        {
            messageSb.append(res.getString(com.paypal.here.R.string.SessionTimeout_PinPrompt));

            // Falls back to an empty default when nothing is saved. A PhoneNumber that cannot be
            // built throws InvalidArgumentException, which is only logged, leaving num null.
            String numToLogin = SharedPreferenceUtil.getStringPreference(context, "phone_number", "");
            PhoneNumber num = null;
            try
            {
                num = new PhoneNumber(numToLogin);
                textSb.append(num.getFormattedNumber());
            }
            catch (InvalidArgumentException e)
            {
                Logging.e(Logging.LOG_PREFIX, e.getMessage());
            }
            // Assigned exactly once on each branch so the final local is definitely set before the
            // PIN listener receives it.
            phoneNum = num;
        }
        String message = String.format(messageSb.toString(), textSb.toString());

        // inflate the login layout with the logic and then populate the data in the view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the builder attaches the view below through setView.
        View view = inflater.inflate(com.paypal.here.R.layout.dialog_relogin, null);
        TextView titleTxtView = (TextView)view.findViewById(com.paypal.here.R.id.title);
        TextView messageTxtView = (TextView) view.findViewById(com.paypal.here.R.id.message);
        EditText pinCredentials = (EditText) view.findViewById(com.paypal.here.R.id.pin_credentials);
        EditText passwordCredentials = (EditText) view.findViewById(com.paypal.here.R.id.password_credentials);
        Button loginButton = (Button) view.findViewById(com.paypal.here.R.id.login);
        Button cancelButton = (Button) view.findViewById(R.id.cancel);


        titleTxtView.setText(title);
        messageTxtView.setText(message);

        // Field visibility keys on isPhone while the prompt keys on isPassword; the two agree for
        // the Email and Phone types.
        if (isPhone)
        {
            pinCredentials.setVisibility(View.VISIBLE);
            passwordCredentials.setVisibility(View.GONE);
        }
        else
        {
            pinCredentials.setVisibility(View.GONE);
            passwordCredentials.setVisibility(View.VISIBLE);
        }

        PPHDialog.AlertDialogBuilder dialogBuilder = new PPHDialog.AlertDialogBuilder(context);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setView(view);


        // The email listener gets the same email text shown in the prompt, and the phone listener
        // gets the parsed number, which may be null.
        loginButton.setOnClickListener(_model.loginType.value().equals(LoginType.Email) ? new EmailLoginListener(textSb.toString(), passwordCredentials) : new PhoneNumLoginListener(phoneNum, pinCredentials));

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This reaches the presenter's cancel path, which reports the click, hides the
                // progress dialog and tells the callback the request was cancelled.
                notifyViewListener(SessionTimeoutView.this, SessionTimeout.View.Actions.LOGIN_CANCELED);
            }
        });

        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                // Back-key or outside-touch cancels count as a cancel click, so the callback is
                // never left waiting.
                notifyViewListener(SessionTimeoutView.this, SessionTimeout.View.Actions.LOGIN_CANCELED);
            }
        });

        return dialogBuilder;
    }


    class EmailLoginListener implements View.OnClickListener
    {

        private String _email;
        EditText _input;


        public EmailLoginListener(String email, EditText input)
        {
            this._email = email;
            this._input = input;
            // Building the listener also wires the Enter key and IME Done on its field to this
            // same onClick.
            setKeyboardIMEAction(this._input, this);
        }

        @Override
        public void onClick(View v)
        {
            // Blank or whitespace-only input shakes the field and raises no event.
            if (!isInvalidEntry(_input))
            {
                // The check trims the input, but the stored password keeps any surrounding spaces.
                _model.password.set(_input.getText().toString());
                _model.email.set(_email);
                notifyViewListener(SessionTimeoutView.this, SessionTimeout.View.Actions.EMAIL_LOGIN_CLICKED);
            }
        }
    }

    class PhoneNumLoginListener implements View.OnClickListener
    {

        private PhoneNumber _phoneNumber;
        EditText _input;

        public PhoneNumLoginListener(PhoneNumber phoneNumber, EditText input)
        {
            this._phoneNumber = phoneNumber;
            this._input = input;
            setKeyboardIMEAction(this._input, this);
        }

        @Override
        public void onClick(View v)
        {
            if (!isInvalidEntry(_input))
            {
                _model.password.set(_input.getText().toString());
                // This is the PhoneNumber captured when the dialog was built, so a later change to
                // the stored preference does not affect this dialog.
                _model.phonenumber.set(_phoneNumber);
                notifyViewListener(SessionTimeoutView.this, SessionTimeout.View.Actions.PIN_LOGIN_CLICKED);
            }
        }
    }


    /**
     * Handles the key board input
     * @param editText: is the EditText that the IME action will be added to.
     * @param onEditorActionListener: is triggered on the enter key or the done action.
     */
    private void setKeyboardIMEAction(final EditText editText, final android.view.View.OnClickListener onEditorActionListener) {
        // Done is set explicitly so the keyboard shows an action that the editor listener below
        // turns into a login click.
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Passes null as the view; neither login listener reads its argument.
                    onEditorActionListener.onClick(null);
                    // Returning true consumes Enter so the field does not also insert a line
                    // break.
                    result = true;
                }
                return result;
            }
        });
        
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onEditorActionListener.onClick(null);
                    result = true;
                }
                return result;
            }
        });
    }

    /**
     * Only blank text after trimming counts as invalid. The shake needs _parent to be an Activity,
     * because the cast throws otherwise.
     */
    private boolean isInvalidEntry(EditText InputText)
    {
        String text = InputText.getText().toString().trim();

        boolean invalid = false;
        if (text.length() == 0)
        {
            invalid = true;
            InputText.startAnimation(AnimationUtils.loadAnimation((android.app.Activity) _parent, R.anim.shake));
        }

        return invalid;
    }
}
