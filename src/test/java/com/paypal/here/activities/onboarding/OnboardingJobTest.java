package com.paypal.here.activities.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.webkit.WebView;

import com.paypal.here.AppDriver;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.charge.ChargeActivity;
import com.paypal.here.activities.compatibility.unsupported.SwiperNotSupportedController;
import com.paypal.here.activities.login.LoginController;
import com.paypal.here.activities.onboarding.cardreadermailer.AccountConfigCardReaderController;
import com.paypal.here.activities.onboarding.fulfillment.OnboardingFulfillmentConfirmationController;
import com.paypal.here.activities.onboarding.fulfillment.OnboardingFulfillmentController;
import com.paypal.here.activities.onboarding.mweb.SignUpController;
import com.paypal.here.activities.onboarding.ordercardreader.OrderCardReaderController;
import com.paypal.here.activities.onboarding.settings.OnboardingSettingsController;
import com.paypal.here.activities.onboarding.setupcomplete.SetupCompleteController;
import com.paypal.here.activities.onboarding.taxsettings.OnboardingTaxSettingsController;
import com.paypal.here.activities.onboarding.termsofuse.TermsOfUseController;
import com.paypal.here.activities.onboarding.termsofuse.emv.EMVTermsOfUseController;
import com.paypal.here.activities.onboarding.tipsettings.OnboardingTipSettingsController;
import com.paypal.here.activities.passrecover.ForgotPasswordController;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.merchant.sdk.internal.service.AllServers;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.RobolectricTestRunner;

