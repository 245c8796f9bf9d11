/*
 * Holds the logged-in merchant's business details, balances, settings and feature privileges on
 * top of the SDK's merchant, and converts between that object and the server's stored preferences.
 * The nested converters do the work in both directions. One direction builds a merchant from an
 * initialize response and, as a side effect, loads that response's tax rates, option sets,
 * categories and items into the tax and inventory services. The other direction reads the
 * merchant, the tax service and the inventory service back out into a flat list of name/value
 * preferences, which Gson turns into a JSONArray. Items, rates and option sets that the services
 * mark for deletion go out in that list too, with empty values.
 */
package com.paypal.here.domain.merchant;

import android.os.Build;

import com.google.gson.Gson;
import com.paypal.android.base.Core;
import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.domain.Country;
import com.paypal.android.base.util.Money;
import com.paypal.here.communication.data.remoteinstructions.FeatureMap;
import com.paypal.here.communication.data.remoteinstructions.RemoteInstructionsDTO;
import com.paypal.here.domain.shopping.InventoryItem;
import com.paypal.here.domain.shopping.Product;
import com.paypal.here.domain.shopping.ProductCategory;
import com.paypal.here.domain.shopping.ProductOptionSet;
import com.paypal.here.domain.shopping.ProductVariation;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.here.services.tax.ITaxService;
import com.paypal.here.util.json.JsonUtil;
import com.paypal.merchant.sdk.domain.Address;
import com.paypal.merchant.sdk.domain.CheckedInClient;
import com.paypal.merchant.sdk.domain.shopping.Tip;
import com.paypal.merchant.sdk.internal.domain.MerchantStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The logged-in merchant as the app knows it: the SDK's merchant plus the business details,
 * settings and features that the app keeps in the merchant's preferences on the server. It is the
 * SDK's active merchant too, so the SDK sees the same object.
 */
public class MerchantImpl extends com.paypal.merchant.sdk.internal.domain.MerchantImpl implements IMutableMerchant {

    /**
     * Stands for "nobody logged in".
     */
    public static final MerchantImpl EMPTY = new MerchantImpl(null, null, null, null, null, null);

    /**
     * Null until fromMerchantInitialize supplies a payer country; getCountry hides the null behind
     * the app's current country.
     */
    private Country _country;
    private String _artifact;
    private String _secondaryUserInfo;
    private boolean _isSecondaryUser;
    private String _actionUrl;
    private Money _primaryBalance;
    /**
     * Starts as an empty list. The setter replaces the reference with whatever it is given,
     * including null.
     */
    private List<Money> _otherBalances = new ArrayList<Money>();
    private String _fingerPrint;
    private String _nameOnStatements;
    private String _returnPolicy;
    private String _receiptNote;
    private String _businessEmail;
    private String _businessTaxId;
    private String _businessFacebook;
    private String _businessTwitter;
    private String _businessWebsite;
    private String _referrerCode;
    private boolean _isEmailConfirmed;
    /**
     * Starts empty, and the setter replaces the list itself rather than copying into it.
     */
    private List<CheckedInClient> _checkedInCustomers = new ArrayList<CheckedInClient>();
    /**
     * Set by every constructor path to an empty-default object, so it is non-null unless a caller
     * passes null to setSettings.
     */
    private MerchantSettings _settings;
    private AvailableFeatures _availableFeatures;
    private UserDetails _userDetails;

    /**
     * Every merchant, EMPTY included, gets placeholder settings and features here. So
     * getMerchantSettings and getAvailableFeatures return an object even before an initialize
     * response is applied.
     */
    public MerchantImpl(String businessName, String logoUrl, Address address, String email, Currency currency,
                        String phoneNumber) {
        super(businessName, logoUrl, address, email, currency, phoneNumber);
        // The country is null here. createNotEligible instead rebuilds both objects with
        // getCountry(), giving country-dependent defaults the app's current country.
        _settings = new MerchantSettingsImpl(Collections.<String, MerchantInitialize.ProductSettings>emptyMap(), null);
        _availableFeatures = new PriviliegesImpl(new FeatureMap(new HashMap<String, Object>()),
                Collections.<String>emptyList(), null);
    }

    /**
     * A merchant that the server does not let take payments; the caller sets its status.
     */
    public static MerchantImpl createNotEligible() {
        // With every argument null, _country stays null. The getCountry() calls below therefore
        // resolve to Core.getCurrentCountry().
        MerchantImpl merchant = new MerchantImpl(null, null, null, null, null, null);
        merchant._settings = new MerchantSettingsImpl(Collections.<String, MerchantInitialize.ProductSettings>emptyMap(),
                merchant.getCountry());
        merchant._availableFeatures = new PriviliegesImpl(new FeatureMap(new HashMap<String, Object>()),
                Collections.<String>emptyList(), merchant.getCountry());
        return merchant;
    }

