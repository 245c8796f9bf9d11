/*
 * Stores three past sales for the merchant on the local server, sums what the server recorded, and
 * checks that the sales reports show those figures. The daily and monthly views, an empty month
 * before, the details by tender, product and seller, and one seller's report are read screen by
 * screen. The summary and the CSV export are then sent by mail, and the attached files are read
 * from the app's own folder.
 */
package com.paypal.here.activities.merchantreports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.MerchantSession;
import com.paypal.here.activities.PastSales;
import com.paypal.here.activities.merchantreports.userreports.MerchantUserReportsController;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import localserver.LocalServer;
import localserver.Recorded;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Sales reports from Sales activity: the day's and the month's summary, a month before with none, the
 * details by tender, product and seller, one seller's report, and the summary and the CSVs sent by email
 * (the CSVs from the app's own folder);
 * their figures are the sales the server stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class SalesReportsJobTest {

    /**
     * The server started here is the one the past sales are stored on and the reports read from.
     */
    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void reportsAddUpTheSalesMade() throws Exception {
        PastSales past = PastSales.of(MerchantSession.EMAIL, MerchantSession.PASSWORD);
        // Two sales by the logged-in merchant and one by cashier1, in three different tenders.
        past.paid("Scone", "3.25", "CreditCard");
        past.paid("Tea", "2.00", "Cash");
        past.paidBy("cashier1", "Tea", "2.00", "Check");
        List<String> stored = new ArrayList<String>();
        BigDecimal collected = BigDecimal.ZERO;
        for (String payment : Recorded.payments(MerchantSession.EMAIL)) {
            // Each recorded payment starts with its tender and amount, separated by spaces.
            String[] p = payment.split(" ");
            stored.add(p[0] + " " + p[1]);
            // The sum of the three is 3.25 + 2.00 + 2.00 = 7.25, so both totals below must read
            // "$7.25".
            collected = collected.add(new BigDecimal(p[1]));
        }
        assertEquals(Arrays.asList("KEY 3.25", "CASH 2.00", "CHECK 2.00"), stored);

        AppDriver app = PastSales.openSalesActivity();
        app.click(R.id.sales_reports);
        assertEquals("Daily", app.text(R.id.daily_text));
        assertEquals("$" + collected, app.text(R.id.total_collected));
        // The badge counts the three sales of the day.
        assertEquals("3", app.text(R.id.gross_sales_amount_badge));

        app.click(R.id.date_mode_button);
        app.click(R.id.btn_monthly);
        assertEquals("Monthly", app.text(R.id.daily_text));
        assertEquals("$" + collected, app.text(R.id.total_collected));
        // The month before holds no sales; its title is built with the default locale's month
        // name, e.g. the month before the current one and its year.
        app.click(R.id.left_scroll_button);
        Calendar before = Calendar.getInstance();
        before.add(Calendar.MONTH, -1);
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(before.getTime()), app.text(R.id.daily_text));
        assertEquals("$0.00", app.text(R.id.total_collected));
        // Scrolling back to the current month is needed so the details and the mail cover it.
        app.click(R.id.right_scroll_button);

        app.click(R.id.view_summary_details);
        // One cash and one check sale at 2.00 each, and the keyed card sale at 3.25.
        assertEquals(Arrays.asList("$2.00", "$2.00", "$3.25"),
                Arrays.asList(app.text(R.id.cash_total), app.text(R.id.check_total), app.text(R.id.card_keyed_total)));
        // Product rows come first, then seller rows; sales not made by cashier1 count under
        // Unknown seller.
        assertEquals(Arrays.asList("Scone", "Tea", "Unknown seller", "cashier1"), app.texts(R.id.item_name));
        // Tea is 2.00 + 2.00 = 4.00, and Unknown seller is 3.25 + 2.00 = 5.25.
        assertEquals(Arrays.asList("$3.25", "$4.00", "$5.25", "$2.00"), app.texts(R.id.total));
        app.tap("cashier1");
        app.current(MerchantUserReportsController.class);
        // cashier1's own report counts one sale of $2.00.
        assertEquals("1 $2.00", app.text(R.id.gross_sales_amount_badge) + " " + app.text(R.id.total_collected_amount));
        app.back();
        // Two Backs close the seller's report and the details, returning to the screen with the
        // mail buttons.
        app.back();

        app.click(R.id.email_summary_button);
        Intent summary = mail(app);
        // The subject names the current month in the default locale.
        assertEquals("Exported sales report " + new SimpleDateFormat("MMMM yyyy").format(Calendar.getInstance().getTime()),
                summary.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(summary.getStringExtra(Intent.EXTRA_TEXT).contains("1 cashier1:              $2.00"));

        app.click(R.id.send_csvsummary_button);
        Intent csv = mail(app);
        // The CSV mail is addressed to the merchant's own e-mail.
        assertEquals(MerchantSession.EMAIL, csv.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        List<Uri> files = csv.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        File own = app.current().getExternalFilesDir(null);
        // Both attachments must lie directly in the app's external files folder.
        assertEquals(own, new File(files.get(0).getPath()).getParentFile());
        assertEquals(own, new File(files.get(1).getPath()).getParentFile());
        List<String> sales = new ArrayList<String>();
        for (String line : Files.readAllLines(Paths.get(files.get(0).getPath())).subList(1, 4)) {
            String[] column = line.split(",");
            // Columns 4, 9 and 13 hold tender, amount and seller; sales by the merchant itself
            // show "Others".
            sales.add(column[4] + " " + column[9] + " " + column[13]);
        }
        assertEquals(Arrays.asList("KEY 3.25 Others", "CASH 2.00 Others", "CHECK 2.00 cashier1"), sales);
        // The second file totals quantity and sales per product: Tea sold twice for 4.00.
        assertEquals(Arrays.asList("Item,Quantity,Sales", "Scone,1,3.25", "Tea,2,4.00"),
                Files.readAllLines(Paths.get(files.get(1).getPath())));
    }

    /** The mail the app hands to the chooser, once the user has sent it. */
    private static Intent mail(AppDriver app) {
        // The chooser is taken before the answer is given, and the send intent is unwrapped from
        // it afterwards.
        Intent chooser = app.outside().get(0);
        // Answers the pending request with RESULT_OK, as if the user had sent the mail.
        app.answer(Activity.RESULT_OK, null);
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
