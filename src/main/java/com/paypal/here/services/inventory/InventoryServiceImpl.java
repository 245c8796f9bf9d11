/*
 * Keeps the in-memory inventory: a list of items, a list of option sets and a list of categories.
 * Editing methods change these lists, record removed item ids, option names and variation set ids
 * in pending-deletion lists, and call notifyListeners, which sends each registered listener a copy
 * of the items. The class registers itself with the tax service, so tax rate updates and removals
 * rewrite the tax on matching items. Barcode product lookup is a chain of asynchronous requests:
 * Milo first, then SimpleUPC, then a SimpleUPC image request. Each branch of that chain either
 * calls the handler once or hands off to the next request.
 */
package com.paypal.here.services.inventory;

import com.google.gson.Gson;
import com.paypal.android.base.commons.app.ResourceService;
import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.validation.Errors;
import com.paypal.android.base.commons.validation.Validate;
import com.paypal.android.base.util.Money;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.communication.requests.barcode.MiloRequest;
import com.paypal.here.communication.requests.barcode.SimpleUPCImageRequest;
import com.paypal.here.communication.requests.barcode.SimpleUPCRequest;
import com.paypal.here.communication.response.barcode.MiloProductDTO;
import com.paypal.here.communication.response.barcode.MiloResponse;
import com.paypal.here.communication.response.barcode.SimpleUPCImageDTO;
import com.paypal.here.communication.response.barcode.SimpleUPCImageResponse;
import com.paypal.here.communication.response.barcode.SimpleUPCImageResultDTO;
import com.paypal.here.communication.response.barcode.SimpleUPCProductDTO;
import com.paypal.here.communication.response.barcode.SimpleUPCProductResultDTO;
import com.paypal.here.communication.response.barcode.SimpleUPCResponse;
import com.paypal.here.domain.inventory.KBInventoryItem;
import com.paypal.here.domain.inventory.MutableInventoryItem;
import com.paypal.here.domain.shopping.BarcodeInventoryMatchingResult;
import com.paypal.here.domain.shopping.InventoryItem;
import com.paypal.here.domain.shopping.PriceRange;
import com.paypal.here.domain.shopping.Product;
import com.paypal.here.domain.shopping.ProductCategory;
import com.paypal.here.domain.shopping.ProductOptionSet;
import com.paypal.here.domain.shopping.ProductVariation;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.here.services.tax.ITaxChangeListener;
import com.paypal.here.services.tax.ITaxService;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceInterface;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import junit.framework.Assert;

/**
 * <p> Implementation of the inventory and options service. Keeps the lists of items, options and categories,
 * the listeners and the pending delete operations. </p>
 */
public class InventoryServiceImpl implements IInventoryService, ITaxChangeListener {

    /**
     * Shared Gson instance, passed to every barcode lookup response object built in the three
     * lookup methods at the end of the class.
     */
    private final Gson _objectMapper;
    private final ServiceInterface _serviceInterface;
    /**
     * Not created in the constructor; it stays null until setCategories or addCategoryToInventory. getCategories treats null
     * as empty.
     */
    private List<ProductCategory> _categoryList;
    private final ITaxService _taxService;
    private final ResourceService _resourceService;

    private List<MutableInventoryItem> _inventoryList;
    private List<ProductOptionSet> _optionsList;

    /**
     * Pending-deletion lists. Entries pile up here as items, option sets and variation sets are
     * removed, and stay until the matching clear method runs. The getters hand out these live
     * lists, not copies.
     */
    private List<Long> _itemIdToDelete;
    // note the lower case option set names
    private List<String> _optionNameToDelete;
    private List<Long> _variationSetIdToDelete;

    /**
     * On every notifyListeners call, listeners are called in the order they registered, each with
     * its own fresh copy of the item list. Duplicates are not filtered, so a listener registered
     * twice is called twice.
     */
    private List<IInventoryChangeListener> _listeners;

    private String _thirdPartyInventoryUrl;
    
    /**
     * Items, options and the three pending-deletion lists start empty, while categories start
     * null. Registering with the tax service here is what routes onTaxRateUpdated and
     * onTaxRateRemoved into this inventory.
     */
    public InventoryServiceImpl(ITaxService taxService, ResourceService resourceService, Gson gson, ServiceInterface serviceInterface) {
        this._objectMapper = gson;
        this._serviceInterface = serviceInterface;
        this._taxService = taxService;
        this._resourceService = resourceService;

        this._inventoryList = new ArrayList<MutableInventoryItem>();
        this._optionsList   = new ArrayList<ProductOptionSet>();

        this._itemIdToDelete = new ArrayList<Long>();
        this._optionNameToDelete = new ArrayList<String>();
        this._variationSetIdToDelete = new ArrayList<Long>();

        this._listeners     = new ArrayList<IInventoryChangeListener>();

        _taxService.registerOnChangeListener(this);
    }

    /**
     * Returns the backing list itself. addItemToInventoryList and addMultipleItemsToInventory
     * append to it directly, then replace it with a copy through setItemsAndNotify.
     */
    public List<MutableInventoryItem> getMutableInventoryItems() {
        return this._inventoryList;
    }

    // Tracks which item or options need to be removed from the inventory
    private void setItemToDelete(InventoryItem item) { this._itemIdToDelete.add(item.getId()); }

    // Tracks which variation sets need to be deleted
    private void setVariationSetIdToDelete(Long id) { this._variationSetIdToDelete.add(id); }

