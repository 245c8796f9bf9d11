package com.paypal.here.activities.charge;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.charge.editCartItem.EditCartItemActivity;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job: edit or remove a cart item (quantity, price, name) on the edit screen that a tap on its
 * cart row opens. On a phone whose screen shows the whole keypad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class EditCartItemJobTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    /**
     * A keyed $5.00 and a Coffee 3.00, both at the default Sales tax 8.25% (0.41 + 0.25). Coffee
     * x 2: 6.00, tax 0.50 + 0.41, total 11.91. The keyed line renamed Cake at 6.50: tax 0.50 +
     * 0.54, total 13.54. Coffee removed: 6.50 + 0.54 = 7.04.
     * A Tea with an option, saved twice, keeps its price: 7.04 + 2.50 + 0.21 = 9.75.
     */
    @Test
    public void aCartItemsQuantityPriceAndNameChangeAndItGoes() throws Exception {
        AppDriver app = StoredCatalog.logIn();
        app.tap("5");
        app.tap("0");
        app.tap("0");
        app.click(R.id.button_add);
        app.click(R.id.products_mode);
        app.tap("Coffee");
        app.back();
        assertEquals("$8.66", app.text(R.id.total));

        app.tap("Coffee");
        app.current(EditCartItemActivity.class);
        app.click(R.id.increase_item_quantity_button);
        app.click(R.id.save);
        assertEquals("Coffee $6.00 2", app.rows(R.id.charge_list).get(1));
        assertEquals("$11.91", app.text(R.id.total));

        app.tap("$5.00");
        app.type(R.id.edit_item_description, "Cake");
        app.type(R.id.edit_item_price, "650");
        app.click(R.id.save);
        assertEquals("Cake $ $6.50 1", app.rows(R.id.charge_list).get(2));
        assertEquals("$13.54", app.text(R.id.total));

        app.tap("Coffee");
        app.click(R.id.remove);
        assertEquals(asList("Add an item", "Cake $ $6.50 1", "Discount ($0.00)", "Tax ", "Clear sale"),
                app.rows(R.id.charge_list));
        assertEquals("$7.04", app.text(R.id.total));

        // Tea 2.00 with the option Oat +0.50: 2.50, tax 0.21. Saved again unchanged it stays 2.50.
        app.tap("Add an item");
        app.tap("Tea");
        app.current(EditCartItemActivity.class);
        app.tap("Oat");
        app.click(R.id.save);
        app.back();
        assertEquals("Tea $2.50 Oat 1", app.rows(R.id.charge_list).get(1));
        assertEquals("$9.75", app.text(R.id.total));
        app.tap("Tea");
        app.current(EditCartItemActivity.class);
        app.click(R.id.save);
        assertEquals("Tea $2.50 Oat 1", app.rows(R.id.charge_list).get(1));
        assertEquals("$9.75", app.text(R.id.total));
    }
}
