/*
 * Drives the debug build's tools through the screens against a local fake server, which is started
 * before and stopped after every test. Each test sets the shared driver itself, either from a
 * logged-in merchant session or from a bare launch, then steps screen by screen and asserts the
 * current activity before acting on it. Checks cover both what the screens show and the app-wide
 * services the tools change: the swiper compatibility flag, the printer configuration, the canned
 * response chosen per request and the active merchant.
 */
package com.paypal.here.activities.debug;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import com.paypal.here.AppDriver;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.DebugMenu;
import com.paypal.here.activities.MerchantSession;
import com.paypal.here.activities.SetupInfo;
import com.paypal.here.activities.cardreader.CardReaderJobsTest;
import com.paypal.here.activities.cardswipedebug.CardSwipeDebugController;
import com.paypal.here.activities.charge.ChargeActivity;
import com.paypal.here.activities.compatibility.DebugSwiperCompatibility;
import com.paypal.here.activities.debug.product.ProductDebugController;
import com.paypal.here.activities.genericfaqwebview.GenericFaqWebViewActivity;
import com.paypal.here.activities.getaccount.GetAccount;
import com.paypal.here.activities.login.LoginController;
import com.paypal.here.activities.reportdefect.ReportDefectController;
import com.paypal.here.activities.supportandhelp.SupportAndHelpController;
import com.paypal.here.services.AppConfigurationContext;
import com.paypal.here.services.compatibility.SwiperCompatibilityService;
import com.paypal.here.services.printing.PrintingService;

