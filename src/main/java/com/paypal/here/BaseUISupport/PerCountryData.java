package com.paypal.here.BaseUISupport;

import android.content.res.Resources;

import com.paypal.android.base.Core;
import com.paypal.android.base.Logging;
import com.paypal.android.base.domain.Country;
import com.paypal.android.base.domain.PhoneNumber;
import com.paypal.android.base.util.CurrencyUtil;
import com.paypal.android.base.util.PlatformUtil;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.domain.merchant.IMerchant;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import junit.framework.Assert;

/**
 * Static per-country lookups keyed by two-letter country code. Each getter has its own default for
 * codes missing from the table, noted at each method.
 */
public class PerCountryData {
    private static final String LOG_TAG = PerCountryData.class.getSimpleName();
    /**
     * valueOf(50.0) has scale 1 ("50.0"), so equals against new BigDecimal("50") is false while
     * compareTo gives 0. Compare thresholds with compareTo.
     */
    public static final BigDecimal US_SIG_THRESHOLD = BigDecimal.valueOf(50.0);
    public static final BigDecimal JP_SIG_THRESHOLD = BigDecimal.valueOf(0.0);

    /**
     * Static table keyed by exact, case-sensitive codes plus the special key "OTHER". It is filled
     * once when the class is initialised and only read afterwards.
     */
    static class Data {        
        private static Map<String,Data> table = new HashMap<String,PerCountryData.Data>();
        String[] accountCreationLanguages;
        boolean isNonFullMobile;
        boolean isCommercial;
        boolean isSendOnly;
        boolean allowAddFunds;
        boolean allowWithdrawFunds;
        boolean allowWithdrawFundsToCard;
        boolean isEUMember;
        boolean allowNFC;
        int localizedName;
        String dialingPrefix; // String representation of the integer value. Choose an empty string over null to avoid NPE.
        int stateProvincesId;
        int cardsId;
        int cardsIconId;