    public static class Validators {
        /**
         * True for any merchant but the empty one.
         */
        public static boolean isValid(IMerchant merchant) {
            // The test is by identity. Another all-null merchant, such as one from
            // createNotEligible, still counts as valid.
            return merchant != null && merchant != EMPTY;
        }
    }

    /**
     * The country of the account, or the app's default country when the server gave none.
     */
    @Override
    public Country getCountry() {
        // The fallback is computed on each call and not stored. While _country is null, a change
        // of the app's current country shows through here.
        return _country != null ? _country : Core.getCurrentCountry();
    }

    /**
     * Mirrors the country into the SDK's own country object by code. A null argument clears
     * _country but leaves the SDK's user country as it was.
     */
    private void setCountry(Country country) {
        _country = country;
        if (country != null) {
            setUserCountry(new com.paypal.merchant.sdk.internal.domain.Country(country.getCode()));
        }
    }

    @Override
    public String getArtifact() {
        return _artifact;
    }

    @Override
    public void setArtifact(String artifact) {
        _artifact = artifact;
    }

    @Override
    public String getSecondaryUserInfo() {
        return _secondaryUserInfo;
    }

    public void setSecondaryUserInfo(String secondaryUserInfo) {
        _secondaryUserInfo = secondaryUserInfo;
    }

    @Override
    public boolean isSecondaryUser() {
        return _isSecondaryUser;
    }

    @Override
    public void setIsSecondaryUser(boolean isSecondaryUser) {
        _isSecondaryUser = isSecondaryUser;
    }

    /**
     * Eligible means the server reports full privileges; an initialize response without a status
     * counts as full privileges.
     */
    @Override
    public boolean isEligible() {
        // Each status check compares the SDK status string with an enum constant's name. With no
        // status set, all four checks return false.
        return RemoteStatus.FULL_PRIVS.name().equals(getMerchantStatus());
    }

    @Override
    public boolean isNotEligible() {
        return RemoteStatus.NOT_ELIGIBLE.name().equals(getMerchantStatus());
    }

    @Override
    public boolean isRestricted() {
        return RemoteStatus.RESTRICTED.name().equals(getMerchantStatus());
    }

    @Override
    public boolean isInitial() {
        return RemoteStatus.INITIAL.name().equals(getMerchantStatus());
    }

    @Override
    public Optional<String> getActionUrl() {
        return Optional.of(_actionUrl);
    }

    @Override
    public void setActionUrl(String actionUrl) {
        _actionUrl = actionUrl;
    }

    @Override
    public Money getPrimaryBalance() {
        return _primaryBalance;
    }

    @Override
    public void setPrimaryBalance(Money balance) {
        _primaryBalance = balance;
    }

    @Override
    public List<Money> getOtherBalances() {
        // The live list is returned, so a caller that changes it changes the merchant's balances.
        return _otherBalances;
    }

    @Override
    public void setOtherBalances(List<Money> otherBalances) {
        _otherBalances = otherBalances;
    }

    @Override
    public String getFingerPrint() {
        return _fingerPrint;
    }

    @Override
    public void setFingerPrint(String fingerPrint) {
        _fingerPrint = fingerPrint;
    }

    @Override
    public String getNameOnStatements() {
        return _nameOnStatements;
    }

    @Override
    public void setBusinessNameOnStatements(String nameOnStatements) {
        _nameOnStatements = nameOnStatements;
    }

    @Override
    public String getReturnPolicy() {
        return _returnPolicy;
    }

    @Override
    public void setReturnPolicy(String returnPolicy) {
        _returnPolicy = returnPolicy;
    }

    @Override
    public String getReceiptNote() {
        return _receiptNote;
    }

    @Override
    public void setReceiptNote(String receiptNote) {
        _receiptNote = receiptNote;
    }

    @Override
    public String getBusinessEmail() {
        return _businessEmail;
    }

    @Override
    public void setBusinessEmail(String email) {
        _businessEmail = email;
    }

    @Override
    public String getBusinessTaxId() {
        return _businessTaxId;
    }

    @Override
    public void setBusinessTaxId(String taxId) {
        _businessTaxId = taxId;
    }

    @Override
    public String getBusinessFacebook() {
        return _businessFacebook;
    }

    @Override
    public void setBusinessFacebook(String facebook) {
        _businessFacebook = facebook;
    }

    @Override
    public String getBusinessTwitter() {
        return _businessTwitter;
    }

