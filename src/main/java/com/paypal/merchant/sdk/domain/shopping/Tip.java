package com.paypal.merchant.sdk.domain.shopping;

import android.os.Bundle;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A tip (gratuity) on an invoice: a fixed amount of money, or a percentage (15 for 15%) of the
 * invoice subtotal.
 */
public class Tip {

    public enum Type {
        AMOUNT,
        PERCENT
    }

    private static final BigDecimal ONE_HUNDRED = new BigDecimal(100);

    /**
     * No tip.
     */
    public static final Tip EMPTY = new Tip(Type.AMOUNT, BigDecimal.ZERO);

    private final Type mType;
    private final BigDecimal mValue;

    public Tip(Type type, BigDecimal value) {
        mType = type;
        mValue = value;
    }

    public Type getType() {
        return mType;
    }

    public BigDecimal getValue() {
        return mValue;
    }

    public static class Tools {

        /**
         * The money value of the tip on the given subtotal, rounded half up to the currency's
         * digits: an AMOUNT tip of 2 gives 2.00, a PERCENT tip of 15 on 40.00 gives 6.00. A tip
         * without a value, or a percent tip without a subtotal, gives zero.
         */
        public static BigDecimal calculateTipAmount(Tip tip, BigDecimal subTotal, int fractionDigits) {
            if (tip == null || tip.getValue() == null) {
                return BigDecimal.ZERO;
            }
            BigDecimal amount;
            if (tip.getType() == Type.PERCENT) {
                if (subTotal == null) {
                    return BigDecimal.ZERO;
                }
                amount = subTotal.multiply(tip.getValue()).divide(ONE_HUNDRED);
            } else {
                amount = tip.getValue();
            }
            return amount.setScale(fractionDigits, RoundingMode.HALF_UP);
        }
    }

    public static class Converter {
        private static final String TYPE = "type";
        private static final String VALUE = "value";

        public static Bundle toBundle(Tip tip) {
            Bundle bundle = new Bundle();
            bundle.putString(TYPE, tip.getType().name());
            bundle.putString(VALUE, tip.getValue().toPlainString());
            return bundle;
        }

        public static Tip fromBundle(Bundle bundle) {
            return new Tip(Type.valueOf(bundle.getString(TYPE)), new BigDecimal(bundle.getString(VALUE)));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Tip)) {
            return false;
        }
        Tip other = (Tip) o;
        if (mType != other.mType) {
            return false;
        }
        return mValue == null ? other.mValue == null : other.mValue != null && mValue.compareTo(other.mValue) == 0;
    }

    @Override
    public int hashCode() {
        int result = mType != null ? mType.hashCode() : 0;
        return 31 * result + (mValue != null ? mValue.stripTrailingZeros().hashCode() : 0);
    }
}
