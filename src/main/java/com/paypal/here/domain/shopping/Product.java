/*
 * Models an item for sale with a name, price, tax rate, barcode, picture, options, categories and
 * variations, and a nested Builder that is the working way to construct it. Builder.create passes
 * the core fields through the six-argument constructor, then rebuilds the variations and
 * categories as fresh objects. toBundle and Builder(Bundle) form a round trip that clone relies
 * on. Variation queries treat the variation with the lowest id as the default, and the default
 * price and barcode fall back to the product's own values when there are no variations.
 */
package com.paypal.here.domain.shopping;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.paypal.android.base.commons.exception.InvalidStateException;
import com.paypal.android.base.commons.lang.Optional;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A product is anything that can be sold to a customer
 */
public class Product implements Serializable, Cloneable {
    /**
     * The empty string marks a product without a barcode; it is also the Builder's default
     * barcode.
     */
    public static final String NO_BAR_CODE_AVAILABLE = "";

    /**
     * Sentinel picture id that the constructor replaces with the platform camera menu icon.
     */
    public static final int USE_DEFAULT_PICTURE_ID = -1;
    /**
     * Keys under which toBundle writes each field and Builder(Bundle) reads it back; both sides
     * must use the same constant.
     */
    private static final String PICTURE = "picture";
    private static final String PICTURE_URL = "pictureurl";
    private static final String PICTURE_ID = "pictureid";
    private static final String NAME = "name";
    private static final String TYPE = "type";
    private static final String PRICE = "price";
    private static final String TAX_RATE = "taxrate";
    private static final String BARCODE = "barcode";
    private static final String QUNATITY_TYPE = "quantityType";
    private static final String PRICE_TYPE = "pricetype";
    private static final String OPTIONS = "options";
    private static final String CATEGORIES = "categories";
    private static final String VARIATIONS = "variations";

    // not serialized with the product
    private transient Bitmap _tempPicture;
    private String _pictureUrl;
    private int _pictureId;
    private String _name = "";
    private TaxRate _taxRate;
    private BigDecimal _price;
    private String _barcode;
    public enum QuantityType {
        UNSPECIFIED,
        WHOLE,
        FRACTIONAL
    }

    public enum PriceType {
        FIXED,
        VARIABLE
    }

    public enum Type {
        THIRD_ARTY,
        IN_APP,
        CUSTOM,
    }

    /**
     * Determines if an item is locally created or comes from a third party
     * system
     */
    private Type _type = Type.IN_APP;
    /**
     * Determines first if this product has a fixed or variable price
     */
    private PriceType _priceType = PriceType.FIXED;
    /**
     * Determines if this is sold by whole numbers only e.g. gum, or fractionals
     * e.g. french fries
     */
    private QuantityType _quantityType = QuantityType.FRACTIONAL;
    /**
     * Options start as an empty list, and getOptions creates a new one if setOptions stored null.
     */
    private List<String> _options = new ArrayList<String>();
    /**
     * Categories start with no list, which getCategories and satisfiesCategoryFilter both handle.
     */
    private List<ProductCategory> _categories;
    /**
     * setVariations keeps this list sorted, and Builder.create always replaces it with a copied
     * list.
     */
    private List<ProductVariation> _variations = new ArrayList<ProductVariation>();

    /**
     * Don't call this constructor; it always throws. To construct a Product
     * please use the {@link Builder}
     */
    public Product() {
        throw new InvalidStateException("Invalid constructor");
    }

    /**
     * Sets only the core fields; quantity type, price type, picture url, options, categories and
     * variations keep their field defaults until Builder.create overwrites them.
     */
    public Product(String productName, BigDecimal price, TaxRate ptaxRate, String barcode, int pictureId, Type type) {
        // Only -1 is mapped to the camera icon; every other value, including 0, is stored as
        // given.
        if (pictureId == USE_DEFAULT_PICTURE_ID) {
            _pictureId = android.R.drawable.ic_menu_camera;
        } else {
            _pictureId = pictureId;
        }
        _name = productName;
        _price = price;
        _taxRate = ptaxRate;
        _barcode = barcode;
        _type = type;
    }

    public QuantityType getQuantityType() {
        return _quantityType;
    }

    public PriceType getPriceType() {
        return _priceType;
    }

    public Type getType() {
        return _type;
    }

    public Bitmap getTempPicture() {
        return _tempPicture;
    }

    /**
     * Sets a temp picture in just the in memory product object For persistence
     * use the builder
     */
    public void setTempPicture(Bitmap picture) {
        _tempPicture = picture;
    }

