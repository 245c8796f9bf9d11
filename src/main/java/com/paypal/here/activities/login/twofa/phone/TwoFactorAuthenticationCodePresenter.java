/*
 * Turns the chosen identifier into an authentication challenge request and reacts to the service's
 * callbacks. Submitting sends the selected identifier through the login facade with an
 * AuthenticationHandler. A successful challenge moves the controller to code entry, while a
 * failure becomes a message, a no-network dialog or a cancel. View events and model events are not
 * handled here.
 */
package com.paypal.here.activities.login.twofa.phone;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.services.newlogin.oauth.AuthenticationResponseDTO;
import com.paypal.here.services.newlogin.proxy.AuthenticationService;
import com.paypal.merchant.sdk.domain.PPError;

import java.util.List;

public class TwoFactorAuthenticationCodePresenter extends AbstractPresenter<TwoFactorAuthenticationCode.View, TwoFactorAuthenticationCodeModel
    , TwoFactorAuthenticationCode.Controller>
    implements TwoFactorAuthenticationCode.Presenter {
    private AuthenticationService _loginFacade;

    public TwoFactorAuthenticationCodePresenter(TwoFactorAuthenticationCodeModel model, TwoFactorAuthenticationCode
        .View view, TwoFactorAuthenticationCode.Controller controller,
                                                AuthenticationService loginFacade) {
        super(model, view, controller);
        _loginFacade = loginFacade;
    }

    @Override
    public void initComponents() {

    }

    @Override
    public void processViewEvent(ViewEvent event) {

    }

    @Override
    public void modelChanged(ModelChangeEvent event) {
    }

    public void onSubmitTapped() {
        // Needs selectedIdentifier to be set, which the view does when the spinner reports a
        // selection; both the display text and the token identifier are sent.
        _loginFacade.doAuthenticationChallenge(_model.selectedIdentifier.value().getTokenIdentifierDisplay(),
            _model.selectedIdentifier.value().getTokenIdentifier(), new AuthenticationHandler());
    }


    public void onCancelPressed() {
        // Closes the screen with RESULT_CANCELED through the controller.
        _controller.cancel2FALogin();
    }


    /**
     * Only the failure and challenge callbacks act; completion, further two-factor requests and
     * pre-login alerts are ignored.
     */
    class AuthenticationHandler implements AuthenticationService.AuthenticationCallBack {

        private AuthenticationHandler() {
        }

        @Override
        public void onAuthenticationComplete() {
        }

        @Override
        public void onTwoFactorAuthenticationRequired(AuthenticationResponseDTO dto) {

        }

        @Override
        public void onAuthenticationFailure(PPError<AuthenticationService.AuthenticationErrors> error) {
            // A Success code is ignored. Every other code gets one response: BadUserCredentials,
            // GeneralException, MaxSMSLimit and any unlisted code show a toast, NoNetworkAvailable
            // shows a dialog, and AuthenticationCanceled ends the login as canceled.
            if (error.getErrorCode() != AuthenticationService.AuthenticationErrors.Success) {
                Logging.i(Logging.LOG_PREFIX, "Error during login Challenge. " + error.getDetailErrorCode() +
                    "Message: " +error.getDetailedMessage());
                switch (error.getErrorCode()) {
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
                case MaxSMSLimit:
                    _view.showNotification(R.string.err_MaxSMSLimit);
                    break;
                default:
                    _view.showNotification(R.string.err_10800);
                    break;
                }
            }
    }

        @Override
        public void onAuthenticationChallangeCallBack() {
            // The challenge went out, so the code-entry screen is opened.
            _controller.goTo2FAEntry();
        }

        @Override
        public void showPreLoginAlert(List<String> alerts) {

        }
    }
}
