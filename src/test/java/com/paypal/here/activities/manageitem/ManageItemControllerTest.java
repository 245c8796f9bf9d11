package com.paypal.here.activities.manageitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.LoggedIn;
import com.paypal.here.domain.shopping.InventoryItem;
import com.paypal.here.services.inventory.IInventoryService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class ManageItemControllerTest {

    @Before
    public void logIn() throws Exception {
        LoggedIn.start();
    }

    @After
    public void stopServer() {
        LoggedIn.stop();
    }

    @Test
    public void aNewItemNeedsANameAndKeepsThePriceTyped() {
        ManageItemController screen = Robolectric.buildActivity(ManageItemController.class, new Intent()).setup().get();
        View done = screen.getSupportActionBar().getCustomView().findViewById(R.id.ab_right_button);
        EditText price = (EditText) screen.findViewById(R.id.price);

        price.setText("250");
        assertEquals("$2.50", price.getText().toString());
        done.performClick();
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.description)).setText("Coffee");
        done.performClick();
        // no photo was chosen, so nothing is uploaded before the screen closes
        assertTrue(screen.isFinishing());
        IInventoryService inventory = MyApp.getDomainServices().inventoryService;
        assertEquals(1, inventory.getInventoryItems().size());
        InventoryItem item = inventory.getInventoryItems().get(0);
        assertEquals("Coffee", item.getProduct().getName());
        assertEquals(0, new BigDecimal("2.50").compareTo(item.getProduct().getPrice()));
    }
}