    public String getPictureUrl() {
        return _pictureUrl;
    }

    /**
     * Sets the picture url for an in memory product object
     */
    public void setPictureUrl(String pictureUrl) {
        _pictureUrl = pictureUrl;
    }

    /**
     * Name of the product
     */
    public String getName() {
        return _name;
    }

    /**
     * In memory name update
     */
    public void setName(String name) {
        _name = name;
    }

    /**
     * Tax rate on the product
     */
    public TaxRate getTax() {
        return _taxRate;
    }

    /**
     * In memory tax rate update
     */
    public void setTax(TaxRate rate) {
        _taxRate = rate;
    }

    /**
     * Price of the product
     */
    public BigDecimal getPrice() {
        return _price;
    }

    /**
     * In memory update of price
     */
    public void setPrice(BigDecimal price) {
        _price = price;
    }

    /**
     * Barcode of the product
     */
    public String getBarcode() {
        return _barcode;
    }

    /**
     * In memory update of barcode
     */
    public void setBarcode(String barcode) {
        _barcode = barcode;
    }

    /**
     * Looks up a barcode among the variations. The first variation with an equal barcode is
     * returned, and each later match only sets the duplicate flag. Example: barcodes A, B, A
     * searched for A give the first A with duplicates true; searching for C gives null with false.
     * A null barcode gives null and false without scanning.
     */
    public BarcodeInventoryMatchingResult<ProductVariation> getVariationWithBarcode(String barcode) {
        ProductVariation foundVariation = null;
        boolean hasDuplicates = false;
        BarcodeInventoryMatchingResult<ProductVariation> result;
        if (barcode == null) {
            result = new BarcodeInventoryMatchingResult<ProductVariation>(null, false);
        } else {
            if (_variations != null && !_variations.isEmpty()) {
                List<ProductVariation> tmpList = new ArrayList<ProductVariation>(_variations);
                for (ProductVariation variation : tmpList) {
                    // The search value is the receiver of equals, so variations with a null
                    // barcode never match, and the match is case-sensitive.
                    if (barcode.equals(variation.getBarcode())) {
                        if (foundVariation != null) {
                            // already found something before, in other words this is a duplicate
                            hasDuplicates = true;
                        } else {
                            foundVariation = variation;
                        }
                    }
                }
            }
            result = new BarcodeInventoryMatchingResult<ProductVariation>(foundVariation, hasDuplicates);
        }
        return result;
    }

    /**
     * Returns a copy of the product variations, so use the
     * setter below to update variations on the in memory object
     */
    public List<ProductVariation> getVariations() {
        // Both branches return a new list, so callers can change the returned list without
        // touching the product; the variation objects themselves are shared.
        if (_variations != null && !_variations.isEmpty()) {
            return new ArrayList<ProductVariation>(_variations);
        } else {
            return new ArrayList<ProductVariation>();
        }
    }

    public boolean hasMoreThanOneVariation() {
        return _variations != null && _variations.size() > 1;
    }

    /**
     * In memory update of variations, this list is kept sorted
     */
    public void setVariations(List<ProductVariation> variations) {
        // The given list is stored by reference and sorted in place by ProductVariation's natural
        // order, so the caller's list is reordered too.
        _variations = variations;
        Collections.sort(_variations);
    }

    /**
     * Uses the default variation's price when variations exist, and otherwise the product's own
     * price.
     */
    public BigDecimal getDefaultPrice() {
        BigDecimal price;
        Optional<ProductVariation> defaultVariation = getDefaultVariation();
        if (defaultVariation.hasValue()) {
            price = defaultVariation.getValue().getPrice();
        } else {
            price = getPrice();
        }
        return price;
    }

    /**
     * Return the default variation of the variation list
     */
    public Optional<ProductVariation> getDefaultVariation() {
        Optional<ProductVariation> result;
        if (_variations != null && !_variations.isEmpty()) {
            // The scan starts from the first element and switches only on a strictly lower id, so
            // among equal ids the earliest in list order wins. Example: ids 5, 2, 7, 2 give the
            // first variation with id 2.
            ProductVariation minIdVariation = _variations.get(0);
            // iterate through and find the variation with the lowest id
            for (ProductVariation variation : _variations) {
                minIdVariation = variation.getId() < minIdVariation.getId() ? variation : minIdVariation;
            }
            result = Optional.of(minIdVariation);
        } else {
            result = Optional.absent();
        }
        return result;
    }

