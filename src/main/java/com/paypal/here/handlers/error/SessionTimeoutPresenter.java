/*
 * Runs the re-login flow shown when a session expires. A caller passes a GenericCallBack to
 * handleSessionTimeout, the view shows the login dialog, and view events send credentials held in
 * the model to the AuthenticationService. Results come back on AuthenticationHandler. A direct
 * success, or a later completion after the two-factor step through AuthenticationCompleteListener,
 * logs tracking and calls the stored callback with SESSION_TIMEOUT_RESUBMIT_REQUEST; cancel and
 * timeout call it with their own events. Most handlers read the model's loginType with equals, so
 * initComponents must fill it first, and handleSessionTimeout must run before any event that
 * reaches the callback.
 */
package com.paypal.here.handlers.error;

import com.paypal.android.base.Logging;
import com.paypal.android.base.TokenManager;
import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.merchant.LoginType;
import com.paypal.here.domain.merchant.UserDetails;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.newlogin.oauth.AuthenticationResponseDTO;
import com.paypal.here.services.newlogin.proxy.AuthenticationService;
import com.paypal.here.services.reporting.AdditionalReportingInfo;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingService;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.merchant.sdk.domain.PPError;

import java.util.List;

public class SessionTimeoutPresenter extends AbstractPresenter<SessionTimeout.View, SessionTimeoutModel, SessionTimeout.Controller> implements SessionTimeout.Presenter
{

    /**
     * Set only in handleSessionTimeout; the cancel, timeout and resubmit paths call it with no
     * null check, so they depend on that call coming first.
     */
    private GenericCallBack _genericCallBackHandler;
    private IMerchantService _merchantService;
    private TrackingServiceDispatcher _trackingDispatcher;
    // login facade
    private AuthenticationService _loginFacade;
    /**
     * Kept as one field so that each remove call matches the instance added in
     * onTwoFactorAuthenticationRequired; it is registered nowhere else.
     */
    private AuthenticationCompleteListener _authenticationCompleteListener;

    public SessionTimeoutPresenter(SessionTimeoutModel model,
                                   SessionTimeout.View view,
                                   SessionTimeout.Controller controller,
                                   IMerchantService merchantService,
                                   TrackingServiceDispatcher trackingDispatcher,
                                   AuthenticationService authSvc)
    {
        super(model, view, controller);
        _merchantService = merchantService;
        _trackingDispatcher = trackingDispatcher;
        _authenticationCompleteListener = new AuthenticationCompleteListener();
        _loginFacade = authSvc;
    }

    @Override
    public void initComponents()
    {
        // This reads the login type straight from the active user because the model is still empty
        // at this point.
        reportAuthenticationError();
        // The merchant must be set before the login type, because getLoginType looks at
        // model.merchant first.
        _model.merchant.set(getActiveMerchant());
        _model.loginType.set(getLoginType());
    }

    // note: this is the critical place that starts the dialog to display the PIN/pass
    @Override
    public void handleSessionTimeout(GenericCallBack callBack)
    {
        // Stored before the dialog opens, since every outcome of the dialog ends in a call on this
        // callback.
        this._genericCallBackHandler = callBack;
        reportReLoginPageView();
        _view.launchLoginDialog();
    }

    @Override
    public void modelChanged(ModelChangeEvent event)
    {
    }

    @Override
    public void processViewEvent(ViewEvent event)
    {
        super.processViewEvent(event);

        EventType type = event.type;
        if (type == SessionTimeout.View.Actions.EMAIL_LOGIN_CLICKED)
        {
            reportReloginLinkClick();
            // Email maps to ReLoginPassword and any other type maps to ReLoginPin; the link click
            // above logs nothing for types other than Email or Phone.
            Pages page = (this._model.loginType.value().equals(LoginType.Email) ? Pages.ReLoginPassword : Pages.ReLoginPin);
            _trackingDispatcher.logPageView(page);

            this._view.hideLoginProgressDialog();
            this._view.showLoginProgressDialog(LoginType.Email);
            // Each attempt gets a new AuthenticationHandler. Email and password are the values the
            // view's login listener wrote into the model just before it raised this event.
            this._loginFacade.doPasswordAuthentication(this._model.email.value(), this._model.password.value(), new AuthenticationHandler());
        }
        else if (type == SessionTimeout.View.Actions.PIN_LOGIN_CLICKED)
        {
            reportReloginLinkClick();
            Pages page = (this._model.loginType.value().equals(LoginType.Email) ? Pages.ReLoginPassword : Pages.ReLoginPin);
            _trackingDispatcher.logPageView(page);

            this._view.hideLoginProgressDialog();
            this._view.showLoginProgressDialog(LoginType.Phone);
            // Number and dialing code come from the PhoneNumber the view stored in the model when
            // the dialog was built.
            this._loginFacade.doPinAuthentication(this._model.phonenumber.value().getNumber(), this._model.phonenumber.value().getCountryDialingCode(), this._model.password.value(), new AuthenticationHandler());
        }
        else if( type == SessionTimeout.View.Actions.LOGIN_CANCELED)
        {
            reportReloginCancelLinkClick();
            this._view.hideLoginProgressDialog();
            // Removing the listener stops a later two-factor completion from calling
            // resubmitRequest for a request the user has cancelled.
            _loginFacade.removeAuthenticationCompleteListener(_authenticationCompleteListener);
            this._genericCallBackHandler.onCallBack(GenericCallBack.CallBackEvent.REQUEST_CANCELED);
        }
        else if( type == SessionTimeout.View.Actions.REQUEST_TIMEOUT)
        {
            // Unlike the cancel path, this one logs no link and does not hide the progress dialog;
            // it only drops the listener and passes the timeout on.
            _loginFacade.removeAuthenticationCompleteListener(_authenticationCompleteListener);
            this._genericCallBackHandler.onCallBack(GenericCallBack.CallBackEvent.REQUEST_TIMEOUT);
        }
    }


