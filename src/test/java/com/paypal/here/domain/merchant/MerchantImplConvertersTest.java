/*
 * Round-trips a merchant, its tax rates and its catalog through MerchantImpl.Converters.
 * toJSONArray builds the name/value preference array that is sent, initializeResponse wraps such
 * an array in a MerchantInitialize reply parsed with Gson, and fromMerchantInitialize loads that
 * reply into fresh tax and inventory services. Setup stores the Robolectric application in
 * SDKCore's static context field, then builds an empty tax service and an inventory service tied
 * to it, which each test fills before converting. The second test merges two sends by preference
 * name to show that deleted entries are sent with empty values and are not rebuilt on reading.
 */
package com.paypal.here.domain.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.google.gson.Gson;
import com.paypal.android.base.commons.app.PPResourceService;
import com.paypal.here.domain.shopping.InventoryItem;
import com.paypal.here.domain.shopping.Product;
import com.paypal.here.domain.shopping.ProductCategory;
import com.paypal.here.domain.shopping.ProductOptionSelection;
import com.paypal.here.domain.shopping.ProductOptionSet;
import com.paypal.here.domain.shopping.ProductOptionValue;
import com.paypal.here.domain.shopping.ProductVariation;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.here.services.inventory.InventoryServiceImpl;
import com.paypal.here.services.tax.TaxServiceImpl;
import com.paypal.here.util.json.AddressTypeAdapter;
import com.paypal.here.util.json.JsonUtil;
import com.paypal.merchant.sdk.domain.Address;
import com.paypal.merchant.sdk.domain.shopping.Tip;
import com.paypal.merchant.sdk.internal.SDKCore;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The preferences that MerchantSetPreferences sends must give back the same merchant and catalog
 * when MerchantInitialize returns them.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantImplConvertersTest {

    /**
     * The same currency is used to build the merchant and to read it back.
     */
    private static final Currency USD = Currency.getInstance("USD");

    /**
     * This Gson serializes the preferences; reading back uses its own Gson with an Address adapter
     * added.
     */
    private final Gson _gson = JsonUtil.createGson();
    /**
     * Rebuilt in setUp for each test; the sending side of the round trip.
     */
    private TaxServiceImpl _taxService;
    private InventoryServiceImpl _inventoryService;

    @Before
    public void setUp() throws Exception {
        // The SDK merchant reads the device id through the SDK's context.
        Field context = SDKCore.class.getDeclaredField("mContext");
        // setAccessible lets the reflective write go through whatever the field's access modifier
        // is, and set(null, ...) works only because the field is static.
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());

        _taxService = newTaxService();
        _inventoryService = newInventoryService(_taxService);
    }

    private static TaxServiceImpl newTaxService() {
        TaxServiceImpl taxService = new TaxServiceImpl("Tax");
        // Starts with no rates, so only the rates a test adds are converted.
        taxService.setTaxValues(new ArrayList<TaxRate>());
        return taxService;
    }

    private static InventoryServiceImpl newInventoryService(TaxServiceImpl taxService) {
        InventoryServiceImpl inventoryService = new InventoryServiceImpl(taxService,
                new PPResourceService(RuntimeEnvironment.getApplication()), JsonUtil.createGson(), null);
        // Items, option sets and categories all start empty, so the sent array holds only what the
        // test adds.
        inventoryService.setInventoryItems(new ArrayList<com.paypal.here.domain.inventory.MutableInventoryItem>());
        inventoryService.setOptions(new ArrayList<ProductOptionSet>());
        inventoryService.setCategories(new ArrayList<ProductCategory>());
        return inventoryService;
    }

    /**
     * Builds a set whose id is "ItemOption_" plus the lowercased name, so "Size" gets
     * "ItemOption_size".
     */
    private static ProductOptionSet optionSet(String name, ProductOptionSelection select, String... values) {
        ProductOptionSet set = new ProductOptionSet();
        set.setName(name);
        set.setId("ItemOption_" + name.toLowerCase());
        set.setSelect(select);
        List<ProductOptionValue> optionValues = new ArrayList<ProductOptionValue>();
        for (int i = 0; i < values.length; i++) {
            ProductOptionValue value = new ProductOptionValue();
            value.setName(values[i]);
            // Value i is priced i.50: Small gets 0.50 and Large 1.50, and the twelfth syrup gets
            // 12.50.
            value.setPrice(new BigDecimal(i + ".50"));
            optionValues.add(value);
        }
        set.setValues(optionValues);
        return set;
    }

    /**
     * A category with only a name; tests compare a newly built category("Drinks") with the
     * read-back lists using equals.
     */
    private static ProductCategory category(String name) {
        ProductCategory category = new ProductCategory();
        category.setName(name);
        return category;
    }

    /**
     * A merchant with tipping on, two flat and two percent tips, signatures not required and
     * multi-item checkout, plus the business email, receipt note and tax id that the first test
     * expects back.
     */
    private MerchantImpl newMerchant() {
        MerchantImpl merchant = new MerchantImpl("Corner Cafe", "http://img.local/logo.png", null, "cafe@mail.local",
                USD, "4155550100");
        // Built with an empty product-settings map.
        MerchantSettingsImpl settings = new MerchantSettingsImpl(
                Collections.<String, MerchantInitialize.ProductSettings>emptyMap(), null);
        settings.setTipEnabled(true);
        settings.setTipType(Tip.Type.AMOUNT);
        settings.setAmountTipValues(Arrays.asList(new Tip(Tip.Type.AMOUNT, new BigDecimal("1")),
                new Tip(Tip.Type.AMOUNT, new BigDecimal("2"))));
        settings.setPercentTipValues(Arrays.asList(new Tip(Tip.Type.PERCENT, new BigDecimal("15")),
                new Tip(Tip.Type.PERCENT, new BigDecimal("17.5"))));
        settings.setSignatureRequired(false);
        settings.setCheckoutType(MerchantSettings.CheckoutType.MULTI_ITEM);
        merchant.setSettings(settings);
        merchant.setBusinessEmail("orders@mail.local");
        merchant.setReceiptNote("Thanks!");
        merchant.setBusinessTaxId("VAT-42");
        return merchant;
    }

    /**
     * What the server answers to MerchantInitialize once it holds these preferences.
     */
    private MerchantInitialize initializeResponse(JSONArray preferences) throws Exception {
        // An ack of Success, confirmedEmail true and a US payer country are what the first test's
        // country, eligibility and confirmed-email checks read back.
        JSONObject response = new JSONObject();
        response.put("responseEnvelope", new JSONObject().put("ack", "Success"));
        response.put("confirmedEmail", true);
        response.put("userDetails", new JSONObject().put("payerId", "PAYER1").put("payerCountry", "US")
                .put("businessName", "Corner Cafe").put("email", "cafe@mail.local"));
        response.put("preferences", preferences);
        // The Address adapter is added on a builder from JsonUtil, on top of its default setup.
        Gson gson = JsonUtil.createGsonBuilder().registerTypeAdapter(Address.class, new AddressTypeAdapter()).create();
        MerchantInitialize merchantInitialize = gson.fromJson(response.toString(), MerchantInitialize.class);
        // postCreate runs on the parsed object before it is returned to fromMerchantInitialize.
        merchantInitialize.postCreate();
        return merchantInitialize;
    }

    /**
     * Returns the first item whose product has this name, or null; with null, the caller's
     * getProduct() call throws a NullPointerException.
     */
    private static InventoryItem itemNamed(List<InventoryItem> items, String name) {
        for (InventoryItem item : items) {
            if (item.getProduct().getName().equals(name)) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void catalogTaxesAndSettingsComeBackAsTheyWereSent() throws Exception {
        // Entered as 8.25 and read back as 0.0825, that is 8.25 / 100, and marked default.
        TaxRate sales = _taxService.addNewTaxRate("Sales", new BigDecimal("8.25"), true);
        _taxService.setTaxEnabled(true);
        _inventoryService.addCategoryToInventory(category("Drinks"));
        _inventoryService.addOptionSetToInventory(optionSet("Size", ProductOptionSelection.exactlyOne, "Small", "Large"));
        // Long enough to be split over several preferences.
        String[] syrups = new String[30];
        for (int i = 0; i < syrups.length; i++) {
            syrups[i] = "Syrup number " + i;
        }
        // Thirty values with selection "any"; all 30 must come back, even though they are spread
        // over several preferences.
        _inventoryService.addOptionSetToInventory(optionSet("Syrup", ProductOptionSelection.any, syrups));

        // Coffee at 2.50 carries the Sales rate and a fractional quantity, and both are checked
        // after the round trip.
        Product coffee = new Product.Builder(Product.Type.IN_APP, "Coffee", new BigDecimal("2.50"))
                .setTaxRate(sales).setQuantityType(Product.QuantityType.FRACTIONAL).create();
        coffee.setOptions(new ArrayList<String>(Arrays.asList("Size")));
        coffee.setCategories(new ArrayList<ProductCategory>(Arrays.asList(category("Drinks"))));
        coffee.setPictureUrl("http://img.local/coffee.png");
        // The id returned here must equal the read-back item's id.
        long coffeeId = _inventoryService.addItemToInventory(coffee);
        // Small is added first, with barcode "0001"; Large at 3.25 has an empty barcode.
        _inventoryService.addVariationToInventoryItem(coffeeId, "Small", new BigDecimal("2.50"), "0001");
        _inventoryService.addVariationToInventoryItem(coffeeId, "Large", new BigDecimal("3.25"), "");
        // Cake has a zero price and a variable price type; only its price type is checked after
        // reading back.
        _inventoryService.addItemToInventory(new Product.Builder(Product.Type.IN_APP, "Cake", BigDecimal.ZERO)
                .setPriceType(Product.PriceType.VARIABLE).create());

        // A single array carries the merchant, its settings, the taxes and the catalog.
        JSONArray sent = MerchantImpl.Converters.toJSONArray(newMerchant(), _taxService, _inventoryService, _gson);

        // New, empty services, so everything read back comes only from the sent array.
        TaxServiceImpl taxService = newTaxService();
        InventoryServiceImpl inventoryService = newInventoryService(taxService);
        MerchantImpl merchant = MerchantImpl.Converters.fromMerchantInitialize(null, initializeResponse(sent), USD,
                taxService, inventoryService);

        assertEquals("US", merchant.getCountry().getCode());
        assertTrue(merchant.isEligible());
        assertFalse(merchant.hasUnconfirmedEmail());
        assertEquals("orders@mail.local", merchant.getBusinessEmail());
        assertEquals("Thanks!", merchant.getReceiptNote());
        assertEquals("VAT-42", merchant.getBusinessTaxId());
        assertEquals("http://img.local/logo.png", merchant.getLogoUrl());
        MerchantSettings settings = merchant.getMerchantSettings();
        assertTrue(settings.isTipEnabled());
        assertEquals(Tip.Type.AMOUNT, settings.getTipType());
        // compareTo is used instead of equals, so a difference of scale such as 17.5 against 17.50
        // does not fail the check.
        assertEquals(0, new BigDecimal("17.5").compareTo(settings.getPercentTipValues().get(1).getValue()));
        assertEquals(0, new BigDecimal("2").compareTo(settings.getAmountTipValues().get(1).getValue()));
        assertFalse(settings.isSignatureRequired());
        assertEquals(MerchantSettings.CheckoutType.MULTI_ITEM, settings.getCheckoutType());

        assertTrue(taxService.isTaxEnabled());
        assertEquals(1, taxService.getAllTaxRates().size());
        TaxRate tax = taxService.getAllTaxRates().get(0);
        assertEquals(sales.getId(), tax.getId());
        assertEquals("Sales", tax.getName());
        assertEquals(0, new BigDecimal("0.0825").compareTo(tax.getRate()));
        assertTrue(tax.isDefault());

        // Categories read back must equal a newly built "Drinks" category.
        assertEquals(Arrays.asList(category("Drinks")), inventoryService.getCategories());
        ProductOptionSet size = inventoryService.getOptionByName("Size");
        assertEquals(ProductOptionSelection.exactlyOne, size.getSelect());
        assertEquals(2, size.getValues().size());
        assertEquals(30, inventoryService.getOptionByName("Syrup").getValues().size());

        List<InventoryItem> items = inventoryService.getInventoryItems();
        // Exactly the two items added, Coffee and Cake.
        assertEquals(2, items.size());
        Product coffeeBack = itemNamed(items, "Coffee").getProduct();
        assertEquals(coffeeId, itemNamed(items, "Coffee").getId());
        assertEquals(0, new BigDecimal("2.50").compareTo(coffeeBack.getPrice()));
        assertEquals("Sales", coffeeBack.getTax().getName());
        assertEquals(Product.QuantityType.FRACTIONAL, coffeeBack.getQuantityType());
        assertEquals(Arrays.asList("Size"), coffeeBack.getOptions());
        assertEquals(Arrays.asList(category("Drinks")), coffeeBack.getCategories());
        assertEquals("http://img.local/coffee.png", coffeeBack.getPictureUrl());
        assertEquals(2, coffeeBack.getVariations().size());
        // The first variation added stays the default one, with its price and barcode.
        ProductVariation small = coffeeBack.getDefaultVariation().getValue();
        assertEquals("Small", small.getName());
        assertEquals(0, new BigDecimal("2.50").compareTo(small.getPrice()));
        // The product's barcode is the default variation's "0001", not Large's empty one.
        assertEquals("0001", coffeeBack.getBarcode());
        assertEquals(Product.PriceType.VARIABLE, itemNamed(items, "Cake").getProduct().getPriceType());
    }

    @Test
    public void deletedItemsOptionsAndTaxesAreSentEmptyAndStayGone() throws Exception {
        TaxRate sales = _taxService.addNewTaxRate("Sales", new BigDecimal("8.25"), true);
        ProductOptionSet size = optionSet("Size", ProductOptionSelection.atMostOne, "Small");
        _inventoryService.addOptionSetToInventory(size);
        long cakeId = _inventoryService.addItemToInventory(
                new Product.Builder(Product.Type.IN_APP, "Cake", new BigDecimal("4")).create());
        _inventoryService.addItemToInventory(new Product.Builder(Product.Type.IN_APP, "Tea", new BigDecimal("2")).create());
        // The first send still holds Cake, Tea, the Size set and the Sales rate.
        JSONArray before = MerchantImpl.Converters.toJSONArray(newMerchant(), _taxService, _inventoryService, _gson);

        // After the removals the second send is built from the same services.
        _inventoryService.removeItemFromInventory(_inventoryService.getInventoryItem(cakeId));
        _inventoryService.removeOptionFromInventory(size);
        _taxService.removeTaxRate(sales);
        JSONArray after = MerchantImpl.Converters.toJSONArray(newMerchant(), _taxService, _inventoryService, _gson);

        // A later value replaces an earlier one with the same name, so each name keeps its value
        // from the second send; a LinkedHashMap keeps the order in which names first appeared.
        Map<String, String> stored = new LinkedHashMap<String, String>();
        for (JSONArray preferences : Arrays.asList(before, after)) {
            for (int i = 0; i < preferences.length(); i++) {
                JSONObject preference = preferences.getJSONObject(i);
                stored.put(preference.getString("name"), preference.getString("value"));
            }
        }
        // Items are stored under "SellableItem_" plus their id, and a deleted item's value is sent
        // empty.
        assertEquals("", stored.get("SellableItem_" + cakeId));
        // The Size set's id followed by "_0" names its first part, which is sent empty after
        // removal.
        assertEquals("", stored.get("ItemOption_size_0"));
        assertEquals("", stored.get("TaxRate_" + sales.getId()));

        // A server that keeps the empty values still gives none of them back as data.
        JSONArray kept = new JSONArray();
        for (Map.Entry<String, String> preference : stored.entrySet()) {
            kept.put(new JSONObject().put("name", preference.getKey()).put("value", preference.getValue()));
        }
        TaxServiceImpl taxService = newTaxService();
        InventoryServiceImpl inventoryService = newInventoryService(taxService);
        // Reads the merged preferences back into new, empty services.
        MerchantImpl.Converters.fromMerchantInitialize(null, initializeResponse(kept), USD, taxService, inventoryService);

        // Only Tea remains; the empty entries for Cake, Size and Sales produce nothing.
        assertEquals(1, inventoryService.getInventoryItems().size());
        assertEquals("Tea", inventoryService.getInventoryItems().get(0).getProduct().getName());
        assertNull(inventoryService.getOptionByName("Size"));
        assertTrue(taxService.getAllTaxRates().isEmpty());
    }
}