    @Override
    public void setBusinessTwitter(String twitter) {
        _businessTwitter = twitter;
    }

    @Override
    public String getBusinessWebsite() {
        return _businessWebsite;
    }

    @Override
    public void setBusinessWebsite(String website) {
        _businessWebsite = website;
    }

    @Override
    public String getCurrencyCode() {
        // Null when no currency was given, as for EMPTY. getCurrencySymbol returns an empty string
        // in that case instead.
        return getMerchantCurrency() != null ? getMerchantCurrency().getCurrencyCode() : null;
    }

    @Override
    public String getCurrencySymbol() {
        // The symbol is looked up for the merchant country's locale, because Currency.getSymbol
        // can give different text for the same currency in different locales.
        return getMerchantCurrency() != null ? getMerchantCurrency().getSymbol(getCountry().getLocale()) : "";
    }

    @Override
    public MerchantSettings getMerchantSettings() {
        return _settings;
    }

    @Override
    public void setSettings(MerchantSettings settings) {
        _settings = settings;
    }

    @Override
    public List<CheckedInClient> getCheckedInCustomers() {
        return _checkedInCustomers;
    }

    @Override
    public void setCheckedInCustomers(List<CheckedInClient> checkedInCustomers) {
        _checkedInCustomers = checkedInCustomers;
    }

    @Override
    public boolean isEmailConfirmed() {
        return _isEmailConfirmed;
    }

    @Override
    public void setEmailConfirmed(boolean emailConfirmed) {
        _isEmailConfirmed = emailConfirmed;
    }

    @Override
    public boolean hasUnconfirmedEmail() {
        // A plain negation of the stored flag. A merchant never given a value, such as EMPTY,
        // reports an unconfirmed email.
        return !_isEmailConfirmed;
    }

    @Override
    public String getReferrerCode() {
        return _referrerCode;
    }

    @Override
    public void setReferrerCode(String referrerCode) {
        _referrerCode = referrerCode;
    }

    @Override
    public AvailableFeatures getAvailableFeatures() {
        return _availableFeatures;
    }

    @Override
    public void setAvailableFeatures(AvailableFeatures availableFeatures) {
        _availableFeatures = availableFeatures;
    }

    @Override
    public UserDetails getUserDetails() {
        return _userDetails;
    }

    @Override
    public void setUserDetails(UserDetails userDetails) {
        _userDetails = userDetails;
    }

    /**
     * The merchant and its catalog as a list of preferences {name, value}, the form in which the
     * server keeps them. MerchantInitialize reads the same names back. Long values (options,
     * categories, variations) are split over numbered preferences by MerchantPreferencesUtil.
     * Something deleted on the device is sent with an empty value, which tells the server to drop
     * the preference; the reader skips an empty value as well.
     */
    public static class Converters {

        private static final String LOG_TAG = Converters.class.getSimpleName();

        /**
         * Item preference names are a prefix followed by the item id. For example, item 42's image
         * is stored under "SellableItemImage_42".
         */
        static final String SELLABLE_ITEM = "SellableItem_";
        static final String SELLABLE_ITEM_IMAGE = "SellableItemImage_";
        static final String SELLABLE_ITEM_MODS = "SellableItemMods_";
        static final String SELLABLE_ITEM_TAGS = "SellableItemTags_";
        /**
         * Variation lists are long values. The name is this prefix plus the id plus "_", and
         * MerchantPreferencesUtil appends part numbers, so deleting a set empties part "_0".
         */
        static final String SELLABLE_ITEM_TYPES = "SellableItemTypes_";
        static final String SELLABLE_ITEM_BARCODE = "SellableItemBarcode_";
        /**
         * Option sets are named by prefix, set name and "_", then numbered parts. Live sets use
         * the lower-cased name.
         */
        static final String ITEM_OPTION = "ItemOption_";
        /**
         * All categories travel as one list under this name.
         */
        static final String ITEM_CATEGORIES = "ItemCategories_list_";
        /**
         * Each rate is stored under this prefix plus its numeric id; rate 7 becomes "TaxRate_7".
         */
        static final String TAX_RATE = "TaxRate_";
        private static final String DELETED = "";