    /**
     * Lower-cases the name before recording it, so removing "Size" records "size". optionCleanup,
     * by contrast, records its name unchanged.
     */
    private void setOptionNameToDelete(ProductOptionSet option) { this._optionNameToDelete.add(option.getName().toLowerCase()); }

    @Override
    public List<Long> getItemsToDelete() { return this._itemIdToDelete; }

    @Override
    public List<Long> getVariationSetsToDelete() { return this._variationSetIdToDelete; }

    @Override public void clearItemsToDelete() { this._itemIdToDelete.clear(); }

    @Override public void clearVariationSetsToDelete() { this._variationSetIdToDelete.clear(); }

    @Override public void clearOptionsToDelete () { this._optionNameToDelete.clear(); }

    @Override public List<String> getOptionsToDelete () { return this._optionNameToDelete; }

    /**
     * Sorts in place by product name, ignoring case. Collections.sort is stable, so items whose
     * names differ only in case keep their current relative order.
     */
    private void sortItemsByAlpha(List<MutableInventoryItem> list) {
        Collections.sort(list, new Comparator<MutableInventoryItem>() {
            @Override
            public int compare(MutableInventoryItem lhs, MutableInventoryItem rhs) {
                return lhs.getProduct().getName().compareToIgnoreCase(rhs.getProduct().getName());
            }
        });
    }

    /**
     * sort the options alphabetically
     */
    private void sortOptionsByAlpha(List<ProductOptionSet> list) {
        Collections.sort(list);
    }

    private void sortCategoriesByAlpha(List<ProductCategory> list) {
        Collections.sort(list);
    }

    @Override
    public MutableInventoryItem getInventoryItem(long id) {
        // Linear scan over the backing list that returns the first item whose id matches, or null
        // when none does. Most id-based methods below start with this lookup and do nothing, or
        // return a default, on null.
        for (MutableInventoryItem i : getMutableInventoryItems()) {
            if (id == i.getId()) {
                return i;
            }
        }
        return null;
    }

    /**
     * Loop through the inventory items and remove a tax object from it if it contains it
     */
    private void removeTaxFromInventoryItemsContainingTax(TaxRate tax) {
        // Iterates a snapshot from getInventoryItems. Each match is reset to NO_TAX and goes
        // through updateItemInInventory, which may add a default variation and notifies listeners
        // once per changed item.
        for (InventoryItem item: new ArrayList<InventoryItem>(this.getInventoryItems())) {
            if (item.getProduct().getTax().equals(tax)) {
                item.getProduct().setTax(TaxRate.NO_TAX);
                this.updateItemInInventory(item, item.getProduct());
            }
        }
    }

    /**
     * Loop through the inventory items and update the oldValue tax object with the new value
     */
    private void updateInventoryItemTaxRates(TaxRate oldValue, TaxRate newValue) {
        // Same snapshot pattern as tax removal. Every item whose tax equals oldValue gets
        // newValue, and listeners are notified once per changed item.
        for (InventoryItem item: new ArrayList<InventoryItem>(this.getInventoryItems())) {
            if (item.getProduct().getTax().equals(oldValue)) {
                item.getProduct().setTax(newValue);
                this.updateItemInInventory(item, item.getProduct());
            }
        }
    }

    /**
     * Returns null either when the item id is unknown or when the item has no variation with that
     * id.
     */
    public ProductVariation getItemVariation(long productId, long variationId) {
        InventoryItem item = this.getInventoryItem(productId);
        if (item == null) return null;

        for (ProductVariation variation : item.getProduct().getVariations()) {
            if (variation.getId() == variationId)
                return variation;
        }

        return null;
    }

    /**
     * Returns the price of the default variation of an item.
     */
    public BigDecimal getDefaultVariationPrice(long productId) {
        // The id must belong to a stored item, because the lookup result is dereferenced directly.
        // The same holds for getDefaultVariationBarcode below.
        return this.getInventoryItem(productId).getProduct().getDefaultPrice();
    }

    /**
     * Returns the barcode of the default variation of an item.
     */
    public String getDefaultVariationBarcode(long productId) {
        return this.getInventoryItem(productId).getProduct().getDefaultBarcode();
    }

    @Override
    public BarcodeInventoryMatchingResult<InventoryItem> getInventoryItemFromBarcode(String barcode) {
        InventoryItem inventoryItem = null;
        boolean areMultipleMatchesFound = false;

        // Only the first matching item is returned. The flag also turns true when that item alone
        // has several matching variations. Example: items A and B each have one variation with the
        // barcode; the result is A with the flag true.
        for (MutableInventoryItem mutableInventoryItem : getMutableInventoryItems()) {

            BarcodeInventoryMatchingResult<ProductVariation> inventoryItemFromBarcodeCheck = mutableInventoryItem.getProduct().getVariationWithBarcode(barcode);
            ProductVariation productVariation = inventoryItemFromBarcodeCheck.getFirstMatch();

            if (productVariation != null) {

                if (inventoryItem == null) {
                    // Only set return inventory item if no product variations have already been matched
                    inventoryItem = mutableInventoryItem;
                    // Set return areMultipleMatchesFound value based on current product matches
                    areMultipleMatchesFound = inventoryItemFromBarcodeCheck.areMultipleMatchesFound();
                } else {
                    // Ensure areMultipleMatchesFound is true if a previous iteration has found an inventory item and this
                    // variation has also found a match
                    areMultipleMatchesFound = true;
                }

            }
        }

        // If nothing matches, the item is null and the flag is false.
        return new BarcodeInventoryMatchingResult(inventoryItem, areMultipleMatchesFound);
    }

