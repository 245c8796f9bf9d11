/*
 * Runs the splash screen. It builds the model, view and presenter, reading the first-startup flag
 * from shared preferences, and then carries out the presenter's navigation calls. On first startup
 * the user chooses sign-up or login; otherwise the presenter goes straight to goToLogin. goToLogin
 * clears the flag so later launches skip that choice, then opens terms of service or login
 * depending on the model's shouldShowTOS. onCreate also inspects the launching intent's URI,
 * logging a referrer or storing an onboarding URL.
 */
package com.paypal.here.activities.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.android.base.util.SharedPreferenceUtil;
import com.paypal.here.MyApp;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.login.LoginController;
import com.paypal.here.activities.onboarding.mweb.OnboardingController;
import com.paypal.here.activities.onboarding.mweb.SignUpController;
import com.paypal.here.activities.tos.TermsOfServiceController;
import com.paypal.here.domain.onboarding.OnboardingUtils;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

@ReportingMetadata(SplashReportingDescriptor.class)
public class SplashController extends DefaultController<SplashModel> implements Splash.Controller {

    private SplashView _view;
    private Splash.Presenter _presenter;

    @Override
    public void initComponents() {

        _model = new SplashModel();

        _view = new SplashView();

        // Defaults to true when the key was never written, so a fresh install counts as a first
        // startup; only goToLogin writes it false.
        boolean isFirstStartup = SharedPreferenceUtil.getBooleanPreference(this, "firststartup", true);

        _presenter = new SplashPresenter(_model, _view, this, _domainServices.merchantService,
                isFirstStartup);

        setContentView(MVPFactory.hookupMVP(this, _model, _presenter, _view));
    }

    @Override
    public void goToOnboarding() {
        Intent goToOnboarding = new Intent(this, SignUpController.class);
        goToOnboarding.putExtra(OnboardingController.Extra.URL.name(), OnboardingUtils.NU_ONBOARDING_URL);
        startActivity(goToOnboarding);
        // On phones the splash is finished so back does not return to it; on other devices it
        // stays beneath the sign-up screen.
        if (MyApp.isPhone()) {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handlePassedData();
    }

    /*
     * Marks the app as having been loaded before, then goes to the terms of service or the login screen
     */
    @Override
    public void goToLogin() {

        SharedPreferenceUtil.setPreference(this, "firststartup", false);

        // The presenter sets shouldShowTOS from the server's terms requirement and whether data
        // terms were already accepted.
        Intent loginIntent = (_model.shouldShowTOS.value()) ?
                new Intent(this, TermsOfServiceController.class) :
                new Intent(this, LoginController.class);

        startActivity(loginIntent);
        this.finish();
    }

    /**
    * Handle data passed through the intent, for example signup from email.
    */
    protected void handlePassedData() {

        Intent intent = this.getIntent();
        Uri data = intent.getData();

        if (data != null) {
            // Check if this is referrer data
            if ("referer".equals(data.getHost())) {

                String referrer = data.getQueryParameter("referer");
                if (referrer != null) {
                    Logging.i("APPH", "referrer= " + referrer);
                }
            }
            else {
                // Any URI whose host is not "referer" is treated as an onboarding link: its path
                // is appended to the base onboarding URL, so a path of /start gives base +
                // "/start", stored under emailonboardurl.
                SharedPreferenceUtil.setPreference(this, "emailonboardurl",
                        AllServers.getUrlForApi("BaseOnboardingUrl") + data.getPath());
            }
        }
    }

}