        /**
         * Builds the merchant from an initialize response, and loads the tax rates and the catalog
         * of the response into the tax and inventory services.
         */
        public static MerchantImpl fromMerchantInitialize(RemoteInstructionsDTO remoteInstructions,
                                                          MerchantInitialize merchantInitialize,
                                                          Currency defaultCurrency, ITaxService taxService,
                                                          IInventoryService inventoryService) {
            // Without user details, the business name, email, country and payer id all stay unset
            // on the new merchant.
            UserDetails userDetails = merchantInitialize.getUserDetails().hasValue()
                    ? merchantInitialize.getUserDetails().getValue() : null;
            // The caller's default currency applies only when the response carries none.
            Currency currency = merchantInitialize.getCurrency().hasValue()
                    ? merchantInitialize.getCurrency().getValue() : defaultCurrency;

            // The address is built field by field with empty strings for missing parts, so the
            // merchant always gets a non-null address from this path.
            MerchantImpl merchant = new MerchantImpl(userDetails != null ? userDetails.getBusinessName() : null,
                    valueOf(merchantInitialize.getLogoUrl()), toAddress(merchantInitialize),
                    userDetails != null ? userDetails.getEmail() : null, currency,
                    valueOf(merchantInitialize.getPhone()));
            merchant.setUserDetails(userDetails);
            if (userDetails != null) {
                merchant.setCountry(userDetails.getPayerCountry());
                merchant.setPayerId(userDetails.getPayerId());
            }
            // Read after setCountry, so this is the payer country or, failing that, the app's
            // current country. Settings and features below are built for this value.
            Country country = merchant.getCountry();

            merchant.setFingerPrint(valueOf(merchantInitialize.getFingerprint()));
            merchant.setEmailConfirmed(merchantInitialize.isEmailConfirmed());
            merchant.setActionUrl(valueOf(merchantInitialize.getActionURL()));
            merchant.setBusinessEmail(valueOf(merchantInitialize.getEmail()));
            merchant.setBusinessWebsite(valueOf(merchantInitialize.getWebsite()));
            merchant.setBusinessFacebook(valueOf(merchantInitialize.getFacebook()));
            merchant.setBusinessTwitter(valueOf(merchantInitialize.getTwitter()));
            merchant.setBusinessTaxId(valueOf(merchantInitialize.getVATNumber()));
            merchant.setReturnPolicy(valueOf(merchantInitialize.getReturnPolicy()));
            // Only the receipt note is forced to an empty string. The other business fields stay
            // null when the response lacks them.
            merchant.setReceiptNote(nonNull(valueOf(merchantInitialize.getReceiptNote())));
            merchant.setBusinessNameOnStatements(valueOf(merchantInitialize.getNameOnStatements()));
            merchant.setReferrerCode(valueOf(merchantInitialize.getReferrerCode()));

            MerchantSettingsImpl settings = new MerchantSettingsImpl(merchantInitialize.getProductSettingsMap(), country);
            // Missing flags default as follows: discounts, tips and check-in off; signature
            // required on.
            settings.setDiscountEnabled(valueOf(merchantInitialize.isDiscountEnabled(), false));
            settings.setTipEnabled(valueOf(merchantInitialize.isTipEnabled(), false));
            // Tips are AMOUNT only when the flag is present and true. A missing flag gives
            // PERCENT.
            settings.setTipType(valueOf(merchantInitialize.isTipAsAmount(), false) ? Tip.Type.AMOUNT : Tip.Type.PERCENT);
            settings.setPercentTipValues(merchantInitialize.getTipPresetPercentages());
            settings.setAmountTipValues(merchantInitialize.getTipPresetAmounts());
            settings.setSignatureRequired(valueOf(merchantInitialize.isSignatureRequired(), true));
            // Signatures may be made optional where the product settings give a maximum for that.
            settings.setSignatureOptionAvailable(settings.getOptionalSignatureMaxAmount().signum() > 0);
            settings.setCheckinEnabled(valueOf(merchantInitialize.isCheckinEnabled(), false));
            // A response without a checkout type gets NONE, which addSettings later writes no item
            // mode for.
            settings.setCheckoutType(merchantInitialize.getCheckoutType().hasValue()
                    ? merchantInitialize.getCheckoutType().getValue() : MerchantSettings.CheckoutType.NONE);
            settings.setLogoUrl(valueOf(merchantInitialize.getLogoUrl()));
            merchant.setSettings(settings);

            List<String> unavailableFeatures = merchantInitialize.getUnavailableFeatures().hasValue()
                    ? merchantInitialize.getUnavailableFeatures().getValue() : Collections.<String>emptyList();
            // Remote feature switches are picked for this country code and the device's Android
            // API level. Without remote instructions, the feature map is empty.
            FeatureMap featureMap = remoteInstructions != null
                    ? remoteInstructions.getFeatureMap(country.getCode(), Build.VERSION.SDK_INT)
                    : new FeatureMap(new HashMap<String, Object>());
            merchant.setAvailableFeatures(new PriviliegesImpl(featureMap, unavailableFeatures, country));

            // The SDK's view of the merchant: what it may take, and its status.
            merchant.setUnavailableFeatures(unavailableFeatures);
            MerchantStatus status = new MerchantStatus();
            // A missing remote status is stored as full privileges, so isEligible is true for such
            // a response.
            status.setStatus(merchantInitialize.getRemoteStatus().hasValue()
                    ? merchantInitialize.getRemoteStatus().getValue() : RemoteStatus.FULL_PRIVS.name());
            status.setPaymentTypes(Collections.<String>emptyList());
            // The SDK's payment limits are the card limits of the product settings.
            status.setMinCardChargeAllowed(settings.getMinTransactionAmount());
            status.setMaxCardChargeAllowed(settings.getMaxTransactionAmount());
            // The SDK's signature threshold is the same optional-signature maximum that decided
            // setSignatureOptionAvailable above.
            status.setSignatureRequiredAmount(settings.getOptionalSignatureMaxAmount());
            merchant.setMerchantStatusInfo(status);

            List<TaxRate> taxRates = merchantInitialize.getNewTaxRates();
            // New-style tax rates win. The legacy list is used, copied into a new ArrayList, only
            // when the new list is empty.
            taxService.setTaxValues(taxRates.isEmpty() ? new ArrayList<TaxRate>(merchantInitialize.getLegacyTaxRates()) : taxRates);
            taxService.setTaxEnabled(valueOf(merchantInitialize.isTaxEnabled(), false));
            // The response states whether tax is exclusive, so the service is given the opposite
            // as "included in price".
            taxService.setTaxIncludedInPrice(!merchantInitialize.isTaxExclusive(true));

            // These calls hand the response's catalog to the inventory service as the current
            // options, categories and items.
            inventoryService.setInventoryItems(merchantInitialize.getInventory());
            inventoryService.setOptions(merchantInitialize.getOptions());
            inventoryService.setCategories(merchantInitialize.getCategories());
            // The third-party library address is set only when present. Otherwise the service
            // keeps whatever it held before.
            if (merchantInitialize.getThirdPartyInventory().hasValue()) {
                inventoryService.setThirdPartyInventoryUrl(
                        valueOf(merchantInitialize.getThirdPartyInventory().getValue().getItemsLibraryUrl()));
            }
            return merchant;
        }