    public BigDecimal getItemMaxVariation(long id) {
        InventoryItem item = this.getInventoryItem(id);

        // The maximum starts at zero, so an unknown id or an item without variations yields zero.
        // Example: prices 2.50 and 4.00 step the maximum 0, then 2.50, then 4.00.
        BigDecimal max = BigDecimal.ZERO;
        if (item == null) return max;

        for (ProductVariation variation : item.getProduct().getVariations()) {
            max = (variation.getPrice().compareTo(max) == 1) ? variation.getPrice() : max;
        }

        return max;
    }

    public BigDecimal getItemMinVariation(long id) {
        InventoryItem item = this.getInventoryItem(id);

        BigDecimal min = BigDecimal.ZERO;
        if (item == null) return min;

        List<ProductVariation> variations = item.getProduct().getVariations();
        if (variations.isEmpty()) return min;

        // The minimum is seeded from the first variation rather than zero; otherwise every
        // positive price would lose to the seed. Example: prices 3, 1.5 and 2 give 1.5.
        min = variations.get(0).getPrice();
        for (ProductVariation variation : variations) {
            min = (variation.getPrice().compareTo(min) == -1) ? variation.getPrice() : min;
        }

        return min;
    }

    public long addVariationToInventoryItem(long id, String name, BigDecimal price, String barcode) {
        // Returns -1 when the item is unknown, otherwise the id built by the item for the new
        // variation. Listeners are not notified here.
        long variationId = -1;

        MutableInventoryItem item = this.getInventoryItem(id);
        if (item == null) return variationId;

        List<ProductVariation> pv = item.getProduct().getVariations();
        ProductVariation newVariation = new ProductVariation();
        newVariation.setName(name);
        newVariation.setPrice(price);
        newVariation.setId(item.buildNewVariationID());
        newVariation.setBarcode(barcode);
        pv.add(newVariation);

        item.getProduct().setVariations(pv);
        variationId = newVariation.getId();

        return variationId;
    }

    public void updateVariationForInventoryItem(long id, long variationId, String name, BigDecimal price, String barcode) {
        MutableInventoryItem item = this.getInventoryItem(id);
        if (item == null) return;

        List<ProductVariation> variations = item.getProduct().getVariations();

        // Updates the first variation with the id. Listeners are notified only when a match is
        // found; an unknown variation id changes nothing silently.
        for (ProductVariation variation: variations) {
            if (variation.getId() == variationId){
                variation.setPrice(price);
                variation.setName(name);
                variation.setBarcode(barcode);
                this.notifyListeners();
                return;
            }
        }
    }

    public void removeVariationFromInventoryItem(long id, long variationId) {
        MutableInventoryItem item = this.getInventoryItem(id);
        if (item == null) return;

        List<ProductVariation> variations = item.getProduct().getVariations();

        // Returning right after the removal matters: continuing the for-each over the list just
        // shortened could make its iterator throw ConcurrentModificationException.
        for (ProductVariation variation: variations) {
            if (variation.getId() == variationId){
                variations.remove(variation);
                item.getProduct().setVariations(variations);

                this.notifyListeners();
                return;
            }
        }
    }

