/*
 * Models a named tax rate, stored as a fraction of one, with a flag marking the default rate, a
 * numeric id and a shared NO_TAX sentinel. Nested helpers convert rates from the SDK type, from a
 * compact JSON string, and to and from a Bundle. They also format the rate as percent text using a
 * per-country scale and validate rates and ids. A class-wide counter, set by
 * Tools.refreshIdCounter from the highest id in a list, lets assignId hand out the next id. Rates
 * compare equal by name alone.
 */
package com.paypal.here.domain.shopping;

import android.os.Bundle;
import android.text.TextUtils;

import com.paypal.android.base.Logging;
import com.paypal.android.base.domain.Country;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.commons.Constants;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TaxRate implements com.paypal.merchant.sdk.domain.shopping.TaxRate {

    /**
     * NO_ID is the id of NO_TAX and the bound at or below which Validator.isIdValid rejects ids;
     * NEW_ID lies below it, so it also fails that check.
     */
    public static final long NO_ID = -1L;
    public static final long NEW_ID = -2;
    private static final String NO_TAX_NAME = "No tax rate";
    private static final String PERCENT_SIGN = "%";
    private String _name;
    private BigDecimal _rate;
    private boolean _isDefault = false;
    private long _id;

    // static for self calculate next id
    private static long _id_counter = 0;
    private static final BigDecimal PERCENT_FACTOR = new BigDecimal("100.0");

    /**
     * Shared sentinel for having no tax. Because equals compares names only, any rate named "No
     * tax rate" matches it in Tools.isNoTax and in the validators.
     */
    public final static TaxRate NO_TAX = new TaxRate(NO_ID, NO_TAX_NAME, BigDecimal.ZERO, false);

    public TaxRate(long id, String name, BigDecimal rate, boolean isDefault) {
        this._id = id;
        this._name = name;
        this._rate = rate;
        this._isDefault = isDefault;
    }

    /**
     * Sets the id to one past the counter that Tools.refreshIdCounter sets to the largest id in a
     * list: with ids 1, 4 and 2, the id assigned is 5.
     */
    public void assignId() {
        this._id = _id_counter + 1;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public void setName(String name) {
        this._name = name;
    }

    @Override
    public BigDecimal getRate() {
        return _rate;
    }

    @Override
    public void setRate(BigDecimal rate) {
        this._rate = rate;
    }

    @Override
    public BigDecimal getRateAsPercent() {
        return _rate.multiply(PERCENT_FACTOR);
    }

    @Override
    public long getId() {
        return _id;
    }

    @Override
    public void setId(long _id) {
        this._id = _id;
    }

    public boolean isDefault() {
        return _isDefault;
    }

    public void useAsDefault(boolean isDefault) {
        this._isDefault = isDefault;
    }

    @Override
    public boolean equals(final Object other) {
        TaxRate rate = (TaxRate) other;

        return other == null ? false : _name.equals(rate._name);
    }

    @Override
    public int hashCode() {
        // Hashes the name alone, matching equals.
        return _name.hashCode();
    }

    public static class Converters {
        private static final String NAME = "name";
        private static final String RATE = "rate";
        private static final String IS_DEFAULT = "isDefault";
        private static final String ID = "id";
        private static final String TRUE = "1";

        /**
         * Only the exact text "1" counts as enabled; "true", "0" or an empty value all give false.
         */
        private static boolean parseIsTaxEnabled(String value) {
            return StringUtils.isNotEmpty(value) && value.equals(TRUE);
        }

        public static TaxRate fromSdk(com.paypal.merchant.sdk.domain.shopping.TaxRate rate, boolean isDefault) {
            return new TaxRate(rate.getId(), rate.getName(), rate.getRate(), isDefault);
        }

        /**
         * Reads the short keys r (rate text), n (name), d (default flag) and id, so
         * {"r":"0.08","n":"City","d":"1","id":3} gives a default rate of 0.08 with id 3. A missing
         * id reads as 0, which passes isIdValid. Null comes back for an id at or below NO_ID, or
         * for malformed JSON, which is logged.
         */
        public static TaxRate fromJsonString(String jsonString) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);

                BigDecimal rate = new BigDecimal(jsonObject.optString("r"));
                String name = jsonObject.optString("n");
                boolean isTaxEnabled = parseIsTaxEnabled(jsonObject.optString("d"));
                long id = jsonObject.optLong("id");

                if (Validator.isIdValid(id)) {
                    TaxRate taxRate = new TaxRate(id, name, rate, false);
                    taxRate.useAsDefault(isTaxEnabled);

                    return  taxRate;
                }
            } catch (JSONException e) {
                Logging.e(Logging.LOG_PREFIX, e.getMessage());
            }

            return null;
        }

        public static Bundle toBundle(TaxRate rate) {
            if(rate == null) {
                return null;
            }
            Bundle bundle = new Bundle();
            bundle.putString(NAME, rate.getName());
            // The rate goes in as a double and fromBundle restores it through BigDecimal.valueOf,
            // so both 0.08 and 0.080 come back as 0.08.
            bundle.putDouble(RATE, rate.getRate().doubleValue());
            bundle.putBoolean(IS_DEFAULT, rate.isDefault());
            bundle.putLong(ID, rate.getId());
            return bundle;
        }

        public static TaxRate fromBundle(Bundle bundle) {
            if(bundle == null) {
                return null;
            }
            String name = bundle.getString(NAME);
            double rateD = bundle.getDouble(RATE);
            // Absent keys fall back to Bundle defaults: id 0, rate 0.0 and not default.
            boolean isDefault = bundle.getBoolean(IS_DEFAULT,false);
            long id = bundle.getLong(ID);
            return new TaxRate(id,name,BigDecimal.valueOf(rateD), isDefault);
        }
    }

    public static class Formatter {
        public static String taxRateAsPercent(TaxRate rate) {
            // Locale.US fixes two decimals with a dot whatever the device locale, so a stored rate
            // of 0.0825 prints as "8.25%".
            return String.format(Locale.US, "%.2f", rate.getRateAsPercent()) + PERCENT_SIGN;
        }

        /**
         * Formats the given value as it is, without multiplying by 100, rounded half up to the
         * decimal count TAX_DECIMALIZATION holds for the country code. With a count of 3, 8.25
         * prints as "8.250%".
         */
        public static String taxRateAsPercent(BigDecimal rate, Country country) {
            return rate.setScale(Constants.TAX_DECIMALIZATION.get(country.getCode()), BigDecimal.ROUND_HALF_UP).toString() + PERCENT_SIGN;
        }

        /**
         * Returns the value with specific precision based on the country code,
         * indicating the total decimal digits in the percentage.
         * Also strips the trailing zeros,
         * and returns the String in decimal notation: no scientific notation.
         *
         */
        public static String taxRateAsStrippedPercent(BigDecimal rate, Country country) {
            // Zero and negative rates both print as "0%" without going through the scale lookup.
            if (rate.compareTo(BigDecimal.ZERO) <= 0) {
                return 0 + PERCENT_SIGN;
            } else {
                return taxRateAsStrippedNoPercent(rate, country) + PERCENT_SIGN;
            }
        }

        /**
         * Stripping can leave an exponent form, since 10.000 stripped becomes 1E+1; toPlainString
         * prints that as "10".
         */
        public static String taxRateAsStrippedNoPercent(BigDecimal rate, Country country) {
            return rate.setScale(Constants.TAX_DECIMALIZATION.get(country.getCode()), BigDecimal.ROUND_HALF_UP)
                    .stripTrailingZeros()
                    .toPlainString();
        }

        /**
         * Same rounding and stripping as above, but it starts from getRateAsPercent and looks up
         * the scale by the code string: 0.0825 becomes 8.25000, then "8.25%" for any scale of 2 or
         * more.
         */
        public static String getFormattedRateAsPercent(TaxRate rate, String countryCode){
            return rate.getRateAsPercent()
                    .setScale(Constants.TAX_DECIMALIZATION.get(countryCode), BigDecimal.ROUND_HALF_UP)
                    .stripTrailingZeros()
                    .toPlainString()+ PERCENT_SIGN;
        }


    }

    public static class Tools {

        private static void setIdCounter(long maxIdNumber) {
            if (maxIdNumber > NO_ID) {
                _id_counter = maxIdNumber;
            }
        }

        /**
         * Starts from 0, so an empty list, or one holding only negative ids, yields 0 and the next
         * assigned id is 1.
         */
        private static long getMaxIdNumber(List<TaxRate> rates) {
            long maxId = 0;
            for (TaxRate rate : rates) {
                maxId = rate.getId() > maxId ? rate.getId() : maxId;
            }
            return maxId;
        }

        public static boolean isNoTax(TaxRate rate) {
            return rate.equals(NO_TAX);
        }

        public static void refreshIdCounter(List<TaxRate> rates) {
            setIdCounter(Tools.getMaxIdNumber(rates));
        }
    }

    public static class Validator {

        /**
         * Requires a rate that is not equal to NO_TAX, whose value read as a double is nonzero,
         * and whose name is neither null nor empty. A rate of 0.00 fails.
         */
        public static boolean isValid(com.paypal.merchant.sdk.domain.shopping.TaxRate rate) {
            return rate != null &&
                   !rate.equals(NO_TAX) &&
                   rate.getRate().doubleValue() != 0 &&
                   !TextUtils.isEmpty(rate.getName());
        }

        /**
         * Same checks as isValid without the name, so an unnamed rate of 0.05 passes here but not
         * there.
         */
        public static boolean isValidRate(com.paypal.merchant.sdk.domain.shopping.TaxRate rate) {
            return rate != null &&
                    !rate.equals(NO_TAX) &&
                    rate.getRate().doubleValue() != 0;
        }

        /**
         * Ids from 0 upward are valid; NO_ID and NEW_ID are not.
         */
        public static boolean isIdValid(long id) {
            return id > NO_ID;
        }
    }

}
