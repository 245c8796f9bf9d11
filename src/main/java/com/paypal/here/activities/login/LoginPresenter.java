/*
 * Drives the login screen: it turns view events into login attempts, tracking calls and
 * navigation, and keeps the shared LoginModel in step with the saved previous logins. A login runs
 * doLogin, then password or PIN authentication through the login facade with an
 * AuthenticationHandler. On success, handleAuthenticationComplete starts merchant initialization,
 * whose MerchantInitializeHandler runs the swiper compatibility check. Once eligibility is known,
 * goToNextScreen picks the destination. _pendingRequest blocks a second attempt until a callback
 * clears it, and the progress indicator is shown and hidden alongside it. onViewInitialized reads
 * _loginPreferences, which only initComponents assigns, so initComponents has to run first.
 */
package com.paypal.here.activities.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.paypal.android.base.Logging;
import com.paypal.android.base.TokenManager;
import com.paypal.android.base.commons.app.AppStatusService;
import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyValueConverter;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.services.phone.PhoneService;
import com.paypal.android.base.domain.Country;
import com.paypal.android.base.domain.PhoneNumber;
import com.paypal.android.base.util.PlatformUtil;
import com.paypal.android.base.util.SharedPreferenceUtil;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.activities.onboarding.termsofuse.TermsOfUseController;
import com.paypal.here.activities.onboarding.termsofuse.emv.EMVTermsOfUseController;
import com.paypal.here.commons.Constants;
import com.paypal.here.domain.merchant.AvailableFeatures;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.merchant.LoginType;
import com.paypal.here.domain.merchant.MerchantSettings;
import com.paypal.here.domain.merchant.PreviousLoginInfo;
import com.paypal.here.domain.merchant.UserDetails;
import com.paypal.here.domain.reporting.exception.UntestedPhoneModelException;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.here.services.AppConfigurationContext;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.ImageDownloadingService;
import com.paypal.here.services.compatibility.SwiperCompatibilityService;
import com.paypal.here.services.compatibility.SwiperEligibiltyCheckListener;
import com.paypal.here.services.featuremap.FeatureMapService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.newlogin.oauth.AuthenticationChallengeRequest;
import com.paypal.here.services.newlogin.oauth.AuthenticationRequest;
import com.paypal.here.services.newlogin.oauth.AuthenticationResponseDTO;
import com.paypal.here.services.newlogin.oauth.PreAuthenticationRequest;
import com.paypal.here.services.newlogin.oauth.TwoFactorAuthenticationRequest;
import com.paypal.here.services.newlogin.proxy.AuthenticationService;
import com.paypal.here.services.reporting.AdditionalReportingInfo;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingService;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.here.services.tax.ITaxService;
import com.paypal.here.util.BitmapUtils;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.service.ServiceInterfaceVolleyImpl;
import com.paypal.merchant.sdk.internal.service.cal.CalLoggingService;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.DeviceAuthenticateUserRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.DeviceInterrogationRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter tying Login.View, LoginModel and Login.Controller together. It also registers itself
 * as a swiper eligibility listener in doCompatibilityCheck, so the swiper service can finish a
 * login by calling onSwiperEligibiltyCheckComplete.
 */
