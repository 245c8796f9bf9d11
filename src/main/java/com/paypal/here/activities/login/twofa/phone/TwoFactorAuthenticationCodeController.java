/*
 * Runs the screen where the user picks the identifier that should receive a two-factor challenge.
 * On creation it reads a JSON array of identifiers from the launching intent into the model, then
 * wires model, presenter and view together. The presenter calls back into goTo2FAEntry or
 * cancel2FALogin. The code-entry screen's result is passed straight back to this screen's caller,
 * and this screen closes.
 */
package com.paypal.here.activities.login.twofa.phone;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.login.twofa.entry.TwoFactorAuthenticationEntryController;
import com.paypal.here.domain.merchant.TwoFactorAuthenticationIdentifier;
import com.paypal.here.util.DeviceUtils;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ReportingMetadata(TwoFactorAuthenticationCodeReportingDescriptor.class)
public class TwoFactorAuthenticationCodeController extends
    DefaultController<TwoFactorAuthenticationCodeModel> implements TwoFactorAuthenticationCode.Controller {
    /**
     * Request code that tags the code-entry launch, so onActivityResult can recognise its result.
     */
    private static final int TWO_FA_ENTRY_REQ_CODE = 1055;

    private TwoFactorAuthenticationCode.Presenter _presenter;
    /**
     * Held as the concrete view type so initComponents can reach getView() to hide the keyboard.
     */
    private TwoFactorAuthenticationCodeView _view;

    private final String LOG_TAG = TwoFactorAuthenticationCodeController.class.getName();

    @Override
    public void initComponents() {
        _model = new TwoFactorAuthenticationCodeModel();
        // The model is created first because this call writes into it. The identifiers are loaded
        // before the view exists because the view's initLayout reads tokenIdentifiers to fill the
        // spinner.
        getTwoFactorIdentifiers();
        _view = new TwoFactorAuthenticationCodeView();
        _presenter = new TwoFactorAuthenticationCodePresenter(_model, _view, this, _domainServices.loginFacade);
        View v = MVPFactory.hookupMVP(this, _model, _presenter, _view);
        setContentView(v);
        DeviceUtils.hideKeyboardFor(_view.getView(), this);
    }

    /**
     * Builds the identifier choices from the "token_identifier_json_array" intent extra. A missing
     * field in an element becomes an empty string through optString. The list is stored only if
     * the whole array parses; on a JSONException an empty list is stored.
     */
    private void getTwoFactorIdentifiers() {
        final Intent intent = getIntent();
        final String tokenIdentifiers_json = intent.getStringExtra("token_identifier_json_array");
        List<TwoFactorAuthenticationIdentifier> twoFactorAuthenticationIdentifiers = new ArrayList<>();
        try {
            JSONArray identifiers = new JSONArray(tokenIdentifiers_json);
            for (int index = 0; index < identifiers.length(); index++) {
                // getJSONObject throws if an element is not an object; for example, with one valid
                // object followed by a plain string, the first item already built is dropped and
                // the empty list is stored instead.
                JSONObject identifier = identifiers.getJSONObject(index);
                TwoFactorAuthenticationIdentifier twoFactorAuthenticationIdentifier = new
                    TwoFactorAuthenticationIdentifier();
                twoFactorAuthenticationIdentifier.setType(identifier.optString("type"));
                twoFactorAuthenticationIdentifier.setTokenIdentifier(identifier
                    .optString("token_identifier"));
                twoFactorAuthenticationIdentifier.setTokenIdentifierDisplay(identifier
                    .optString("token_identifier_display"));
                twoFactorAuthenticationIdentifiers.add(twoFactorAuthenticationIdentifier);
            }
            _model.tokenIdentifiers.set(twoFactorAuthenticationIdentifiers);
        } catch (JSONException e) {
            Logging.d(LOG_TAG, e.toString());
            // The view is not built yet: it gets an empty list, and the message is shown from here.
            _model.tokenIdentifiers.set(new ArrayList<TwoFactorAuthenticationIdentifier>());
            Toast.makeText(this, R.string.err_10800, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void goTo2FAEntry() {
        // The entry screen's outcome comes back through onActivityResult under
        // TWO_FA_ENTRY_REQ_CODE.
        startActivityForResult(new Intent(this, TwoFactorAuthenticationEntryController.class),
            TWO_FA_ENTRY_REQ_CODE);
    }

    @Override
    public void cancel2FALogin() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, this runs the same cancel path that the presenter uses.
        cancel2FALogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the entry request have any effect. Both RESULT_OK and RESULT_CANCELED
        // close this screen and hand the same code to its caller; for example, entry finishing
        // with RESULT_OK (-1) makes this screen finish with -1. Any other result code leaves this
        // screen open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case TWO_FA_ENTRY_REQ_CODE:
                setResult(resultCode);
                finish();
                break;
            default:
                break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
            case TWO_FA_ENTRY_REQ_CODE:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
            }
        }
    }
}