    /**
     * Public and independent of the model, so it gives the same page as the model-based branches
     * without needing initComponents to have run.
     */
    public void reportAuthenticationError()
    {
        Pages page = (_merchantService.getActiveUser().getMerchantSettings().getLoginType().equals(LoginType.Email) ? Pages.ReLoginPassword : Pages.ReLoginPin);
        _trackingDispatcher.logPageView(page);
    }


    // calls back to the completion handler to tell it to resubmit the request
    private void resubmitRequest()
    {
        this._genericCallBackHandler.onCallBack(GenericCallBack.CallBackEvent.SESSION_TIMEOUT_RESUBMIT_REQUEST);
    }

    /**
     * The session token is always attached. Country and payer id are added only when user details
     * exist. Email logs loginEmail, Phone logs loginPin, and any other type logs no event.
     */
    private void doPostLoginReporting()
    {
        IMerchant merchant = _merchantService.getActiveUser();
        UserDetails mUserDetails = merchant.getUserDetails();
        AdditionalReportingInfo.Builder builder = AdditionalReportingInfo.builder();
        builder.setSessionID(TokenManager.getSessionToken());
        if( mUserDetails != null )
        {
            builder.setUserCountry(merchant.getCountry());
            builder.setAccountID(mUserDetails.getPayerId());
        }
        if (this._model.loginType.value().equals(LoginType.Email))
        {
            _trackingDispatcher.logEvent(TrackingService.Events.loginEmail, builder.build());
        }
        else if (this._model.loginType.value().equals(LoginType.Phone))
        {
            _trackingDispatcher.logEvent(TrackingService.Events.loginPin, builder.build());
        }
    }

    private IMerchant getActiveMerchant()
    {
        return _merchantService.getActiveUser();
    }

    /**
     * Falls back to the active user when the model has no merchant. After initComponents both
     * branches read from the same service.
     */
    private LoginType getLoginType()
    {
        IMerchant activeMerchant = this._model.merchant.value();
        if (activeMerchant != null) return activeMerchant.getMerchantSettings().getLoginType();
        else return _merchantService.getActiveUser().getMerchantSettings().getLoginType();
    }


    private void reportReloginLinkClick()
    {
        reportReloginLink(Links.LoginReloginPassword, Links.LoginReloginPin);
    }

    private void reportReloginCancelLinkClick()
    {
        reportReloginLink(Links.CancelReloginPassword, Links.CancelReloginPin);
    }

    private void reportReLoginPageView()
    {
        if (this._model.loginType.value().equals(LoginType.Email))
        {
            reportPageView(Pages.ReLoginPassword);
        }
        else if (this._model.loginType.value().equals(LoginType.Phone))
        {
            reportPageView(Pages.ReLoginPin);
        }
    }

    /**
     * The first link is used for Email and the second for Phone; other login types log nothing.
     */
    private void reportReloginLink(Links ifPassword, Links ifPins)
    {
        if (this._model.loginType.value().equals(LoginType.Email))
        {
            reportLinkClick(ifPassword);
        }
        else if (this._model.loginType.value().equals(LoginType.Phone))
        {
            reportLinkClick(ifPins);
        }
    }

    private void reportReloginError()
    {
        if (this._model.loginType.value().equals(LoginType.Email))
        {
            reportPageViewError(Errors.ReloginPassword);
        }
        else if (this._model.loginType.value().equals(LoginType.Phone))
        {
            reportPageViewError(Errors.ReloginPin);
        }
    }

