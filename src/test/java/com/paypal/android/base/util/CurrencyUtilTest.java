package com.paypal.android.base.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Currency;
import java.util.Locale;

/**
 * The cash, refund and withdraw screens strip the merchant's currency symbol from the amounts this
 * formats, so the symbol must be the one the merchant's locale shows, whatever the platform's
 * locale order.
 */
public class CurrencyUtilTest {

    @Test
    public void typedAmountCarriesTheDefaultLocalesOwnSymbol() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            String symbol = Currency.getInstance("USD").getSymbol(Locale.US);
            assertEquals(symbol + "40.00", Money.formatPlainAmount("4000", "USD"));
        } finally {
            Locale.setDefault(before);
        }
    }
}
