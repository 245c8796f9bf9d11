package com.paypal.here.services.inventory;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.here.communication.response.barcode.MiloProductDTO;
import com.paypal.here.domain.inventory.MutableInventoryItem;
import com.paypal.here.domain.shopping.BarcodeInventoryMatchingResult;
import com.paypal.here.domain.shopping.InventoryItem;
import com.paypal.here.domain.shopping.Product;
import com.paypal.here.domain.shopping.ProductCategory;
import com.paypal.here.domain.shopping.ProductOptionSet;
import com.paypal.here.domain.shopping.ProductVariation;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Interface for inventory service.
 */
public interface IInventoryService {

    /**
     * Creates an inventory item with default variations
     */
    long addItemToInventory(Product newProduct);

    /**
     * Creates one or more variations for a given option within an inventory item
     */
    long addVariationToInventoryItem(long itemId, String variations, BigDecimal price, String barcode);

    /**
     * The variation is addressed by both ids, so the variation id is looked up within the given
     * item.
     */
    void removeVariationFromInventoryItem(long itemId, long variationId);

    /**
     * Counterpart of updateItemFromDefaultVariation; each takes only the item id and copies in the
     * opposite direction.
     */
    void updateDefaultVariationFromItem(long itemId);

    /**
     * Price is a BigDecimal so amounts keep exact decimal digits instead of binary floating-point
     * rounding.
     */
    void updateVariationForInventoryItem(long itemId, long variationId, String variationValueName, BigDecimal price, String barcode);

    void updateItemFromDefaultVariation(long itemId);

    /**
     * Add the applied option name to each of the items ids
     */
    void associateOptionToItems(long[] itemIds, String optionName);

    /**Add a new option to the list of options available in inventory**/
    void addOptionSetToInventory(ProductOptionSet productOptionSet);

    /**
     * This and the two replace methods below all take whole Product lists, so one call covers many
     * items.
     */
    void addMultipleItemsToInventory(List<Product> products);

    /**Add a list of items to inventory**/
    void replaceItemsInInventory(List<Product> products);

    void replaceMultipleItemsInInventory(List<Product> products);

    /**
     * Overloads take either the item id or the item itself; both report their outcome as a boolean
     * that callers should check.
     */
    boolean updateItemInInventory(long updateItemId, Product updatedProduct);
    boolean updateItemInInventory(InventoryItem updatedItem, Product updatedProduct);

    /**
     * Takes the product to restore and reports success as a boolean, like the update overloads.
     */
    boolean revertItemProduct(long updateItemId, Product originalProduct);

    void addDefaultVariationToItem(long itemId, Product newProduct);

    boolean addCategoryToInventory(ProductCategory category);

    void replaceExistingOptionSet(ProductOptionSet optionSet, String optionName);

    void optionCleanup(String optionName);

    boolean removeCategoryFromInventory(ProductCategory category);

    boolean removeItemFromInventory(InventoryItem item);

    /**
     * Returns all of the items from the inventory as a list InventoryItems
     */
    List<InventoryItem> getInventoryItems();

    /**
     * Pair every registration with removeOnChangeListener for the same listener, or it keeps
     * receiving inventory changes.
     */
    void registerOnChangeListener(IInventoryChangeListener listener);

    void removeOnChangeListener(IInventoryChangeListener listener);

    /**
     * Nothing is returned; the result arrives only through the callback, as a MiloProductDTO on
     * success or a PPError with BasicErrors on failure.
     */
    void getMiloData(String upc, DefaultResponseHandler<MiloProductDTO, PPError<PPError.BasicErrors>> callback);

    /**
     * The range comes back as a String formatted for the given locale, so pass the display locale
     * and not a fixed one.
     */
    String getPriceRangeForItem(long itemId, Locale locale);

    /**
     * Price and barcode of the item's default variation, read separately for the same item id.
     */
    BigDecimal getDefaultVariationPrice(long itemId);

    String getDefaultVariationBarcode(long itemId);

    /**
     * Builds an empty inventory item
     * @return <itemId> (id of the empty item)
     */
    long buildEmptyInventoryItem();

    /**
     * return a list of unique ProductCategory
     */
    List<ProductCategory> getCategories();

