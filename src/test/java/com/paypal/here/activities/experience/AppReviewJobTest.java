/*
 * Makes three cash sales in a row against the local fake server, checking on each thank-you screen
 * that only the third shows the rating dialog. The test then gives a five-star rating and reads
 * the last intent the app sent outside itself, which must open the app's store page.
 */
package com.paypal.here.activities.experience;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.RatingBar;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.selectpaymentmethod.Checkout;
import com.paypal.here.activities.thankyou.ThankYouController;

import java.util.List;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app-review prompt: the thank-you screen of the third paid sale asks for a rating, and a high
 * rating leads to the store's page for the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AppReviewJobTest {
    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void thirdPaidSaleAsksForARatingAndAHighOneOpensTheStore() {
        AppDriver app = Checkout.logIn();
        // Each pass is the same cash sale of "500" with exact cash received and no receipt.
        for (int sale = 1; sale <= 3; sale++) {
            Checkout.charge(app, "500");
            app.tap("Cash");
            app.type(R.id.cash_received, "500");
            app.tap("Next");
            app.tap("No receipt");
            app.current(ThankYouController.class);
            // The expected value is sale == 3, so sales 1 and 2 must not show the dialog; the
            // message names the sale that failed.
            assertEquals("sale " + sale, sale == 3, app.shows("No rating"));
            // After the third sale the thank-you screen stays open, since the dialog sits on it.
            if (sale < 3) {
                app.click(R.id.next_order);
            }
        }

        app.<RatingBar>view(R.id.dialog_ratingbar).setRating(5);
        // The rating is set on the bar directly; settling lets the dialog react to it before its
        // Rate now button is tapped.
        app.settle();
        app.tap(app.current().getString(R.string.button_label_rate_now));
        List<Intent> outside = app.outside();
        // The last outside intent is taken, because earlier steps may have sent others.
        Intent store = outside.get(outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.paypal.here", store.getDataString());
    }
}
