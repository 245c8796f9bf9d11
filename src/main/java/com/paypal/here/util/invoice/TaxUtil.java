/*
 * Formats a tax rate percentage with at most three decimals, no trailing zeros and no exponent.
 */
package com.paypal.here.util.invoice;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TaxUtil {
    private static final Integer _taxPrecision = 3;
    
    public static class Formatter {
        
        public static String formatTaxRatePercentageAsString(BigDecimal value) {
            // For example, 8.25000 gives "8.25" and 7.12345 gives "7.123".
            return value.setScale(_taxPrecision, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        } 
    
    }
}