        static {

            // If a country supports account creation then accountCreationLanguages must be non-null.
            // Otherwise use null. Do not use a zero-length array.
            table.put("AT", new Data(R.string.austria, new String[] {"de_DE", "en_US"}, true, false, false, false, true, false, true, false, "43", 0, R.array.cards_austria, R.array.cards_gfx_austria));
            table.put("AU", new Data(R.string.australia, new String[] {"en_AU"}, false, false, false, true, true, false, false, false, "61", R.array.AU, R.array.cards_australia, R.array.cards_gfx_australia));
            table.put("BR", new Data(R.string.brazil, null, true, true, false, false, false, true, false, false, "55", R.array.BR, 0, 0));
            table.put("CA", new Data(R.string.canada, new String[] {"en_US", "fr_XC"}, false, false, false, true, true, false, false, true, "1", R.array.CA, R.array.cards_canada, R.array.cards_gfx_canada));
            table.put("CH", new Data(R.string.switzerland, new String[] {"de_DE", "fr_FR", "en_US"}, true, false, false, false, true, false, false, false, "41", 0, R.array.cards_switzerland, R.array.cards_gfx_switzerland));
            table.put("DE", new Data(R.string.germany, new String[] {"de_DE", "en_US"}, true, true, false, false, true, false, true, false, "49", 0, R.array.cards_germany, R.array.cards_gfx_germany));
            table.put("ES", new Data(R.string.spain, new String[] {"es_ES", "en_US"}, false, false, false, true, true, false, true, true, "34", R.array.ES, R.array.cards_spain, R.array.cards_gfx_spain));
            table.put("FR", new Data(R.string.france, new String[] {"fr_FR", "en_US"}, false, false, false, true, true, false, true, true, "33", R.array.FR, R.array.cards_france, R.array.cards_gfx_france));
            table.put("GB", new Data(R.string.united_kingdom, new String[] {"en_GB", "fr_XC"}, false, false, false, true, true, false, true, true, "44", R.array.GB, R.array.cards_uk, R.array.cards_gfx_uk));
            table.put("GR", new Data(R.string.greece, new String[] {"en_US"}, true, false, false, false, true, false, true, false, "30", 0, R.array.cards_greece, R.array.cards_gfx_greece));
            table.put("IE", new Data(R.string.ireland, new String[] {"en_US"}, true, false, false, false, true, false, true, false, "353", 0, R.array.cards_ireland, R.array.cards_gfx_ireland));
            table.put("IL", new Data(R.string.israel, null, true, true, false, true, true, true, false, false, "972", 0, 0, 0));
            table.put("IT", new Data(R.string.italy, new String[] {"it_IT", "en_US"}, false, false, false, false, true, true, true, true, "39", R.array.IT, R.array.cards_italy, R.array.cards_gfx_italy));
            table.put("JP", new Data(R.string.japan, new String[] {"ja_JP", "en_US"}, true, true, false, false, true, false, false, false, "81", R.array.JP, R.array.cards_japan, R.array.cards_gfx_japan));
            // US and CA share prefix "1", so a prefix alone cannot pick between them.
            table.put("MX", new Data(R.string.mexico, null, true, true, false, false, true, false, false, false, "52", R.array.MX, R.array.cards_mexico, R.array.cards_gfx_mexico));
            table.put("NL", new Data(R.string.netherlands, new String[] {"nl_NL", "en_US"}, true, false, false, true, true, false, true, false, "31", R.array.NL, R.array.cards_netherlands, R.array.cards_gfx_netherlands));
            table.put("NZ", new Data(R.string.new_zealand, new String[] {"en_US"}, true, false, false, false, true, false, false, false, "64", 0, R.array.cards_new_zealand, R.array.cards_gfx_new_zealand));
            table.put("PL", new Data(R.string.poland, new String[] {"pl_PL", "en_US"}, true, false, false, false, true, false, true, false, "48", 0, R.array.cards_poland, R.array.cards_gfx_poland));
            table.put("PT", new Data(R.string.portugal, new String[] {"en_US", "pt_BR", "fr_XC", "es_XC", "zh_XC"}, true, false, false, false, true, false, true, false, "351", 0, R.array.cards_portugal, R.array.cards_gfx_portugal));
            table.put("US", new Data(R.string.united_states, new String[] {"en_US", "fr_XC", "es_XC", "zh_XC"}, false, false, false, true, true, false, false, true, "1", R.array.US, R.array.cards_usa, R.array.cards_gfx_usa));
            table.put("ZA", new Data(R.string.south_africa, new String[] {"en_US"}, true, false, false, false, true, false, false, false, "27", 0, R.array.cards_south_africa, R.array.cards_gfx_south_africa));
            // Entries from here on have no localized name and no state/province or card arrays. An
            // empty dialingPrefix keeps them out of extractCountryFromPhoneNumber, and
            // getDialingPrefix returns "" for them.
            table.put("AD", new Data(0, null, true, false, true, false, false, false, false, false, "", 0, 0, 0));
            table.put("AL", new Data(0, null, true, false, true, false, false, false, false, false, "", 0, 0, 0));
            table.put("AR", new Data(0, null, true, true, false, false, true, true, false, false, "", R.array.AR, 0, 0));
            table.put("BA", new Data(0, null, true, false, true, false, false, false, false, false, "", 0, 0, 0));
            table.put("BE", new Data(0, null, true, false, false, false, true, false, true, false, "", 0, 0, 0));
            table.put("BG", new Data(0, null, true, false, false, false, true, true, true, false, "", 0, 0, 0));
            table.put("BT", new Data(0, null, true, false, true, false, false, false, false, false, "", 0, 0, 0));
            table.put("C2", new Data(0, null, true, false, false, false, false, false, false, false, "", 0, 0, 0));
            table.put("CN", new Data(0, null, true, false, false, false, true, false, false, false, "", 0, 0, 0));
            table.put("CY", new Data(0, null, true, false, false, false, true, true, true, false, "", 0, 0, 0));
            table.put("CZ", new Data(0, null, true, false, false, false, true, false, true, false , "", 0, 0, 0));
            table.put("DK", new Data(0, null, true, false, false, false, true, false, true, false, "", 0, 0, 0));
            table.put("EE", new Data(0, null, true, false, false, false, true, true, true, false, "", 0, 0, 0));
            table.put("FI", new Data(0, null, true, false, false, false, true, false, true, false, "", 0, 0, 0));
            table.put("FM", new Data(0, null, true, false, true, false, false, false, false, false, "", 0, 0, 0));
            table.put("HK", new Data(0, null, true, false, false, false, true, false, false, false, "852", 0, 0, 0));
            table.put("HR", new Data(0, null, true, false, true, false, false, false, false, false, "", 0, 0, 0));
            table.put("HU", new Data(0, null, true, false, false, false, true, false, true, false, "", 0, 0, 0));
            table.put("ID", new Data(0, null, true, false, false, false, true, true, false, false, "", 0, 0, 0));
            table.put("IS", new Data(0, null, true, false, false, false, true, true, false, false, "", 0, 0, 0));
            table.put("KH", new Data(0, null, true, false, true, false, false, false, false, false, "", 0, 0, 0));
            table.put("KR", new Data(0, null, true, false, false, false, false, false, false, false, "", 0, 0, 0));
            table.put("LA", new Data(0, null, true, false, true, false, false, false, false, false, "", 0, 0, 0));
            table.put("LI", new Data(0, null, true, false, false, false, true, true, false, false, "", 0, 0, 0));
            table.put("LK", new Data(0, null, true, false, true, false, false, false, false, false, "", 0, 0, 0));
            table.put("LT", new Data(0, null, true, false, false, false, true, true, true, false, "", 0, 0, 0));
            table.put("LU", new Data(0, null, true, false, false, false, true, true, true, false, "", 0, 0, 0));
            table.put("LV", new Data(0, null, true, false, false, false, true, true, true, false, "", 0, 0, 0));
            table.put("MN", new Data(0, null, true, false, true, false, false, false, false, false, "", 0, 0, 0));
            table.put("MT", new Data(0, null, true, true, false, false, true, true, true, false, "", 0, 0, 0));
            table.put("MV", new Data(0, null, true, false, true, false, false, false, false, false, "", 0, 0, 0));
            table.put("MY", new Data(0, null, false, true, false, false, true, true, false, false, "60", 0, 0, 0));
            table.put("NO", new Data(0, null, true, false, false, false, true, false, false, false, "", 0, 0, 0));
            table.put("NP", new Data(0, null, true, false, true, false, false, false, false, false, "", 0, 0, 0));
            table.put("PH", new Data(0, null, true, true, false, false, true, true, false, false, "", 0, 0, 0));
            table.put("RO", new Data(0, null, true, false, false, false, true, true, true, false, "", 0, 0, 0));
            table.put("RU", new Data(0, null, true, false, true, false, false, false, false, false, "", 0, 0, 0));
            table.put("SE", new Data(0, null, true, false, false, false, false, false, true, false, "", 0, 0, 0));
            table.put("SG", new Data(0, null, false, true, false, false, false, false, false, false, "65", 0, 0, 0));
            table.put("SI", new Data(0, null, true, false, false, false, true, true, true, false, "", 0, 0, 0));
            table.put("SK", new Data(0, null, true, false, false, false, false, false, true, false, "", 0, 0, 0));
            table.put("SM", new Data(0, null, true, false, false, false, true, true, false, false, "", 0, 0, 0));
            table.put("TH", new Data(0, null, true, false, false, false, false, false, false, false, "", 0, 0, 0));
            table.put("TO", new Data(0, null, true, false, true, false, false, false, false, false, "", 0, 0, 0));
            table.put("TR", new Data(0, null, true, false, false, false, false, true, false, false, "", 0, 0, 0));
            table.put("UA", new Data(0, null, true, false, true, false, false, false, false, false, "", 0, 0, 0));
            table.put("VA", new Data(0, null, true, false, true, false, false, false, false, false, "", 0, 0, 0));
            table.put("VN", new Data(0, null, true, false, false, false, true, false, false, false, "", 0, 0, 0));
            table.put("WS", new Data(0, null, true, false, true, false, false, false, false, false, "", 0, 0, 0));
            // Fallback entry read by getLocalizedCountryName for unknown codes; keep its
            // localizedName non-zero.
            table.put("OTHER", new Data(R.string.OtherTipButton, null, false, false, true, false, false, false, false, false, "", 0, 0, 0));
        }