    private void reportPageViewError(Errors e)
    {
        _trackingDispatcher.logErrorPageView(e);
    }

    private void reportPageView(Pages page)
    {
        _trackingDispatcher.logPageView(page);
    }

    private void reportLinkClick(Links links)
    {
        _trackingDispatcher.logLink(links);
    }


    // ****************************************************************************************** //
    // ********************************* AUTHENTICATION CALLBACKS ******************************* //
    // ****************************************************************************************** //
    class AuthenticationHandler implements AuthenticationService.AuthenticationCallBack
    {

        /**
         * Instances are created only inside the presenter, once for each login attempt.
         */
        private AuthenticationHandler()
        {
        }

        @Override
        public void onAuthenticationComplete()
        {
            _view.hideLoginProgressDialog();
            handleLoginSuccess();
        }

        @Override
        public void onTwoFactorAuthenticationRequired(AuthenticationResponseDTO authResult)
        {
            // Removing before adding keeps the listener registered at most once when two-factor is
            // required again on a retry.
            _loginFacade.removeAuthenticationCompleteListener(_authenticationCompleteListener);
            _loginFacade.addAuthenticationCompleteListener(_authenticationCompleteListener);
            _view.hideLoginProgressDialog();
            // The controller takes over here. The final result arrives on
            // AuthenticationCompleteListener rather than on this handler.
            _controller.goToTwoFactorAuthentication(authResult);
        }

        @Override
        public void onAuthenticationFailure(PPError<AuthenticationService.AuthenticationErrors> errors)
        {
            // A failure that carries the Success code is ignored completely, and the progress
            // dialog is not hidden in that case.
            if(errors.getErrorCode() != AuthenticationService.AuthenticationErrors.Success)
            {
                Logging.i(Logging.LOG_PREFIX, "Error during login. Code: " + errors.getDetailErrorCode() + "Message: " + errors.getDetailedMessage());
                reportReloginError();
                // The login dialog is shown again before the message appears, so the user can
                // retry straight away.
                handleLoginError();
                // LockedAccount and MaxIncorrectLoginAttempts share one message. GeneralException
                // and every code not listed fall through to err_10800.
                switch (errors.getErrorCode())
                {
                    case BadUserCredentials:
                        _view.showNotification(com.paypal.here.R.string.err_10803);
                        break;
                    case NoNetworkAvailable:
                        _view.showNoNetworkAvailableAlert();
                        break;
                    case GeneralException:
                        _view.showNotification(com.paypal.here.R.string.err_10800);
                        break;
                    case LockedAccount:
                        _view.showNotification(com.paypal.here.R.string.err_LockedUser);
                        break;
                    case MaxIncorrectLoginAttempts:
                        _view.showNotification(com.paypal.here.R.string.err_LockedUser);
                        break;
                    case MissingHardTokenPin:
                    {
                        // The same error code gets a different message depending on the login
                        // type, compared by identity here.
                        if(_model.loginType.value() == LoginType.Email)
                        {
                            _view.showNotification(R.string.err_MissingHardTokenPin);
                        }
                        else
                        {
                            _view.showNotification(R.string.err_PhonePinSecurityKeyDisabled);
                        }
                        break;
                    }
                    default:
                    {
                        _view.showNotification(com.paypal.here.R.string.err_10800);
                    }
                }
            }
        }

        @Override
		public void showPreLoginAlert(List<String> MessageList) {
			// Does nothing
		}

        @Override
        public void onAuthenticationChallangeCallBack()
        {
            // No-OP
        }

        /**
         * The listener is removed first so that a pending two-factor completion cannot resubmit a
         * second time.
         */
        private void handleLoginSuccess()
        {
            _loginFacade.removeAuthenticationCompleteListener(_authenticationCompleteListener);
            doPostLoginReporting();
            resubmitRequest();
        }

        private void handleLoginError()
        {
            _view.hideLoginProgressDialog();
            _view.launchLoginDialog();
        }
    }

    /**
     * Takes over from AuthenticationHandler after the two-factor screen; it only fires while
     * registered through onTwoFactorAuthenticationRequired.
     */
    class AuthenticationCompleteListener implements AuthenticationService.AuthenticationCompleteListener
    {
        private AuthenticationCompleteListener()
        {
        }

        @Override
        public void onAuthenticationComplete()
        {
            // The listener removes itself first, so one registration produces at most one
            // resubmit.
            _loginFacade.removeAuthenticationCompleteListener(_authenticationCompleteListener);
            doPostLoginReporting();
            _view.hideLoginProgressDialog();
            resubmitRequest();
        }
    }
}
