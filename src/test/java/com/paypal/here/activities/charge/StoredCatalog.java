package com.paypal.here.activities.charge;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.paypal.here.AppDriver;
import com.paypal.here.activities.PastSales;
import com.paypal.here.activities.selectpaymentmethod.Checkout;

import java.io.IOException;

/**
 * Test helper: the catalog of merchant@example.com stored on the server replacement before the app
 * starts, as the app stored it when the merchant built it (MerchantSetPreferences, in the form of
 * MerchantImpl.Converters), so that the log-in brings it back with MerchantInitialize. Tax is on
 * and added to prices, with the rates Sales tax 8.25% (the default) and Food 5%; discounts are on.
 * The items: Coffee 3.00 (Drinks, with a barcode) and Muffin 2.50 (Bakery) at Sales tax; Tea 2.00
 * (Drinks, Sales tax) with the option Milk (any of: Oat +0.50); a gift card with a variable price;
 * a shirt in Small 15.00 and Large 17.00 (Small with a barcode); a red and a blue mug 8.00 under
 * one barcode. Items the app saves have a default variation, which holds the item's barcode.
 */
final class StoredCatalog {
    static final String COFFEE_CODE = "081234500016";
    static final String SMALL_SHIRT_CODE = "081234500047";
    static final String MUG_CODE = "081234500054";
    static final String UNKNOWN_CODE = "081234500061";

    private StoredCatalog() {
    }

    /** Stores the catalog, then logs in from the app's start (Checkout.logIn) to the charge screen. */
    static AppDriver logIn() throws IOException {
        store();
        return Checkout.logIn();
    }

    static void store() throws IOException {
        String tax = ",\"tr\":\"0.0825\",\"tn\":\"Sales tax\"";
        String[] preferences = {
                "AddTax", "1",
                "ExclusiveTax", "1",
                "UseDiscounts", "1",
                "TaxRate_1", "{\"id\":1,\"n\":\"Sales tax\",\"r\":\"0.0825\",\"d\":\"1\"}",
                "TaxRate_2", "{\"id\":2,\"n\":\"Food\",\"r\":\"0.05\",\"d\":\"0\"}",
                "ItemCategories_list_0", chunk("[{\"n\":\"Drinks\"},{\"n\":\"Bakery\"}]"),
                "ItemOption_milk_0", chunk("{\"name\":\"Milk\",\"id\":\"ItemOption_milk\",\"required\":2,\"addPrice\":true,"
                        + "\"options\":[{\"name\":\"Oat\",\"price\":\"0.50\"}]}"),
                "SellableItem_1", "{\"n\":\"Coffee\",\"p\":\"3.00\"" + tax + ",\"id\":1}",
                "SellableItemTags_1", "[\"Drinks\"]",
                "SellableItemBarcode_1", COFFEE_CODE,
                "SellableItemTypes_1_0", chunk("[{\"name\":\"Regular\",\"price\":\"3.00\",\"code\":\"" + COFFEE_CODE + "\"}]"),
                "SellableItem_2", "{\"n\":\"Muffin\",\"p\":\"2.50\"" + tax + ",\"id\":2}",
                "SellableItemTags_2", "[\"Bakery\"]",
                "SellableItem_3", "{\"n\":\"Gift card\",\"p\":\"0\",\"pt\":\"V\",\"id\":3}",
                "SellableItem_4", "{\"n\":\"Tea\",\"p\":\"2.00\"" + tax + ",\"id\":4}",
                "SellableItemTags_4", "[\"Drinks\"]",
                "SellableItemMods_4", "[\"Milk\"]",
                "SellableItem_5", "{\"n\":\"Shirt\",\"p\":\"15.00\",\"id\":5}",
                "SellableItemTypes_5_0", chunk("[{\"name\":\"Small\",\"price\":\"15.00\",\"code\":\"" + SMALL_SHIRT_CODE + "\"},"
                        + "{\"name\":\"Large\",\"price\":\"17.00\"}]"),
                "SellableItem_6", "{\"n\":\"Red mug\",\"p\":\"8.00\",\"id\":6}",
                "SellableItemBarcode_6", MUG_CODE,
                "SellableItemTypes_6_0", chunk("[{\"name\":\"Regular\",\"price\":\"8.00\",\"code\":\"" + MUG_CODE + "\"}]"),
                "SellableItem_7", "{\"n\":\"Blue mug\",\"p\":\"8.00\",\"id\":7}",
                "SellableItemBarcode_7", MUG_CODE,
                "SellableItemTypes_7_0", chunk("[{\"name\":\"Regular\",\"price\":\"8.00\",\"code\":\"" + MUG_CODE + "\"}]"),
        };
        JsonArray list = new JsonArray();
        for (int i = 0; i < preferences.length; i += 2) {
            JsonObject preference = new JsonObject();
            preference.addProperty("name", preferences[i]);
            preference.addProperty("value", preferences[i + 1]);
            list.add(preference);
        }
        JsonObject body = new JsonObject();
        body.add("preferences", list);
        PastSales.of(Checkout.EMAIL, "password1").call("/MerchantSetPreferences", body.toString());
    }

    /** A value in the form of MerchantPreferencesUtil.writeLongPreferenceValue (one chunk). */
    private static String chunk(String value) {
        return value.length() + "," + value;
    }
}