        /**
         * The arguments are not in field order: localizedName comes first, and cardsGfxId is
         * stored in cardsIconId. A resource id of 0 means none. The languages array is copied, so
         * later changes to the caller's array do not reach the table.
         */
        Data(int localizedName,
             String[] accountCreationLanguages,
             boolean isNonFullMobile,
             boolean isCommercial,
             boolean isSendOnly,
             boolean allowAddFunds,
             boolean allowWithdrawFunds,
             boolean allowWithdrawFundsToCard,
             boolean isEUMember,
             boolean allowNFC,
             String dialingPrefix,
             int stateProvincesId,
             int cardsId, 
             int cardsGfxId) {
            if (accountCreationLanguages != null) {
                this.accountCreationLanguages = Arrays.copyOf(accountCreationLanguages, accountCreationLanguages.length);
            }
            this.isNonFullMobile = isNonFullMobile;
            this.isCommercial = isCommercial;
            this.isSendOnly = isSendOnly;
            this.allowAddFunds = allowAddFunds;
            this.allowWithdrawFunds = allowWithdrawFunds;
            this.allowWithdrawFundsToCard = allowWithdrawFundsToCard;
            this.isEUMember = isEUMember;
            this.allowNFC = allowNFC;
            this.localizedName = localizedName;
            this.dialingPrefix = dialingPrefix;
            this.stateProvincesId = stateProvincesId;
            this.cardsId = cardsId;
            this.cardsIconId = cardsGfxId;
        }
    }

