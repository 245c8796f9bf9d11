/*
 * Drives the two-factor entry screen. A submit sends the code held in the model to the
 * authentication service as an "otp" request. An inner handler turns the asynchronous result into
 * a controller call on success or cancellation, or into a view message on failure. Cancel and
 * resend taps go straight to the controller, and initComponents and modelChanged do nothing, so
 * the model is read only at submit time.
 */
package com.paypal.here.activities.login.twofa.entry;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.services.newlogin.oauth.AuthenticationResponseDTO;
import com.paypal.here.services.newlogin.proxy.AuthenticationService;
import com.paypal.merchant.sdk.domain.PPError;

import java.util.List;

public class TwoFactorAuthenticationEntryPresenter extends AbstractPresenter<TwoFactorAuthenticationEntry.View, 
                                                                             TwoFactorAuthenticationEntryModel, 
                                                                             TwoFactorAuthenticationEntry.Controller> implements TwoFactorAuthenticationEntry.Presenter {

    private AuthenticationService _loginFacade;

    public TwoFactorAuthenticationEntryPresenter(TwoFactorAuthenticationEntryModel model, 
                                                TwoFactorAuthenticationEntry.View view,
                                                TwoFactorAuthenticationEntry.Controller controller,
                                                AuthenticationService loginFacade) {
        super(model, view, controller);
        _loginFacade = loginFacade;
    }
    
	@Override
    public void initComponents() {
    }
    
	@Override
    public void modelChanged(ModelChangeEvent event) {
    }
	
	public void onSubmitTapped()
	{
        loginMerchant();
	}

    private void loginMerchant()
    {
        // Whatever the model holds at tap time is sent; this method does no checks of its own.
        _loginFacade.doTwoFactorAuthentication(_model.entryCode.value(),
                                               "otp",
                                               new AuthenticationHandler());
    }

    public void onCancelPressed()
    {
        _controller.cancel2FALogin();
    }

    public void onResendPressed()
    {
        _controller.goToResendPhoneNumber();
    }

    /**
     * Being an inner class, the handler reaches this presenter's _view and _controller.
     */
    class AuthenticationHandler implements AuthenticationService.AuthenticationCallBack
    {
        @Override
        public void onAuthenticationComplete()
        {
            _controller.loginUser();
        }

        @Override
        public void onAuthenticationFailure(PPError<AuthenticationService.AuthenticationErrors> ppError)
        {
            // A failure that carries the Success code is ignored: nothing is logged or shown.
            if (ppError.getErrorCode() != AuthenticationService.AuthenticationErrors.Success)
            {
                Logging.i(Logging.LOG_PREFIX, "Error during 2fa authentication. " + ppError.getDetailErrorCode() + "Message: " + ppError.getDetailedMessage());

                // BadUserCredentials maps to err_10803, while GeneralException and any unlisted
                // code map to err_10800. AuthenticationCanceled closes the screen through the
                // controller with RESULT_CANCELED.
                switch (ppError.getErrorCode())
                {
                    case BadUserCredentials:
                        _view.showNotification(R.string.err_10803);
                        break;
                    case NoNetworkAvailable:
                        _view.showNoNetworkAvailableAlert();
                        break;
                    case GeneralException:
                        _view.showNotification(R.string.err_10800);
                        break;
                    case AuthenticationCanceled:
                        _controller.cancel2FALogin();
                        break;
                    case LockedAccount:
                        _view.showNotification(R.string.err_LockedUser);
                        break;
                    default:
                        _view.showNotification(R.string.err_10800);
                        break;

                }
            }
        }

        /**
         * These remaining callbacks are empty, so a further two-factor or challenge request while
         * on this screen gets no visible response.
         */
        @Override
        public void onTwoFactorAuthenticationRequired(AuthenticationResponseDTO authenticationResponse)
        {

        }

        @Override
        public void onAuthenticationChallangeCallBack()
        {

        }

        @Override
        public void showPreLoginAlert(List<String> localeList)
        {

        }
    }
}