        /**
         * Every preference of the merchant: business details, settings, tax rates and catalog.
         */
        public static JSONArray toJSONArray(IMerchant merchant, ITaxService taxService,
                                            IInventoryService inventoryService, Gson gson) {
            // Sections are appended in a fixed order: business, settings, taxes, options,
            // categories, items. The output array keeps that order.
            List<KeyValuePojo> preferences = new ArrayList<KeyValuePojo>();
            addBusinessInfo(preferences, merchant);
            addSettings(preferences, merchant.getMerchantSettings());
            addTaxes(preferences, taxService);
            addOptions(preferences, inventoryService);
            addCategories(preferences, inventoryService);
            addItems(preferences, inventoryService, gson);
            // Gson writes the name/value objects, and the text is parsed into an org.json array
            // for the caller.
            return toJSONArray(preferences, gson);
        }

        /**
         * The option sets, and the ones deleted.
         */
        public static JSONArray optionsOnlyJSONArray(IInventoryService inventoryService) {
            List<KeyValuePojo> preferences = new ArrayList<KeyValuePojo>();
            addOptions(preferences, inventoryService);
            // Creates its own Gson through JsonUtil, unlike the other two builders, which take the
            // caller's.
            return toJSONArray(preferences, JsonUtil.createGson());
        }

        /**
         * The deleted option sets and the items, which no longer refer to them.
         */
        public static JSONArray removeOptionsUpdateItems(IInventoryService inventoryService, Gson gson) {
            List<KeyValuePojo> preferences = new ArrayList<KeyValuePojo>();
            // Current option sets are not sent here, only the deleted ones. Items are sent in
            // full, with their deletions and deleted variation sets.
            addDeletedOptions(preferences, inventoryService);
            addItems(preferences, inventoryService, gson);
            return toJSONArray(preferences, gson);
        }

