/*
 * Runs catalog jobs under Robolectric against a local server, with the Bluetooth adapter shadow
 * enabled before each test; after each test the app quits and the server stops. logIn clears the
 * optional reader prompts and leaves the app on Charge. logInAgain signs out and logs back in, so
 * the checks after it read what the server kept. The helpers expect a given screen: openItems runs
 * from Charge's menu, and the add helpers run on a list that has an add menu. Because the category
 * switch is set on the merchant context, tests repeat it after each log-in. List rows are compared
 * as "name detail" strings.
 */
package com.paypal.here.activities.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.paypal.here.AppDriver;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.charge.ChargeActivity;
import com.paypal.here.activities.compatibility.unsupported.SwiperNotSupportedController;
import com.paypal.here.activities.managecatalog.category.ManageCategoryActivity;
import com.paypal.here.activities.managecatalog.inventory.ManageInventoryActivity;
import com.paypal.here.activities.managecatalog.options.ManageOptionsActivity;
import com.paypal.here.activities.managecategory.ManageCategoryDetailController;
import com.paypal.here.activities.manageitem.ManageItemController;
import com.paypal.here.activities.manageoptions.ManageOptionDetailActivity;
import com.paypal.here.activities.manageoptions.ManageOptionDetailController;
import com.paypal.here.activities.managetax.ManageTaxController;
import com.paypal.merchant.sdk.internal.service.AllServers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The catalog jobs, each from the app's start as the example merchant through the nav menu's
 * catalog (or settings) entry. What is saved is looked for again after the next log-in: it comes
 * back from the preferences stored on the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogJobsTest {
    /**
     * One driver per test instance; stop quits it after each test.
     */
    private final AppDriver app = new AppDriver();

    @Before
    public void start() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
        // Enabled before any log-in, so the app finds Bluetooth switched on when it checks for
        // readers.
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void stop() {
        // The app quits while the server is still up; the server stops afterwards.
        app.quit();
        LocalServer.stop();
    }

    /** Logs in as the example merchant and answers what the charge screen asks about readers. */
    private void logIn() {
        app.logIn("merchant@example.com", "password1");
        // The unsupported-reader notice appears only on some runs; back dismisses it, and the
        // check confirms that Charge is reached.
        if (app.current() instanceof SwiperNotSupportedController) {
            app.back();
        }
        app.current(ChargeActivity.class);
        // shown() is the screen's visible text, and the pairing prompt appears only when no reader
        // is paired.
        if (app.shown().contains("No card reader paired")) {
            app.clickText("Not now");
        }
    }

    private void backToCharge() {
        // Backs out one screen at a time and expects Charge to lie somewhere below in the back
        // stack.
        while (!(app.current() instanceof ChargeActivity)) {
            app.back();
        }
    }

    /** Signs out from the nav menu and logs in again. */
    private void logInAgain() {
        backToCharge();
        app.click(R.id.logout);
        app.clickText("Sign out");
        logIn();
    }

    /** The debug menu's switch that shows categories on a phone (DebugActivity.toggleCategories). */
    private void switchCategoriesOn() {
        // Sets the flag directly on the logged-in merchant's context, so it must follow a log-in,
        // and the tests call it again after logInAgain.
        MyApp.getDomainServices().merchantService.getMerchantContext().setItemCategoriesEnabled(true);
    }

    private void openItems() {
        // From Charge's menu, the Items row opens the catalog, and the items tab is then selected.
        app.clickRow("Items");
        app.click(R.id.itemListItem);
    }

    private void addItem(String name, String price) {
        app.menu(R.id.add);
        app.type(R.id.description, name);
        app.type(R.id.price, price);
        // The action bar's right button saves the entry and returns to the list.
        app.click(R.id.ab_right_button);
    }

    private void addOptionSet(String name, String value) {
        app.menu(R.id.add);
        app.type(R.id.optionSetTitle, name);
        // the list's first row is its header
        app.type(app.row(R.id.option_list, 1).findViewById(R.id.optionDetailListName), value);
        app.click(R.id.ab_right_button);
    }

    private void addCategory(String name) {
        app.menu(R.id.add);
        app.type(R.id.category_title, name);
        app.click(R.id.ab_right_button);
    }

    @Test
    public void anItemIsAddedWithItsPhotoAndEdited() throws Exception {
        logIn();
        openItems();
        app.menu(R.id.add);
        app.type(R.id.price, "250");
        app.click(R.id.ab_right_button);
        // no name: the screen keeps the item
        app.current(ManageItemController.class);
        app.type(R.id.description, "Coffee");
        app.click(R.id.add_image_btn);
        app.clickText("Take photo");
        // The camera intent's EXTRA_OUTPUT names the file the app expects. The test writes a
        // 320x240 JPEG there and answers RESULT_OK with no data, because the photo is in the file.
        Uri photo = app.outside().get(0).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", new File(photo.getPath()));
        app.answer(Activity.RESULT_OK, null);
        app.click(R.id.ab_right_button);
        // A price of 250 cents is listed as $2.50.
        assertEquals(Arrays.asList("Coffee $2.50"), app.rows(android.R.id.list));

        logInAgain();
        openItems();
        app.clickRow("Coffee");
        // the photo comes back from the server
        assertNotNull(((ImageView) app.view(R.id.item_image)).getDrawable());
        app.type(R.id.price, "300");
        app.click(R.id.ab_right_button);
        assertEquals(Arrays.asList("Coffee $3.00"), app.rows(android.R.id.list));
    }

    @Test
    public void itemsAreLinkedToCategoriesAndOptionSets() {
        logIn();
        switchCategoriesOn();
        openItems();
        addItem("Coffee", "250");
        addItem("Tea", "200");
        // Back leaves the items tab for the catalog's tab choice, where categories and options are
        // reached.
        app.back();
        app.click(R.id.categoriesListItem);
        addCategory("Drinks");
        app.back();
        app.click(R.id.optionsListItem);
        addOptionSet("Size", "Small");
        // an option set takes its items from its own screen
        app.menu(R.id.add);
        app.type(R.id.optionSetTitle, "Milk");
        app.type(app.row(R.id.option_list, 1).findViewById(R.id.optionDetailListName), "Oat");
        app.click(R.id.associated_item_layout);
        app.clickRow("Tea");
        app.back();
        app.click(R.id.ab_right_button);
        app.back();
        // an item takes its categories and option sets from its screen
        app.click(R.id.itemListItem);
        app.clickRow("Coffee");
        app.click(R.id.category_layout);
        app.clickRow("Drinks");
        app.back();
        app.click(R.id.options_layout);
        app.clickRow("Size");
        app.back();
        app.click(R.id.ab_right_button);

        logInAgain();
        openItems();
        app.clickRow("Coffee");
        // Coffee was linked to Drinks and Size from its own screen. Tea got only Milk, from the
        // option set's screen, so it shows one option and no category.
        assertEquals("1", app.text(R.id.category_count));
        assertEquals("1", app.text(R.id.option_count));
        app.click(R.id.ab_right_button);
        app.clickRow("Tea");
        assertEquals("None", app.text(R.id.category_count));
        assertEquals("1", app.text(R.id.option_count));
    }

    @Test
    public void anItemHasVariations() {
        logIn();
        openItems();
        addItem("Coffee", "250");
        app.clickRow("Coffee");
        app.click(R.id.varations_layout);
        app.click(R.id.ab_right_image);
        app.type(R.id.description, "Large");
        app.type(R.id.price, "300");
        app.click(R.id.ab_right_button);
        app.back();
        app.click(R.id.ab_right_button);
        // An item with a variation is listed with the range from its base price, $2.50, to the
        // variation's price, $3.00.
        assertEquals(Arrays.asList("Coffee $2.50 – $3.00"), app.rows(android.R.id.list));

        logInAgain();
        openItems();
        app.clickRow("Coffee");
        app.click(R.id.varations_layout);
        app.clickRow("Large");
        assertEquals("Large", app.text(R.id.description));
        assertEquals("$3.00", app.text(R.id.price));
    }

    @Test
    public void categoriesAreAddedEditedAndDeletedWithTheirItems() {
        logIn();
        switchCategoriesOn();
        openItems();
        addItem("Coffee", "250");
        addItem("Tea", "200");
        app.back();
        app.click(R.id.categoriesListItem);
        app.menu(R.id.add);
        // Tapping an item's name selects it for the new category before the save is tried without
        // a name.
        app.clickText("Coffee");
        app.click(R.id.ab_right_button);
        // no name: refused
        assertTrue(app.shown().contains("Enter a category name."));
        app.clickText("OK");
        app.type(R.id.category_title, "Drinks");
        app.click(R.id.ab_right_button);
        app.clickRow("Drinks");
        app.clickText("Tea");
        app.type(R.id.category_title, "Hot drinks");
        app.click(R.id.ab_right_button);
        addCategory("Snacks");
        // The renamed category holds both items, so its row reads "Hot drinks 2", while the empty
        // Snacks reads "None".
        assertEquals(Arrays.asList("Hot drinks 2", "Snacks None"), app.rows(android.R.id.list));
        app.clickRow("Snacks");
        app.click(R.id.delete);
        assertEquals(Arrays.asList("Hot drinks 2"), app.rows(android.R.id.list));

        logInAgain();
        switchCategoriesOn();
        app.clickRow("Items");
        app.click(R.id.categoriesListItem);
        assertEquals(Arrays.asList("Hot drinks 2"), app.rows(android.R.id.list));
    }

    @Test
    public void optionSetsAreAddedEditedAndDeleted() {
        logIn();
        app.clickRow("Items");
        app.click(R.id.optionsListItem);
        app.menu(R.id.add);
        app.click(R.id.ab_right_button);
        // no name: refused
        assertTrue(app.shown().contains("Enter a name for these options."));
        app.clickText("OK");
        addOptionSet("Size", "Small");
        app.clickRow("Size");
        // Row 1 holds the saved Small option, so row 2 takes the next one; a typed 50 is saved as
        // $0.50.
        app.type(app.row(R.id.option_list, 2).findViewById(R.id.optionDetailListName), "Large");
        app.type(app.row(R.id.option_list, 2).findViewById(R.id.optionDetailListPrice), "50");
        app.click(R.id.ab_right_button);
        addOptionSet("Milk", "Oat");
        // The sets are listed with their options by name, Large before Small, even though Small
        // was added first.
        assertEquals(Arrays.asList("Milk Oat", "Size Large, Small"), app.rows(android.R.id.list));
        app.clickRow("Milk");
        app.click(R.id.delete);
        // Deleting an option set asks for confirmation first, unlike the category delete above.
        app.clickText("Yes");
        assertEquals(Arrays.asList("Size Large, Small"), app.rows(android.R.id.list));

        logInAgain();
        app.clickRow("Items");
        app.click(R.id.optionsListItem);
        app.clickRow("Size");
        app.current(ManageOptionDetailController.class);
        assertTrue(app.shown().startsWith("Size Large $0.50 Small $0.00"));
    }

    @Test
    public void anOptionSetIsNotRenamedToAnotherSetsName() {
        logIn();
        app.clickRow("Items");
        app.click(R.id.optionsListItem);
        addOptionSet("Size", "Small");
        addOptionSet("Milk", "Oat");
        app.clickRow("Milk");
        app.type(R.id.optionSetTitle, "Size");
        app.click(R.id.ab_right_button);
        assertTrue(app.shown().contains("Options with this name already exist."));
        app.clickText("OK");
        // a change of case keeps the set's own name
        app.type(R.id.optionSetTitle, "MILK");
        app.click(R.id.ab_right_button);
        // The set is saved under the upper-case name and is listed with its option.
        assertEquals(Arrays.asList("MILK Oat", "Size Small"), app.rows(android.R.id.list));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void pricesTypedOnAPhoneInGermanAreKept() {
        logIn();
        openItems();
        addItem("Coffee", "250");
        // With the German locale, the price is shown with a decimal comma.
        assertTrue(app.rows(android.R.id.list).get(0).startsWith("Coffee 2,50"));
        app.back();
        app.click(R.id.optionsListItem);
        app.menu(R.id.add);
        app.type(R.id.optionSetTitle, "Size");
        app.type(app.row(R.id.option_list, 1).findViewById(R.id.optionDetailListName), "Large");
        TextView price = app.row(R.id.option_list, 1).findViewById(R.id.optionDetailListPrice);
        app.type(price, "25");
        // the next digit is typed after the formatted price
        app.type(price, price.getText() + "0");
        app.click(R.id.ab_right_button);
        app.clickRow("Size");
        String shown = app.shown();
        // The screen text is passed as the assertion message, so a failure shows what was on
        // screen.
        assertTrue(shown, shown.startsWith("Size Large 2,50"));
    }

    @Test
    public void eachTabSearchesAndDeletesSeveral() {
        logIn();
        switchCategoriesOn();
        openItems();
        addItem("Coffee", "250");
        addItem("Tea", "200");
        addItem("Cake", "400");
        app.click(R.id.inventory_search_launcher);
        app.type(R.id.inventory_search, "te");
        assertEquals(Arrays.asList("Tea $2.00"), app.rows(android.R.id.list));
        app.click(R.id.cancel_search);
        // A long click starts a multi-selection with Coffee, and clicking Cake adds it, so one
        // Delete removes both.
        app.longClickRow("Coffee");
        app.clickRow("Cake");
        app.clickText("Delete");
        assertEquals(Arrays.asList("Tea $2.00"), app.rows(android.R.id.list));
        app.back();
        app.click(R.id.categoriesListItem);
        addCategory("Drinks");
        addCategory("Food");
        app.click(R.id.inventory_search_launcher);
        app.type(R.id.inventory_search, "fo");
        assertEquals(Arrays.asList("Food None"), app.rows(android.R.id.list));
        app.click(R.id.cancel_search);
        app.longClickRow("Food");
        app.clickText("Delete");
        app.back();
        app.click(R.id.optionsListItem);
        addOptionSet("Size", "Small");
        addOptionSet("Milk", "Oat");
        app.click(R.id.inventory_search_launcher);
        app.type(R.id.inventory_search, "mi");
        assertEquals(Arrays.asList("Milk Oat"), app.rows(android.R.id.list));
        app.click(R.id.cancel_search);
        app.longClickRow("Milk");
        app.clickText("Delete");

        logInAgain();
        switchCategoriesOn();
        openItems();
        assertEquals(Arrays.asList("Tea $2.00"), app.rows(android.R.id.list));
        app.back();
        app.click(R.id.categoriesListItem);
        assertEquals(Arrays.asList("Drinks None"), app.rows(android.R.id.list));
        app.back();
        app.click(R.id.optionsListItem);
        // Only what each tab did not delete comes back after the new log-in.
        assertEquals(Arrays.asList("Size Small"), app.rows(android.R.id.list));
    }

    @Test
    public void backFirstLeavesTheSearchThenTheScreen() {
        logIn();
        switchCategoriesOn();
        openItems();
        addItem("Coffee", "250");
        addItem("Tea", "200");
        app.click(R.id.inventory_search_launcher);
        app.type(R.id.inventory_search, "te");
        // With the search open, back closes the search and leaves the inventory screen in place
        // with its full list again.
        app.back();
        app.current(ManageInventoryActivity.class);
        assertEquals(Arrays.asList("Tea $2.00", "Coffee $2.50"), app.rows(android.R.id.list));
        app.back();
        app.click(R.id.categoriesListItem);
        addCategory("Drinks");
        app.click(R.id.inventory_search_launcher);
        app.type(R.id.inventory_search, "dr");
        app.back();
        app.current(ManageCategoryActivity.class);
        app.back();
        app.click(R.id.optionsListItem);
        addOptionSet("Size", "Small");
        app.click(R.id.inventory_search_launcher);
        app.type(R.id.inventory_search, "si");
        app.back();
        Activity options = app.current(ManageOptionsActivity.class);
        // Back has already closed the option search, so its header is hidden.
        assertFalse(app.view(R.id.search_header).isShown());
        // the option set's own screen closes on back
        options.startActivity(new Intent(options, ManageOptionDetailActivity.class));
        app.settle();
        app.current(ManageOptionDetailActivity.class);
        app.back();
        app.current(ManageOptionsActivity.class);
    }

    @Test
    public void taxRatesFromSettingsAreAddedEditedDeletedAndUsedByItems() {
        logIn();
        app.clickRow("Settings");
        app.click(R.id.tax);
        app.click(R.id.add_tax_rate_button);
        app.type(R.id.tax_name, "State");
        app.type(R.id.tax_amount, "0");
        app.click(R.id.ab_right_button);
        // a zero rate, then a missing name, are refused
        app.current(ManageTaxController.class);
        app.type(R.id.tax_name, "");
        app.type(R.id.tax_amount, "8.25");
        app.click(R.id.ab_right_button);
        app.type(R.id.tax_name, "State");
        app.click(R.id.ab_right_button);
        // The third City repeats a saved name, so the duplicate message stays up, and back after
        // OK leaves that add screen.
        for (String[] rate : new String[][] {{"City", "2"}, {"County", "1"}, {"City", "3"}}) {
            app.click(R.id.add_tax_rate_button);
            app.type(R.id.tax_name, rate[0]);
            app.type(R.id.tax_amount, rate[1]);
            app.click(R.id.ab_right_button);
        }
        // a second City is refused
        assertTrue(app.shown().contains("A tax rate with this name already exists."));
        app.clickText("OK");
        app.back();
        app.clickText("City");
        app.type(R.id.tax_amount, "2.5");
        app.click(R.id.ab_right_button);
        app.longClickText("County");
        app.clickText("Delete");
        String rates = app.shown();
        // City's edited rate, State's 8.25% and the absence of the deleted County are checked in
        // the rate screen's visible text.
        assertTrue(rates, rates.contains("City 2.5%") && rates.contains("8.25%") && !rates.contains("County"));
        backToCharge();
        openItems();
        app.menu(R.id.add);
        app.type(R.id.description, "Tea");
        app.type(R.id.price, "200");
        // The spinner's entries read as "name (rate%)", and the choice must come back from the
        // server after the next log-in.
        app.select(R.id.tax_spinner, "City (2.5%)");
        app.click(R.id.ab_right_button);

        logInAgain();
        openItems();
        app.clickRow("Tea");
        assertEquals("City (2.5%)", app.selected(R.id.tax_spinner));
    }

    @Test
    public void anImportLinkWithoutItemsAsksNothing() {
        logIn();
        // another app's import link that carries no items: no import is offered, the app goes on
        app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("paypalhere://import")));
        // The assertion message is the screen text; no Yes button means that no import question
        // was asked.
        assertFalse(app.shown(), app.shows("Yes"));
    }

    @Test
    public void aCatalogIsImportedFromALinkOrAnotherApp() {
        logIn();
        // the link to a library: another app's catalog, here a file that the server replacement serves
        String library = AllServers.getHereAPIBaseURI() + "/library/corner-cafe.json";
        // The library's address is encoded into the link's url parameter, so its own slashes and
        // colon stay intact.
        app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("paypalhere://itemLibrary?url=" + Uri.encode(library))));
        // Yes adds the items to the catalog
        app.clickText("Yes");
        openItems();
        assertEquals(Arrays.asList("Bagel $2.25", "Muffin $3.10"), app.rows(android.R.id.list));

        // the items another app hands over, Base64-coded; No replaces the catalog with them
        String items = Base64.encodeToString("{\"_items\":[{\"name\":\"Scone\",\"price\":2.75}]}".getBytes(),
                Base64.NO_WRAP);
        app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("paypalhere://import?as=b64&items=" + Uri.encode(items))));
        // No replaces the catalog, so Bagel and Muffin from the first import are gone.
        app.clickText("No");
        openItems();
        assertEquals(Arrays.asList("Scone $2.75"), app.rows(android.R.id.list));

        logInAgain();
        openItems();
        assertEquals(Arrays.asList("Scone $2.75"), app.rows(android.R.id.list));
    }
}