    public static Country getPhoneCountry() {
        // Builds a new Country on every call from the application locale's country, which may be
        // empty or missing from the table.
        return new Country(PlatformUtil.getApplicatonDefaultLocale().getCountry());
    }

    /**
     * @return the default country for the application or device
     */
    public static Country getDefaultCountry() {
        return PerCountryData.getPhoneCountry();
    }

    /**
     * @param country To check if the country in question is a light client country or not.
     * @return A boolean flag indicating if the supplied country is a light client country.
     */
    public final static boolean isNonFullMobileCountry(Country country) {
        String countryCode = country.getCode();

        Data data = Data.table.get(countryCode);
        // Unknown country codes are treated as non-full-mobile and logged.
        boolean result = true;

        if (data != null) {
            result = data.isNonFullMobile;
        } else {
            Logging.e(LOG_TAG, "isLightCountry: did not find country code '" + countryCode + "'");
        }

        return result;
    }

    /**
     * Checks the commercial nature of the country in question.
     * 
     * @param country Country Object
     * @return The flag indicating the commercial nature of a country.
     */
    public static boolean isCommercialCountry(Country country) {
        String countryCode = country.getCode();

        Data data = Data.table.get(countryCode);
        // Unknown country codes are treated as commercial and logged.
        boolean result = true;

        if (data != null) {
            result = data.isCommercial;
        } else {
            Logging.e(LOG_TAG, "isCommercialCountry: did not find country code '" + countryCode + "'");
        }

        return result;
    }

    /**
     * Returns localized country name
     *
     * @param country Country object
     * @return (String) country Name that is localized
     */
    public static String getLocalizedCountryName(Country country) {
        String localizedCountryName;
        Resources resources = (MyApp.getApp()).getResources();
        Data data = Data.table.get(country.getCode());
        if (null != data) {
            // Known countries without a string resource show the raw code, e.g. "BE"; unknown
            // countries show OTHER's name instead.
            if (data.localizedName == 0) {
                Logging.e(LOG_TAG, "No localized name for country '" + country.getCode() + "', using country code");
                localizedCountryName = country.getCode();
            } else {
                localizedCountryName = resources.getString(data.localizedName);
            }
        } else {
            // default to other
            Logging.e(LOG_TAG, "No data for country " + country.getCode() + ", using OTHER");
            // Relies on the "OTHER" entry existing with a non-zero localizedName.
            localizedCountryName = resources.getString(Data.table.get("OTHER").localizedName);
        }
        return localizedCountryName;

    }


    /**
     * Retrieve the local currency of the country specified by country code if that currency is supported by Core.
     * Otherwise default to USD.
     *
     * @param country Country to get the supported currency of.
     * @return Currency for this country.
     */
    public static Currency getCurrencyForCountry(Country country) {
        // With a null country this throws JUnit's AssertionFailedError, not a
        // NullPointerException.
        Assert.assertNotNull(country);
        String cc = country.getCode();
        String lc = Locale.getDefault().getLanguage();
        // The language comes from the device default and the country from the argument, e.g. "de"
        // with "US" gives de_US, whose currency is USD.
        Locale countryLocale = new Locale(lc, cc);
        Currency countryCurrency = null;
        try {
            countryCurrency = Currency.getInstance(countryLocale);
        } catch (IllegalArgumentException e) {
            Logging.e(LOG_TAG, "No currency for country code '" + cc + "'");
        }

        // if we do not have an instance, default to phone's application locale
        if (null == countryCurrency) {
            countryCurrency = Currency.getInstance(PlatformUtil.getApplicatonDefaultLocale());
        }

        // Enforce using only supported currencies, others default to USD
        if (!CurrencyUtil.getSupportedCurrencies().contains(countryCurrency.getCurrencyCode())) {
            // Any currency missing from CurrencyUtil's supported list becomes USD, even when the
            // country has its own currency.
            countryCurrency = Currency.getInstance("USD");
        }

        return countryCurrency;
    }