        private static void addBusinessInfo(List<KeyValuePojo> preferences, IMerchant merchant) {
            // Address preferences are written only when the merchant has an address. City, state
            // and postal code travel together as one JSON object string.
            Address address = merchant.getCurrentAddress();
            if (address != null) {
                add(preferences, IMerchant.Json.Names.ADDRESS_1, address.getLine1());
                add(preferences, IMerchant.Json.Names.ADDRESS_2, address.getLine2());
                JSONObject cityStateZip = new JSONObject();
                try {
                    cityStateZip.put(IMerchant.Json.Names.CITY, nonNull(address.getCity()));
                    cityStateZip.put(IMerchant.Json.Names.STATE, nonNull(address.getState()));
                    cityStateZip.put(IMerchant.Json.Names.POSTAL_CODE, nonNull(address.getPostalCode()));
                } catch (JSONException e) {
                    // If a put fails, whatever the object already holds is still stored below.
                    Logging.e(LOG_TAG, e.getMessage());
                }
                add(preferences, IMerchant.Json.Names.CITY_STATE_ZIP, cityStateZip.toString());
            }
            // Each add turns null into an empty string, so an unset business field is sent as
            // empty and asks the server to drop it.
            add(preferences, IMerchant.Json.Names.EMAIL, merchant.getBusinessEmail());
            add(preferences, IMerchant.Json.Names.PHONE, merchant.getPhoneNumber());
            add(preferences, IMerchant.Json.Names.WEB_SITE, merchant.getBusinessWebsite());
            add(preferences, IMerchant.Json.Names.FACEBOOK, merchant.getBusinessFacebook());
            add(preferences, IMerchant.Json.Names.TWITTER, merchant.getBusinessTwitter());
            add(preferences, IMerchant.Json.Names.VAT_NUMBER, merchant.getBusinessTaxId());
            add(preferences, IMerchant.Json.Names.RETURN_POLICY, merchant.getReturnPolicy());
            add(preferences, IMerchant.Json.Names.CUSTOM_RECEIPT_TEXT, merchant.getReceiptNote());
            add(preferences, IMerchant.Json.Names.NAME_ON_STATEMENTS, merchant.getNameOnStatements());
            add(preferences, IMerchant.Json.Names.LOGO_URL, merchant.getLogoUrl());
            // Unlike the other fields, a null referrer code sends nothing at all, so the server's
            // stored value stays untouched.
            if (merchant.getReferrerCode() != null) {
                add(preferences, IMerchant.Json.Names.PPH_PARTNER, merchant.getReferrerCode());
            }
        }

        private static void addSettings(List<KeyValuePojo> preferences, MerchantSettings settings) {
            add(preferences, IMerchant.Json.Names.USE_DISCOUNTS, flag(settings.isDiscountEnabled()));
            add(preferences, IMerchant.Json.Names.ALLOW_TIPS, flag(settings.isTipEnabled()));
            add(preferences, IMerchant.Json.Names.TIP_AS_AMOUNT, flag(Tip.Type.AMOUNT.equals(settings.getTipType())));
            JSONArray percentages = new JSONArray();
            // Percentages go out as plain decimal strings, such as "15". Amounts go out as JSON
            // numbers, so 2.50 becomes 2.5.
            for (Tip tip : settings.getPercentTipValues()) {
                percentages.put(tip.getValue().toPlainString());
            }
            add(preferences, IMerchant.Json.Names.TIP_PRESET_PERCENTAGES, percentages.toString());
            JSONArray amounts = new JSONArray();
            for (Tip tip : settings.getAmountTipValues()) {
                try {
                    amounts.put(tip.getValue().doubleValue());
                } catch (JSONException e) {
                    Logging.e(LOG_TAG, e.getMessage());
                }
            }
            add(preferences, IMerchant.Json.Names.TIP_PRESET_AMOUNTS, amounts.toString());
            // The server keeps whether the signature may be skipped, the opposite of "required".
            add(preferences, IMerchant.Json.Names.SIGNATURE_OPTIONAL, flag(!settings.isSignatureRequired()));
            add(preferences, IMerchant.Json.Names.CHECKIN_ENABLED, flag(settings.isCheckinEnabled()));
            // An item mode is written only for single or multi item. NONE, or any other type,
            // leaves the server's stored mode as it is.
            if (MerchantSettings.CheckoutType.SINGLE_ITEM.equals(settings.getCheckoutType())) {
                add(preferences, IMerchant.Json.Names.ITEM_MODE, IMerchant.Json.Values.ITEM_MODE_SINGLE);
            } else if (MerchantSettings.CheckoutType.MULTI_ITEM.equals(settings.getCheckoutType())) {
                add(preferences, IMerchant.Json.Names.ITEM_MODE, IMerchant.Json.Values.ITEM_MODE_MULTIPLE);
            }
        }

