/*
 * Checks refunds started from a sale's details screen. Each test seeds sales on the local server
 * through PastSales, opens the sales activity and drives the screens with AppDriver. The server is
 * started before each test and stopped after it. The first test refunds a card sale in two steps
 * and then a cash sale in one; the second reads the SDK's cash refund response.
 */
package com.paypal.here.activities.refund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.MerchantSession;
import com.paypal.here.activities.PastSales;
import com.paypal.here.activities.salesdetails.SalesDetailsController;
import com.paypal.here.activities.thankyou.ThankYouController;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.internal.TransactionManagerImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;
import com.paypal.merchant.sdk.internal.ui.receipts.receiptoptions.ReceiptOptionsActivity;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Refunds from a sale's details: a card sale in part and then in full through the SDK's refund
 * screens, a cash sale through its own path; more than is left is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class RefundControllerTest {

    /**
     * The server must be up before PastSales seeds sales and before the app opens, because both
     * talk to it.
     */
    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    /** Asks for this amount (typed as its cents) and taps Refund. */
    private static void refund(AppDriver app, String cents) {
        // The amount is typed as digits in cents, so "100" becomes $1.00, which is the refund the
        // details screen shows afterwards.
        app.type(R.id.refund_amount, cents);
        app.click(R.id.ab_right_button);
    }

    @Test
    public void cardSalesAreRefundedInPartAndInFullAndCashOnesInFull() throws Exception {
        // The sales are seeded before the app starts so that the sales history lists both of them.
        PastSales past = PastSales.of(MerchantSession.EMAIL, MerchantSession.PASSWORD);
        past.paid("Latte", "4.50", "Cash");
        past.paid("Scone", "3.25", "CreditCard");
        AppDriver app = PastSales.openSalesActivity();
        app.tap("Sales history");

        app.tap("$3.25");
        app.click(R.id.refund_button);
        app.current(RefundController.class);
        // The refund field starts filled with the whole amount still refundable.
        assertEquals("$3.25", app.text(R.id.refund_amount));
        // 500 cents is $5.00, more than the $3.25 sale, so the refund is refused with a message
        // naming the maximum. Tapping OK leaves the amount field in place for the next try.
        refund(app, "500");
        assertEquals("You can refund up to $3.25", app.text(R.id.message));
        app.tap("OK");
        refund(app, "100");
        // A card refund ends on the SDK's receipt options screen, as a card payment does.
        app.current(ReceiptOptionsActivity.class);
        assertEquals("Refund complete", app.text(R.id.payment_complete_title));
        app.tap("No receipt");
        app.current(ThankYouController.class);
        // Next order returns to the same sale's details, not to the charge screen.
        app.click(R.id.next_order);

        app.current(SalesDetailsController.class);
        assertEquals("Partially refunded", app.text(R.id.status));
        assertEquals("$1.00", app.text(R.id.refund));
        // After the $1.00 refund, 3.25 − 1.00 leaves $2.25 as the new total and the new refundable
        // amount.
        assertEquals("$2.25", app.text(R.id.total));
        // what is left, and not a cent more
        app.click(R.id.refund_button);
        assertEquals("$2.25", app.text(R.id.refund_amount));
        // 226 cents is one cent over the $2.25 left, so this tests the exact edge of the limit.
        refund(app, "226");
        assertEquals("You can refund up to $2.25", app.text(R.id.message));
        app.tap("OK");
        // Exactly the remainder is accepted. The sale then shows Refunded, $0.00, and no refund
        // button.
        refund(app, "225");
        app.tap("No receipt");
        app.click(R.id.next_order);
        assertEquals("Refunded", app.text(R.id.status));
        assertEquals("$0.00", app.text(R.id.total));
        // An empty list of texts for the button's id means the button is no longer shown.
        assertEquals(0, app.texts(R.id.refund_button).size());
        app.back();

        app.tap("$4.50");
        app.click(R.id.refund_button);
        assertEquals("$4.50", app.text(R.id.refund_amount));
        // Nothing is typed here, so the prefilled full $4.50 is refunded.
        app.click(R.id.ab_right_button);
        app.tap("No receipt");
        app.current(ThankYouController.class);
        app.click(R.id.next_order);
        app.current(SalesDetailsController.class);
        assertEquals("Refunded", app.text(R.id.status));
        assertEquals("$4.50", app.text(R.id.refund));
    }

    /** A cash sale's refund keeps the invoice's number and link as the service answers them. */
    @Test
    public void cashRefundKeepsTheInvoiceNumberAndLink() throws Exception {
        PastSales past = PastSales.of(MerchantSession.EMAIL, MerchantSession.PASSWORD);
        String id = past.paid("Latte", "4.50", "Cash");
        // The service's invoice number is read up front, using the id that paid() returned, for
        // comparison after the refund.
        String number = past.call("/GetInvoiceDetails", "{\"invoiceID\":\"" + id + "\"}")
                .getAsJsonObject("invoice").get("number").getAsString();
        AppDriver app = PastSales.openSalesActivity();
        app.tap("Sales history");

        app.tap("$4.50");
        app.click(R.id.refund_button);
        app.click(R.id.ab_right_button);
        app.tap("No receipt");
        // The status is read from the SDK's transaction session, which requires casting to its
        // implementation class.
        InvoiceStatus status = ((TransactionManagerImpl) PayPalHereSDK.getTransactionManager())
                .getTransactionSession().getCashorCheckRefunResponseStatus();
        assertEquals(number, status.getInvoiceNumber());
        // The URL is passed as the failure message, so a failing run shows it.
        assertTrue(status.getUrl(), status.getUrl().endsWith("/invoice/" + id));
    }
}
