package com.paypal.here.activities.tip;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.PastSales;
import com.paypal.here.activities.selectpaymentmethod.Checkout;
import com.paypal.here.activities.tipordiscount.EnterTipController;
import com.paypal.merchant.sdk.internal.ui.receipts.receiptoptions.ReceiptOptionsActivity;

import localserver.LocalServer;
import localserver.Recorded;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job: with tipping on, the customer picks a tip (a preset, then another amount) and the tip is charged. */
@RunWith(RobolectricTestRunner.class)
public class TipPaymentJobTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void chosenTipIsInTheTotalCharged() {
        AppDriver app = keyInASaleWithTippingOn("2000");
        app.click(R.id.tip2);
        assertEquals("$23.60", app.text(R.id.total_due));

        app.click(R.id.other);
        app.current(EnterTipController.class);
        app.type(R.id.dollar_tip, "300");
        app.done(R.id.dollar_tip);
        app.current(AddTipController.class);
        assertEquals("$23.00", app.text(R.id.total_due));

        app.click(R.id.next_button);
        app.current(ReceiptOptionsActivity.class);
        assertEquals(asList("KEY 23.00 Paid"), Recorded.payments(Checkout.EMAIL));
    }

    /** With "No tip" the invoice that the server keeps holds no Gratuity line, only the sale's item. */
    @Test
    public void noTipAddsNoGratuityLine() throws Exception {
        AppDriver app = keyInASaleWithTippingOn("2000");
        app.click(R.id.no_tip);
        assertEquals("$20.00", app.text(R.id.total_due));
        app.click(R.id.next_button);
        app.current(ReceiptOptionsActivity.class);

        assertEquals(asList("Item name"), itemsOfTheLastInvoice());
    }

    /** Logs in, turns tipping on in Settings, keys in a card for the amount (in cents) and stops at the tip screen. */
    private static AppDriver keyInASaleWithTippingOn(String cents) {
        AppDriver app = Checkout.logIn();
        app.click(R.id.settings_ab_button);
        app.tap("Settings");
        app.click(R.id.tipping);
        app.click(R.id.tip_on_btn);
        app.back();
        app.back();

        Checkout.charge(app, cents);
        app.tap("Card");
        app.tap("OK");
        Checkout.keyIn(app, "4111111111111111");
        app.tap("Next");
        app.current(AddTipController.class);
        return app;
    }

    /** The item names of the newest invoice that the server keeps for the merchant. */
    private static List<String> itemsOfTheLastInvoice() throws Exception {
        PastSales server = PastSales.of(Checkout.EMAIL, "password1");
        JsonObject found = server.call("/SearchInvoices", "{\"merchantEmail\":\"" + Checkout.EMAIL + "\",\"page\":\"1\",\"pageSize\":\"10\"}");
        String id = found.getAsJsonObject("invoiceList").getAsJsonArray("invoice").get(0).getAsJsonObject().get("invoiceID").getAsString();
        JsonObject invoice = server.call("/GetInvoiceDetails", "{\"invoiceID\":\"" + id + "\"}").getAsJsonObject("invoice");
        List<String> names = new ArrayList<String>();
        for (JsonElement item : invoice.getAsJsonObject("itemList").getAsJsonArray("item")) {
            names.add(item.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }
}
