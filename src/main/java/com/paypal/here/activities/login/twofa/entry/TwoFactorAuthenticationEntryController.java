/*
 * Hosts the two-factor code entry screen as an activity. initComponents builds the model, view and
 * presenter and hands them to MVPFactory, which returns the content view. The presenter then calls
 * loginUser, cancel2FALogin or goToResendPhoneNumber, and each one sets a result and finishes, so
 * the starting activity learns the outcome from the result code alone.
 */
package com.paypal.here.activities.login.twofa.entry;

import android.app.Activity;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.commons.RequestCodes;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

@ReportingMetadata(TwoFactorAuthenticationEntryReportingDescriptor.class)
public class TwoFactorAuthenticationEntryController extends DefaultController<TwoFactorAuthenticationEntryModel>
        implements TwoFactorAuthenticationEntry.Controller {

    private TwoFactorAuthenticationEntry.Presenter _presenter;
    private TwoFactorAuthenticationEntryView _view;

    @Override
    public void initComponents()
    {
        _model = new TwoFactorAuthenticationEntryModel();
        _view = new TwoFactorAuthenticationEntryView();
        // The presenter receives this activity as its controller and the login facade from the
        // domain services.
        _presenter = new TwoFactorAuthenticationEntryPresenter(_model,
                _view,
                this,
                _domainServices.loginFacade);

        setContentView(MVPFactory.hookupMVP(this, _model, _presenter, _view));
    }

    @Override
	public void loginUser() {
        setResult(Activity.RESULT_OK);
        finish();
	}

	@Override
	public void cancel2FALogin() {
        setResult(Activity.RESULT_CANCELED);
        finish();
	}

    @Override
    public void goToResendPhoneNumber() {
        // A resend is reported as its own result code rather than RESULT_OK or RESULT_CANCELED, so
        // the caller can tell it apart from success and cancellation.
        setResult(RequestCodes.TWOFA_RESEND_CODE);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancel2FALogin();
    }

}
