/*
 * Activity that hosts the login screen and carries out the navigation and dialogs the presenter
 * asks for. initComponents builds the model, both views and the presenter, hooks them together,
 * puts the main view and the options view into one drawer layout, and must run before the
 * lifecycle, drawer and back-key methods, which use the presenter and drawer it sets. Lifecycle
 * callbacks and results from the debug-account and two-factor screens are passed back to the
 * presenter. Page, error and link reports are forwarded to the tracking dispatcher.
 */
package com.paypal.here.activities.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.android.base.util.SharedPreferenceUtil;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.charge.ChargeActivity;
import com.paypal.here.activities.getaccount.GetAccount;
import com.paypal.here.activities.login.twofa.phone.TwoFactorAuthenticationCodeController;
import com.paypal.here.activities.onboarding.mweb.NotEligibleController;
import com.paypal.here.activities.onboarding.mweb.OnboardingController;
import com.paypal.here.activities.onboarding.mweb.SignUpController;
import com.paypal.here.activities.passrecover.ForgotPasswordController;
import com.paypal.here.commons.RequestCodes;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.onboarding.OnboardingUtils;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.services.compatibility.SwiperCompatibilityService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.newlogin.oauth.AuthenticationResponseDTO;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.here.util.DeviceUtils;
import com.paypal.here.util.OnBoardingUtils;
import com.paypal.here.util.SystemUtils;
import com.paypal.here.util.Toaster;
import com.paypal.merchant.sdk.internal.service.LocationService;