        private static void addTaxes(List<KeyValuePojo> preferences, ITaxService taxService) {
            add(preferences, IMerchant.Json.Names.ADD_TAX, flag(taxService.isTaxEnabled()));
            // Stored as "exclusive", the opposite of the service's "included in price", mirroring
            // how fromMerchantInitialize reads it.
            add(preferences, IMerchant.Json.Names.TAX_IS_EXCLUSIVE, flag(!taxService.isTaxIncludedInPrice()));
            // Each rate becomes one preference holding a JSON object with its id, name,
            // plain-string rate and default flag.
            for (TaxRate rate : taxService.getAllTaxRates()) {
                JSONObject json = new JSONObject();
                try {
                    json.put(IMerchant.Json.Names.ID, rate.getId());
                    json.put(IMerchant.Json.Names.NAME, rate.getName());
                    json.put(IMerchant.Json.Names.RATE, rate.getRate().toPlainString());
                    json.put(IMerchant.Json.Names.DEFAULT, flag(rate.isDefault()));
                } catch (JSONException e) {
                    Logging.e(LOG_TAG, e.getMessage());
                }
                add(preferences, TAX_RATE + rate.getId(), json.toString());
            }
            // Deletions come after current rates. An id present in both lists therefore yields two
            // entries, with the empty one last.
            for (Long id : taxService.getTaxIDsToDelete()) {
                add(preferences, TAX_RATE + id, DELETED);
            }
        }

        private static void addOptions(List<KeyValuePojo> preferences, IInventoryService inventoryService) {
            for (ProductOptionSet optionSet : inventoryService.getOptions()) {
                try {
                    // The set name is lower-cased in the preference name, so a set called "Size"
                    // goes out under "ItemOption_size_" with numbered parts. A set whose write
                    // fails is logged and left out.
                    preferences.addAll(MerchantPreferencesUtil.writeLongPreferenceValue(
                            ITEM_OPTION + optionSet.getName().toLowerCase() + "_", optionSet.asJson()));
                } catch (IOException e) {
                    Logging.e(LOG_TAG, e.getMessage());
                }
            }
            // Deleted sets are included here too, so optionsOnlyJSONArray sends both live and
            // deleted sets.
            addDeletedOptions(preferences, inventoryService);
        }

        /**
         * The names are the deleted sets' names in the case the server stored them with.
         */
        private static void addDeletedOptions(List<KeyValuePojo> preferences, IInventoryService inventoryService) {
            for (String name : inventoryService.getOptionsToDelete()) {
                // Only part zero is emptied for a deleted set.
                add(preferences, ITEM_OPTION + name + "_0", DELETED);
            }
        }

        private static void addCategories(List<KeyValuePojo> preferences, IInventoryService inventoryService) {
            // All categories go out as one array of {name} objects. An empty catalog gives "[]",
            // which is not empty and so is not read as a deletion.
            JSONArray categories = new JSONArray();
            for (ProductCategory category : inventoryService.getCategories()) {
                JSONObject json = new JSONObject();
                try {
                    json.put(IMerchant.Json.Names.NAME, category.getName());
                } catch (JSONException e) {
                    Logging.e(LOG_TAG, e.getMessage());
                }
                categories.put(json);
            }
            preferences.addAll(MerchantPreferencesUtil.writeLongPreferenceValue(ITEM_CATEGORIES, categories.toString()));
        }

