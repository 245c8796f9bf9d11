/*
 * Converts a shopping discount to and from an Android Bundle, formats its value for display, and
 * turns it into money or percentage amounts against a cart or subtotal. Percent-off values are
 * treated as percentages out of 100 throughout, and flat values as money.
 */
package com.paypal.here.util.invoice;

import android.os.Bundle;

import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.merchant.sdk.domain.DomainFactory;
import com.paypal.merchant.sdk.domain.shopping.Discount;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class DiscountUtil {
    private static final int PERCENT_MULTIPLIER = 100;

    public static class Converter {
        private static final String TYPE = "type";
        private static final String VALUE = "value";

        /**
         * Stores the value as a double and the type by its enum name, under the keys fromBundle
         * reads back.
         */
        public static Bundle toBundle(Discount discount) {
            Bundle bundle = new Bundle();
            bundle.putDouble(VALUE, discount.getValue().doubleValue());
            bundle.putString(TYPE, discount.getType().toString());
            return bundle;
        }

        public static Discount fromBundle(Bundle bundle) {
            Double value = bundle.getDouble(VALUE);
            // valueOf needs the exact enum name written by toBundle; an absent or unknown name
            // throws.
            Discount.Type type = Discount.Type.valueOf(bundle.getString(TYPE));
            new DomainFactory();
            return DomainFactory.newDiscount(type, BigDecimal.valueOf(value));
        }
    }
    
    public static class Formatter {

        /**
         * Percent-off shows at most three decimals with trailing zeros dropped, so 12.5000 becomes
         * "12.5"; other types use the shared money formatter.
         */
        public static String formatAsString(Discount discount) {
    		return (discount.getType().equals(Discount.Type.PercentOff)) ?
                    discount.getValue().setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() :
                    BigDecimalUtils.formatAsString(discount.getValue());
    	}
    }

    public static class Tools {

        /**
         * Returns the other representation: a flat discount becomes its percentage of the cart,
         * and a percent discount becomes its money amount.
         */
        public static BigDecimal calculateAmountForOppositeDiscountType(BigDecimal cartTotal, Discount discount) {
            return (discount.getType() == Discount.Type.TotalOff) ?
                    convertFlatAmountToPercentageAmount(cartTotal, discount.getValue()) :
                    convertPercentAmountToMoneyAmount(cartTotal, discount.getValue());
        }

        /**
         * A zero total gives zero instead of dividing by zero; otherwise 5 off 20 gives 5/20×100 =
         * 25.
         */
        public static BigDecimal convertFlatAmountToPercentageAmount(BigDecimal total, BigDecimal flatAmount) {
            return (total.compareTo(BigDecimal.ZERO) != BigDecimal.ZERO.intValue())
                    ? flatAmount.divide(total, MathContext.DECIMAL128).multiply(BigDecimal.valueOf(PERCENT_MULTIPLIER), MathContext.DECIMAL128)
                    : BigDecimal.ZERO;
        }

        /**
         * For example, a total of 20 at 15 percent gives 20×15/100 = 3.
         */
        public static BigDecimal convertPercentAmountToMoneyAmount(BigDecimal total, BigDecimal percentageAmount) {
            return total.multiply(percentageAmount, MathContext.DECIMAL128).divide(BigDecimal.valueOf(PERCENT_MULTIPLIER), MathContext.DECIMAL128);
        }

        public static BigDecimal getDiscountAmount(Discount discount, double subTotal) {
            // Going through String.valueOf keeps the short decimal form of the double, so 19.99
            // stays 19.99 rather than becoming its exact binary expansion.
            BigDecimal subTotalBigDecimal = new BigDecimal(String.valueOf(subTotal));
            BigDecimal value = discount.getValue();
            // movePointLeft(2) divides by 100 exactly, so 10 percent of 19.99 is 1.9990, while a
            // flat discount returns its value whatever the subtotal.
            return discount.getType().equals(Discount.Type.PercentOff)
                    ? subTotalBigDecimal.multiply(value.movePointLeft(2))
                    : value;
        }
    }
}
