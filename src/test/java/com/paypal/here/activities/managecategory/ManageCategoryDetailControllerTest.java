package com.paypal.here.activities.managecategory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.LoggedIn;
import com.paypal.here.domain.shopping.Product;
import com.paypal.here.services.inventory.IInventoryService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class ManageCategoryDetailControllerTest {

    @Before
    public void logIn() throws Exception {
        LoggedIn.start();
    }

    @After
    public void stopServer() {
        LoggedIn.stop();
    }

    @Test
    public void aNewCategoryTakesTheItemsTappedAndNeedsAName() {
        IInventoryService inventory = MyApp.getDomainServices().inventoryService;
        long coffee = inventory.buildEmptyInventoryItem();
        inventory.updateItemInInventory(coffee,
                new Product.Builder(Product.Type.IN_APP, "Coffee", new BigDecimal("2.50")).create());

        ManageCategoryDetailController screen =
                Robolectric.buildActivity(ManageCategoryDetailController.class, new Intent()).setup().get();
        View done = screen.getSupportActionBar().getCustomView().findViewById(R.id.ab_right_button);
        View row = ((LinearLayout) screen.findViewById(R.id.category_item_stub)).getChildAt(0);
        View check = row.findViewById(R.id.item_selected);
        // the item is not in the new category until it is tapped
        assertFalse(check.getVisibility() == View.VISIBLE);

        row.performClick();
        assertEquals(View.VISIBLE, check.getVisibility());
        done.performClick();
        assertFalse(screen.isFinishing());
        assertTrue(inventory.getCategories().isEmpty());

        ((EditText) screen.findViewById(R.id.category_title)).setText("Drinks");
        done.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(1, inventory.getCategories().size());
        assertEquals("Drinks", inventory.getCategories().get(0).getName());
        assertTrue(inventory.getInventoryItem(coffee).getProduct().getCategories().contains(inventory.getCategories().get(0)));
    }
}