        /**
         * Items are stored under their id. Items from a third-party library are left out, because
         * the library is loaded from its own address.
         */
        private static void addItems(List<KeyValuePojo> preferences, IInventoryService inventoryService, Gson gson) {
            for (InventoryItem item : inventoryService.getInventoryItems()) {
                Product product = item.getProduct();
                if (!Product.Type.IN_APP.equals(product.getType())) {
                    continue;
                }
                long id = item.getId();
                // Items without a tax use NO_TAX. The rate and tax name ("tr", "tn") are written
                // only when that tax passes validation.
                TaxRate tax = product.getTax() != null ? product.getTax() : TaxRate.NO_TAX;
                JSONObject json = new JSONObject();
                try {
                    json.put(IMerchant.Json.Names.NAME, product.getName());
                    // A missing price is written as "0". "pt" and "qt" are added only for variable
                    // price and fractional quantity, and are absent otherwise.
                    json.put("p", (product.getPrice() != null ? product.getPrice() : BigDecimal.ZERO).toPlainString());
                    if (TaxRate.Validator.isValid(tax)) {
                        json.put("tr", tax.getRate().toPlainString());
                        json.put("tn", tax.getName());
                    }
                    if (Product.PriceType.VARIABLE.equals(product.getPriceType())) {
                        json.put("pt", "V");
                    }
                    if (Product.QuantityType.FRACTIONAL.equals(product.getQuantityType())) {
                        json.put("qt", "F");
                    }
                    json.put(IMerchant.Json.Names.ID, id);
                } catch (JSONException e) {
                    Logging.e(LOG_TAG, e.getMessage());
                }
                add(preferences, SELLABLE_ITEM + id, json.toString());
                // A missing picture or barcode becomes an empty string, which the server treats as
                // removing that preference.
                add(preferences, SELLABLE_ITEM_IMAGE + id, nonNull(product.getPictureUrl()));
                add(preferences, SELLABLE_ITEM_MODS + id, gson.toJson(product.getOptions()));
                List<String> tags = new ArrayList<String>();
                // Categories are stored on the item as a list of their names only.
                for (ProductCategory category : product.getCategories()) {
                    tags.add(category.getName());
                }
                add(preferences, SELLABLE_ITEM_TAGS + id, gson.toJson(tags));
                add(preferences, SELLABLE_ITEM_BARCODE + id, nonNull(product.getBarcode()));
                // In id order: the reader numbers the variations by their place in the list, and
                // the first one is the item's default.
                List<ProductVariation> byId = product.getVariations();
                // Sorts the list the product returns. A null id counts as 0, so ids 5, null, 2 end
                // up ordered null, 2, 5.
                Collections.sort(byId, new Comparator<ProductVariation>() {
                    @Override
                    public int compare(ProductVariation a, ProductVariation b) {
                        long idA = a.getId() != null ? a.getId() : 0;
                        long idB = b.getId() != null ? b.getId() : 0;
                        // Compared explicitly rather than by subtraction, because subtracting two
                        // longs and narrowing to int can give the wrong sign.
                        return idA < idB ? -1 : (idA == idB ? 0 : 1);
                    }
                });
                List<Map<String, Object>> variations = new ArrayList<Map<String, Object>>();
                for (ProductVariation variation : byId) {
                    variations.add(variation.asMap());
                }
                // The variation maps are written as one long value under the item's types prefix,
                // split into numbered parts.
                preferences.addAll(MerchantPreferencesUtil.writeLongPreferenceValue(
                        SELLABLE_ITEM_TYPES + id + "_", gson.toJson(variations)));
            }
            // A deleted item empties its five single-value preferences. Its variation list is
            // emptied only through the variation-set deletions that follow.
            for (Long id : inventoryService.getItemsToDelete()) {
                add(preferences, SELLABLE_ITEM + id, DELETED);
                add(preferences, SELLABLE_ITEM_IMAGE + id, DELETED);
                add(preferences, SELLABLE_ITEM_MODS + id, DELETED);
                add(preferences, SELLABLE_ITEM_TAGS + id, DELETED);
                add(preferences, SELLABLE_ITEM_BARCODE + id, DELETED);
            }
            for (Long id : inventoryService.getVariationSetsToDelete()) {
                add(preferences, SELLABLE_ITEM_TYPES + id + "_0", DELETED);
            }
        }

        private static JSONArray toJSONArray(List<KeyValuePojo> preferences, Gson gson) {
            try {
                // On a parse failure the caller gets an empty array, and the preferences are lost.
                return new JSONArray(gson.toJson(preferences));
            } catch (JSONException e) {
                Logging.e(LOG_TAG, e.getMessage());
                return new JSONArray();
            }
        }

        private static Address toAddress(MerchantInitialize merchantInitialize) {
            // Every part is non-null, since missing parts become empty strings.
            AddressImpl address = new AddressImpl();
            // a part not stored is empty (the receipt prints each part that is not empty)
            address.setLine1(nonNull(valueOf(merchantInitialize.getAddressLine1())));
            address.setLine2(nonNull(valueOf(merchantInitialize.getAddressLine2())));
            address.setCity(nonNull(valueOf(merchantInitialize.getCity())));
            address.setState(nonNull(valueOf(merchantInitialize.getState())));
            address.setPostalCode(nonNull(valueOf(merchantInitialize.getPostalCode())));
            return address;
        }

        private static void add(List<KeyValuePojo> preferences, String name, String value) {
            // This is the single place where null values become empty strings on the way out.
            preferences.add(new KeyValuePojo(name, nonNull(value)));
        }

        private static String flag(boolean value) {
            return value ? IMerchant.Json.Values.TRUE : IMerchant.Json.Values.FALSE;
        }

        private static String nonNull(String value) {
            return value == null ? "" : value;
        }

        private static <T> T valueOf(Optional<T> optional) {
            // Absent values become null; the boolean overload below takes a default instead.
            return optional.hasValue() ? optional.getValue() : null;
        }

        private static boolean valueOf(Optional<Boolean> optional, boolean defaultValue) {
            return optional.hasValue() ? optional.getValue() : defaultValue;
        }
    }
}
