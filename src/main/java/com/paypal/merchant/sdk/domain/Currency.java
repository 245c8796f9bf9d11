/*
 * Keeps a registry of currencies keyed both by numeric code and by three-letter code. Every
 * constructor call registers the new instance in both static maps, so the public constants fill
 * them during class initialization. Lookups by int, by java.util.Currency or by string all read
 * from that registry.
 */
package com.paypal.merchant.sdk.domain;

import java.util.concurrent.ConcurrentHashMap;

public final class Currency {

    /**
     * Both maps must stay declared above the constants. Static fields initialize in textual order
     * and the constructor writes into these maps, so moving them below the constants would throw a
     * NullPointerException at class load.
     */
    private static ConcurrentHashMap<Integer, Currency> knownCurrencies = new ConcurrentHashMap<Integer, Currency>();
    private static ConcurrentHashMap<String, Currency> currencyNameMap = new ConcurrentHashMap<String, Currency>();

    public static final Currency EURO = new Currency(978, "Euro", "EUR");
    public static final Currency TURKISH_LIRA = new Currency(949, "Turkish Lira", "TRY");
    public static final Currency POLISH_ZLOTY = new Currency(985, "Polish Zloty", "PLN");
    public static final Currency BRITISH_POUND = new Currency(826, "British Pound", "GBP");
    public static final Currency SWISS_FRANC = new Currency(756, "Swiss Franc", "CHF");
    public static final Currency SWEDISH_KRONA = new Currency(752, "Swedish Krona", "SEK");
    public static final Currency NORWEGIAN_KRONER = new Currency(578, "Norwegian Krona", "NOK");

    public static final Currency UNITED_STATES_DOLLAR = new Currency(840, "US Dollar", "USD");
    public static final Currency AUSTRALIAN_DOLLAR = new Currency(36, "Australian Dollar", "AUD");

    private int code;
    private String debugName;
    private String isoCurrencyCode;

    private Currency(int code, String debugName, String isoCurrencyCode) {
        this.code = code;
        this.debugName = debugName;
        this.isoCurrencyCode = isoCurrencyCode;
        knownCurrencies.put(Integer.valueOf(code), Currency.this);
        currencyNameMap.put(isoCurrencyCode, Currency.this);
    }

    public static Currency toCurrency(int code) {
        Currency result = knownCurrencies.get(Integer.valueOf(code));
        if (result == null) {
            // An unrecognized code creates and registers a new placeholder, so a second call with
            // the same code returns that same instance. Each placeholder also replaces the
            // name-map entry stored under "Unknown".
            result = new Currency(code, "Unknown (" + code + ")", "Unknown");
        }
        return result;
    }

    public static Currency toCurrency(java.util.Currency currency) {
        // Linear scan over every registered currency, comparing three-letter codes without regard
        // to case; it returns null when nothing matches.
        for (Currency sdkCurrencyType : knownCurrencies.values()) {
            if (sdkCurrencyType.getISOCurrencyCode().equalsIgnoreCase(currency.getCurrencyCode())) {
                return sdkCurrencyType;
            }
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    public String getISOCurrencyCode() {
        return isoCurrencyCode;
    }

    @Override
    public String toString() {
        return debugName;
    }

    public static Currency getCurrency(String currencyCode) {
        return currencyNameMap.get(currencyCode);
    }


}