public class LoginPresenter extends
        AbstractPresenter<Login.View, LoginModel, Login.Controller>
        implements Login.Presenter, SwiperEligibiltyCheckListener, FPTIInstrumentation {

    private static final String LOG_TAG = LoginPresenter.class.getName();

    private final IMerchantService _merchantService;
    private final TrackingServiceDispatcher _trackingDispatcher;
    private final CalLoggingService _calLoggingService;
    private final PhoneService _phoneService;
    private final ImageDownloadingService _imageDownloadingService;
    private final ITaxService _taxService;
    private final SwiperCompatibilityService _swiperCompatibilityService;
    private final AppStatusService _appStatusService;
    private final FeatureMapService _featureMapService;
    /**
     * Second view for the options drawer. setLoginViewOptions switches it together with the main
     * view, and it is refreshed after a saved login is deleted.
     */
    private Login.Options _optionsView;
    /**
     * Set to true in doLogin only after a request was dispatched, and cleared by the completion,
     * failure, two-factor and challenge callbacks. While it is true, further login presses are
     * only logged.
     */
    private boolean _pendingRequest = false;
    /**
     * Last saved login, loaded once in initComponents and null before that; onViewInitialized uses
     * it to restore the previous mode, user and logo.
     */
    private Optional<PreviousLoginInfo> _loginPreferences;
    /**
     * True only when setLogo decoded the logo from a local file path. onStop recycles the bitmap
     * only in that case, so a bitmap handed over by the image downloader is left alone.
     */
    private boolean _purgeTemporaryBitmap = false;
    private final Context _context;
    /**
     * Performs the password and PIN authentication calls; results come back through an
     * AuthenticationHandler instance.
     */
    private AuthenticationService _loginFacade;
    private final AppConfigurationContext _appConfigurationContext;

    protected LoginPresenter(LoginModel model, Login.View view, Login.Options optionsView,
                             Login.Controller controller, DomainServices domainServices,
                             ApplicationServices applicationServices,
                             Context context) {
        super(model, view, controller);

        _appStatusService = applicationServices.appStatusService;
        _merchantService = domainServices.merchantService;
        _calLoggingService = domainServices.calLoggingService;
        _trackingDispatcher = domainServices.trackingDispatcher;
        _phoneService = applicationServices.phoneService;
        _imageDownloadingService = applicationServices.imageDownloadingService;
        _taxService = domainServices.taxService;
        _swiperCompatibilityService = domainServices.swiperCompatibilityService;
        _featureMapService = domainServices.featureMapService;
        // Registers the environment converter so a String environment in the model can be turned
        // into a Boolean visibility flag.
        _model.addConverter(new EnvironmentVisibility());
        _optionsView = optionsView;
        _context = context;
        _loginFacade = domainServices.loginFacade;
        _appConfigurationContext = applicationServices.appConfigurationContext;
    }

    @Override
    public void processViewEvent(ViewEvent event) {
        EventType eventType = event.type;
        if (eventType.equals(Login.View.LoginActions.LOGIN_PRESSED)) {
            reportLinkClick(Links.Login);
            handleLogin();
        } else if (eventType.equals(Login.View.LoginActions.LOGIN_LONG_PRESSED)) {
            if (MyApp.isDebug()) {
                handleGetAccount();
            }
        } else if (eventType.equals(Login.View.LoginActions.SWITCH_TO_EMAIL_LOGIN)) {
            // Switching mode clears the entered username, password, name and logo, then toggles
            // the options drawer.
            setLoginViewOptions(true);
            onOptionsClicked();
        } else if (eventType.equals(Login.View.LoginActions.SWITCH_TO_PHONE_LOGIN)) {
            setLoginViewOptions(false);
            onOptionsClicked();
        } else if (eventType.equals(Login.View.LoginActions.FAQS_PRESSED)) {
            _controller.showContactCustomerService();
        } else if (eventType.equals(Login.View.LoginActions.FORGOT_PASSWORD_PRESSED)) {
            reportForgotPasswordLinkClick();
            _controller.goToPasswordRecovery();
        } else if (eventType.equals(Login.View.LoginActions.SWITCH_USERS)) {
            switchUserEvent();
        } else if (eventType.equals(Login.View.LoginActions.ALERT_REMIND_ME)) {
            reportLinkClick(Links.PreLoginAlertAcknowledge);
        } else if (eventType.equals(Login.View.LoginActions.DELETE_PREVIOUS_LOGIN_PRESSED)) {
            // This event must carry the PreviousLoginInfo to delete as its value, or the cast
            // fails.
            deleteSelectedItems((PreviousLoginInfo)event.value);
        }

        super.processViewEvent(event);
    }

    /**
     * Stores the first matching saved username and passes the view the number of characters
     * already typed, so the view can offer the rest. For example, with "us" typed and "user1"
     * saved, it passes "user1" and 2. With no match, the model and view are left unchanged.
     */
    private void showLoginSuggestion() {
        String suggestion = getFirstMatchingPreviousLogin();

        if (suggestion != null) {
            _model.loginSuggestion.set(suggestion);
            _view.showLoginSuggestion(suggestion, _model.usernameEntry.value().length());
        }
    }

    /**
     * Walks the saved logins in the map's iteration order and returns the first username that the
     * current entry is a prefix of. Only logins of the current mode count: a PIN login never
     * matches while in password mode. Returns null when no map is loaded or nothing matches.
     */
    private String getFirstMatchingPreviousLogin() {
        if (_model.previousLoginInfoMap.hasValue()) {
            for (PreviousLoginInfo previousLogin : _model.previousLoginInfoMap.value().values()) {
                if (previousLogin.isPasswordLogin() == _model.isPasswordLogin.value()
                        && StringUtils.isPrefixFor(_model.usernameEntry.value(), previousLogin.getUsername())) {
                    return previousLogin.getUsername();
                }
            }
        }

        return null;
    }

    @Override
     public void modelChanged(ModelChangeEvent event) {
        if (event.propertyKey.equals(_model.isPasswordLogin)
                && event.oldValue != event.newValue) {
            reportLoginModeChangeLink((Boolean) event.oldValue);

        } else if (event.propertyKey.equals(_model.usernameEntry)) {

            //for the active development phase, present the suggestion to the user and let them decide if they want to use it
            if (MyApp.isDebug()) {
                String entry = _model.usernameEntry.value();
                boolean suggestionPresented = _model.loginSuggestion.hasValue();
                boolean suggestionIsDifferentToEntry = suggestionPresented &&
                        !(_model.loginSuggestion.value().equals(entry));
                // Counts as deleting when the old entry is at least as long as the new one; equal
                // lengths, such as replacing a character, are treated as deleting too.
                boolean deletingCharacters = event.oldValue != null
                        && (((String) event.oldValue).length() >= entry.length());

                // Refreshes when no suggestion exists yet, or when the current one differs from
                // the entry while the user is adding characters. For example, going from "use" to
                // "us" leaves the suggestion alone, and an entry equal to the suggestion never
                // triggers a refresh.
                boolean suggestionNeedsToBeUpdated = (!suggestionPresented ||
                        (suggestionIsDifferentToEntry && !deletingCharacters)
                );

                if (suggestionNeedsToBeUpdated) {
                    showLoginSuggestion();
                }
            }
        }
    }

    @Override
    public void initComponents() {
        Country country = MyApp.getLastGoodLoginCountry() != null ?
                MyApp.getLastGoodLoginCountry() :
                PlatformUtil.getDeviceLocaleCountry();

        // These countries are stored in the model's noPinCountries list.
        List<Country> countries = getCountriesWithDisabledPINLogin();

        _model.noPinCountries.set(countries);
        _model.lastLoginCountry.set(country);
        _model.previousLoginInfoMap.set(_merchantService.getPreviousLoginInfoMap());
        _loginPreferences = _merchantService.getLoginPreferences();
        boolean passwordLogin = true;
        boolean isDebugVersion = _appStatusService.isDebugVersion();

        if(_loginPreferences.hasValue() && !_loginPreferences.getValue().isPasswordLogin()) {
            passwordLogin = false;
        }
        
        if (isDebugVersion) {
            if (_loginPreferences.hasValue()) {
                PreviousLoginInfo _loginPref = _loginPreferences.getValue();
                String savedEnvironment = _loginPref.getEnvironment();
                updateCurrentEnvironment(savedEnvironment);
                if (passwordLogin) {
                    //get debug password and username so it is entered automatically in debug
                    //only needed if we are doing password login
                    String email = _loginPref.getUsername();
                    // Reads back the value that setPreviousDebugLoginInfo stored during an earlier
                    // password login.
                    String password = _appConfigurationContext.debugPassword.getValue();
                    _model.email.set(email);
                    _model.password.set(password);
                }

            } else {
                updateCurrentEnvironment(_appStatusService.getAPIServer());

            }
        }
        // The mode is set last, after all other fields, so listeners on it see the rest of the
        // model already filled.
        _model.isPasswordLogin.set(passwordLogin);
    }

    /**
     * Removes the record from the store, then reloads the whole map from the store so the model
     * matches it, and finally asks the drawer to refresh its list and hint.
     */
    private void deleteSelectedItems(PreviousLoginInfo info) {
        _merchantService.removePreviousLoginInfo(info);
        _model.previousLoginInfoMap.set(_merchantService.getPreviousLoginInfoMap());
        _optionsView.updateAdapterAndHint();
    }

    /**
     * Picks the logo source. A local path of a recently uploaded logo is decoded right away and
     * marked for recycling in onStop. Otherwise a non-empty URL is fetched asynchronously and the
     * listener sets or clears the bitmap; an empty URL clears the logo.
     */
    private void setLogo(final PreviousLoginInfo loginInfo) {
        if (loginInfo.getPathToRecentlyUploadedLogo() != null) {
            _purgeTemporaryBitmap = true;
            Bitmap bitmap = BitmapUtils.getBitmap(loginInfo.getPathToRecentlyUploadedLogo());
            _model.logoBitmap.set(bitmap);
        } else {
            //don't purge the image being loaded by ImageDownloadingService
            _purgeTemporaryBitmap = false;
            String logoUrl = loginInfo.getLogoUrl();
            if (StringUtils.isNotEmpty(logoUrl)) {
                _imageDownloadingService.get(logoUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                        _model.logoBitmap.set(response.getBitmap());
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        _model.logoBitmap.set(null);
                    }
                });
            } else {
                _model.logoBitmap.set(null);
            }
        }
    }

    @Override
    public void onViewInitialized() {

        _view.createSignUpButtonVisibilityListener();
        String mobileNumberFromSims = _phoneService.getPhoneNumber();
        if (_loginPreferences.hasValue()) {
          PreviousLoginInfo loginPref = _loginPreferences.getValue();
          if(!loginPref.isPasswordLogin()) {
                _view.goToPinLogin();
              _model.email.set(
                      !_model.isPasswordLogin.value() ? loginPref.getUsername() : mobileNumberFromSims);
            } else {
                _view.goToEmailLogin();
               _model.email.set(
                       _model.isPasswordLogin.value() ? loginPref.getUsername() : "");
            }
           setLogo(loginPref);
            _model.displayName.set(loginPref.getDisplayName());
        } else {
            _model.isPasswordLogin.set(true);
            _model.email.set("");
        }

        reportLoginPageView();
    }

    /**
     * Changes the API server used by the app and mirrors the value in the model, where the
     * environment converter turns it into a visibility flag.
     */
    public void updateCurrentEnvironment(String environment) {
        _appStatusService.setAPIServer(environment);
        _model.currentEnvironment.set(environment);
    }

    @Override
    public void onBackKeyPressed() {
        cancelAllLoginCalls(); //do not send login requests which are in progress(response has to be async)
        reportBackLinkClick();
    }

    @Override
    public void onStop() {
        if (_purgeTemporaryBitmap) {
            try {
                Bitmap temp = _model.logoBitmap.value();
                if (temp != null) {
                    temp.recycle();
                }
                _model.logoBitmap.set(null);
            } catch (Exception e) {
                 Logging.e(LOG_TAG, "Exception clearing bitmap " + e.getMessage());
            }
        }
    }

    @Override
    public void handleLogin() {
        reportLoginLinkClick();

        if (fieldsAreValid()) {
            doLogin();
        } else {
            reportPageViewError();
            showInvalidFields();
        }
    }

    /** Check if app update is required and
     * redirect to the final upgrade step CTA page
     **/

    private void checkForForceUpdate() {
        // Only navigates; doLogin checks the same flag again to abort the attempt.
        if(_appStatusService.isAppUpdateRequired()) {
            _controller.goToMandatoryUpgrade();
        }
    }

    /**
     * Aborts when an app update is required. A press during a pending request is only logged.
     * Otherwise it dispatches by mode, shows the indicator and sets the pending flag. If the
     * dispatch throws, the exception is logged and the flag stays false, so the user can try
     * again.
     */
    private void doLogin() {
        checkForForceUpdate();
        if (_appStatusService.isAppUpdateRequired()) {
            return;
        }
        try {
            if (_pendingRequest) {
                Logging.e(LOG_TAG, "New Login Attempt, while a previous login attempt is being handled!");
            } else {
                if (_model.isPasswordLogin.value()) {
                    doPasswordLogin();
                } else {
                    doPINLogin();
                }

                showLoadingDialog();
                _pendingRequest = true;
            }
        } catch (Exception e) {
            Logging.e(Logging.LOG_PREFIX, e.getMessage());
        }
    }

    /**
     * Stores the given value as the debug password, but only when the saved preferences are in
     * password mode. doPasswordLogin passes the entered password here, and initComponents later
     * prefills it in debug builds.
     */
    public void setPreviousDebugLoginInfo(String email) {
        Optional<PreviousLoginInfo> loginPreferences = _merchantService.getLoginPreferences();
        if(loginPreferences.hasValue() && loginPreferences.getValue().isPasswordLogin()) {
            _appConfigurationContext.debugPassword.setValue(email);
        }
    }

    @Override
    public void handleAuthenticationComplete() {
        clearPendingRequestFlag();
        hideLoadingDialog();
        handleMerchantInit();
    }

    @Override
    public void onSwiperEligibiltyCheckComplete() {
        clearPendingRequestFlag();
        hideLoadingDialog();
        goToNextScreen();
    }

    @Override
    public void reportLinkClick(Links link) {
        _trackingDispatcher.logLink(link);
    }

    @Override
    public void reportPageView(Pages pages) {
        _trackingDispatcher.logPageView(pages);
    }

    @Override
    public void reportErrorPageView(Errors errors) {
        _trackingDispatcher.logErrorPageView(errors);
    }

    @Override
    public void onOptionsClicked() {
        _view.dismissKeyboard();
        _controller.toggleOptionsDrawer();
        _view.toggleOptionsDrawerHints(_controller.isOptionsDrawerOpen());
    }

    @Override
    public void onOptionsDrawerOpen() {
        //nothing to do here
    }

    @Override
    public void onOptionsDrawerClosed() {
      //nothing to do here
    }

    /**
     * The link is reported with the current mode before the fields are cleared. The mode itself is
     * kept.
     */
    private void switchUserEvent() {
        reportSwitchUserLink();
        resetLoginInformation();
    }

    /**
     * In PIN mode the email field holds the phone number and the password field holds the PIN, so
     * the same check covers both modes.
     */
    private boolean fieldsAreValid() {
        return StringUtils.isNotEmpty(_model.email.value()) &&
                StringUtils.isNotEmpty(_model.password.value());
    }

    /**
     * Only password mode highlights empty fields. In PIN mode an invalid attempt only reports the
     * error page view.
     */
    private void showInvalidFields() {
        if (_model.isPasswordLogin.value()) {
            if (StringUtils.isEmpty(_model.email.value())) {
                _view.showEmailInvalid();
            }
            if (StringUtils.isEmpty(_model.password.value())) {
                _view.showPasswordInvalid();
            }
        }
    }

    @Override
    public void resetAccountStatusForDebugMenu() {
        setLoginViewOptions(true);
    }

    /**
     * The model mode is set before the views switch, so modelChanged reports the change. Both the
     * main view and the drawer switch, and then the entered data is cleared.
     */
    private void setLoginViewOptions(boolean isPasswordLogin) {
        _model.isPasswordLogin.set(isPasswordLogin);
        if (isPasswordLogin) {
            _view.goToEmailLogin();
            _optionsView.goToEmailLogin();
        } else {
            _view.goToPinLogin();
            _optionsView.goToPinLogin();
        }
        resetLoginInformation();
    }

    /**
     * Clears the model only; the previous logo bitmap is not recycled here.
     */
    private void resetLoginInformation() {
        _model.displayName.set(null);
        _model.logoBitmap.set(null);
        _model.email.set("");
        _model.password.set("");
    }

    private void handleGetAccount() {
        _controller.goToGetAccount();
    }

    public void handleRegister() {
        reportLinkClick(Links.LoginRegister);
        _controller.goToNewUserOB();
    }

    /**
     * Records the Email login type and the secondary user's email on the merchant login type
     * before authentication starts. Results arrive at a new AuthenticationHandler.
     */
    private void doPasswordLogin() {
        String email = _model.email.value();
        String password = _model.password.value();

        if (MyApp.isDebug()) {
            setPreviousDebugLoginInfo(password);
        }
        _merchantService.getMerchantLoginType().setLoginType(LoginType.Email);
        _merchantService.getMerchantLoginType().setSecondaryUserWithEmail(email);

        _loginFacade.doPasswordAuthentication(email, password, new AuthenticationHandler());
    }

    /**
     * If the entered number cannot be parsed, the error is logged and the request is still sent
     * with an empty PhoneNumber's number and dialing code. The Phone login type is recorded first.
     */
    private void doPINLogin() {
        String number = _model.email.value();
        String pin = _model.password.value();
        PhoneNumber phone = new PhoneNumber();
        try {
            phone = new PhoneNumber(number);
        } catch (Exception e) {
            Logging.e(Logging.LOG_PREFIX, e.getMessage());
        }

        _merchantService.getMerchantLoginType().setLoginType(LoginType.Phone);

        _loginFacade.doPinAuthentication(phone.getNumber(), phone.getCountryDialingCode(), pin,
                new AuthenticationHandler());
    }

    /**
     * Returns a new list on each call, holding the JP and HK country codes.
     */
    private List<Country> getCountriesWithDisabledPINLogin() {
        List<Country> countries = new ArrayList<Country>();
        Country japan = new Country("JP");
        Country hongKong = new Country("HK");
        countries.add(japan);
        countries.add(hongKong);
        return countries;
    }

    /**
     * Shows the indicator again because handleAuthenticationComplete just hid it. The handler
     * decides what comes next.
     */
    private void handleMerchantInit() {
        final MerchantInitializeHandler handler = new MerchantInitializeHandler();
        _merchantService.doMerchantInitialize(handler);
        showLoadingDialog();
    }

    /**
     * Builds the reporting info from the session token, adding country and payer id only when user
     * details exist. It then logs an email or PIN login event according to the active user's login
     * type; any other type logs no event. It needs an active user, which merchant initialization
     * provides.
     */
    private void doPostLoginReporting() {
        IMerchant activeUser = _merchantService.getActiveUser();
        LoginType loginType = activeUser.getMerchantSettings().getLoginType();
        UserDetails userDetails = activeUser.getUserDetails();

        AdditionalReportingInfo.Builder additionalInfoBuilder = AdditionalReportingInfo.builder();
        additionalInfoBuilder.setSessionID(TokenManager.getSessionToken());
        if (userDetails != null) {
            additionalInfoBuilder.setUserCountry(activeUser.getCountry());
            additionalInfoBuilder.setAccountID(userDetails.getPayerId());
        }

        if (loginType.equals(LoginType.Email)) {
            _trackingDispatcher.logEvent(TrackingService.Events.loginEmail, additionalInfoBuilder.build());
        } else if (loginType.equals(LoginType.Phone)) {
            _trackingDispatcher.logEvent(TrackingService.Events.loginPin, additionalInfoBuilder.build());
        }
    }

    private void showLoadingDialog() {
        _view.toggleLoginProgressIndicator(true);
    }

    private void hideLoadingDialog() {
        _view.toggleLoginProgressIndicator(false);
    }

    /**
     * True only in a debug build, when the force flag is set and the done flag is not. Both flags
     * are read from the view's context preferences.
     */
    private boolean forceFirstTimeSetup(){
        Context ctx = _view.getView().getContext();

        //Only works in debug build
        return MyApp.isDebug() && SharedPreferenceUtil.getBooleanPreference(ctx,
                "DEBUG_FORCE_FIRST_TIME_SETUP", false) &&
                !SharedPreferenceUtil.getBooleanPreference(ctx,
                        "DEBUG_FORCE_FIRST_TIME_SETUP_DONE", false);
    }

    /**
     * Marks the forced setup as done and clears the request, so one set of the flag forces the
     * setup only once.
     */
    private void resetFirstTimeSetup() {
        Context ctx = _view.getView().getContext();
        SharedPreferenceUtil.setPreference(ctx,"DEBUG_FORCE_FIRST_TIME_SETUP_DONE",true);
        SharedPreferenceUtil.setPreference(ctx,"DEBUG_FORCE_FIRST_TIME_SETUP",false);
    }
    /**
     * The forced path stops listening for eligibility results before leaving. The normal path
     * dispatches the login event before opening checkout.
     */
    private void readyToCheckout() {
        if(forceFirstTimeSetup()) {
            Logging.i(LOG_TAG, "Forcing First Time Setup");
            resetFirstTimeSetup();
            unregisterEligibilityListener();
            _controller.forceFirstTimeSetup();
        }
        else {
            _appStatusService.dispatchLoginEvent();
            _controller.goToCheckout();
        }
    }

    /**
     * Merchants in GB or AU get the EMV terms-of-use controller. Any other country, or no active
     * merchant (country ""), gets the standard one.
     */
    private void goToNativeOnboarding() {
        Class tosControllerClass;
        IMerchant merchant = _merchantService.getActiveUser();
        String country = merchant != null? merchant.getCountry().getCode() : "";
        if("GB".equals(country) || "AU".equals(country)) {
            tosControllerClass = EMVTermsOfUseController.class;
        }
        else {
            tosControllerClass = TermsOfUseController.class;
        }
        _controller.goToNativeOnboarding(tosControllerClass);
    }

    /**
     * Branch order matters, since a merchant can match several checks. An eligible merchant with
     * money request and invoice features has their login saved and tracking metadata set. They
     * then go to first-time setup when the checkout type is NONE, and to checkout otherwise.
     * Eligible merchants without those features get the secondary login failure. Not eligible,
     * restricted, and initial secondary users follow in that order, and everyone else is
     * onboarded. Only some branches stop listening for eligibility results. The indicator is
     * hidden on every path.
     */
    private void goToNextScreen() {
        _view.dismissAlertDialog();
        IMerchant activeMerchant = _merchantService.getActiveUser();
        AvailableFeatures availableFeatures = activeMerchant.getAvailableFeatures();
        if (activeMerchant.isEligible() && availableFeatures.canRequestMoneyAndManageInvoices()) {
            _calLoggingService.logClientInfo();
            savePreviousLoginInfo(activeMerchant);
            String countryCode = activeMerchant.getUserDetails().getPayerCountryCode();
            String merchantId = activeMerchant.getPayerId();
            _trackingDispatcher.setUserMetadata(merchantId, countryCode);

            if(activeMerchant.getMerchantSettings().getCheckoutType().equals(MerchantSettings.CheckoutType.NONE)) {
                unregisterEligibilityListener();
                _controller.goToFirstTimeSetup();
            }
            else {
                readyToCheckout();
            }
        } else if (activeMerchant.isEligible() && !availableFeatures.canRequestMoneyAndManageInvoices()) {
            _controller.showSecondaryLoginFailed();
        } else if (activeMerchant.isNotEligible()) {
            unregisterEligibilityListener();
            _controller.goToIneligibleMerchant();
        } else if (activeMerchant.isRestricted()) {
            _controller.goToRestrictedMerchant();
        } else if (activeMerchant.isInitial() && activeMerchant.isSecondaryUser()) {
            _controller.showOnboardingWarningMsg();
        } else {
            unregisterEligibilityListener();
            /* If the user requires onboarding, we need to check for native onboarding.
             */

            if(_merchantService.getOnboardingTypeFor(activeMerchant).isNative()) {
                goToNativeOnboarding();
            }
            else {
                _controller.goToOnboarding();
            }
        }
        hideLoadingDialog();
    }

    private void clearPendingRequestFlag() {
        _pendingRequest = false;
    }

    /**
     * Removes this presenter as a listener so later eligibility results do not trigger navigation
     * again.
     */
    private void unregisterEligibilityListener() {
        SwiperCompatibilityService swiperCompatibilityService = MyApp.getDomainServices().swiperCompatibilityService;
        swiperCompatibilityService.unregisterEligibilityCheckListener(this);
    }

    /**
     * Opens the "login" transaction. Merchant initialization success ends it, and the failure
     * handlers fail it.
     */
    private void reportLoginLinkClick() {
        _trackingDispatcher.beginTransaction("login");
        reportLoginLink(Links.LoginLoginPassword, Links.LoginLoginPin);
    }

    private void reportSwitchUserLink() {
        reportLoginLink(Links.SwitchLoginPassword, Links.SwitchLoginPin);
    }

    private void reportBackLinkClick() {
        reportLoginLink(Links.BackLoginPassword, Links.BackLoginPin);
    }

    private void reportForgotPasswordLinkClick() {
        reportLoginLink(Links.ForgotLoginPassword, Links.ForgotLoginPin);
    }

    /**
     * Receives the old mode from modelChanged, so true means the user left password mode.
     */
    public void reportLoginModeChangeLink(boolean isPassword) {
        if (isPassword) {
            reportLinkClick(Links.ChangeModeLoginPassword);
        } else {
            reportLinkClick(Links.ChangeModeLoginPin);
        }
    }

    private void reportLoginPageView() {
        if (_model.isPasswordLogin.value()) {
            reportPageView(Pages.LoginPassword);
        } else {
            reportPageView(Pages.LoginPin);
        }
    }

    private void reportPageViewError() {
        if (_model.isPasswordLogin.value()) {
            reportErrorPageView(Errors.LoginPassword);
        } else {
            reportErrorPageView(Errors.LoginPin);
        }
    }

    /**
     * Picks the link for the current mode: the first for password, the second for PIN.
     */
    private void reportLoginLink(Links linkForPassword, Links linkForPin) {
        if (_model.isPasswordLogin.value()) {
            reportLinkClick(linkForPassword);
        } else {
            reportLinkClick(linkForPin);
        }
    }

    /**
     * Checks only the first rate's name. If that rate exists, none of the list is added, and an
     * empty list throws IndexOutOfBoundsException from get(0).
     */
    private void addDefaultTaxRates(List<TaxRate> taxValues) {
        TaxRate taxRate = taxValues.get(0);

        if (!_taxService.taxRateExists(taxRate.getName())) {
            _taxService.addNewTaxRates(taxValues);
        }
    }

    /**
     * Saves the entered username with its mode, keyed by payer id. PIN logins also store the phone
     * number under "phone_number". The display name is the full name when a first name exists,
     * else the business name. The current environment is saved too, so selecting the login later
     * restores it.
     */
    private void savePreviousLoginInfo(IMerchant activeMerchant) {
        //save the current user preferences
        String payerId = activeMerchant.getUserDetails().getPayerId();
        PreviousLoginInfo previousLoginInfo;
        if (_model.isPasswordLogin.value()) {
            previousLoginInfo = new PreviousLoginInfo(_model.email.value(), Constants.LOGIN_TYPE.PASSWORD);
        } else {
            previousLoginInfo = new PreviousLoginInfo(_model.email.value(), Constants.LOGIN_TYPE.PIN);
            //store the phone number used for the PIN login
            SharedPreferenceUtil.setPreference(MyApp.getAppContext(), "phone_number", _model.email.value());
        }

        previousLoginInfo.setLogoUrl(activeMerchant.getLogoUrl());
        previousLoginInfo.setDisplayName(activeMerchant.getFirstName() != null ? activeMerchant.getFullName() : activeMerchant.getBusinessName());
        previousLoginInfo.setPayerId(payerId);
        previousLoginInfo.setEnvironment(_model.currentEnvironment.value());
        _merchantService.setLoginPreferences(previousLoginInfo, payerId);


    }

    /**
     * Refreshes compatibility before registering as listener, then asks the controller to react.
     * An untested phone model is reported once: the service remembers that the exception was
     * logged.
     */
    public void doCompatibilityCheck() {
        _swiperCompatibilityService.refreshDeviceCompatibility();
        _swiperCompatibilityService.registerEligibilityCheckListener(LoginPresenter.this);
        _controller.checkCompatibilityStatusChanged();

        if(!_swiperCompatibilityService.isModelTested() &&
        !_swiperCompatibilityService.isUntestedDeviceExceptionLogged()) {

            UntestedPhoneModelException untestedDeviceException =
                    new UntestedPhoneModelException("Manufacturer:" + Build.MANUFACTURER
                            + " Model:" + Build.MODEL);

            _trackingDispatcher.logHandledException(untestedDeviceException);
            _swiperCompatibilityService.setUntestedDeviceExceptionLogged(true); //only log this event once

        }
    }

    /**
     * One-way converter: an empty environment gives false, and any other value gives true only
     * when the app is not on the live server. convertTarget always returns null, so the flag is
     * never written back.
     */
    class EnvironmentVisibility implements PropertyValueConverter<Boolean, String> {
        @Override
        public Boolean convertSource(String source) {
            if (StringUtils.isEmpty(source)) {
                return false;
            }
            return !MyApp.isLiveServer();
        }

        @Override
        public String convertTarget(Boolean value) {
            return null;
        }
    }

    /**
     * Cancels pending requests by tag, using the class name of each of the six authentication
     * request types.
     */
    private void cancelAllLoginCalls() {
        ServiceInterfaceVolleyImpl service = (ServiceInterfaceVolleyImpl)
                ServiceInterfaceVolleyImpl.getInstance();
        service.cancelPendingRequest(PreAuthenticationRequest.class.getName());
        service.cancelPendingRequest(AuthenticationRequest.class.getName());
        service.cancelPendingRequest(AuthenticationChallengeRequest.class.getName());
        service.cancelPendingRequest(TwoFactorAuthenticationRequest.class.getName());
        service.cancelPendingRequest(DeviceInterrogationRequest.class.getName());
        service.cancelPendingRequest(DeviceAuthenticateUserRequest.class.getName());
    }

    /**
     * Receives the login facade's results for password and PIN authentication. Each path clears
     * the pending flag except showPreLoginAlert.
     */
    class AuthenticationHandler implements AuthenticationService.AuthenticationCallBack {

        @Override
        public void onAuthenticationComplete() {
            handleAuthenticationComplete();
        }

        @Override
        public void onAuthenticationFailure(PPError<AuthenticationService.AuthenticationErrors> ppErrorTag) {
            // Only non-Success codes reset the state and show a message; failTransaction below
            // runs in every case.
            if (ppErrorTag.getErrorCode() != AuthenticationService.AuthenticationErrors.Success) {
                Logging.i(Logging.LOG_PREFIX, "Error during login. Code: " + ppErrorTag.getDetailErrorCode()
                        + "Message: " + ppErrorTag.getDetailedMessage());

                LoginPresenter.this.clearPendingRequestFlag();
                LoginPresenter.this.reportPageViewError();
                LoginPresenter.this.hideLoadingDialog();
                // LockedAccount and MaxIncorrectLoginAttempts share one message.
                // MissingHardTokenPin shows two notifications chosen by mode. Unmatched codes show
                // a dialog with the detail error code appended.
                switch (ppErrorTag.getErrorCode()) {
                    case BadUserCredentials:
                        _controller.showNotification(R.string.err_10803);
                        break;
                    case NoNetworkAvailable:
                        _controller.showNoNetworkAvailableAlert();
                        break;
                    case GeneralException:
                        _controller.showNotification(R.string.err_10800);
                        break;
                    case LockedAccount:
                    case MaxIncorrectLoginAttempts:
                        _controller.showNotification(R.string.err_LockedUser);
                        break;
                    case MissingHardTokenPin:
                        if (_model.isPasswordLogin.value()) {
                            _controller.showNotification(R.string.err_MissingHardTokenPin);
                            _controller.showNotification(R.string.err_10804);
                        } else {
                            _controller.showNotification(R.string.err_PhonePinSecurityKeyDisabled);
                            _controller.showNotification(R.string.err_10804);
                        }
                        break;
                    case GoToWeb:
                        _controller.showNotification(R.string.err_10804);
                        break;
                    default:
                        _view.showUnknownErrorDialog(_context.getString(R.string.err_10800) + " "
                                + _context.getString(R.string.ActivityView_ErrorDetails) + ": "
                                + ppErrorTag.getDetailErrorCode());
                        break;
                }
            }
            _trackingDispatcher.failTransaction("login");
        }

        @Override
        public void onTwoFactorAuthenticationRequired(AuthenticationResponseDTO twoFARequiredResponse) {
            LoginPresenter.this.clearPendingRequestFlag();
            LoginPresenter.this.hideLoadingDialog();
            _controller.goToTwoFactorAuthentication(twoFARequiredResponse);
        }

        @Override
        public void onAuthenticationChallangeCallBack() {
            LoginPresenter.this.clearPendingRequestFlag();
        }

        @Override
        public void showPreLoginAlert(List<String> alertCodes) {
            if (!alertCodes.isEmpty()) {
                _featureMapService.getAppAlertMessage(alertCodes.get(0), new AppAlertHandler());
            }
        }

    }

    /**
     * Runs after handleMerchantInit. With an unconfirmed email the flow stops with a notice.
     * Otherwise it starts the compatibility check, which registers for eligibility results. If the
     * eligibility check already finished, it navigates right away. If not,
     * onSwiperEligibiltyCheckComplete navigates later.
     */
    class MerchantInitializeHandler implements DefaultResponseHandler<IMerchant,
            PPError<PPError.BasicErrors>> {

        @Override
        public void onSuccess(IMerchant merchantData) {
            doPostLoginReporting();

            IMerchant activeMerchant = _merchantService.getActiveUser();

            if(activeMerchant.hasUnconfirmedEmail()) {

                LoginPresenter.this.clearPendingRequestFlag();
                LoginPresenter.this.hideLoadingDialog();
                _controller.showUnconfirmedEmail();
            }
            else {
                doCompatibilityCheck();

                if("GB".equals(activeMerchant.getCountry().getCode())) {
                    // Default tax rates are added only for GB merchants, and only when the first
                    // default rate is not already stored.
                    addDefaultTaxRates(Constants.DEFAULT_TAX_VALUES_GB); //add default tax values
                }

                if (SwiperCompatibilityService.finishedEligibilityCheck) {
                    LoginPresenter.this.clearPendingRequestFlag();
                    goToNextScreen();
                }

            // Ends the login transaction only on the path without an unconfirmed email.
            _trackingDispatcher.endTransaction("login");
            }
        }

        @Override
        public void onError(PPError<PPError.BasicErrors> merchantInitError) {
            clearPendingRequestFlag();
            reportPageViewError();
            hideLoadingDialog();
            _controller.showNotification(R.string.err_10851);
            _trackingDispatcher.failTransaction("login");
        }
    }

    /**
     * Closes the drawer, switches mode, which clears entered data, and then fills in the selected
     * login. The password always starts empty. A non-empty saved environment is persisted under
     * "stagingname" and applied; an empty one leaves the current environment unchanged.
     */
    public void onPreviousLoginSelected(PreviousLoginInfo loginInfo) {

        _controller.toggleOptionsDrawer();
        boolean isPasswordLogin = loginInfo.isPasswordLogin();
        setLoginViewOptions(isPasswordLogin); //this will blow away any entered information
        if (isPasswordLogin) {
            _view.goToEmailLogin();
        } else {
            _view.goToPinLogin();
        }
        String username = loginInfo.getUsername();

        _model.isPasswordLogin.set(isPasswordLogin);
        _model.displayName.set(loginInfo.getDisplayName());
        _model.email.set(username);
        _model.password.set("");
        setLogo(loginInfo);

        //persist and apply the environment saved with the selected login
        if (StringUtils.isNotEmpty(loginInfo.getEnvironment())) {
            SharedPreferenceUtil.setPreference(MyApp.getAppContext(),
                    "stagingname", loginInfo.getEnvironment());
            updateCurrentEnvironment(loginInfo.getEnvironment());
        }
    }

    /**
     * Only asks the view to confirm. The deletion itself comes back as a
     * DELETE_PREVIOUS_LOGIN_PRESSED event.
     */
    public void onPreviousLoginLongSelected(PreviousLoginInfo loginInfo) {
        _view.showDeletePreviousUser(loginInfo);
    }

    /**
     * Shows the fetched pre-login alert text; errors are ignored, so no alert appears.
     */
    private class AppAlertHandler implements DefaultResponseHandler<String, PPError<PPError.BasicErrors>> {
        @Override
        public void onSuccess(String message) {
            _view.showAppAlert(message);
        }

        @Override
        public void onError(PPError<PPError.BasicErrors> error) {

        }
    }


}
