package com.paypal.here.activities.saleshistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.MerchantSession;
import com.paypal.here.activities.PastSales;
import com.paypal.here.domain.shopping.PPHInvoice;

import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Sales history from the app's start: its four tabs, each the server's search for its statuses, page by page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class SalesHistoryActivityTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void tabsShowTheirSalesAndThePaidOnesComePageByPage() throws Exception {
        PastSales past = PastSales.of(MerchantSession.EMAIL, MerchantSession.PASSWORD);
        for (int i = 1; i <= 16; i++) {
            past.paid("Tea", i + ".00", "Cash");
        }
        past.saved("Muffin", "2.75");
        past.pending("Cake", "30.00", "buyer@example.com");
        AppDriver app = PastSales.openSalesActivity();

        app.tap("Sales history");
        app.current(SalesHistoryActivity.class);
        // the first page of 15, newest first, under the day's header
        ListView list = app.view(R.id.sales_history_list);
        assertEquals(Arrays.asList("$16.00", "$15.00"), app.texts(R.id.invoice_amount).subList(0, 2));
        assertEquals(1 + 15, list.getCount());
        // the rest comes with the next page when the list is flung to its end
        app.fling(R.id.sales_history_list);
        assertEquals(1 + 16, list.getCount());
        assertEquals("1.00", ((PPHInvoice) list.getItemAtPosition(16)).getInvoiceSummary().getTotalAmount());

        app.tap("Saved");
        assertEquals(Arrays.asList("$2.75", "$2.75"), app.texts(R.id.invoice_amount));
        app.tap("Pending");
        assertEquals(Arrays.asList("$30.00", "$30.00"), app.texts(R.id.invoice_amount));
        // all but the saved sales
        app.tap("All");
        List<String> all = app.texts(R.id.invoice_amount);
        assertEquals(Arrays.asList("$30.00", "$16.00"), all.subList(0, 2));
        assertFalse(all.contains("$2.75"));
    }
}