    /**
     * Clears and then adds new ProductCategories
     * @param categories new ProductCategories
     */
    void setCategories(List<ProductCategory> categories);

    /**
     * Returns a boolean indicating whether the inventory contains an option set with the provided name
     */
    boolean doesOptionExist(String optionName);

    /**
     * Returns a option set for the option id
     */
    ProductOptionSet getOptionById(String id);

    /**
     * Returns a option set for the option name
     */
    ProductOptionSet getOptionByName(String name);


    /**
     * Returns a list of option sets that the merchants have defined in their inventory
     */
    List<ProductOptionSet> getOptions();

    /**
     * Returns a InventoryItem for a specific item id
     */
    MutableInventoryItem getInventoryItem(long itemId);

    /**
     * Clears and then adds new InventoryItems
     * @param items new InventoryItems
     */
    void setInventoryItems(List<MutableInventoryItem> items);

    /**
     * Clears and then adds new ProductOptionSet
     * @param options new ProductOptionSet
     */
    void setOptions(List<ProductOptionSet> options);

    /**
     * @return the max price of all variations in given the {@InventoryItem}
     */
    BigDecimal getItemMaxVariation(long itemID);

    /**
     * @return the min price of all variations in given the {@InventoryItem}
     */
    BigDecimal getItemMinVariation(long itemID);

    /**
     * Check if there is another variation (besides the one with given variationId) that has the same name(variationValue)
     * as given variationName or not.
     */
    boolean isDuplicateVariationName(long itemId, long variationId, String variationName);

    /**
     * @return the {@ProductVariation} of given {@InventoryItem}
     */
    ProductVariation getItemVariation(long itemID, long variationID);

    /**
     * Name kept as declared; takes the exact item ids to change plus the option name.
     */
    void removeOptionFromAllAssocaitedItems(long[] idsToRemoveFrom, String name);

    /**
     * Returns a Set of Long, so no value appears twice in the result.
     */
    Set<Long> removeOptionFromAllItemsAndReturn(String name);

    boolean removeOptionFromInventory(ProductOptionSet option);

    /**
     * Counts how many items in the inventory contain the given option name.
     */
    int countItemsContainingOption(String optionName);

    /**
     * @return if a {@InventoryItem} has default variation only
     */
    boolean isEmptyInventoryItem(InventoryItem item);

    /**
     * Returns a matching-result wrapper rather than a bare item, so callers inspect the wrapper
     * before using an item.
     */
    BarcodeInventoryMatchingResult<InventoryItem> getInventoryItemFromBarcode(String barcode);

    /**
     * Only one URL is held: remove takes no argument and the getter returns a single Optional.
     */
    void addThirdPartyInventoryLibrary(String url);

    void removeThirdPartyInventoryLibrary();

    /**
     * @return Optional of url otherwise Optional.absent()
     */
    Optional<String> getThirdPartyInventoryUrl();

    void setThirdPartyInventoryUrl(String url);

    /**
     * @return true if the tax rate is used by any product variation
     */
    boolean isTaxUsedByItem(TaxRate taxRate);

    /**
     *
     * @param category  category to link to items
     * @param items     represent a set of exact items in the inventory (contains vs identity)
     */
    void linkExactListOfItemsToCategory(ProductCategory category,
                                        List<InventoryItem> items);

    /**
     * Clear local copy of variations to delete.
     */
    void clearVariationSetsToDelete();

    /**
     * @return list of variations to delete.
     */
    List<Long> getVariationSetsToDelete();

    /**
     * Clear local copy of option to delete.
     */
    void clearOptionsToDelete();

    /**
     * @return list of options to delete.
     */
    List<String> getOptionsToDelete();

    /**
     * Clear local copy of items to delete.
     */
    void clearItemsToDelete();

    /**
     * @return list of item ids to delete.
     */
    List<Long> getItemsToDelete();

    /**
     * @param categories list of categories to filter by
     * @param filterStrategy a predicate implementation {@link com.paypal.here.domain.shopping.ProductCategory.FilterType}
     *                       that determines evaluation algorithm
     */
    List<InventoryItem> filteredItemsByCategory(List<ProductCategory> categories,
                                                                          ProductCategory.FilterType filterStrategy);
}