    /**
     * Uses the same fallback as getDefaultPrice. Once a default variation exists, its barcode
     * replaces the product's own, even when that barcode is null or empty.
     */
    public String getDefaultBarcode() {
        String barcode = getBarcode();
        // get variation with the lower match ID and set the barcode
        Optional<ProductVariation> defaultVariation = getDefaultVariation();
        if (defaultVariation.hasValue()) {
            barcode = defaultVariation.getValue().getBarcode();
        }
        return barcode;
    }

    /**
     * Returns a String List of options. Creates a list if one do not exist
     **/
    public List<String> getOptions() {
        // Returns the stored list itself, not a copy, so changes to it go straight into the
        // product.
        if (_options != null) {
            return _options;
        } else {
            _options = new ArrayList<String>();
            return _options;
        }
    }

    /**
     * In memory update of options
     */
    public void setOptions(List<String> options) {
        _options = options;
    }

    /**
     * A copy of the categories. Use setCategories to update
     * the categories for in memory object
     */
    public List<ProductCategory> getCategories() {
        // Like getVariations, this always returns a new list; a null or empty list gives an empty
        // one.
        if (_categories != null && !_categories.isEmpty()) {
            return new ArrayList<ProductCategory>(_categories);
        } else {
            return new ArrayList<ProductCategory>();
        }
    }

    /**
     * Returns whether the product matches the given categories filter
     */
    public boolean satisfiesCategoryFilter(List<ProductCategory> categoriesFilter,
        ProductCategory.FilterType filterType) {
        // Stays false when the filter is null or empty, when the product has no category list, or
        // when filterType matches none of the three values.
        boolean result = false;
        if (categoriesFilter != null && !categoriesFilter.isEmpty() && _categories != null) {
            if (ProductCategory.FilterType.ALL.equals(filterType)) {
                result = isItemInAllSpecifiedCategories(categoriesFilter);
            } else if (ProductCategory.FilterType.ANY.equals(filterType)) {
                result = isItemInAnyOfSpecifiedCategories(categoriesFilter);
            } else if (ProductCategory.FilterType.ONE.equals(filterType)) {
                // ONE checks only the first filter entry and ignores the rest.
                ProductCategory category = categoriesFilter.get(0);
                result = isProductInCategory(category);
            }
        }
        return result;
    }

    /**
     * In memory update of categories
     */
    public void setCategories(List<ProductCategory> categories) {
        _categories = categories;
    }

    private boolean isProductInCategory(ProductCategory category) {
        // Uses ProductCategory.equals, so membership is decided by the exact category name.
        return _categories.contains(category);
    }

    private boolean isItemInAllSpecifiedCategories(List<ProductCategory> itemCategories) {
        return checkCategoryMatchCondition(itemCategories, false);
    }

    private boolean isItemInAnyOfSpecifiedCategories(List<ProductCategory> itemCategories) {
        return checkCategoryMatchCondition(itemCategories, true);
    }

    /**
     * Shared loop for ALL and ANY that stops at the first filter category whose membership equals
     * exitCondition. For ALL (false) it stops at a missing category and returns false, otherwise
     * true. For ANY (true) it stops at a present category and returns true, otherwise false.
     * Example: a product in Drinks and Hot, with filter Drinks and Cold, gives ALL false at Cold
     * and ANY true at Drinks.
     */
    private boolean checkCategoryMatchCondition(List<ProductCategory> itemCategories, boolean exitCondition) {
        boolean earlyExitConditionFound = false;
        for (int i = 0; i < itemCategories.size(); i++) {
            if (isProductInCategory(itemCategories.get(i)) == exitCondition) {
                earlyExitConditionFound = true;
                break;
            }
        }
        // When a category's membership equals exitCondition the result is exitCondition,
        // otherwise it is the opposite of exitCondition.
        return exitCondition == earlyExitConditionFound;
    }

    /**
     * Determines the lowest and highest price of base variations and base product
     */
    public PriceRange getBasePriceRange() {
        // The product's own price is the range only when there are no variations. Once a variation
        // exists, the range starts from the first variation, so the product price is not part of
        // it. Example: a product at 5.00 with variations at 3.00 and 8.00 gives 3.00 to 8.00.
        BigDecimal lowestPrice = _price;
        BigDecimal highestPrice = _price;

        if (!_variations.isEmpty()) {
            lowestPrice = _variations.get(0).getPrice();
            highestPrice = _variations.get(0).getPrice();
        }

        for (ProductVariation variation : _variations) {
            // BigDecimal.compareTo ignores scale, so 2.0 and 2.00 count as equal and the value
            // already held is kept.
            highestPrice = highestPrice.compareTo(variation.getPrice()) == -1 ? variation.getPrice() : highestPrice;
            lowestPrice = lowestPrice.compareTo(variation.getPrice()) == 1 ? variation.getPrice() : lowestPrice;
        }
        return new PriceRange(lowestPrice, highestPrice);
    }