    /**
     * Retrieves Locale from given country resolves new Locale on every call based on country and default language
     *
     * @param country Country to return
     * @return Locale representing the country and language to use
     */
    public static Locale getLocaleForCountry(Country country) {
        String cc = country.getCode();
        String lc = Locale.getDefault().getLanguage();
        return new Locale(lc, cc);
    }


    /**
     * "OTHER" is a key too, so it also counts as supported; lookup is case-sensitive.
     */
    public static boolean isSupportedCountry(String country_code) {
        return Data.table.get(country_code) != null;
    }

    public static String getDialingPrefix(Country country) {
        String cc = country.getCode();
        // Returns "" both for unknown countries and for entries without a prefix.
        return Data.table.get(cc) != null ? Data.table.get(cc).dialingPrefix : "";
    }

    public static String stripDialingPrefix(Country country, String phoneNumber) {
        String stripped = phoneNumber.replace("+", "");
        String prefix = getDialingPrefix(country);
        // The prefix is stripped only when more than 10 digits remain after removing '+'. For
        // example "+14155550123" becomes "14155550123" (11 digits), then "4155550123"; a 10-digit
        // number is returned unchanged. Unknown countries give "", which strips nothing.
        if (prefix != null && stripped.length() > 10 && stripped.startsWith(prefix)) {
            stripped = stripped.substring(prefix.length());
        }
        return stripped;
    }

    static boolean inList(String[] list, Country country) {
        String cc = country.getCode();
        // The code is lowercased before lookup, so list entries must be lowercase, e.g. "US"
        // matches only "us".
        return Arrays.asList(list).contains(cc.toLowerCase());
    }

	/**
     * Retrieves if the country if account creation is supported.
     * @param country Country to check
     * @return If the country supports account creation.
     */
    public static boolean supportsAccountCreation(Country country) {
        boolean value = false;
        String countryCode = country.getCode();
        Data data = Data.table.get(countryCode);
        if (data != null) {
            // A non-null languages array is the only marker of account-creation support; unknown
            // codes give false.
            value = data.accountCreationLanguages != null;
        }
        return value;
    }

    /**
     * Retrieves if the country if NFC is supported.
     * @param country Country to check
     * @return If the country supports NFC.
     */
    public static boolean supportsNFC(Country country) {
        String countryCode = country.getCode();
        Data data = Data.table.get(countryCode);
        // Unknown codes give false.
        if (data == null) {
            return false;
        }
        return data.allowNFC;
    }

    /**
     * Retrieves if the country if sending of promotional materials is enabled.
     * @param country Country to check
     * @return If the country supports sending promotional materials
     */
    public static boolean supportsPromotionalOptIn(Country country) {
        String countryCode = country.getCode();

        // Only CA enables the opt-in; the table is not consulted.
        return countryCode.equals("CA");
    }

    /**
     * Only US and JP have an entry; every other code maps to null, which callers must tell apart
     * from JP's zero threshold. The map is a public, mutable HashMap subclass.
     */
    public static final Map<String, BigDecimal> SIGNATURE_THRESHOLD = new HashMap<String, BigDecimal>() {
        {
            put("US", US_SIG_THRESHOLD);
            put("JP", JP_SIG_THRESHOLD);
        }
    };

    public static BigDecimal getCountrySignatureThresholdAmount(Country country) {
        // null for countries without a configured threshold
            return SIGNATURE_THRESHOLD.get(country.getCode());
    }

    /**
     * The amount above which the SDK asks the merchant's customers to sign: only a US merchant with
     * optional signature gets the per-country threshold; every other case gets zero (always asked).
     */
    public static BigDecimal getSignatureThresholdAmount(IMerchant merchant) {
        if (!merchant.getMerchantSettings().isSignatureRequired() && "US".equals(merchant.getCountry().getCode())) {
            return getCountrySignatureThresholdAmount(merchant.getCountry());
        }
        return BigDecimal.ZERO;
    }

    /**
     * Retrieves the first account creation language configured for the country.
     * @param country Country to check
     * @return The first language in the country's list, or "en_US" if none is available.
     */
    public static String produceServerAcceptablePerferredLanguageCode(Country country) {
        String acceptableLanguageCode = "en_US";
        if (getLocaleForCountry(country) != null) {
            String countryCode = country.getCode();
            Data data = Data.table.get(countryCode);
            if (data != null && data.accountCreationLanguages != null) {
                // Index 0 is safe only because the table never holds a zero-length languages
                // array; null means no account creation, and that case falls back to "en_US"
                // above.
                acceptableLanguageCode = data.accountCreationLanguages[0];
            }
        }
        return acceptableLanguageCode;
    }