    /**
     * Each listener gets a separate copy from getInventoryItems, so one listener changing its list
     * does not affect the others or the backing list.
     */
    private void notifyListeners() {
        for (IInventoryChangeListener l : this._listeners) {
            l.onInventoryChanged(this.getInventoryItems());
        }
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach the stored
     * inventory. The option and category setters below follow the same copy-then-notify pattern.
     */
    void setItemsAndNotify(List<MutableInventoryItem> list) {
        this._inventoryList = new ArrayList<MutableInventoryItem>(list);
        notifyListeners();
    }

    void setOptionsAndNotify(List<ProductOptionSet> list) {
        this._optionsList = new ArrayList<ProductOptionSet>(list);
        notifyListeners();
    }

    void setCategoriesAndNotify(List<ProductCategory> list) {
        this._categoryList = new ArrayList<ProductCategory>(list);
        notifyListeners();
    }

    /**
     * Build the correct list of inventory items and replace the existing one
     */
    public void replaceItemsInInventory(List<Product> list) {

        // The replacement runs only when the product list is present and non-empty; otherwise the
        // current inventory is left as it is.
        Errors errors = new Errors();
        Validate.Argument.isNotNull("Products", list, errors);
        Validate.State.isValid(!list.isEmpty(), errors);

        if (!errors.hasErrors()) {
            List<MutableInventoryItem> newList = new ArrayList<MutableInventoryItem>();
            for (Product p : list) {
                newList.add(new KBInventoryItem(p));
            }

            this.sortItemsByAlpha(newList);
            List<InventoryItem> outgoingList = this.getInventoryItems();

            // Removing each current item records its id, and its variation set id when it has
            // variations, for deletion. Each removal also notifies listeners, before the single
            // notification for the new list.
            for (InventoryItem i : outgoingList) {
                this.removeItemFromInventory(i);
            }

            // notifyListeners is called inside of this method
            this.setItemsAndNotify(newList);
        }
    }

    @Override
    public List<InventoryItem> getInventoryItems() {
        // Returns a new list every time, so callers can change it without touching the stored
        // items.
        if (this._inventoryList == null || this._inventoryList.isEmpty()) return new ArrayList<InventoryItem>();
        return new ArrayList<InventoryItem>(this._inventoryList);
    }

    @Override
    public void setInventoryItems(List<MutableInventoryItem> inventoryItems) {
        this.setItemsAndNotify(inventoryItems);
    }

    /**
     * Adds the option set name only if it is not already listed. An empty option list is replaced
     * by a new one holding only that name.
     */
    private void associateOptionSetWithItem(long itemId, String optionSetName){
        MutableInventoryItem item = this.getInventoryItem(itemId);
        if (item == null) {
            return;
        }

        Product p = item.getProduct();
        if (p.getOptions().isEmpty()) {
            ArrayList<String> newList = new ArrayList<String>();
            newList.add(optionSetName);
            p.setOptions(newList);
        } else if (!p.getOptions().contains(optionSetName)) {
            p.getOptions().add(optionSetName);
        }
    }

    /**
     * Matching is case-sensitive. Unlike category removal, this neither notifies listeners nor
     * records anything for deletion.
     */
    private void disassociateOptionSetWithItem(long itemId, String optionSetName) {
        MutableInventoryItem item = this.getInventoryItem(itemId);
        if (item == null)  return;

        Product p = item.getProduct();
        if (p.getOptions().contains(optionSetName) ) {
            p.getOptions().remove(optionSetName);
        }

    }

    @Override
    public Set<Long> removeOptionFromAllItemsAndReturn(String optionSetName) {
        Set<Long> ret = new HashSet<Long>();
        // Name matching on items is case-sensitive, but the name is recorded for deletion
        // lower-cased. The returned set holds the ids of the items that lost the option, for
        // example so that they can be re-associated later.
        for (MutableInventoryItem m : this._inventoryList) {
            if (m.getProduct().getOptions().contains(optionSetName)) {
                ret.add(m.getId());
                m.getProduct().getOptions().remove(optionSetName);
            }
        }

        //track that this name is no longer an option
        this._optionNameToDelete.add(optionSetName.toLowerCase());
        return ret;
    }

    @Override
    public void removeOptionFromAllAssocaitedItems(long[] itemIds, String option) {
        // Ids with no matching item are skipped. Neither this method nor associateOptionToItems
        // notifies listeners.
        for (int i = 0; i < itemIds.length; ++i) {
            disassociateOptionSetWithItem(itemIds[i], option);
        }
    }

    @Override
    public void associateOptionToItems(long[] itemIds, String option) {
        for (int i = 0; i < itemIds.length; ++i) {
            associateOptionSetWithItem(itemIds[i], option);
        }
    }

    @Override
    public void setOptions(List<ProductOptionSet> optionSets) {
        // Sorts the caller's list in place before it is copied into the service.
        this.sortOptionsByAlpha(optionSets);
        this.setOptionsAndNotify(optionSets);
    }

    @Override
    public void setCategories(List<ProductCategory> categories) {
        this.sortCategoriesByAlpha(categories);
        this.setCategoriesAndNotify(categories);
    }

    @Override
    public void replaceExistingOptionSet(ProductOptionSet option, String prevOptionId) {
        // Finds the old set by id, ignoring case, and records its lower-cased name for deletion.
        // The replacement goes into the old slot, or is appended when the old set was missing.
        int k = -1;
        for (int i = 0; i < this._optionsList.size(); ++i){
            if (this._optionsList.get(i).getId().equalsIgnoreCase(prevOptionId)) {
                k = i;
                break;
            }
        }

        // delete the old option from the list
        if (k != -1) {
            this._optionNameToDelete.add(this._optionsList.get(k).getName().toLowerCase());
            this._optionsList.remove(k);
        }

        // Example: three sets, with the old one at index 2. After the removal the size is 2, so
        // index 2 is out of range and the new set is appended. The sort that follows fixes the
        // final position in every case.
        if (k != -1 && k < this._optionsList.size()) {
            this._optionsList.add(k, option);
        } else {
            this._optionsList.add(option);
        }

        this.sortOptionsByAlpha(this._optionsList);
        this.notifyListeners();
    }

    @Override
    public int countItemsContainingOption(String optionName) {
        int count = 0;

        // Counts items whose option list contains the name exactly, case-sensitively. Items with a
        // null option list are skipped rather than failing.
        for (MutableInventoryItem item : this._inventoryList) {
            List<String> optionList = item.getProduct().getOptions();

            if (optionList != null && optionList.contains(optionName)) {
                count++;
            }

        }

        return count;
    }

    @Override
    public void addOptionSetToInventory(ProductOptionSet option) {
        this._optionsList.add(option);

        this.sortOptionsByAlpha(this._optionsList);
        this.notifyListeners();
    }

    @Override
    public boolean doesOptionExist(String optionSetName) {
        boolean exists = false;

        // Compares names ignoring case, unlike getOptionByName, which needs an exact match.
        for (ProductOptionSet o : this._optionsList) {
            if (o.getName().equalsIgnoreCase(optionSetName)) {
                exists = true;
                break;
            }
        }

        return exists;
    }

    @Override
    public List<ProductOptionSet> getOptions() {
        // Like getInventoryItems, this returns a copy, or a new empty list when nothing is stored.
        if (this._optionsList == null || this._optionsList.isEmpty()) return new ArrayList<ProductOptionSet>();
        return new ArrayList<ProductOptionSet>(this._optionsList);
    }

    @Override
    public List<ProductCategory> getCategories() {
        if (this._categoryList == null || this._categoryList.isEmpty()) return new ArrayList<ProductCategory>();
        return new ArrayList<ProductCategory>(this._categoryList);
    }

    @Override
    public ProductOptionSet getOptionById(String id) {
        // Matches the id exactly, whereas replaceExistingOptionSet matches ids ignoring case.
        if (this._optionsList == null || this._optionsList.isEmpty()) return null;

        for (ProductOptionSet optionSet : this._optionsList) {
            if (optionSet.getId().equals(id)) {
                return optionSet;
            }
        }

        return null;
    }

    /**
     * Returns the first option set matching a name.
     * @param name the option name
     * @return The option itself
     */
    @Override
    public ProductOptionSet getOptionByName(String name) {
        if (this._optionsList == null || this._optionsList.isEmpty()) return null;

        for (ProductOptionSet optionSet : this._optionsList) {
            // Case-sensitive comparison, so "size" does not find an option set named "Size".
            if (optionSet.getName().equals(name)) {
                return optionSet;
            }
        }
        return null;
    }

    /**
     * Removes the item from the current backing list.
     *
     * @param item item to remove
     * @return true if the item was found and removed
     */
    @Override
    public boolean removeItemFromInventory(InventoryItem item) {
        // Matches by equals on the backing list. Only a successful removal records the item id,
        // and also the variation set id when the item has variations, then notifies listeners.
        int i = this._inventoryList.indexOf(item);
        if (i == -1) { //current list does not contain item
            return false;
        } else {
            this._inventoryList.remove(i);
            this.setItemToDelete(item);
            if (item.getProduct().getVariations().size() > 0) {
                this.setVariationSetIdToDelete(item.getId());
            }
            this.notifyListeners();
            return true;
        }
    }

    @Override
    public void optionCleanup (String oldName) {
        // Records the name exactly as given, without the lower-casing that the other option
        // deletion paths apply.
        _optionNameToDelete.add(oldName);
    }

    @Override
    public boolean removeOptionFromInventory(ProductOptionSet option) {

        // Strips the option name from every product, case-sensitively, before removing the set
        // itself and recording its lower-cased name for deletion.
        int i = this._optionsList.indexOf(option);
        if(i == -1) {
            return false;
        } else {
            //remove item from options from all product
            for (MutableInventoryItem m : this._inventoryList) {
                if (m.getProduct().getOptions().contains(option.getName())) {
                    m.getProduct().getOptions().remove(option.getName());
                }
            }

            this._optionsList.remove(i);
            this.setOptionNameToDelete(option);
            this.notifyListeners();
            return true;
        }
    }

    @Override
    public boolean removeCategoryFromInventory(ProductCategory category) {
        // After the category is dropped from the list, every item loses it. Listeners are notified
        // once at the end, since disassociateCategoryWithItem does not notify.
        int i = this._categoryList.indexOf(category);
        if(i == -1){
            return false;
        } else {
            //remove all items from this category
            this._categoryList.remove(category);
            for (InventoryItem m : this._inventoryList) {
                this.disassociateCategoryWithItem(m.getId(), category);
            }

            this.notifyListeners();
            return true;
        }
    }

    @Override
    public boolean addCategoryToInventory(ProductCategory category) {
        // The category list is created here on first use, because the constructor leaves it null.
        if (this._categoryList == null) this._categoryList = new ArrayList<ProductCategory>();
        if (this._categoryList.contains(category)) {
            return false;
        } else {
            this._categoryList.add(category);
            this.sortCategoriesByAlpha(this._categoryList);
            this.notifyListeners();
            return true;
        }
    }

    @Override
    public void linkExactListOfItemsToCategory(ProductCategory category, List<InventoryItem> memberItems) {
        //update the category for each of the memberItems and remove it for anyone else
        for (InventoryItem m : this.getInventoryItems()) {
            if (memberItems.contains(m)) {
                this.associateCategoryWithItem(m.getId(), category);
            } else {
                this.disassociateCategoryWithItem(m.getId(), category);
            }
        }

        this.notifyListeners();
    }

    /**
     * Add a single item to this inventory
     */
    @Override
    public long addItemToInventory(Product product) {
        // JUnit's Assert throws AssertionFailedError on a null product, so nothing is added in
        // that case.
        Assert.assertNotNull(product);

        return addItemToInventoryList(new KBInventoryItem(product));
    }

    @Override
    public long buildEmptyInventoryItem() {
        // Creates an in-app product with an empty name and a zero price, which is exactly the
        // state isEmptyInventoryItem detects.
        Product.Builder b = new Product.Builder(Product.Type.IN_APP, "", BigDecimal.ZERO);

        return addItemToInventoryList(new KBInventoryItem(b.create()));
    }

    @Override
    public boolean isEmptyInventoryItem(InventoryItem item) {
        // The price is compared through doubleValue, so a scale difference does not matter: a
        // price of 0.00 and an empty name count as empty.
        return StringUtil.isEmpty(item.getProduct().getName()) && item.getProduct().getPrice().doubleValue() == BigDecimal.ZERO.doubleValue();
    }

    private long addItemToInventoryList(KBInventoryItem item) {
        // Appends to the live list, sorts it and then replaces it with a copy. The returned id is
        // read from the new item after sorting.
        List<MutableInventoryItem> inventoryItems = this.getMutableInventoryItems();
        inventoryItems.add(item);

        this.sortItemsByAlpha(inventoryItems);
        this.setItemsAndNotify(inventoryItems);
        return item.getId();
    }

    @Override
    public boolean updateItemInInventory(InventoryItem item, Product product) {
        // After a successful lookup, the product is installed through addDefaultVariationToItem,
        // which also gives it a default variation when it has none.
        int i = this.getMutableInventoryItems().indexOf(item);

        if (i == -1) {
            return false;
        }
        else {
            addDefaultVariationToItem(item.getId(), product);
            this.notifyListeners();
            return true;
        }
    }

    @Override
    public boolean updateItemInInventory(long itemId, Product product) {
        // Returns false for a null product or an unknown id. Otherwise the product gets a default
        // variation if needed, replaces the item's product, and listeners are notified.
        Errors errors = new Errors();
        Validate.Argument.isNotNull("Product", product, errors);

        if (!errors.hasErrors() && this.getInventoryItem(itemId) != null) {
            addDefaultVariationToItem(itemId, product);
            this.notifyListeners();
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void updateItemFromDefaultVariation(long itemId)
    {
        // Copies the default variation's price and barcode onto the product. Listeners are not
        // notified.
        MutableInventoryItem item = this.getInventoryItem(itemId);
        if (item == null)  return;

        Product product = item.getProduct();
        product.setPrice(this.getDefaultVariationPrice(itemId));
        product.setBarcode(this.getDefaultVariationBarcode(itemId));
    }

    @Override
    public void updateDefaultVariationFromItem(long itemId) {
        MutableInventoryItem item = this.getInventoryItem(itemId);
        if (item == null) return;

        // Copying back only happens when the item has exactly one variation. With zero or several
        // variations nothing changes.
        if (item.getProduct().getVariations().size() == 1) {
            ProductVariation variation = item.getProduct().getVariations().get(0);
            variation.setPrice(item.getProduct().getPrice());
            variation.setBarcode(item.getProduct().getBarcode());
        }
    }

    @Override
    public boolean revertItemProduct(long itemId, Product product) {

        Errors errors = new Errors();
        Validate.Argument.isNotNull("Product", product, errors);

        if (!errors.hasErrors()) {

            MutableInventoryItem item  = getInventoryItem(itemId);

            if (item != null) {

                // Unlike updateItemInInventory, the product is installed as given, with no default
                // variation added.
                item.setProduct(product);
                this.notifyListeners();

                return true;
            }

            else {
                return false;
            }
        }

        return false;
    }

    /**
     * The category is added only when it is missing, but listeners are notified even when the item
     * id is unknown or nothing changed.
     */
    private void associateCategoryWithItem(long itemId, ProductCategory category){
        MutableInventoryItem item = this.getInventoryItem(itemId);
        if (item != null) {
            Product p = item.getProduct();
            if (!p.getCategories().contains(category)) {
                List<ProductCategory> newList = p.getCategories();
                newList.add(category);
                p.setCategories(newList);
            }
        }

        this.notifyListeners();
    }

    private void disassociateCategoryWithItem(long itemId, ProductCategory category) {
        MutableInventoryItem item = this.getInventoryItem(itemId);
        if (item == null)  return;

        Product p = item.getProduct();
        // Removing a category the item does not have leaves its list unchanged. No notification
        // happens here; callers notify.
        List<ProductCategory> newList = p.getCategories();
        newList.remove(category);
        p.setCategories(newList);
    }

    /**
     * The FilterType given with the list of categories define the logic of the filter
     */
    @Override
    public List<InventoryItem> filteredItemsByCategory(List<ProductCategory> categories, ProductCategory.FilterType filterType) {
        List<InventoryItem> ret = new ArrayList<InventoryItem>();

        // A null or empty filter returns every item, as a copy, without applying filterType.
        if (categories == null || categories.isEmpty()) {
            return getInventoryItems();
        }

        for (InventoryItem item : this._inventoryList) {
            if (item.getProduct().satisfiesCategoryFilter(categories, filterType)) {
                ret.add(item);
            }
        }

        return ret;
    }

    /**
     * Add a default variation to both an existing and new item that does not have any variations
     */
    @Override
    public void addDefaultVariationToItem(long itemId, Product product) {
        // Does nothing for an unknown id. A product without variations gets one named from
        // resources, using the product's price and its barcode, or "" when empty. The product then
        // replaces the item's product. Listeners are notified by the callers, not here.
        MutableInventoryItem item = this.getInventoryItem(itemId);

        if (item != null) {
            List<ProductVariation> vars = product.getVariations();
            if (vars.size() == 0){
                ProductVariation defaultVariation = new ProductVariation();
                defaultVariation.setId((item).buildNewVariationID());
                defaultVariation.setName(_resourceService.getString(R.string.default_variation_name));
                defaultVariation.setPrice(product.getPrice());
                defaultVariation.setBarcode(StringUtils.defaultIfEmpty(product.getBarcode(), ""));
                vars.add(defaultVariation);
            }
            product.setVariations(vars);
            item.setProduct(product);
        }
    }

    @Override
    public boolean isDuplicateVariationName(long productId, long variationId, String variationName) {
        // A negative variation id means the variation is being created, so any name match,
        // ignoring case, counts. Example: variations "Small" (id 1) and "Large" (id 2). Id 1 with
        // "small" is false, id 2 with "small" is true, and id -1 with "LARGE" is true.
        InventoryItem item = getInventoryItem(productId);
        if (item != null) {
            for (ProductVariation variation : item.getProduct().getVariations()) {
                // a negative variation id clashes with any variation of the same name
                if (variationId < 0 && variation.getName().equalsIgnoreCase(variationName))  return true;

                // otherwise only another variation with the same name counts
                if (variation.getName().equalsIgnoreCase(variationName) && variationId != variation.getId())  return true;
            }
        }

        return false;
    }

    @Override
    public String getPriceRangeForItem(long itemId, Locale locale) {
        InventoryItem item = this.getInventoryItem(itemId);

        // The item must exist, because the lookup is dereferenced without a check. The two bounds
        // come from the product's base price range.
        PriceRange range = item.getProduct().getBasePriceRange();
        BigDecimal min = range.getMinPrice();
        BigDecimal max = range.getMaxPrice();
        String minStr = Money.toFormattedCurrency(min.doubleValue(), locale);
        String maxStr = Money.toFormattedCurrency(max.doubleValue(), locale);

        String priceRange = maxStr;
        // Equal formatted strings mean a single price. Example: a minimum and maximum of 5 give
        // just the formatted 5. Otherwise the price_range resource is filled in with the minimum,
        // then the maximum.
        if (!minStr.equals(maxStr)) {
            priceRange = String.format(_resourceService.getString(R.string.price_range), minStr, maxStr);
        }

        return priceRange;
    }

    /**
     * Build the correct list of inventory items
     */
    @Override
    public void addMultipleItemsToInventory(List<Product> list) {
        // Appends to the current items rather than replacing them, so nothing is recorded for
        // deletion. The combined list is sorted and stored with a single notification.
        Errors errors = new Errors();
        Validate.Argument.isNotNull("Products", list, errors);
        Validate.State.isValid(!list.isEmpty(), errors);

        if (!errors.hasErrors()) {
            List<MutableInventoryItem> newList = this.getMutableInventoryItems();
            for (Product p : list) {
                newList.add(new KBInventoryItem(p));
            }

            this.sortItemsByAlpha(newList);
            this.setItemsAndNotify(newList);
        }
    }

    /**
     * Build the correct list of inventory items and replace the existing one
     */
    @Override
    public void replaceMultipleItemsInInventory(List<Product> list) {
        Errors errors = new Errors();
        Validate.Argument.isNotNull("Products", list, errors);
        Validate.State.isValid(!list.isEmpty(), errors);

        if (!errors.hasErrors()) {
            // Same steps as replaceItemsInInventory: build and sort the new list, record every
            // current item for deletion, then store the new list.
            List<MutableInventoryItem> newList = new ArrayList<MutableInventoryItem>();
            for (Product p : list) {
                newList.add(new KBInventoryItem(p));
            }

            this.sortItemsByAlpha(newList);
            List<InventoryItem> outgoingList = this.getInventoryItems();

            for (InventoryItem i : outgoingList) {
                this.removeItemFromInventory(i);
            }

            this.setItemsAndNotify(newList);
        }
    }

    @Override
    public void removeThirdPartyInventoryLibrary() {
        // Keeps only IN_APP items. The dropped items are not recorded in the pending-deletion
        // lists, unlike removeItemFromInventory.
        this.setThirdPartyInventoryUrl("");
        List<MutableInventoryItem> cashItemsOnly = new ArrayList<MutableInventoryItem>();
        for (MutableInventoryItem inventoryItem : getMutableInventoryItems()) {
            if (Product.Type.IN_APP.equals(inventoryItem.getProduct().getType())) {
                cashItemsOnly.add(inventoryItem);
            }
        }

        sortItemsByAlpha(cashItemsOnly);
        this.setItemsAndNotify(cashItemsOnly);
    }

    @Override
    public void addThirdPartyInventoryLibrary(String url) {
        this.setThirdPartyInventoryUrl(url);
    }

    @Override
    public Optional<String> getThirdPartyInventoryUrl() {
       return Optional.of(_thirdPartyInventoryUrl);
    }

    @Override
    public void setThirdPartyInventoryUrl(String url){
        _thirdPartyInventoryUrl = url;
    }

    @Override
    public void registerOnChangeListener(IInventoryChangeListener listener) {
        // Listeners registered here are called by notifyListeners. removeOnChangeListener takes
        // out the first equal entry.
        _listeners.add(listener);
    }

    @Override
    public void removeOnChangeListener(IInventoryChangeListener listener) {
        _listeners.remove(listener);
    }

    /**
     * ITaxChangeListener implementation
     */

    @Override
    public void onTaxRateListChanged(List<TaxRate> newList) {}

    /**
     * List, inclusion and enabled-state changes leave items untouched; only rate updates and
     * removals, below, rewrite item taxes.
     */
    @Override
    public void onTaxIncludedInPriceStateChanged(boolean isTaxIncludedInPrice) {}

    @Override
    public void onTaxEnabledStateChanged(boolean enableTaxStatus) {}

    @Override
    public void onTaxRateUpdated(TaxRate oldValue, TaxRate newValue) {
        // Called by the tax service because the constructor registered this instance.
        this.updateInventoryItemTaxRates(oldValue, newValue);
    }

    @Override
    public void onTaxRateRemoved(TaxRate tax) {
        this.removeTaxFromInventoryItemsContainingTax(tax);
    }

    @Override
    public boolean isTaxUsedByItem(TaxRate tax) {
        // Uses equals on the tax rate and stops at the first item using it.
        boolean ret = false;

        for (InventoryItem item: new ArrayList<InventoryItem>(this.getInventoryItems())) {
            if (item.getProduct().getTax().equals(tax)) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    @Override
    public void getMiloData(final String barcode, final DefaultResponseHandler<MiloProductDTO, PPError<PPError.BasicErrors>> handler) {

        // First step of the lookup chain. If Milo fails or returns no products, the same barcode
        // and handler go to the SimpleUPC lookup instead of producing an error.
        MiloRequest miloRequest = new MiloRequest(barcode);

        final MiloResponse miloResponse = new MiloResponse(_objectMapper);

        InternalServiceCallback<MiloResponse> miloServiceCallback = new InternalServiceCallback<MiloResponse>(){

            @Override
            public void invoke(MiloResponse response) {
                if (response.isSuccess()) {
                    // Only the first product in a non-empty list is passed to the handler.
                    if ((response.getProductList().getMiloProductDTOList().hasValue()) && (response.getProductList().getMiloProductDTOList().getValue().size() > 0)) {
                        handler.onSuccess(response.getProductList().getMiloProductDTOList().getValue().get(0));
                    }else{

                        getSimpleUPCData(barcode, handler);
                    }
                } else {
                    getSimpleUPCData(barcode, handler);
                }

            }

            @Override
            public MiloResponse getResponse() {
                return miloResponse;
            }
        };

        _serviceInterface.submit(miloRequest, miloServiceCallback);

    }

    /**
     * Second step. A valid item name leads either to an image request or to a success with an
     * empty image string. A failed request, or a result without a valid name, reports an Unknown
     * error.
     */
    private void getSimpleUPCData(final String barcode, final DefaultResponseHandler<MiloProductDTO, PPError<PPError.BasicErrors>> handler) {

        SimpleUPCRequest simpleUPCRequest = new SimpleUPCRequest(barcode);

        final SimpleUPCResponse simpleResponse = new SimpleUPCResponse(_objectMapper);

        InternalServiceCallback<SimpleUPCResponse> simpleServiceCallback = new InternalServiceCallback<SimpleUPCResponse>(){
            @Override
            public void invoke(SimpleUPCResponse response) {
                if (response.isSuccess()) {
                    SimpleUPCProductDTO simpleUPCProductDTO = response.getSimpleUPCProductDTO();
                    Optional<SimpleUPCProductResultDTO> result = simpleUPCProductDTO.getResult();
                    if (simpleUPCProductDTO.isSuccess() && result.hasValue() && result.getValue().isValidItemName()) {
                        SimpleUPCProductResultDTO simpleUPCProductResultDTO = result.getValue();
                        // Joins brand and description with a space. Example: brand "North" and
                        // description "Oat Bar" give "North Oat Bar".
                        String itemName = simpleUPCProductResultDTO.getBrand().getValue() + " " + simpleUPCProductResultDTO.getDescription().getValue();

                        if (simpleUPCProductResultDTO.hasImage()){
                            getSimpleUPCImageURL(barcode, itemName, handler);
                        }else{
                            handler.onSuccess(new MiloProductDTO(itemName, ""));
                        }
                    }else{
                        handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Unknown));
                    }
                } else {
                    handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Unknown));
                }
            }

            @Override
            public SimpleUPCResponse getResponse() {
                return simpleResponse;
            }
        };

        _serviceInterface.submit(simpleUPCRequest, simpleServiceCallback);
    }

    /**
     * Final step. The item name is already known here, so a missing thumbnail still succeeds with
     * an empty image string. Only a failed request reports an Unknown error, and the name is then
     * lost.
     */
    private void getSimpleUPCImageURL(final String barcode, final String itemName, final DefaultResponseHandler<MiloProductDTO, PPError<PPError.BasicErrors>> handler) {

        SimpleUPCImageRequest simpleUPCImageRequest = new SimpleUPCImageRequest(barcode);

        final SimpleUPCImageResponse simpleImageResponse = new SimpleUPCImageResponse(_objectMapper);

        InternalServiceCallback<SimpleUPCImageResponse> simpleImageServiceCallback = new InternalServiceCallback<SimpleUPCImageResponse>(){
            @Override
            public void invoke(SimpleUPCImageResponse response) {
                if (response.isSuccess()) {
                    SimpleUPCImageDTO simpleUPCProductDTO = response.getSimpleUPCProductDTO();
                    Optional<SimpleUPCImageResultDTO> result = simpleUPCProductDTO.getResult();
                    // Succeeds with the thumbnail only when the response, the result and the
                    // thumbnail are all present.
                    if (simpleUPCProductDTO.isSuccess() && result.hasValue() && result.getValue().getImageThumbnail().hasValue()) {
                        handler.onSuccess(new MiloProductDTO(itemName, result.getValue().getImageThumbnail().getValue()));
                    }else{
                        handler.onSuccess(new MiloProductDTO(itemName, ""));
                    }
                } else {
                    handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Unknown));
                }
            }

            @Override
            public SimpleUPCImageResponse getResponse() {
                return simpleImageResponse;
            }
        };

        _serviceInterface.submit(simpleUPCImageRequest, simpleImageServiceCallback);
    }
}