    /**
     * Clones this object via a Bundle
     */
    @Override
    public Product clone() throws CloneNotSupportedException {
        // The shallow copy from Object.clone is discarded. The returned product is rebuilt from
        // toBundle, so variations and categories come back as new objects holding only the fields
        // that deepCloneVariations and deepCloneCategories copy.
        super.clone();
        return new Builder(this.toBundle()).create();
    }

    public Bundle toBundle() {
        Bundle data = new Bundle();
        // The picture key is written only when a temp picture exists, and Builder(Bundle) checks
        // for it before reading.
        if (_tempPicture != null) {
            data.putParcelable(PICTURE, _tempPicture);
        }
        data.putString(PICTURE_URL, _pictureUrl);
        data.putInt(PICTURE_ID, _pictureId);
        data.putString(NAME, _name);
        data.putBundle(TAX_RATE, TaxRate.Converters.toBundle(_taxRate));
        // The price is stored in string form so Builder(Bundle) rebuilds the same BigDecimal with
        // its scale; for example, 1.50 stays 1.50. The price must be non-null here.
        data.putString(PRICE, _price.toString());
        data.putString(BARCODE, _barcode);
        // Enums are stored by constant name and read back with valueOf, so a stored name must
        // match an existing constant.
        data.putString(TYPE, _type.name());
        data.putString(QUNATITY_TYPE, _quantityType.name());
        data.putString(PRICE_TYPE, _priceType.name());
        // Null or empty lists are left out, so Builder(Bundle) reads null for them and create
        // turns that into empty lists.
        if (_options != null && !_options.isEmpty()) {
            data.putStringArrayList(OPTIONS, new ArrayList<String>(_options));
        }
        if (_categories != null && !_categories.isEmpty()) {
            data.putParcelableArrayList(CATEGORIES, new ArrayList<ProductCategory>(_categories));
        }
        if (_variations != null && !_variations.isEmpty()) {
            data.putParcelableArrayList(VARIATIONS, new ArrayList<ProductVariation>(_variations));
        }
        return data;
    }

    /**
     * Parses any value through its string form: a Double 2.5 becomes 2.5, and a String "3.10"
     * keeps scale 2. A null value returns null.
     */
    public static BigDecimal jsonToBigDecimal(Object price) {
        BigDecimal result = null;
        if (price != null) {
            result = new BigDecimal(price.toString());
        }
        return result;
    }

    /**
     * Builder for a product object
     *
     */
    public static class Builder {
        private String _pictureUrl;
        /**
         * With this default, built products get the camera icon unless setPictureID is called.
         */
        private int _pictureId = USE_DEFAULT_PICTURE_ID;
        private String _name;
        private TaxRate _taxRate = TaxRate.NO_TAX;
        private BigDecimal _price;
        private String _barcode = NO_BAR_CODE_AVAILABLE;
        private Type _type = Type.IN_APP;
        /**
         * A built product starts as UNSPECIFIED rather than the Product field's FRACTIONAL,
         * because create always copies this value.
         */
        private QuantityType _quantityType = QuantityType.UNSPECIFIED;
        private PriceType _priceType = PriceType.FIXED;
        private Bitmap _tempPicture;
        private List<ProductVariation> _variations = new ArrayList<ProductVariation>();
        private List<String> _options;
        private List<ProductCategory> _categories;

        /**
         * Create a builder with required arguments: type, name, price, and can
         * build a product from the builder.
         */
        public Builder(Type productType, String productName, BigDecimal price) {
            _type = productType;
            _name = productName;
            _price = price;
        }

