/*
 * Static lookup from a two-letter country code to its calling code and two flags, filled once in a
 * static block and only read afterwards. Each of the three getters reads the code from the Country
 * and treats a null country and an unknown code alike as missing data. Each getter then applies
 * its own default for missing data.
 */
package com.paypal.merchant.sdk.internal;

import com.paypal.merchant.sdk.internal.domain.Country;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-country data the SDK needs, keyed by two-letter country code. A country missing from the
 * table has no dialing prefix, is not commercial and counts as non-full mobile.
 */
public final class PerCountryData {

    /**
     * Keys are upper-case codes and the lookup is exact, so "gb" finds nothing.
     */
    private static final Map<String, Data> sTable = new HashMap<String, Data>();

    private static class Data {
        final String dialingPrefix;
        final boolean isNonFullMobile;
        final boolean isCommercial;

        Data(String dialingPrefix, boolean isNonFullMobile, boolean isCommercial) {
            this.dialingPrefix = dialingPrefix;
            this.isNonFullMobile = isNonFullMobile;
            this.isCommercial = isCommercial;
        }
    }

    static {
        // CA and US share "1", so a prefix alone does not identify the country.
        sTable.put("AT", new Data("43", true, false));
        sTable.put("AU", new Data("61", false, false));
        sTable.put("BR", new Data("55", true, true));
        sTable.put("CA", new Data("1", false, false));
        sTable.put("CH", new Data("41", true, false));
        sTable.put("DE", new Data("49", true, true));
        sTable.put("ES", new Data("34", false, false));
        sTable.put("FR", new Data("33", false, false));
        sTable.put("GB", new Data("44", false, false));
        sTable.put("GR", new Data("30", true, false));
        sTable.put("HK", new Data("852", true, false));
        sTable.put("IE", new Data("353", true, false));
        sTable.put("IL", new Data("972", true, true));
        sTable.put("IT", new Data("39", false, false));
        sTable.put("JP", new Data("81", true, true));
        sTable.put("MX", new Data("52", true, true));
        sTable.put("MY", new Data("60", false, true));
        sTable.put("NL", new Data("31", true, false));
        sTable.put("NZ", new Data("64", true, false));
        sTable.put("PL", new Data("48", true, false));
        sTable.put("PT", new Data("351", true, false));
        sTable.put("SG", new Data("65", false, true));
        sTable.put("US", new Data("1", false, false));
        sTable.put("ZA", new Data("27", true, false));
    }

    private PerCountryData() {
    }

    /**
     * @return the country's calling code without "+", e.g. "44"; "" when unknown
     */
    public static String getDialingPrefix(Country country) {
        // A null country and an unlisted code both give "", for example "XX" yields an empty
        // prefix.
        Data data = country != null ? sTable.get(country.getCode()) : null;
        return data != null ? data.dialingPrefix : "";
    }

    public static boolean isCommercialCountry(Country country) {
        Data data = country != null ? sTable.get(country.getCode()) : null;
        // Missing data means false here, the opposite default from isNonFullMobileCountry.
        return data != null && data.isCommercial;
    }

    public static boolean isNonFullMobileCountry(Country country) {
        Data data = country != null ? sTable.get(country.getCode()) : null;
        // Missing data means true: an unlisted country such as "XX", or a null one, is treated as
        // non-full mobile.
        return data == null || data.isNonFullMobile;
    }
}