    public static final String LA_EN_ENGLISH = "EN";
    public static final String LA_FR_FRENCH = "FR";
    public static final String LA_ZH_CHINESE = "ZH";
    public static final String LA_JA_JAPANESE = "JA";

    /**
     * Returns if the passed country is an EU Member.
     * @param country The country to be checked.
     * @return if the passed country is an EU Member.
     */
    public static boolean isEUMember(Country country) {
        String countryCode = country.getCode();
        // Unknown codes are reported as non-members.
        return Data.table.get(countryCode) != null ? Data.table.get(countryCode).isEUMember : false;
    }

    /**
     * Extract the country from a phone number. This is useful for auto-selecting the correct country in the country list.
     *
     * @return Country object of the country from the phone number if it can find one. Otherwise null.
     */
    public static Country extractCountryFromPhoneNumber(String phoneNumber) {
        for (Map.Entry<String, Data> entry : Data.table.entrySet()) {
            String prefix = entry.getValue().dialingPrefix;
            // Entries with an empty prefix are skipped. The first match in the map's iteration
            // order is returned, and HashMap fixes no order, so the shared prefix "1" may resolve
            // to either US or CA. phoneNumber must be non-null.
            if (prefix.length() >0 && phoneNumber.startsWith(prefix)) {
                return new Country(entry.getKey());
            }
        }

        return null;
    }

    /**
     * Extract the country dialing prefix from a phone number. This is useful for auto-selecting the correct country in the country list.
     *
     * The prefix 1 is shared by US and CA and is not distinguished here.
     *
     * @return dialing prefix number if there's one. Otherwise we will fall back to current country's dialing prefix.
     */
    public static String extractCountryCodeFromPhoneNumber(String phoneNumber) {
        final String[] dialingPrefixes = { "1", "44", "61", "54", "43", "32", "55", "41", "56", "86", "506", "357",
                "420", "49", "45", "593", "372", "34", "358", "33", "30", "852", "36", "353", "972", "91", "354",
                "39", "81", "82", "370", "352", "371", "377", "356", "52", "60", "31", "47", "64", "48", "351", "46",
                "65", "386", "421", "66", "90", "886", "598", "58", "27" };

        // Core's current country must be a key in the table, otherwise currentCountryData is null
        // and the next line throws.
        Data currentCountryData = PerCountryData.Data.table.get((Core.getCurrentCountry()).getCode());
        String code = currentCountryData.dialingPrefix;

        if (phoneNumber != null) {
            phoneNumber = PhoneNumber.unformatPhoneNumber(phoneNumber);
        }

        // if it doesn't start with + then return the current country's prefix
        if (phoneNumber == null || phoneNumber.length() == 0 || phoneNumber.charAt(0) != '+') {
            return code;
        }

        String strippedPhoneNumber = phoneNumber.replace("+", "");

        // The first listed prefix that starts the number wins. No entry is currently a leading
        // substring of another, so order does not matter yet; a shorter prefix of a longer one
        // must be placed after it. For example "+4420..." becomes "4420..." and returns "44".
        for(String dialingPrefix: dialingPrefixes) {
            if (strippedPhoneNumber.indexOf(dialingPrefix) == 0) {
                return dialingPrefix;
            }
        }

        // if we can't match it, return the current country's prefix
        return code;
    }

    /**
     * Strips off the passed in country code from the phone number, if the country code is actually part of the phone number.
     *
     * @param phoneNumber
     * @param countryCode
     *
     * @returns phone number without the country code
     */
    public static String getPhoneNumberRemovingCountryCode(String phoneNumber, String countryCode) {
        String cleanPhoneNumber = phoneNumber;

        if (phoneNumber != null && countryCode != null) {
            cleanPhoneNumber = PhoneNumber.cleanPhoneNumber(phoneNumber);

            // Now that we have the clean phone number, we need to see if it starts with the country code.
            // If so we will strip that out
            if (cleanPhoneNumber.startsWith(countryCode)) {
                cleanPhoneNumber = cleanPhoneNumber.substring(countryCode.length());
            }
        }

        return cleanPhoneNumber;
    }
}
