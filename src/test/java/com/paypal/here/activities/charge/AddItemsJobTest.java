package com.paypal.here.activities.charge;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.MerchantSession;
import com.paypal.here.activities.catalog.CatalogController;
import com.paypal.here.activities.charge.editCartItem.EditCartItemActivity;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job: add catalog items from the charge screen's items tab, on a phone whose screen shows the
 * whole keypad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class AddItemsJobTest {
    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        app.quit();
        LocalServer.stop();
    }

    /**
     * With no catalog the hint leads to it. With StoredCatalog's (after the next log-in): a plain
     * item goes straight to the cart; a variable price, an option or a variation is picked on the
     * edit screen first; search narrows the list.
     */
    @Test
    public void catalogItemsComeIntoTheCart() throws Exception {
        app = MerchantSession.logIn();
        app.click(R.id.products_mode);
        app.click(R.id.empty);
        app.current(CatalogController.class);
        app.back();

        StoredCatalog.store();
        MerchantSession.logInAgain(app);
        app.click(R.id.products_mode);
        app.tap("Coffee");
        app.tap("Gift card");
        app.current(EditCartItemActivity.class);
        app.type(R.id.edit_item_price, "2500");
        app.click(R.id.save);
        app.tap("Tea");
        app.tap("Oat");
        app.click(R.id.save);
        app.tap("Shirt");
        app.tap("Large");
        app.click(R.id.save);
        assertEquals(asList("Shirt $17.00 Large 1", "Tea $2.50 Oat 1", "Gift card $25.00 1", "Coffee $3.00 1",
                "Discount ($0.00)", "Tax "), app.rows(R.id.charge_list));
        // tax on Coffee 3.00 and Tea 2.50 only: 0.2475 -> 0.25 and 0.20625 -> 0.21
        assertEquals("$47.96", app.text(R.id.total));

        app.click(R.id.search_items);
        app.type(R.id.inventory_search, "mu");
        assertEquals(asList("Muffin $2.50", "Red mug $8.00", "Blue mug $8.00"), app.rows(android.R.id.list));
    }

    /**
     * On a tablet the items tab's header opens the category filter: a category shows its items,
     * a second one adds its own (any of them), and tapping the first again leaves the second's.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void categoriesFilterTheItemsOnATablet() throws Exception {
        app = StoredCatalog.logIn();
        app.click(R.id.products_mode);
        app.click(R.id.products_header_frame);
        assertEquals(asList("All", "Bakery", "Drinks"), app.texts(R.id.category_name));
        app.tap("Drinks");
        assertEquals(asList("Coffee $3.00", "Tea $2.00"), app.rows(android.R.id.list));
        app.tap("Bakery");
        assertEquals("Bakery or Drinks", app.text(R.id.products));
        assertEquals(asList("Coffee $3.00", "Muffin $2.50", "Tea $2.00"), app.rows(android.R.id.list));
        app.tap("Drinks");
        assertEquals(asList("Muffin $2.50"), app.rows(android.R.id.list));
        app.tap("Muffin");
        assertEquals("Muffin $2.50 1", app.rows(R.id.charge_list).get(0));
    }
}
