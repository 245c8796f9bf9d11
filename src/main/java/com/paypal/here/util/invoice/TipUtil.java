/*
 * Formats tips for display either as a money amount or as a percentage, optionally followed by the
 * money value of that percentage against a given base. It also parses percentage text into a
 * two-decimal BigDecimal.
 */
package com.paypal.here.util.invoice;

import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.merchant.sdk.domain.shopping.Tip;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class TipUtil {
    private static final int MONEY_ONEHUNDRED = 100;
    private static Integer _tipPercentPrecision = 2;

    private static String formatTipPercentAsString(BigDecimal value) {
        // Rounds to two places half-up before formatting, so 15.456 shows as "15.46".
        value = value.setScale(_tipPercentPrecision, RoundingMode.HALF_UP);

        // Builds the pattern "0." followed by one zero per digit of precision, which is "0.00" at
        // the current precision.
        String decimal = "0.";

        for (int i = 0; i < _tipPercentPrecision; i++) {
            decimal += "0";
        }

        DecimalFormat percentageFormat = new DecimalFormat(decimal);
        String newPercent = percentageFormat.format(value);

        // A zero tip is always shown as the literal "0.00".
        if (value.compareTo(BigDecimal.ZERO) == 0){
            newPercent = "0.00";
        }

        return newPercent;
    }

    public static class Formatter {

        public static String formatAsString(Tip tip) {
            return tip.getType().equals(Tip.Type.AMOUNT) ?
                    BigDecimalUtils.formatAsString(tip.getValue()) :
                    formatTipPercentAsString(tip.getValue());
        }

        public static String formatAsString(Tip tip, String currencySymbol, BigDecimal amountToCalcPercentOn, String percentSign) {
            StringBuilder text = new StringBuilder();

            if (tip.getType().equals(Tip.Type.AMOUNT)) {
                text.append(currencySymbol).append(BigDecimalUtils.formatAsString(tip.getValue()));
            } else {
                Double totalBeforeTax;
                // Percent tips are turned into money on the given base as doubles: 15 percent of
                // 40 gives 0.15×40 = 6.0.
                Double preTaxRatio = tip.getValue().doubleValue() / (double) MONEY_ONEHUNDRED;
                totalBeforeTax = preTaxRatio * amountToCalcPercentOn.doubleValue();
                // When that amount is not positive, the percentage prints as "0"; otherwise it
                // prints the value rounded to two places without trailing zeros, so 15.00 prints
                // "15".
                text.append(
                        totalBeforeTax > 0 ? tip.getValue().setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() : "0"
                )
                .append(percentSign)
                .append(" (")
                .append(currencySymbol)
                .append(BigDecimalUtils.formatAsString(BigDecimal.valueOf(totalBeforeTax)))
                .append(")");
            }

            return text.toString();
        }
    }

    public static class Converter {
        public static BigDecimal formatStringPercentTipToBigDecimal(String tipStringPercentage) {
            // "12.345" becomes 12.35; text that is not a number throws NumberFormatException.
            return new BigDecimal(tipStringPercentage).setScale(_tipPercentPrecision, RoundingMode.HALF_UP);
        }
    }
}