import java.io.File;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The debug build's tools (MyApp.isDebug()), reached as a tester reaches them: the Debug item of
 * the support screen's menu, the debug gesture drawn on any screen, a long press on Log in.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugJobsTest {
    /**
     * Assigned inside each test rather than in a setup method, because one test starts from the
     * splash screen and the others from a logged-in session; openSupport reads it, so it may only
     * run after the test has set it.
     */
    private AppDriver app;

    /**
     * Every request the app sends during a test is answered by this server on its default port;
     * the matching stop frees the port for the next test.
     */
    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    /**
     * Leaves the support screen on top, which the Debug menu item, the Top questions link and the
     * defect-report gesture all start from.
     */
    private void openSupport() {
        app.click(R.id.settings_ab_button);
        app.tap("Support");
        app.current(SupportAndHelpController.class);
    }

    @Test
    public void debugMenuShowsSetupInfoSwipesCompatibilityFlagsAndARating() {
        app = MerchantSession.logIn();
        openSupport();
        app.menu("Debug");
        app.current(DebugMenu.class);

        app.click(R.id.button_device_info);
        app.current(SetupInfo.class);
        // The setup info is one text block, so the check matches a whole line including its
        // newline; extra text after the environment value on that line would fail it.
        assertTrue(app.text(R.id.setup_info).contains("Envionment: stage2mb024\n"));
        app.back();

        SwiperCompatibilityService compatibility = MyApp.getDomainServices().swiperCompatibilityService;
        // The flag is read before the tap so the test holds whatever value it starts with; the tap
        // flips it, e.g. false becomes true, and the toast names the new value.
        boolean shown = compatibility.isSwiperNotSupportedScreenShown();
        app.click(R.id.button_device_compatibility_options);
        app.current(DebugSwiperCompatibility.class);
        app.tap("Swiper unsupported screen shown");
        assertEquals(!shown, compatibility.isSwiperNotSupportedScreenShown());
        assertEquals("SWIPER_UNSUPPORTED_SCREEN_SHOWN = " + !shown, ShadowToast.getTextOfLatestToast());
        app.tap("Done");
        app.current(DebugMenu.class);

        // card swipe debug: nothing in the app records a swipe, so its list is empty
        app.click(R.id.button_cardswipedebug);
        app.current(CardSwipeDebugController.class);
        assertEquals(View.VISIBLE, app.view(R.id.empty_list_notification).getVisibility());
        app.back();

        // The review flow opened from the debug menu shows the rating dialog without any sales
        // having been made.
        app.click(R.id.button_show_appreview_flow);
        assertTrue(app.shows("No rating"));
    }

    @Test
    public void debugScreenToolsTakeEffect() {
        app = MerchantSession.logIn();
        AppConfigurationContext configuration = MyApp.getApplicationServices().appConfigurationContext;
        // The same gesture the card reader tests draw; drawn over the charge screen it opens the
        // debug screen.
        app.draw(CardReaderJobsTest.DEBUG_GESTURE);
        app.current(DebugActivity.class);

        // printer simulator on and off again
        app.tap("Printer simulator");
        assertEquals("Printer SIM is Enabled", app.text(R.id.toggle_printer_simulator));
        // Enabling the simulator also sets the configured printer type, and disabling it again
        // clears only the simulator flag that is checked.
        assertEquals(PrintingService.PrinterType.INCROSS, configuration.getPrinterType());
        app.tap("Printer SIM is Enabled");
        assertEquals("Printer SIM is Disabled", app.text(R.id.toggle_printer_simulator));
        assertFalse(configuration.isPrinterSimulatorEnabled());

        // the requests heads-up display names each request the app sends
        app.tap("Tracking heads-up display");
        app.click(R.id.enabled_requests_hud);
        app.back();

        // product lookup by barcode, on the server's product table
        app.tap("Test product search");
        app.current(ProductDebugController.class);
        // The expected image URL is the local server's path built from the same barcode, so the
        // lookup was answered by that server.
        app.type(R.id.barcode, "081234500030");
        app.click(R.id.search_button);
        assertEquals("http://127.0.0.1:8642/products/081234500030.png", app.text(R.id.product_url));
        assertTrue(app.shows("MiloProductSearch"));
        app.back();

        // network mission control lists the fake server's responses; a choice is kept per request
        app.tap("Network mission control");
        app.current(NetworkMissionControl.class);
        assertEquals("MerchantInitialize", app.text(R.id.response_name));
        Spinner responses = app.view(R.id.response_spinner);
        // The spinner lists the fake server's responses for the request named above, in this
        // order.
        assertEquals(asList("GB", "US"), asList(responses.getItemAtPosition(0), responses.getItemAtPosition(1)));
        responses.setSelection(0);
        // Settling before reading the configuration lets the selection listener store the choice,
        // keyed by the request name, here "MerchantInitialize" mapped to "GB".
        app.settle();
        assertEquals("GB", configuration.getResponseType("MerchantInitialize"));
        app.back();

        // FAQs from this machine
        app.tap("FAQs from this machine");
        app.type(R.id.local_host_ip, "127.0.0.1");
        // Two Backs close the host field's screen and the debug screen, returning to the charge
        // screen so Support can be reached normally.
        app.back();
        app.back();
        app.current(ChargeActivity.class);
        openSupport();
        app.tap("Top questions");
        app.current(GenericFaqWebViewActivity.class);
        // The FAQ page now loads from the typed address on port 4000 instead of the usual FAQ
        // host.
        assertTrue(shadowOf((WebView) app.view(R.id.webview)).getLastLoadedUrl()
                .startsWith("http://127.0.0.1:4000/redir.html?page_id=top_faqs"));
    }

    @Test
    public void defectReportMailsAScreenshot() {
        app = MerchantSession.logIn();
        openSupport();
        // Drawn over the support screen, the gesture offers the defect report; sending it must
        // return to this same screen.
        app.draw(CardReaderJobsTest.DEBUG_GESTURE);
        app.tap("Report a defect");
        app.current(ReportDefectController.class);
        app.click(R.id.send_defect_report);
        // one report screen, closed by its send
        app.current(SupportAndHelpController.class);
        // The first intent the app sent outside itself is a chooser, with the send intent wrapped
        // in its EXTRA_INTENT.
        Intent mail = app.outside().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("image/png", mail.getType());
        Uri screenshot = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // A non-empty file behind the attached URI shows that a screenshot was actually written.
        assertTrue(new File(screenshot.getPath()).length() > 0);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Screenshot taken on: "));
    }

    @Test
    public void testAccountFromTheServerSwitchLogsIn() {
        app = new AppDriver();
        app.launch();
        // The first click leaves the splash for the login screen, whose button has the same id;
        // only the long press there opens the test-account screen.
        app.click(R.id.login);
        app.longClick(R.id.login);
        app.current(GetAccount.class);
        // The account is fetched from the local server and its e-mail prefilled on the login
        // screen.
        app.click(R.id.get_account);
        app.current(LoginController.class);
        assertEquals("tester01-us@example.com", app.text(R.id.login_email));
        app.click(R.id.login);
        // Clears the screens the app shows after a first login so the merchant service holds the
        // logged-in user.
        CardReaderJobsTest.pastStartScreens(app);
        assertEquals("Test Shop", MyApp.getDomainServices().merchantService.getActiveUser().getBusinessName());
    }
}
