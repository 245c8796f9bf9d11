package com.paypal.here.activities.salesactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.MerchantSession;
import com.paypal.here.activities.PastSales;
import com.paypal.here.activities.salesdetails.SalesDetailsController;

import java.util.Arrays;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Sales activity from the app's start: the balance and the latest sales, each opening its details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class SalesActivityControllerTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void showsTheBalanceAndTheLatestSalesButSavedOnes() throws Exception {
        PastSales past = PastSales.of(MerchantSession.EMAIL, MerchantSession.PASSWORD);
        past.paid("Latte", "4.50", "Cash");
        past.paid("Scone", "3.25", "CreditCard");
        past.saved("Muffin", "2.75");
        past.pending("Cake", "30.00", "buyer@example.com");
        AppDriver app = PastSales.openSalesActivity();

        app.current(SalesActivityController.class);
        // 250.00 on the account, and the card sale less its 2.7% fee (cash never reaches it)
        assertEquals("$253.16", app.text(R.id.balance));
        assertEquals(View.VISIBLE, app.view(R.id.transfer_funds_container).getVisibility());
        // the three latest invoices, newest first, without the saved one
        assertEquals(Arrays.asList("$30.00", "$3.25"), app.texts(R.id.price));

        app.tap("$3.25");
        app.current(SalesDetailsController.class);
        assertTrue(app.texts(R.id.product_name).contains("Scone"));
    }
}
