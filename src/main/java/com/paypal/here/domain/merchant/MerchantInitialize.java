/*
 * Holds a merchant's initialization response: eligibility, status, user details, error fields,
 * product settings and a flat list of named string preferences, with fields mapped by Gson
 * SerializedName. postCreate must run after the fields are filled. It indexes productSettings and
 * preferences by name into two maps. It then scans the preference list once to build the inventory
 * items, option sets and categories, resolving each item's companion keys (image, options, tags,
 * variations, barcode) through the preference map. The getters read single preferences from that
 * map, turning "1" into true, so before postCreate every preference getter returns absent.
 */
package com.paypal.here.domain.merchant;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.exception.InvalidArgumentException;
import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.domain.helpers.ResponseEnvelope;
import com.paypal.here.domain.inventory.KBInventoryItem;
import com.paypal.here.domain.inventory.MutableInventoryItem;
import com.paypal.here.domain.shopping.ItemsDTO;
import com.paypal.here.domain.shopping.Product;
import com.paypal.here.domain.shopping.ProductCategory;
import com.paypal.here.domain.shopping.ProductOptionSet;
import com.paypal.here.domain.shopping.ProductVariation;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.here.util.invoice.InvoiceItemUtil;
import com.paypal.here.util.json.JsonUtil;
import com.paypal.merchant.sdk.domain.shopping.Tip;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantInitialize {
    /**
     * Only an exact match of _remoteStatus with this value makes isEligible return false.
     */
    public static final String NOT_ELIGIBLE = "NOT_ELIGIBLE";
    /**
     * Flag preferences are true only when the value equals this exact string; "0", "true" or any
     * other text reads as false.
     */
    private static final String TRUE = "1";

    /**
     * One name/value pair from the preference list; the name's prefix decides which builder in
     * createInventoryItems handles it.
     */
    public static class Preferences {
        private String value;
        private String name;

        public Preferences(final String name, final String value) {
            this.value = value;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Matches every "SellableItem_" key, but companion keys such as "SellableItemImage_7" do
         * not match, because those names have no underscore right after "SellableItem".
         */
        public boolean isInventoryItem() {
            return this.name.startsWith("SellableItem_");
        }

        /**
         * Both the prefix and the "_0" ending are needed, so each option is handled once, from its
         * first key. For example "ItemOption_size_0" passes and "ItemOption_size_1" does not.
         */
        public boolean isOption() {
            final boolean opt = this.name.startsWith("ItemOption_");
            final boolean indexedOption = this.name.endsWith("_0");
            return opt && indexedOption;
        }

        /**
         * Same "_0" rule as isOption: only "ItemCategories_x_0" starts a category parse, and the
         * other numbered keys are reached through the shared prefix.
         */
        public boolean isCategory() {
            final boolean cat = this.name.startsWith("ItemCategories_");
            final boolean indexedCat = this.name.endsWith("_0");
            return cat && indexedCat;
        }

        public boolean isInventoryImage() {
            return this.name.startsWith("SellableItemImage_");
        }

        public boolean isTaxRateItem() {
            return this.name.startsWith("TaxRate_");
        }

        public void setName(final String name) {
            this.name = name;
        }

        public String getValue() {
            return this.value;
        }

        public void setValue(final String value) {
            this.value = value;
        }
    }

    /**
     * Setting pair read from the compact JSON keys "n" and "v"; getCurrency looks these up by name
     * through _productSettingsMap.
     */
    public static class ProductSettings {
        @SerializedName("n")
        String name;
        @SerializedName("v")
        String value;

        public ProductSettings(final String n, final String v) {
            this.name = n;
            this.value = v;
        }

        public void setName(final String name) {
            this.name = name;
        }

        public void setValue(final String value) {
            this.value = value;
        }

        public String getName() {
            return this.name;
        }

        public String getValue() {
            return this.value;
        }

    }

    @SerializedName("fingerprint")
    private String _fingerprint;

    @SerializedName("productSettings")
    private List<ProductSettings> _productSettings = Collections.emptyList();
    /**
     * Empty and immutable until postCreate replaces it with a HashMap keyed by setting name.
     */
    private Map<String, ProductSettings> _productSettingsMap = Collections.emptyMap();

    @SerializedName("preferences")
    private List<Preferences> _preferencesList = Collections.emptyList();
    /**
     * Lookup table for every preference getter and for the companion-key reads in
     * addInventoryItemFromPreferences; it stays empty until postCreate fills it.
     */
    private Map<String, Preferences> _preferencesMap = Collections.emptyMap();

    /**
     * The three lists below are only appended to and never cleared, so a second postCreate adds
     * items and categories again; options are replaced by id instead.
     */
    private List<MutableInventoryItem> _items = new ArrayList<MutableInventoryItem>();
    private List<ProductOptionSet> _options = new ArrayList<ProductOptionSet>();
    private List<ProductCategory> _categories = new ArrayList<ProductCategory>();
    /**
     * Stays null until createInventoryItems runs; getOptionsToRemove covers that case with a fresh
     * empty list.
     */
    private List<String> _optionsToCleanUp;

    @SerializedName("remoteStatus")
    private String _remoteStatus;
    @SerializedName("actionURL")
    private String _actionURL;
    private boolean _debitCardEligible;
    @SerializedName("confirmedEmail")
    private boolean _emailConfirmed;

    @SerializedName("userDetails")
    private UserDetails _userDetails;
    @SerializedName("responseEnvelope")
    private ResponseEnvelope _responseEnvelope;
    @SerializedName("errorCode")
    private String _errorCode;
    @SerializedName("correlationId")
    private String _correlationID;
    @SerializedName("unavailableFeatures")
    private List<String> _unavailableFeatures;

    public void setRemoteStatus(final String status) {
        this._remoteStatus = status;
    }

    /**
     * A missing status counts as eligible, so a response without remoteStatus is treated as
     * eligible.
     */
    public boolean isEligible() {
        return (this._remoteStatus == null || !this._remoteStatus.equals(NOT_ELIGIBLE));
    }

    /**
     * After postCreate this returns the live list, so callers that change it change this object's
     * state.
     */
    public List<String> getOptionsToRemove() {
        return _optionsToCleanUp == null ? new ArrayList<String>() : _optionsToCleanUp;
    }

    public Optional<String> getRemoteStatus() {
        // Null and empty strings both come back absent.
        return StringUtils.isNotEmpty(_remoteStatus) ? Optional.of(_remoteStatus) : Optional.<String>absent();
    }

    public Optional<String> getActionURL() {
        return TextUtils.isEmpty(_actionURL) ? Optional.<String>absent() : Optional.of(_actionURL);
    }

    public void setActionURL(final String actionURL) {
        this._actionURL = actionURL;
    }

    public boolean isDebitCardEligible() {
        return _debitCardEligible;
    }

    public void setDebitCardEligible(final boolean debitCardEligible) {
        this._debitCardEligible = debitCardEligible;
    }

    public void setEmailConfirmed(final boolean confirmed) {
        this._emailConfirmed = confirmed;
    }

    public boolean isEmailConfirmed() {
        return this._emailConfirmed;
    }

    public Optional<String> getFingerprint() {
        return StringUtils.isNotEmpty(_fingerprint) ? Optional.of(_fingerprint) : Optional.<String>absent();
    }

    public void setFingerprint(final String fingerprint) {
        this._fingerprint = fingerprint;
    }

    public ResponseEnvelope getResponseEnvelope() {
        return _responseEnvelope;
    }

    public void setResponseEnvelope(final ResponseEnvelope responseEnvelope) {
        this._responseEnvelope = responseEnvelope;
    }

    public String getErrorCode() {
        return _errorCode;
    }

    public void setErrorCode(final String errorCode) {
        this._errorCode = errorCode;
    }

    public String getCorrelationID() {
        return _correlationID;
    }

    public void setCorrelationID(final String correlationID) {
        this._correlationID = correlationID;
    }

    public void setPreferences(List<Preferences> preferences) {
        this._preferencesList = preferences;
    }

    public void postCreate() {
        // The preference map must be built before createInventoryItems, because the item, option
        // and category builders look up companion keys in it; with the old empty map every lookup
        // would miss.
        _productSettingsMap = createProductSettingsMap(_productSettings);
        _preferencesMap = createPreferencesMap(_preferencesList);
        createInventoryItems(_preferencesList);
    }

    private Map<String, Preferences> createPreferencesMap(final List<Preferences> preferences) {
        // When two preferences share a name, the later one in the list overwrites the earlier.
        Map<String, Preferences> map = new HashMap<String, Preferences>();
        for (Preferences pref : preferences) {
            map.put(pref.getName(), pref);
        }
        return map;
    }

    public Map<String, ProductSettings> getProductSettingsMap() {
        return _productSettingsMap;
    }

    private Map<String, ProductSettings> createProductSettingsMap(final List<ProductSettings> productSettings) {
        Map<String, ProductSettings> map = new HashMap<String, ProductSettings>();
        for (ProductSettings settings : productSettings) {
            map.put(settings.getName(), settings);
        }
        return map;
    }

    private void createInventoryItems(final List<Preferences> preferences) {
        // Reset on each scan, so only replacements found in this pass are reported.
        _optionsToCleanUp = new ArrayList<String>();
        for (Preferences pref : preferences) {
            // The checks are exclusive and the item prefix is tested first; names matching none of
            // the prefixes, such as "TaxRate_" or "LogoUrl", are skipped here and read later by
            // getters.
            if (pref.isInventoryItem()) {
                addInventoryItemFromPreferences(pref);
            } else if (pref.isOption()) {
                addOptionFromPreferences(pref);
            } else if (pref.isCategory()) {
                addCategoryFromPreferences(pref);
            }
        }
        // Runs once, after all items exist, so the counter sees the complete list.
        InvoiceItemUtil.refreshIdCounter(_items);
    }

    private void addCategoryFromPreferences(final MerchantInitialize.Preferences pref) {
        try {
            final String key = pref.getName();
            // Drops the trailing "0", so "ItemCategories_x_0" becomes the prefix
            // "ItemCategories_x_" that readLongPreferenceValue resolves against the map.
            final String substring = key.substring(0, key.length() - 1);
            final String value = MerchantPreferencesUtil.readLongPreferenceValue(substring, _preferencesMap);
            List<Map> json = JsonUtil.tryParseResponse(value);
            // The value must parse to a list of maps, one category each. A failure partway keeps
            // the categories already added, and the rest of this preference is skipped.
            for (Map map : json) {
                ProductCategory category = ProductCategory.fromPreference(map);
                _categories.add(category);
            }
        } catch (Exception ex) {
            Logging.e(Logging.LOG_PREFIX, ex.getMessage());
        }
    }

    private void addOptionFromPreferences(final MerchantInitialize.Preferences pref) {
        try {
            final String key = pref.getName();
            // Same prefix trick as for categories: "ItemOption_Size_0" gives "ItemOption_Size_".
            final String substring = key.substring(0, key.length() - 1);
            final String value = MerchantPreferencesUtil.readLongPreferenceValue(substring, _preferencesMap);
            Map<String, Object> preference = JsonUtil.tryParseResponse(value);
            ProductOptionSet option = ProductOptionSet.fromPreference(preference);
            // Comes back true when an option with the same id was already loaded and has now been
            // replaced.
            boolean removedOption = addOrReplaceOption(option);

            // split[1] is the option segment of the key; for "ItemOption_Size_0" it is "Size".
            String[] split = key.split("_");
            // The test is true only when the segment has uppercase letters ("Size" differs from
            // "size"), and the name goes to cleanup only if it also replaced an earlier option.
            // All-lowercase keys never reach the cleanup list.
            if (!split[1].toLowerCase().equals(split[1])) {
                if (removedOption) {
                    _optionsToCleanUp.add(option.getName());
                }
            }

        } catch (InvalidArgumentException e) {
            Logging.e(Logging.LOG_PREFIX, e.getMessage());
        } catch (Exception ex) {
            Logging.e(Logging.LOG_PREFIX, ex.getMessage());
        }
    }

    private void addInventoryItemFromPreferences(final MerchantInitialize.Preferences pref) {
        try {
            final String key = pref.getName();
            // For "SellableItem_7" the index is "7", and it forms the companion keys
            // SellableItemImage_7, SellableItemMods_7, SellableItemTags_7 and
            // SellableItemTypes_7_0.
            final String itemIndex = key.replace("SellableItem_", "");

            Preferences imagePreference = _preferencesMap.get("SellableItemImage_" + itemIndex);

            // The item JSON uses short keys: n name, p price, tr and tn tax rate and name, pt
            // price type, qt quantity type, id.
            JSONObject itemName = new JSONObject(pref.getValue());
            Product.Builder builder = new Product.Builder(
                    Product.Type.IN_APP,
                    itemName.optString("n"),
                    new BigDecimal(itemName.optString("p", "0.0")))
                    .setPictureID(-1);
            if (imagePreference != null) {
                builder.setPictureUrl(imagePreference.getValue());
            } else {
                // With no image key the URL is set to an empty string rather than left unset.
                builder.setPictureUrl("");
            }

            BigDecimal taxRate = new BigDecimal(itemName.optString("tr", "0.0"));
            TaxRate tx = new TaxRate(-1, itemName.optString("tn"), taxRate, false);
            // A tax built from missing fields (rate 0.0, empty name) goes through the validator,
            // and the item falls back to NO_TAX when it fails.
            builder.setTaxRate(TaxRate.Validator.isValid(tx) ? tx : TaxRate.NO_TAX);

            // Only the exact value "V" selects variable pricing; any other value keeps the
            // builder's default.
            if (itemName.optString("pt").equals("V")) {
                builder.setPriceType(Product.PriceType.VARIABLE);
            }

            // Only "F" makes the quantity fractional.
            if (itemName.optString("qt").equals("F")) {
                builder.setQuantityType(Product.QuantityType.FRACTIONAL);
            }

            Preferences optionList = _preferencesMap.get("SellableItemMods_" + itemIndex);
            if (optionList != null) {
                List<String> ids = JsonUtil.tryParseResponse(optionList.getValue());

                // Drop references to options that have no stored definition
                Iterator it = ids.iterator();
                while (it.hasNext()) {
                    String id = (String) it.next();
                    // The id is lowercased before the lookup, so an id "Size" is kept only when
                    // "ItemOption_size_0" exists. Removal goes through the iterator so the list
                    // can change during the loop.
                    if (!_preferencesMap.containsKey("ItemOption_" + id.toLowerCase() + "_0")) {
                        it.remove();
                    }
                }

                builder.setOptions(ids);
            }

            Preferences tagList = _preferencesMap.get("SellableItemTags_" + itemIndex);
            if (tagList != null) {
                List<String> tags = JsonUtil.tryParseResponse(tagList.getValue());

                // Each tag becomes a category with only its name set. The builder's category list
                // is created on the first tag, so an item without tags keeps whatever the builder
                // held.
                for (String pc : tags) {
                    ProductCategory category = new ProductCategory();
                    category.setName(pc);

                    if (builder.getCategories() == null) {
                        builder.setCategories(new ArrayList<ProductCategory>());
                    }
                    builder.getCategories().add(category);
                }
            }

            // Numbering starts at 1 and counts up per entry: three variation maps get ids 1, 2 and
            // 3, and 3 is then passed to setVariationIDCounter.
            long variationID = 0;
            // Variations are read only when the first numbered key "SellableItemTypes_<index>_0"
            // exists.
            Preferences itemVariationList = _preferencesMap.get("SellableItemTypes_" + itemIndex + "_0");
            if (itemVariationList != null) {
                final String propertyPrefix = "SellableItemTypes_" + itemIndex + "_";
                final String propertyJson = MerchantPreferencesUtil.readLongPreferenceValue(propertyPrefix, _preferencesMap);
                final List<Map<String, Object>> typesMap = JsonUtil.tryParseResponse(propertyJson);

                for (Map<String, Object> item : typesMap) {
                    variationID++;
                    ProductVariation variation = ProductVariation.fromPreference(item, variationID);
                    builder.getVariations().add(variation);
                }

            }

            // optLong gives 0 when "id" is missing; that 0 is then used both for the barcode key
            // and as the item id.
            final long id = itemName.optLong("id");

            // Must run before create, because it changes the builder's barcode and its first
            // variation.
            handleItemLevelBarcode(id, builder, _preferencesMap);

            Product product = builder.create();
            MutableInventoryItem menuItem = new KBInventoryItem(id, product);
            menuItem.setVariationIDCounter(variationID);

            // Only items that build without an exception are added; any failure above skips just
            // this item.
            _items.add(menuItem);

        } catch (JSONException e) {
            Logging.e(Logging.LOG_PREFIX, e.getMessage());
        } catch (InvalidArgumentException e) {
            Logging.e(Logging.LOG_PREFIX, e.getMessage());
        } catch (Exception ex) {
            Logging.e(Logging.LOG_PREFIX, ex.getMessage());
        }
    }

    // Persisted barcode should use variation[0]'s barcode,
    // Otherwise, if variation exist, then set the variation[0] with the persisted one.
    private void handleItemLevelBarcode(final long id,
                                        final Product.Builder product,
                                        final Map<String, Preferences> preferences) {
        // Example for item 42: with "SellableItemBarcode_42" = "A" and a first variation holding
        // "B", the item gets "B". If that variation's barcode is empty it becomes "A", and so does
        // the item. With no key and no variations the item barcode is null.
        String barcode;
        final String key = "SellableItemBarcode_" + id;

        if (preferences.containsKey(key)) {
            barcode = preferences.get(key).getValue();
        } else {
            barcode = null;
        }

        List<ProductVariation> variations = product.getVariations();
        if (variations != null && !variations.isEmpty()) {
            ProductVariation first = variations.get(0);
            String b = first.getBarcode();
            if (StringUtils.isNotEmpty(b)) {
                barcode = b;
            } else {
                first.setBarcode(barcode);
            }
        }
        product.setBarcode(barcode);
    }

    private boolean addOrReplaceOption(final ProductOptionSet option) {
        // Matches by id with a linear scan and stops at the first match.
        boolean removed = false;
        ProductOptionSet toReplace = null;
        for (ProductOptionSet set : _options) {
            if (set.getId().equals(option.getId())) {
                toReplace = set;
                break;
            }
        }

        if (toReplace != null) {
            // The replacement is appended rather than put back in place, so a replaced option
            // moves to the end of _options.
            _options.remove(toReplace);
            _options.add(option);
            removed = true;
        } else {
            _options.add(option);
        }
        return removed;
    }

    public Optional<ItemsDTO> getThirdPartyInventory() {
        // Wraps the raw "LibraryUrl" value in an ItemsDTO; absent when the key is missing.
        Optional<ItemsDTO> urlPref = Optional.absent();
        final Preferences preferences = _preferencesMap.get("LibraryUrl");
        if (preferences != null) {
            urlPref = Optional.of(new ItemsDTO(preferences.getValue()));
        }
        return urlPref;
    }

    public Optional<String> getLogoUrl() {
        Optional<String> urlPref = Optional.absent();
        final Preferences preferences = _preferencesMap.get("LogoUrl");
        if (preferences != null) {
            urlPref = Optional.of(preferences.getValue());
        }
        return urlPref;
    }

    public Optional<UserDetails> getUserDetails() {
        return _userDetails != null ? Optional.of(_userDetails) : Optional.<UserDetails>absent();
    }

    public void setUserDetails(UserDetails details) {
        this._userDetails = details;
    }

    public Optional<Boolean> isTaxEnabled() {
        // Absent when "AddTax" is missing; otherwise true only for "1".
        Optional<Boolean> pref = Optional.absent();
        final Preferences preferences = _preferencesMap.get("AddTax");
        if (preferences != null) {
            pref = Optional.of(preferences.getValue().equals(TRUE) ? true : false);
        }
        return pref;
    }

    /**
     * @param defaultValue backup for isTaxExclusive.
     * @return taxExclusive value if absent use the defaultValue.
     */
    boolean isTaxExclusive(final boolean defaultValue) {
        // Lets callers supply the value used when "ExclusiveTax" is not among the preferences.
        Optional<Boolean> taxExclusive = isTaxExclusive();
        return taxExclusive.hasValue() ? taxExclusive.getValue() : defaultValue;
    }

    public Optional<Boolean> isTaxExclusive() {
        Optional<Boolean> pref = Optional.absent();
        final Preferences preferences = _preferencesMap.get("ExclusiveTax");
        if (preferences != null) {
            pref = Optional.of(preferences.getValue().equals(TRUE) ? true : false);
        }
        return pref;
    }

    /**
     * The stored flag is inverted: "SignatureOptional" = "1" means a signature is not required,
     * and any other value means it is.
     */
    public Optional<Boolean> isSignatureRequired() {
        Optional<Boolean> pref = Optional.absent();
        final Preferences preferences = _preferencesMap.get("SignatureOptional");
        if (preferences != null) {
            pref = Optional.of(preferences.getValue().equals(TRUE) ? false : true);
        }
        return pref;
    }

    public Optional<Currency> getCurrency() {
        Optional<Currency> currencyCode = Optional.absent();
        final ProductSettings setting = _productSettingsMap.get("CurrencyCode");
        if (setting != null) {
            // Currency.getInstance throws IllegalArgumentException for a code it does not know,
            // and this method does not catch it.
            currencyCode = Optional.of(Currency.getInstance(setting.getValue()));
        }
        return currencyCode;
    }

    public Optional<Boolean> isTipEnabled() {
        Optional<Boolean> pref = Optional.absent();
        final Preferences preferences = _preferencesMap.get("AllowTips");
        if (preferences != null) {
            pref = Optional.of(preferences.getValue().equals(TRUE) ? true : false);
        }
        return pref;
    }

    public Optional<Boolean> isTipAsAmount() {
        Optional<Boolean> pref = Optional.absent();
        final Preferences preferences = _preferencesMap.get("TipAsAmount");
        if (preferences != null) {
            pref = Optional.of(preferences.getValue().equals(TRUE) ? true : false);
        }
        return pref;
    }

    public Optional<Boolean> isDiscountEnabled() {
        Optional<Boolean> pref = Optional.absent();
        final Preferences preferences = _preferencesMap.get("UseDiscounts");
        if (preferences != null) {
            pref = Optional.of(preferences.getValue().equals(TRUE) ? true : false);
        }
        return pref;
    }

    public Optional<MerchantSettings.CheckoutType> getCheckoutType() {
        Optional<MerchantSettings.CheckoutType> checkoutType = Optional.absent();
        final Preferences preferences = _preferencesMap.get("ItemMode");
        if (preferences != null) {
            // Only the exact value "Single" gives single-item checkout; any other value, including
            // "single", gives multi-item.
            checkoutType = Optional.of(preferences.getValue().equals("Single") ? MerchantSettings.CheckoutType.SINGLE_ITEM : MerchantSettings.CheckoutType.MULTI_ITEM);
        }
        return checkoutType;
    }

    /**
     * Returns the raw "PPH_Partner" value, or absent when the key is missing.
     */
    public Optional<String> getReferrerCode() {
        Optional<String> referrer = Optional.absent();
        final Preferences preferences = _preferencesMap.get("PPH_Partner");
        if (preferences != null) {
            referrer = Optional.of(preferences.getValue());
        }
        return referrer;
    }

    public Optional<Boolean> isCheckinEnabled() {
        Optional<Boolean> pref = Optional.absent();
        final Preferences preferences = _preferencesMap.get("CheckinEnabled");
        if (preferences != null) {
            pref = Optional.of(preferences.getValue().equals(TRUE) ? true : false);
        }
        return pref;
    }

    public List<TaxRate> getLegacyTaxRates() {
        // Returns an immutable empty list when "TaxRates" is missing, and a fresh mutable list
        // otherwise.
        List<TaxRate> taxRates = Collections.emptyList();

        final Preferences preferences = _preferencesMap.get("TaxRates");
        if (preferences != null) {
            taxRates = new ArrayList<TaxRate>();
            try {
                // Expects an array of objects with r (rate), n (name) and d (default flag "1"). A
                // missing r or n throws JSONException, which ends the loop but keeps the rates
                // already parsed.
                JSONArray rates = new JSONArray(preferences.getValue());
                for (int i = 0; i < rates.length(); i++) {
                    JSONObject job = rates.getJSONObject(i);
                    double rate = job.getDouble("r");
                    String name = job.getString("n");
                    boolean isDefault = parseIsTaxEnabled(job.optString("d"));

                    // Legacy rates get id -1. new BigDecimal(double) keeps the exact binary value,
                    // so a rate of 0.1 becomes
                    // 0.1000000000000000055511151231257827021181583404541015625.
                    TaxRate tax = new TaxRate(-1, name, new BigDecimal(rate), false);
                    tax.useAsDefault(isDefault);

                    taxRates.add(tax);
                }
            } catch (JSONException e) {
                Logging.e(Logging.LOG_PREFIX, e.getMessage());
            }
        }
        return taxRates;
    }

    public List<TaxRate> getNewTaxRates() {
        List<TaxRate> taxRates = new ArrayList<TaxRate>();

        // Walks the original list rather than the map, so every "TaxRate_" entry is read, even
        // several with the same name.
        for (final Preferences pref : _preferencesList) {
            if (pref.isTaxRateItem()) {
                try {
                    final JSONObject job = new JSONObject(pref.getValue());
                    // The rate is parsed from its string form, so "8.25" becomes exactly 8.25.
                    final BigDecimal taxRate = new BigDecimal(job.optString("r"));
                    final String taxName = job.optString("n");
                    final boolean isDefault = parseIsTaxEnabled(job.optString("d"));
                    final long id = job.optLong("id");

                    // Entries whose id fails validation, including a missing id read as 0 by
                    // optLong, are dropped without logging.
                    if (TaxRate.Validator.isIdValid(id)) {
                        TaxRate tax = new TaxRate(id, taxName, taxRate, false);
                        tax.useAsDefault(isDefault);

                        taxRates.add(tax);
                    }

                } catch (JSONException e) {
                    Logging.e(Logging.LOG_PREFIX, e.getMessage());
                }
            }
        }
        // Runs after all rates are collected so the counter sees every kept id.
        TaxRate.Tools.refreshIdCounter(taxRates);
        return taxRates;
    }

    private boolean parseIsTaxEnabled(String value) {
        // Null, empty and any value other than "1" all give false.
        return StringUtils.isNotEmpty(value) ? (value.equals("1")) : false;
    }

    /**
     * Returns the live list built by postCreate, not a copy.
     */
    public List<MutableInventoryItem> getInventory() {
        return _items;
    }

    public List<ProductOptionSet> getOptions() {
        return this._options;
    }

    public List<ProductCategory> getCategories() {
        return this._categories;
    }

    public List<Tip> getTipPresetPercentages() {
        List<Tip> tips;
        final Preferences preferences = _preferencesMap.get("TipPresetPercentages");

        // Values are parsed as strings into BigDecimal, so "15" becomes 15. A JSON error partway
        // returns the tips parsed so far, and a missing key gives an immutable empty list.
        if (preferences != null) {
            tips = new ArrayList<Tip>();
            try {
                final JSONArray percentages = new JSONArray(preferences.getValue());

                for (int i = 0; i < percentages.length(); i++) {
                    tips.add(new Tip(Tip.Type.PERCENT, new BigDecimal(percentages.getString(i))));
                }
            } catch (JSONException ex) {
                Logging.e(Logging.LOG_PREFIX, ex.getMessage());
            }
        } else {
            tips = Collections.emptyList();
        }
        return tips;
    }

    public List<Tip> getTipPresetAmounts() {
        List<Tip> tips;
        final Preferences preferences = _preferencesMap.get("TipPresetAmounts");

        if (preferences != null) {
            tips = new ArrayList<Tip>();
            try {
                final JSONArray percentages = new JSONArray(preferences.getValue());

                for (int i = 0; i < percentages.length(); i++) {
                    // BigDecimal.valueOf goes through Double.toString, so 1.5 becomes 1.5 and 2
                    // becomes 2.0.
                    tips.add(new Tip(Tip.Type.AMOUNT, BigDecimal.valueOf(percentages.getDouble(i))));
                }
            } catch (JSONException ex) {
                Logging.e(Logging.LOG_PREFIX, ex.getMessage());
            }
        } else {
            tips = Collections.emptyList();
        }
        return tips;
    }

    public Optional<String> getPhone() {
        Optional<String> businessPhone = Optional.absent();
        final Preferences preferences = _preferencesMap.get("businessPhone");
        if (preferences != null) {
            businessPhone = Optional.of(preferences.getValue());
        }
        return businessPhone;
    }

    public Optional<String> getWebsite() {
        Optional<String> businessWebSite = Optional.absent();
        final Preferences preferences = _preferencesMap.get("businessWebSite");
        if (preferences != null) {
            businessWebSite = Optional.of(preferences.getValue());
        }
        return businessWebSite;
    }

    public Optional<String> getEmail() {
        Optional<String> businessEmail = Optional.absent();
        final Preferences preferences = _preferencesMap.get("businessEmail");
        if (preferences != null) {
            businessEmail = Optional.of(preferences.getValue());
        }
        return businessEmail;
    }

    public Optional<String> getFacebook() {
        Optional<String> businessFacebook = Optional.absent();
        final Preferences preferences = _preferencesMap.get("businessFacebook");
        if (preferences != null) {
            businessFacebook = Optional.of(preferences.getValue());
        }
        return businessFacebook;
    }

    /**
     * "VATNumber" wins when present; "businessABN" is read only when it is missing.
     */
    public Optional<String> getVATNumber() {
        Optional<String> businessVATNumber = Optional.absent();
        Preferences preferences = _preferencesMap.get("VATNumber");
        if (preferences != null) {
            businessVATNumber = Optional.of(preferences.getValue());
        } else {
            preferences = _preferencesMap.get("businessABN");
            if (preferences != null) {
                businessVATNumber = Optional.of(preferences.getValue());
            }
        }
        return businessVATNumber;
    }

    public Optional<String> getTwitter() {
        Optional<String> businessTwitter = Optional.absent();
        final Preferences preferences = _preferencesMap.get("businessTwitter");
        if (preferences != null) {
            businessTwitter = Optional.of(preferences.getValue());
        }
        return businessTwitter;
    }

    public Optional<String> getReturnPolicy() {
        Optional<String> returnPolicy = Optional.absent();
        final Preferences preferences = _preferencesMap.get("ReturnPolicy");
        if (preferences != null) {
            returnPolicy = Optional.of(preferences.getValue());
        }
        return returnPolicy;
    }

    public Optional<String> getReceiptNote() {
        Optional<String> receiptNote = Optional.absent();
        final Preferences preferences = _preferencesMap.get("CustomReceiptText");
        if (preferences != null) {
            receiptNote = Optional.of(preferences.getValue());
        }
        return receiptNote;
    }

    public Optional<String> getNameOnStatements() {
        Optional<String> nameOnStatements = Optional.absent();
        final Preferences preferences = _preferencesMap.get("ccStmtName");
        if (preferences != null) {
            nameOnStatements = Optional.of(preferences.getValue());
        }
        return nameOnStatements;
    }

    public Optional<String> getAddressLine1() {
        Optional<String> addressLine1 = Optional.absent();
        final Preferences preferences = _preferencesMap.get("BIaddress1");
        if (preferences != null) {
            addressLine1 = Optional.of(preferences.getValue());
        }
        return addressLine1;
    }

    public Optional<String> getAddressLine2() {
        Optional<String> addressLine2 = Optional.absent();
        final Preferences preferences = _preferencesMap.get("BIaddress2");
        if (preferences != null) {
            addressLine2 = Optional.of(preferences.getValue());
        }
        return addressLine2;
    }

    public Optional<String> getCity() {
        Optional<String> cityStateZipContainer = Optional.absent();
        // Expects a JSON object such as {"city":"X","state":"Y","postalCode":"Z"}; malformed JSON
        // or a missing "city" field gives absent.
        final Preferences preferences = _preferencesMap.get("BIcityStateZip");
        if (preferences != null) {
            try {
                final JSONObject job = new JSONObject(preferences.getValue());
                final String city = job.optString("city", null);
                if (city != null) cityStateZipContainer = Optional.of(city);
            } catch (JSONException ex) {
                /* ignore */
            }
        }
        return cityStateZipContainer;
    }

    public Optional<String> getState() {
        Optional<String> stateContainer = Optional.absent();
        // Parses the same "BIcityStateZip" object again and reads only its "state" field.
        final Preferences preferences = _preferencesMap.get("BIcityStateZip");
        if (preferences != null) {
            try {
                final JSONObject job = new JSONObject(preferences.getValue());
                final String state = job.optString("state", null);
                if (state != null) stateContainer = Optional.of(state);
            } catch (JSONException ex) {
                /* ignore */
            }
        }
        return stateContainer;
    }

    public Optional<String> getPostalCode() {
        Optional<String> postalCodeContainer = Optional.absent();
        final Preferences preferences = _preferencesMap.get("BIcityStateZip");
        if (preferences != null) {
            try {
                final JSONObject job = new JSONObject(preferences.getValue());
                // Both spellings are read; "postal code" with a space takes precedence over
                // "postalCode" when both exist.
                final String postalCode1 = job.optString("postal code", null);
                final String postalCode2 = job.optString("postalCode", null);
                if (postalCode1 != null) {
                    postalCodeContainer = Optional.of(postalCode1);
                } else if (postalCode2 != null) {
                    postalCodeContainer = Optional.of(postalCode2);
                }
            } catch (JSONException ex) {
                /* ignore */
            }
        }
        return postalCodeContainer;
    }

    public void setUnavailableFeatures(List<String> features) {
        _unavailableFeatures = features;
    }

    public Optional<List<String>> getUnavailableFeatures() {
        // Returns the stored list itself, or absent when it was never set.
        return _unavailableFeatures != null ? Optional.of(_unavailableFeatures) : Optional.<List<String>>absent();
    }
}