        /**
         * Reverses toBundle key by key. Missing list keys give null, which create turns into empty
         * lists. A missing TYPE, QUNATITY_TYPE or PRICE_TYPE string makes valueOf throw.
         */
        public Builder(Bundle data) {
            if (data.getParcelable(PICTURE) != null) {
                _tempPicture = (Bitmap) data.getParcelable(PICTURE);
            }
            _pictureUrl = data.getString(PICTURE_URL);
            // getInt returns 0 for a missing key, which is not the -1 sentinel, so no camera icon
            // is substituted.
            _pictureId = data.getInt(PICTURE_ID);
            _name = data.getString(NAME);
            _taxRate = TaxRate.Converters.fromBundle(data.getBundle(TAX_RATE));
            _price = new BigDecimal(data.getString(PRICE));
            _barcode = data.getString(BARCODE);
            _type = Type.valueOf(data.getString(TYPE));
            _quantityType = QuantityType.valueOf(data.getString(QUNATITY_TYPE));
            _priceType = PriceType.valueOf(data.getString(PRICE_TYPE));
            _options = data.getStringArrayList(OPTIONS);
            _categories = data.getParcelableArrayList(CATEGORIES);
            _variations = data.getParcelableArrayList(VARIATIONS);
        }

        /**
         * Copies field references rather than values. create later rebuilds variations and
         * categories, but the options list stays shared between the source product and the built
         * one.
         */
        public Builder(Product product) {
            _pictureUrl = product._pictureUrl;
            _pictureId = product._pictureId;
            _name = product._name;
            _taxRate = product._taxRate;
            _price = product._price;
            _barcode = product._barcode;
            _type = product._type;
            _quantityType = product._quantityType;
            _priceType = product._priceType;
            _tempPicture = product._tempPicture;
            _variations = product._variations;
            _options = product._options;
            _categories = product._categories;
        }

        public Builder setPriceType(PriceType type) {
            _priceType = type;
            return this;
        }

        public Builder setQuantityType(QuantityType type) {
            _quantityType = type;
            return this;
        }

        public Builder setTaxRate(TaxRate taxrate) {
            _taxRate = taxrate;
            return this;
        }

        public Builder setBarcode(String barcode) {
            _barcode = barcode;
            return this;
        }

        public Builder setPictureID(int pictureid) {
            this._pictureId = pictureid;
            return this;
        }

        public Product create() {
            // The core fields go through the constructor so the picture id sentinel is resolved
            // there; the remaining fields are assigned directly afterwards.
            Product product = new Product(_name, _price, _taxRate, _barcode, _pictureId, _type);
            product._quantityType = _quantityType;
            product._priceType = _priceType;
            product._pictureUrl = _pictureUrl;
            product._tempPicture = _tempPicture;
            // Variations and categories are rebuilt so the new product does not hold the builder's
            // objects. Options are stored as given, or as a new empty list when null.
            product._variations = deepCloneVariations(_variations);
            product._options = _options == null ? new ArrayList<String>() : _options;
            product._categories = deepCloneCategories(_categories);
            return product;
        }

        /**
         * Deep clones the given variations
         *
         * @param originalVariations
         *            variations to deep clone to the current product builder
         */
        private List<ProductVariation> deepCloneVariations(List<ProductVariation> originalVariations) {
            // Each new variation gets only the id, price, name and barcode of the original, in the
            // same list order; a null list gives an empty one.
            List<ProductVariation> clonedVariations = new ArrayList<ProductVariation>();
            if (originalVariations != null) {
                for (ProductVariation variation : originalVariations) {
                    ProductVariation productVariation = new ProductVariation();
                    productVariation.setId(variation.getId());
                    productVariation.setPrice(variation.getPrice());
                    productVariation.setName(variation.getName());
                    productVariation.setBarcode(variation.getBarcode());
                    clonedVariations.add(productVariation);
                }
            }
            return clonedVariations;
        }

        private List<ProductCategory> deepCloneCategories(List<ProductCategory> categories) {
            List<ProductCategory> clonedCategories = new ArrayList<ProductCategory>();
            if (categories != null) {
                for (ProductCategory category : categories) {
                    // Each copy gets only the name, which is also the only field that equals and
                    // hashCode compare.
                    ProductCategory clonedCategory = new ProductCategory();
                    clonedCategory.setName(category.getName());
                    clonedCategories.add(clonedCategory);
                }
            }
            return clonedCategories;
        }

        public void setPictureUrl(String pictureUrl) {
            _pictureUrl = pictureUrl;
        }

        public List<ProductVariation> getVariations() {
            return _variations;
        }

        public void setVariations(List<ProductVariation> variations) {
            // Like Product.setVariations, this keeps the caller's list and sorts it in place.
            _variations = variations;
            Collections.sort(_variations);
        }

        public List<String> getOptions() {
            return _options;
        }

        public void setOptions(List<String> options) {
            _options = options;
        }

        public List<ProductCategory> getCategories() {
            return _categories;
        }

        public void setCategories(List<ProductCategory> categories) {
            _categories = categories;
        }
    }
}