public class LoginController extends DefaultController<LoginModel> implements Login.Controller,
        FPTIInstrumentation {

    /**
     * Taken from the application services. It is ended when the back key leaves this screen.
     */
    private final LocationService _locationService = _applicationServices.locationService;

    private final IMerchantService _merchantService = _domainServices.merchantService;

    private LoginView _loginView;
    private LoginOptionsView _optionsView;
    private LoginPresenter _presenter;

    /**
     * Assigned in initComponents only after setContentView, so it is null before that.
     */
    private DrawerLayout _drawerLayout;

    @Override
    public void onResume() {
        super.onResume();
        // Unlike onDestroy, this and onStop call the presenter without a null check, so they rely
        // on initComponents having run.
        _presenter.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        _presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (_presenter != null) {
            _presenter.onDestroy();
        }
    }

    @Override
    public void initComponents() {
        _model = new LoginModel();

        _loginView = LoginViewFactory.createLoginView(this, _domainServices.featureMapService);
        _optionsView = new LoginOptionsView(this);
        // The controller is passed twice because it is both the navigation controller and the FPTI
        // instrumentation sink.
        _presenter = new LoginPresenter(_model, _loginView, _optionsView,
                this, _domainServices, _applicationServices, this);

        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View parentLayoutView =
                inflater.inflate(R.layout.layout_login_container, null);
        FrameLayout contentLayout = (FrameLayout) parentLayoutView.findViewById(R.id.content);
        FrameLayout rightLayout = (FrameLayout) parentLayoutView.findViewById(R.id.options);

        // Wires model, presenter and both views before their root views are placed into the
        // container frames below.
        MVPFactory.hookupMVP(this, _model, _presenter, _loginView, _optionsView);

        contentLayout.addView(_loginView.getView());
        rightLayout.addView(_optionsView.getView());

        // Must come before the drawer lookup, because the activity's findViewById only searches
        // the content view that has been set.
        setContentView(parentLayoutView);

        _drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
    }

    @Override
    protected void checkLocation() {
        // No location check on the login screen
    }

    @Override
    public void goToGetAccount() {
        // Request code GET_ACCOUNT is matched in onActivityResult to read the debug account data
        // GetAccount returns.
        startActivityForResult(new Intent(this, GetAccount.class), RequestCodes.GET_ACCOUNT);
    }

    @Override
    public void goToNewUserOB() {
        // The login activity is not finished, so the back key returns here from sign-up.
        Intent signupIntent = new Intent(this, SignUpController.class);

        // Adds the typed email only for password login with a non-empty address.
        setEmailOnIntent(signupIntent);
        signupIntent.putExtra(OnboardingController.Extra.URL.name(), OnboardingUtils.NU_ONBOARDING_URL);

        // The keyboard is hidden before the screen changes.
        DeviceUtils.hideKeyboardFor(_loginView.getView(), this);
        startActivity(signupIntent);
    }

    @Override
    public void goToTwoFactorAuthentication(AuthenticationResponseDTO authResponseObject) {
        Intent intent = new Intent(this, TwoFactorAuthenticationCodeController.class);
        intent.putExtra("token_identifier_json_array",
                authResponseObject.getTwoFaTokenIdentifier().toString());
        intent.putExtra("nonce", authResponseObject.getNonce());
        // Request code TWO_FA_FINISHED completes authentication through the presenter, but only on
        // RESULT_OK. Other results are ignored.
        startActivityForResult(intent, RequestCodes.TWO_FA_FINISHED);
    }

    @Override
    public void showContactCustomerService() {
        CharSequence[] charSequence = {
                getResources().getString(R.string.CallCustomerService_Action),
                getResources().getString(R.string.SendEmail_Action)};

        PPHDialog.AlertDialogBuilder dialog = new PPHDialog.AlertDialogBuilder(this);
        dialog.setTitle(getResources().getString(R.string.ContactCustomerService));
        dialog.setItems(charSequence, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Index 0 is the call item and index 1 the email item, matching the order of the
                // array above. The dialog is dismissed before either action starts, and any other
                // index does nothing.
                if (which == 0) {
                    PPHDialog.dismiss();
                    callCustomerService();
                } else if (which == 1) {
                    PPHDialog.dismiss();
                    sendEmail();
                }
            }
        });

        dialog.show();
    }

    @Override
    public void toggleOptionsDrawer() {
        // Closes the right drawer when it is open and opens it otherwise.
        if(isOptionsDrawerOpen()) {
            _drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            _drawerLayout.openDrawer(Gravity.RIGHT);
        }
    }

    @Override
    public boolean isOptionsDrawerOpen() {
        return _drawerLayout.isDrawerOpen(Gravity.RIGHT);
    }

    @Override
    public void goToMandatoryUpgrade() {
        PPHDialog.AlertDialogBuilder dialog = new PPHDialog.AlertDialogBuilder(this);

        dialog.setTitle(R.string.CriticalUpdateTitle);
        dialog.setMessage(R.string.CriticalUpdateBody);
        dialog.setPositiveButton(R.string.update_button_title,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PPHDialog.dismiss();
                        MyApp.getApplicationServices().appStatusService.goToGooglePlay(
                                LoginController.this);
                        finish();
                    }
                });
        dialog.setNegativeButton(R.string.CloseApp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PPHDialog.dismiss();
                MyApp.logoutCurrentUser();
                finish();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void showUnconfirmedEmail() {
        PPHDialog.AlertDialogBuilder dialog = new PPHDialog.AlertDialogBuilder(this);
        dialog.setTitle(R.string.UnconfirmedEmail_Title);
        dialog.setMessage(R.string.UnconfirmedEmail_Error);
        dialog.setPositiveButton(R.string.OK, null);
        dialog.show();
    }

    @Override
    public void showNoNetworkAvailableAlert() {
        PPHDialog.AlertDialogBuilder dialog = new PPHDialog.AlertDialogBuilder(this);
        dialog.setMessage(getString(R.string.NetworkNotReachable));
        dialog.setPositiveButton(getString(R.string.OK), null);
        dialog.show();
    }

    @Override
    public void closeApp() {
        MyApp.logoutCurrentUser();
        finish();
    }

    @Override
    public void goToPasswordRecovery() {
        Intent intent = new Intent(this, ForgotPasswordController.class);
        startActivity(intent);
    }

    @Override
    public void goToCheckout() {
        Intent intent = new Intent(this, ChargeActivity.class);
        // CLEAR_TOP removes activities above an existing checkout screen, and finish removes
        // login, so back from checkout does not return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("startedByLogin", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void goToFirstTimeSetup() {
        SwiperCompatibilityService swiperCompatibilityService =
                _domainServices.swiperCompatibilityService;
        // The first onboarding screen is chosen from the swiper compatibility state and the
        // merchant service.
        Class<?> firstOnboardingScreen = OnBoardingUtils.getFirstScreenForNativeOnboarding(
                swiperCompatibilityService, _domainServices.merchantService, this);

        startActivity(new Intent(this, firstOnboardingScreen));
        finish();
    }

    @Override
    public void showSecondaryLoginFailed() {
        PPHDialog.AlertDialogBuilder dialog = new PPHDialog.AlertDialogBuilder(this);
        dialog.setTitle(R.string.PrimaryAccountErrorTitle);
        dialog.setMessage(R.string.PrimaryAccountErrorDetail);
        dialog.setPositiveButton(R.string.OK, null);
        dialog.show();
    }

    @Override
    public void goToIneligibleMerchant() {
        Intent ineligibleIntent = new Intent(this, NotEligibleController.class);
        Optional<String> actionUrl = _domainServices.merchantService.getActiveUser().getActionUrl();

        setEmailOnIntent(ineligibleIntent);
        // The URL extra is added only when the active merchant has an action URL, but the screen
        // is opened either way.
        if (actionUrl.hasValue()) {
            ineligibleIntent.putExtra(OnboardingController.Extra.URL.name(), actionUrl.getValue());
        }

        DeviceUtils.hideKeyboardFor(_loginView.getView(), this);
        startActivity(ineligibleIntent);
    }

    @Override
    public void goToRestrictedMerchant() {
        Intent intent = new Intent(this, OnboardingController.class);
        Optional<String> optionalUrl =
                _domainServices.merchantService.getActiveUser().getActionUrl();
        if (optionalUrl.hasValue()){
            String actionUrl = optionalUrl.getValue();
            intent.putExtra(OnboardingController.Extra.URL.name(), actionUrl);

            DeviceUtils.hideKeyboardFor(_loginView.getView(), this);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void showOnboardingWarningMsg(){
        Toaster.longToast(getResources().getString(R.string.Onboard_RequiresPrimary), this);
    }

    @Override
    public void goToNativeOnboarding(Class<?> activity){
        startActivity(new Intent(this, activity));
        finish();
    }

    @Override
    public void forceFirstTimeSetup() {
        Intent intent = new Intent(this, OnboardingController.class);
        intent.putExtra(OnboardingController.Extra.URL.name(),
                "https://stage.example/webapps/mobilemerchant/page/mpa/ob/geturl?session_token={SLIMTOKEN}&vid={APPGUID}&isNative=true&device={ios|android}&appVersion={nativeAppVersion}");
        DeviceUtils.hideKeyboardFor(_loginView.getView(), this);
        startActivity(intent);
    }

    @Override
    public void goToOnboarding() {
        Intent intent = new Intent(this, OnboardingController.class);
        String emailOnboardUrl = SharedPreferenceUtil.getStringPreference(this,
                "emailonboardurl", "");
        setEmailOnIntent(intent);
        // An onboarding link saved from an email takes precedence
        if (StringUtils.isNotEmpty(emailOnboardUrl)) {
            intent.putExtra(OnboardingController.Extra.URL.name(), emailOnboardUrl);
            Logging.i("APPH", "Loading Onboarding Link from Email " + emailOnboardUrl);
            //reset since it shouldn't stay around
            SharedPreferenceUtil.setPreference(this, "emailonboardurl", "");
        } else {
            // otherwise use the active merchant's action URL
            Optional actionUrl = _domainServices.merchantService.getActiveUser().getActionUrl();
            if (actionUrl.hasValue()) {
                intent.putExtra(OnboardingController.Extra.URL.name(), (String) actionUrl.getValue());
                Logging.i("APPH", "Loading Onboarding Link " + (String) actionUrl.getValue());
            }
        }

        DeviceUtils.hideKeyboardFor(_loginView.getView(), this);
        // Example: if the saved link is set, it is used and cleared, so a second call falls back
        // to the merchant's action URL.
        startActivity(intent);
    }

    @Override
    public void checkCompatibilityStatusChanged() {
        SwiperCompatibilityService swiperCompatibilityService =
                _domainServices.swiperCompatibilityService;

        // The card reader eligibility update runs only when the mailer screen has not been shown
        // and an update is required.
        if (!swiperCompatibilityService.isSwiperMailerScreenShown() &&
                swiperCompatibilityService.isSwiperEligibilityUpdateRequired()){
            swiperCompatibilityService.updateCardReaderEligibility(_merchantService);
        }

        // Records that the device model became compatible, so later code can react to it.
        if (swiperCompatibilityService.isModelNewlySupported()){
            swiperCompatibilityService.setModelBecameCompatible(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For GET_ACCOUNT, RESULT_OK carries debug account extras. Any other result re-applies the
        // current API server, so the presenter's environment stays in sync after a cancel.
        if (requestCode == RequestCodes.GET_ACCOUNT) {
            if (resultCode == RESULT_OK) {
                getDebugData(data);
            } else {
                _presenter.updateCurrentEnvironment(
                        _applicationServices.appStatusService.getAPIServer());
            }
        } else if (requestCode == RequestCodes.TWO_FA_FINISHED && resultCode == RESULT_OK) {
            _presenter.handleAuthenticationComplete();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press with the drawer open only closes the drawer. The next one notifies
        // the presenter, stops location updates and then runs the default back behaviour.
        if (isOptionsDrawerOpen()) {
            toggleOptionsDrawer();
        } else {
            _presenter.onBackKeyPressed();
            _locationService.endLocationService();
            super.onBackPressed();
        }
    }

    protected void setEmailOnIntent(Intent intent) {
        // For example, in PIN login mode, or with an empty email, no "email_address" extra is
        // added even if the model holds a value.
        if (_model.isPasswordLogin.value() && StringUtils.isNotEmpty(_model.email.value())) {
            intent.putExtra("email_address", _model.email.value());
        }
    }

    /**
     * Reads the extras GetAccount returns on RESULT_OK.
     */
    private void getDebugData(android.content.Intent data){
        String accountName = data.getStringExtra("accountname");
        String accountPassword = data.getStringExtra("debugpassword");
        String environment = data.getStringExtra("stagingname");

        // Account status is reset only when both name and password are non-empty.
        if (StringUtils.isNotEmpty(accountPassword) && StringUtils.isNotEmpty(accountName)) {
            _presenter.resetAccountStatusForDebugMenu();
        }
        // These are set whatever the check above found, so a missing extra stores null from
        // getStringExtra into the model.
        _model.email.set(accountName);
        _model.password.set(accountPassword);
        _presenter.updateCurrentEnvironment(environment);
    }

    private void callCustomerService() {
        // Held in a final local so the OK listener below can use the same merchant.
        final IMerchant merchant = _merchantService.getActiveUser();
        PPHDialog.AlertDialogBuilder alertDialogBuilder = new PPHDialog.AlertDialogBuilder(this);
        alertDialogBuilder.setTitle(getResources().getString(
                R.string.CallCustomerService_Action));
        // The number is shown for confirmation, and dialling starts only after OK. Cancel just
        // closes the dialog.
        alertDialogBuilder.setMessage(SystemUtils.getCustomerServiceNumber(merchant));
        alertDialogBuilder.setPositiveButton(R.string.OK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PPHDialog.dismiss();
                SystemUtils.callCustomerService(merchant, LoginController.this);
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.Cancel, null);
        alertDialogBuilder.show();
    }

    private void sendEmail() {
        SystemUtils.sendCustomerServiceEmail(_merchantService.getActiveUser(), this);
    }

    @Override
    public void reportPageView(Pages newPage) {
        _trackingDispatcher.logPageView(newPage);
    }

    @Override
    public void reportErrorPageView(Errors errorPage) {
        _trackingDispatcher.logErrorPageView(errorPage);
    }

    @Override
    public void reportLinkClick(Links link) {
        _trackingDispatcher.logLink(link);
    }

    @Override
    public void showNotification(int messageId) {
        // messageId is a string resource. The long toast is shown centred on the screen.
        Toast toast = Toast.makeText(this, messageId, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
