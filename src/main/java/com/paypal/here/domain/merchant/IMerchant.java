package com.paypal.here.domain.merchant;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.domain.Country;
import com.paypal.android.base.util.Money;
import com.paypal.merchant.sdk.domain.CheckedInClient;
import com.paypal.merchant.sdk.domain.Merchant;

import java.util.List;

/**
 * The Merchant class represents PayPal Here merchants.
 */
public interface IMerchant extends Merchant {

    /**
     * Key names and values as they appear on the wire. Each string must match the other side
     * exactly, so it cannot be renamed on this side alone.
     */
    public static final class Json {
        public static final class Names {

            public static final String ID = "id";
            public static final String ADDRESS_1 = "BIaddress1";
            public static final String ADDRESS_2 = "BIaddress2";
            public static final String LOGO_URL = "LogoUrl";
            public static final String CITY_STATE_ZIP = "BIcityStateZip";
            public static final String CITY = "city";
            public static final String STATE = "state";
            /**
             * Differs from POSTAL_CODE only in spelling and the space. Both remain, so they count
             * as two distinct keys.
             */
            public static final String DEPRECATED_POSTAL_CODE = "postal code";
            public static final String POSTAL_CODE = "postalCode";
            public static final String EMAIL = "businessEmail";
            public static final String PHONE = "businessPhone";
            public static final String WEB_SITE = "businessWebSite";
            public static final String FACEBOOK = "businessFacebook";
            public static final String TWITTER = "businessTwitter";
            public static final String INVENTORY_URL = "LibraryUrl";

            public static final String USE_DISCOUNTS = "UseDiscounts";
            public static final String CUSTOM_RECEIPT_TEXT = "CustomReceiptText";
            public static final String PPH_PARTNER = "PPH_Partner";
            public static final String ITEM_MODE = "ItemMode";
            public static final String ALLOW_TIPS = "AllowTips";
            public static final String TIP_PRESET_PERCENTAGES = "TipPresetPercentages";
            public static final String TIP_PRESET_AMOUNTS = "TipPresetAmounts";
            public static final String TIP_AS_AMOUNT = "TipAsAmount";
            public static final String ADD_TAX = "AddTax";
            public static final String TAX_RATES = "TaxRates";
            public static final String TAX_IS_EXCLUSIVE = "ExclusiveTax";
            public static final String CURRENCY = "Currency";
            public static final String VAT_NUMBER = "VATNumber";
            public static final String BUSINESS_ABN = "businessABN";
            public static final String CHECKIN_ENABLED = "CheckinEnabled";
            public static final String MAX_CHECKIN_AMOUNT = "MaxCkinTxnAmt";
            public static final String FINGERPRINT = "fingerprint";
            public static final String PREFERENCES = "preferences";
            /**
             * These single-letter keys must stay distinct from each other and from every other key
             * here.
             */
            public static final String DEFAULT = "d";
            public static final String NAME = "n";
            public static final String RATE = "r";

            public static final String NAME_ON_STATEMENTS = "ccStmtName";
            public static final String RETURN_POLICY = "ReturnPolicy";
            public static final String SIGNATURE_OPTIONAL = "SignatureOptional";
        }

        /**
         * Flags are sent as the strings "1" and "0", not as "true" and "false".
         * Boolean.parseBoolean("1") returns false, so these values need to be compared as strings.
         */
        public static final class Values {
            public static final String ITEM_MODE_SINGLE = "Single";
            public static final String ITEM_MODE_MULTIPLE = "Multiple";
            public static final String TRUE = "1";
            public static final String FALSE = "0";
        }
    }

    /**
     * Returns the unique artifact for this merchant
     * Not to be confused with fingerprint
     *
     * @return a String representation of the artifact
     */
    public String getArtifact();

    public String getSecondaryUserInfo();

    /**
     * isEligible and isNotEligible are declared separately. Nothing here makes one the negation of
     * the other.
     */
    public boolean isEligible();

    /**
     * @return an Optional value for actionUrl @ Optional&lt;String&gt;
     */
    public Optional<String> getActionUrl();

    /**
     * MerchantContext dereferences getCountry().getCode() in its constructor, so this must not
     * return null.
     */
    public Country getCountry();

    public Money getPrimaryBalance();

    public List<Money> getOtherBalances();

    public String getFingerPrint();

    public String getNameOnStatements();

    public String getReturnPolicy();

    public String getBusinessEmail();

    public String getBusinessTaxId();

    /**
     * @return Facebook page as a String
     */
    public String getBusinessFacebook();

    /**
     * @return Twitter handle as a String
     */
    public String getBusinessTwitter();

    /**
     * @return Website as a String
     */
    public String getBusinessWebsite();

    public String getCurrencyCode();

    public String getCurrencySymbol();

    /**
     * The check-in note checks in MerchantContext dereference this without a null check.
     */
    public MerchantSettings getMerchantSettings();

    /**
     * The list of the CheckedInClient for this merchant.
     *
     * @return A list with 0 or more CheckedInClient
     */
    public List<CheckedInClient> getCheckedInCustomers();

    /**
     * Returns true if the merchant has their email address confirmed with
     * PayPal.  Not to be confused with email login type.
     *
     * @return true if the email of this account has been authenticated
     */
    boolean isEmailConfirmed();

    public boolean isInitial();

    public boolean isNotEligible();

    public boolean isRestricted();

    public boolean isSecondaryUser();

    @Override
    String getReferrerCode();

    /**
     * @return true if the merchant has not confirmed their email with PayPal.
     */
    boolean hasUnconfirmedEmail();

    /**
     * MerchantContext dereferences this without a null check, so implementations must return an
     * object.
     */
    AvailableFeatures getAvailableFeatures();

    /**
     * May be null. MerchantContext then falls back to the email for its storage keys.
     */
    UserDetails getUserDetails();

    public String getReceiptNote();

}
