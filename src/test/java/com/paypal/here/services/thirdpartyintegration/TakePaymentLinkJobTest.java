package com.paypal.here.services.thirdpartyintegration;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.charge.ChargeActivity;
import com.paypal.here.activities.selectpaymentmethod.Checkout;

import localserver.LocalServer;
import localserver.Recorded;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Job: another app asks for a payment through the takePayment link (its order as an invoice, the
 * tenders it accepts, the URL to return to): the cart comes prefilled, only those tenders are
 * offered, and the calling app's return URL is opened after the payment and after a cancel; an
 * invoice that fails the checks shows its first error and is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class TakePaymentLinkJobTest {
    private static final String TEA = "{\"name\":\"Tea\",\"quantity\":\"1\",\"unitPrice\":\"2.50\"}";

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void linkedOrderIsPaidOrCanceledAndTheCallerIsReturnedTo() throws Exception {
        // the calling app, installed on the phone, opens bakery:// links
        ComponentName bakery = new ComponentName("com.example.bakery", "com.example.bakery.OrderDone");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(bakery);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("bakery");
        packages.addIntentFilterForActivity(bakery, links);

        AppDriver app = Checkout.logIn();
        app.launch(link("\"number\":\"A-17\",\"payerEmail\":\"ann@example.com\",\"itemList\":{\"item\":["
                + "{\"name\":\"Muffin\",\"quantity\":\"2\",\"unitPrice\":\"3.25\"}," + TEA + "]}"));
        app.current(ChargeActivity.class);
        assertEquals("$9.00", app.text(R.id.total));
        app.tap("Charge");
        assertTrue(app.shows("Cash") && app.shows("Check"));
        assertFalse(app.shows("Card") || app.shows("Invoice"));
        app.tap("Cash");
        app.type(R.id.cash_received, "1000");
        app.tap("Next");
        app.tap("No receipt");
        app.click(R.id.next_order);
        assertEquals(asList("CASH 9.00 MarkedAsPaid"), Recorded.payments(Checkout.EMAIL));
        String paid = app.outside().get(0).getDataString();
        assertTrue(paid, paid.matches("bakery://done\\?Type=CASH&Number=A-17&InvoiceId=[^&]+&Email=ann@example.com"));
        assertEquals("$0.00", app.text(R.id.total));

        // canceled: the sale cleared with a long press on the keypad's delete key
        app.launch(link("\"number\":\"A-18\",\"itemList\":{\"item\":[" + TEA + "]}"));
        assertEquals("$2.50", app.text(R.id.total));
        app.longClick(R.id.button_delete);
        assertEquals("bakery://done?Type=UNKNOWN&Number=A-18", app.outside().get(1).getDataString());

        // a bad payer email and phone: the first error is shown, the order is not taken in
        app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link("\"number\":\"A-19\",\"payerEmail\":\"ann@\","
                + "\"itemList\":{\"item\":[" + TEA + "]}").getDataString() + "&payerPhone=12")));
        assertEquals("The invoice could not be loaded.\nPlease enter a valid email address.\n", ShadowToast.getTextOfLatestToast());
        assertEquals("$0.00", app.text(R.id.total));
    }

    /** The takePayment link for an invoice of these fields (cash and check accepted). */
    private static Intent link(String invoiceFields) {
        String invoice = "{\"paymentTerms\":\"DueOnReceipt\"," + invoiceFields + "}";
        return new Intent(Intent.ACTION_VIEW, Uri.parse("paypalhere://takePayment?accepted=cash,check&returnUrl="
                + Uri.encode("bakery://done?") + "&invoice=" + Uri.encode(invoice)));
    }
}
