/*
 * Declares the contracts between the login screen's parts: the controller does navigation, dialogs
 * and the options drawer, the presenter reacts to login and drawer events, the main view renders
 * input state and errors, and the options view shows the login-mode choice. LoginController
 * implements Controller and builds the presenter, LoginView and LoginOptionsView. Views report
 * user actions to the presenter as LoginActions events.
 */
package com.paypal.here.activities.login;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.here.domain.merchant.PreviousLoginInfo;
import com.paypal.here.services.newlogin.oauth.AuthenticationResponseDTO;

public interface Login {

    interface Controller extends NavigationController {

        void showNoNetworkAvailableAlert();

        void goToNewUserOB();

        void goToGetAccount();

        /**
         * The implementation passes the response's two-factor token identifier and nonce to the
         * code-entry screen and waits for its result.
         */
        void goToTwoFactorAuthentication(AuthenticationResponseDTO authResponseObject);

        void showContactCustomerService();

        void toggleOptionsDrawer();

        /**
         * Refers to the right-hand drawer that holds the options view.
         */
        boolean isOptionsDrawerOpen();

        void goToMandatoryUpgrade();

        void showUnconfirmedEmail();

        void closeApp();

        void goToPasswordRecovery();

        void goToOnboarding();

        void goToIneligibleMerchant();

        void checkCompatibilityStatusChanged();

        void goToCheckout();

        void goToFirstTimeSetup();

        void showSecondaryLoginFailed();

        void goToRestrictedMerchant();

        void showOnboardingWarningMsg();

        /**
         * The given activity class is started and the login screen is closed.
         */
        void goToNativeOnboarding(Class<?> activity);

        void forceFirstTimeSetup();

        /**
         * The argument is a string resource id, not a literal message.
         */
        void showNotification(int message);
    }

    interface Presenter extends IPresenter<Login.View> {

        void onOptionsClicked();

        void onOptionsDrawerOpen();

        void onOptionsDrawerClosed();

        void handleLogin();

        /**
         * LoginController calls this once the two-factor screen returns RESULT_OK.
         */
        void handleAuthenticationComplete();

        void resetAccountStatusForDebugMenu();
    }

    interface View extends IView {

        void showEmailInvalid();

        void showLoginSuggestion(String message,int clickId);

        void showPasswordInvalid();

        void renderScreenPadding();

        void dismissKeyboard();

        void showDeletePreviousUser(PreviousLoginInfo currentSelectedGuestUser);

        void showUnknownErrorDialog(String errorMessage);

        void dismissAlertDialog();

        void toggleLoginProgressIndicator(boolean toggle);

        void toggleOptionsDrawerHints(boolean toggle);

        void goToEmailLogin();

        void goToPinLogin();

        void createSignUpButtonVisibilityListener();

        void showAppAlert(String alertMessage);

        /**
         * Events that views send through their listener. The options view sends
         * SWITCH_TO_EMAIL_LOGIN and SWITCH_TO_PHONE_LOGIN when a mode row is tapped.
         */
        enum LoginActions implements EventType {
            LOGIN_PRESSED, DELETE_PREVIOUS_LOGIN_PRESSED, FORGOT_PASSWORD_PRESSED, FAQS_PRESSED,
            LOGIN_LONG_PRESSED, SWITCH_USERS, SWITCH_TO_EMAIL_LOGIN, SWITCH_TO_PHONE_LOGIN, REMEMBER_ME, FORGET_ME, ALERT_REMIND_ME
        }
    }

    interface Options extends IView {

        void goToEmailLogin();

        void goToPinLogin();

        void updateAdapterAndHint();

    }

}
