/*
 * Exercises the jobs on the Support screen: FAQ sections shown in a web view, calling or emailing
 * customer service, sending feedback, and opening legal and learn-more pages outside the app.
 * Before each test the local server is started, the example merchant logs in and Support is opened
 * from the nav menu, so every test begins on SupportAndHelpController. Intents the app hands to
 * other apps are read in the order they were sent from app.outside(), and the feedback the server
 * received is read from Recorded.feedback().
 */
package com.paypal.here.activities.supportandhelp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.MerchantSession;
import com.paypal.here.activities.genericfaqwebview.GenericFaqWebViewActivity;
import com.paypal.here.activities.legalagreements.LegalAgreementsActivity;
import com.paypal.here.activities.sendfeedback.FeedbackController;

import java.util.Collections;
import java.util.List;

import localserver.LocalServer;
import localserver.Recorded;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The help and support jobs, from the nav menu's Support row, for the example US merchant. */
@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest {
    /**
     * Set again by the setup for each test, so no test sees another test's screens.
     */
    private AppDriver app;

    @Before
    public void logInAndOpenSupport() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
        app = MerchantSession.logIn();
        app.click(R.id.settings_ab_button);
        app.tap("Support");
        app.current(SupportAndHelpController.class);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void eachFaqSectionOpensInTheWebView() {
        // Each pair holds a row label and the page_id its FAQ URL must carry; back() returns to
        // Support after each check so the next row can be tapped.
        for (List<String> section : asList(asList("Top questions", "top_faqs"), asList("Business setup", "biz_setup"),
                asList("Taking payments", "taking_payments"))) {
            app.tap(section.get(0));
            app.current(GenericFaqWebViewActivity.class);
            String page = shadowOf((WebView) app.view(R.id.webview)).getLastLoadedUrl();
            assertTrue(page, page.contains("page_id=" + section.get(1) + "&lang=en&platform=android&region=US"));
            app.back();
        }
    }

    @Test
    public void customerServiceIsCalledOrMailed() {
        app.click(R.id.contact_customer_service_button);
        app.tap("Call customer service");
        // The first outgoing intent opens the dialer with the number (ACTION_DIAL) and does not
        // place the call.
        Intent call = app.outside().get(0);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:1-888-555-0199", call.getDataString());

        app.click(R.id.contact_customer_service_button);
        app.tap("Email customer service");
        // The email intent is the second one sent out in this test, and the mailto SENDTO intent
        // travels inside it as its EXTRA_INTENT.
        Intent mail = app.outside().get(1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void feedbackTicketReachesTheServerAndAnEmptyOneIsNotSent() {
        app.click(R.id.send_feedback_button);
        app.current(FeedbackController.class);
        // Send stays off while the box is empty
        app.click(R.id.ab_right_button);
        // Still on the feedback screen with nothing recorded, so a tap while the box is empty
        // sends nothing.
        app.current(FeedbackController.class);
        assertEquals(Collections.emptyList(), Recorded.feedback());

        app.type(R.id.feedback_box, "Receipts print twice");
        app.click(R.id.ab_right_button);
        // With text in the box, sending returns to Support, shows the thank-you toast, and the
        // server has recorded exactly that one text.
        app.current(SupportAndHelpController.class);
        assertEquals("Thank you for your feedback.", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("Receipts print twice"), Recorded.feedback());
    }

    @Test
    public void legalAgreementsAndLearnMoreOpenTheirPages() {
        app.click(R.id.legal_agreements_button);
        app.current(LegalAgreementsActivity.class);
        app.tap("Privacy Policy");
        // Index 0 is the first intent this test sends out; the policy opens as a plain ACTION_VIEW
        // of its web address.
        Intent agreement = app.outside().get(0);
        assertEquals(Intent.ACTION_VIEW, agreement.getAction());
        assertEquals("https://www.paypal.com/us/webapps/mpp/ua/privacy-full", agreement.getDataString());
        app.back();

        app.tap("Learn more");
        // The learn-more page is the second outgoing intent in this test, hence index 1.
        assertEquals("https://www.paypal.com/us/webapps/mpp/credit-card-reader-how-to", app.outside().get(1).getDataString());
    }
}