/**
 * Account access from the app's start: the sign-up and forgot-password pages
 * in the app's web view (with the bridge the onboarding pages talk to the app through), and the
 * native onboarding of a new merchant as the login routes it.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobTest {
    private final AppDriver app = new AppDriver();
    private final IMerchantService merchants = MyApp.getDomainServices().merchantService;

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    private String page(int webViewId) {
        return shadowOf(app.<WebView>view(webViewId)).getLastLoadedUrl();
    }

    /**
     * The onboarding page on screen finishes loading and then runs its script, as the device's
     * web view does: first what the app loaded into it when it finished (its bridge), then the
     * page's own. The page's document gives only what that script uses: a script element added
     * to the head runs.
     */
    private void pageRuns(String script) {
        WebView page = app.view(R.id.onboardingwebview);
        String url = shadowOf(page).getLastLoadedUrl();
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        String injected = shadowOf(page).getLastLoadedUrl();
        assertTrue(injected.startsWith("javascript:"));
        org.mozilla.javascript.Context js = org.mozilla.javascript.Context.enter();
        try {
            js.setOptimizationLevel(-1);
            Scriptable window = js.initStandardObjects();
            ScriptableObject.putProperty(window, "ppAndroid",
                    org.mozilla.javascript.Context.javaToJS(shadowOf(page).getJavascriptInterface("ppAndroid"), window));
            js.evaluateString(window, "var added = []; var document = {"
                    + " createElement: function () { return {text: '', appendChild: function (n) { this.text += n.data; }}; },"
                    + " createTextNode: function (t) { return {data: t}; },"
                    + " getElementsByTagName: function () { return {item: function () {"
                    + " return {appendChild: function (s) { added.push(s.text); }}; }}; }};", "page", 1, null);
            js.evaluateString(window, injected.substring("javascript:".length()), "page", 1, null);
            for (Object added : (NativeArray) window.get("added", window)) {
                js.evaluateString(window, added.toString(), "bridge", 1, null);
            }
            js.evaluateString(window, script, "page", 1, null);
        } finally {
            org.mozilla.javascript.Context.exit();
        }
        app.settle();
    }

    /**
     * The phone's location provider reports a fix to the app's location service (the terms of use
     * are accepted only with one). It goes to the service itself: Robolectric gives each test a new
     * application, and the service, made once for the process, may hold an earlier test's manager.
     */
    private static void locationFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        ((LocationListener) MyApp.getApplicationServices().locationService).onLocationChanged(fix);
    }

    /** Setup complete: Done activates the account and opens the charge screen. */
    private void completeSetup() {
        app.current(SetupCompleteController.class);
        app.click(R.id.ab_right_button);
        if (app.current() instanceof SwiperNotSupportedController) {
            app.back();
        }
        app.current(ChargeActivity.class);
        assertTrue(merchants.getActiveUser().isEligible());
    }

    @Test
    public void signUpAndForgotPasswordOpenTheirPages() {
        app.launch();
        app.click(R.id.sign_up);
        app.current(SignUpController.class);
        String signUp = page(R.id.onboardingwebview);
        assertTrue(signUp, signUp.startsWith(AllServers.getUrlForApi("BaseOnboardingUrl")
                + "mobilemerchant/page/mpa/ob/geturl?vid="));
        assertTrue(signUp, signUp.contains("&device=android&") && signUp.contains("&country.x=US&"));

        // the page sends the merchant who has an account to the login
        pageRuns("$.pp().call('relogin', {email: 'merchant@example.com'});");
        app.current(LoginController.class);

        // the login screen offers the sign-up too
        app.click(R.id.login_sign_up);
        app.current(SignUpController.class);
        assertTrue(page(R.id.onboardingwebview).contains("mobilemerchant/page/mpa/ob/geturl?vid="));
        app.back();

        app.click(R.id.login_forgot_password);
        app.current(ForgotPasswordController.class);
        assertEquals(AllServers.getUrlForApi("AccountRecovery") + "us/webapps/accountrecovery/passwordrecovery",
                page(R.id.webview));
    }

    @Test
    public void signUpPageAsksThroughTheAppsDialogs() {
        app.launch();
        app.click(R.id.sign_up);
        app.current(SignUpController.class);
        // a notice with its cancel button only
        pageRuns("$.pp().call('showDialog', {title: 'Sign up', message: 'Your session ended', cancel_button_text: 'OK'});");
        assertTrue(app.shows("Your session ended"));
        app.tap("OK");
        String cancelled = page(R.id.onboardingwebview);
        assertTrue(cancelled, cancelled.endsWith(",{\"selected_button_index\":-1})"));
        // a click on a dialog button by its index answers the page the same way
        ((SignUpController) app.current())._model.doDialogBtnClick(0);
        assertEquals(cancelled.replace(":-1}", ":0}"), page(R.id.onboardingwebview));
        // a choice of two
        pageRuns("$.pp().call('actionSheet', {title: 'Business type', button_titles: ['Individual', 'Company']});");
        assertTrue(app.shows("Individual"));
        assertTrue(app.shows("Company"));
    }

    @Test
    public void newMerchantOrdersItsFreeReaderAndCompletesSetup() {
        app.logIn("newshop@example.com", "password3");
        app.current(TermsOfUseController.class);
        locationFix(37.3359, -121.8905);
        app.click(R.id.agree_button);

        app.current(AccountConfigCardReaderController.class);
        assertTrue(app.text(R.id.mailer_address).startsWith("77 Market Street"));
        app.click(R.id.send_card_reader);

        app.current(OnboardingSettingsController.class);
        app.click(R.id.next);
        completeSetup();
        assertEquals(0, merchants.getMerchantContext().getRemainingReaders());
        assertTrue(LocalServer.served().contains("MerchantActivate"));
    }

    @Test
    public void theTaxSettingsStepLeftBehindClosesWhenSetupCompletes() {
        app.logIn("newshop@example.com", "password3");
        app.current(TermsOfUseController.class);
        locationFix(37.3359, -121.8905);
        app.click(R.id.agree_button);
        app.click(R.id.send_card_reader);
        // the tax and tip settings steps, left in the back stack under the next screens
        Activity settings = app.current(OnboardingSettingsController.class);
        settings.startActivity(new Intent(settings, OnboardingTaxSettingsController.class));
        app.settle();
        Activity tax = app.current(OnboardingTaxSettingsController.class);
        tax.startActivity(new Intent(tax, OnboardingTipSettingsController.class));
        app.settle();
        Activity tip = app.current(OnboardingTipSettingsController.class);
        tip.startActivity(new Intent(tip, SetupCompleteController.class));
        app.settle();
        completeSetup();
        assertTrue(tax.isFinishing());
        assertTrue(tip.isFinishing());
    }

    @Test
    public void newAustralianMerchantAcceptsTheEmvTermsAndOrdersAReader() {
        app.logIn("newstore@example.com", "password4");
        app.current(EMVTermsOfUseController.class);
        locationFix(-33.8688, 151.2093);
        app.click(R.id.accept_tos_button);

        app.current(OrderCardReaderController.class);
        app.click(R.id.order_later_button);
        app.current(OnboardingFulfillmentConfirmationController.class);
        assertEquals(MyApp.getApp().getString(R.string.OrderCardReader_ReadyToAcceptPaymentOrderLater),
                app.text(R.id.confirmation_msg2));
        app.back();

        app.click(R.id.order_now_button);
        app.current(OnboardingFulfillmentController.class);
        String order = page(R.id.onboardingwebview);
        assertTrue(order, order.startsWith(AllServers.getUrlForApi("BaseOnboardingUrl") + "mobilemerchant/activation/setup?vid="));
        assertTrue(order, order.contains("&country.x=AU&"));
        // the order page hands the merchant back to the app
        pageRuns("$.pp().call('releaseToPayPalHere', {pageName: 'allDone'});");
        completeSetup();
    }
}
