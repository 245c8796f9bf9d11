/*
 * An immutable discount value whose equality compares the type and the numeric value, and ignores
 * the scale of the BigDecimal. The Validator rejects null, the shared Empty instance, and
 * discounts that lack a type or a value.
 */
package com.paypal.merchant.sdk.internal.domain.shopping;

import com.paypal.merchant.sdk.domain.shopping.Discount;

import java.math.BigDecimal;

/**
 * A discount of a type and a value: money for TotalOff, a percentage (10 for 10%) for PercentOff.
 */
public final class DiscountImpl implements Discount {

    /**
     * No discount. Told apart by reference in Validator.isValid, so keep it a single instance.
     */
    public static final Discount Empty = new DiscountImpl(Type.TotalOff, BigDecimal.ZERO);

    public static class Validator {

        public static boolean isValid(final Discount discount) {
            // A new DiscountImpl(TotalOff, ZERO) is equal to Empty under equals() but still passes
            // this check, because only the reference is compared here.
            return discount != null && discount != Empty && discount.getType() != null && discount.getValue() != null;
        }
    }

    private final Type mType;
    private final BigDecimal mValue;

    public DiscountImpl(final Type type, final BigDecimal value) {
        mType = type;
        mValue = value;
    }

    @Override
    public Type getType() {
        return mType;
    }

    @Override
    public BigDecimal getValue() {
        return mValue;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Accepts any Discount implementation, not only DiscountImpl, so mixed implementations
        // compare by their getters.
        if (!(o instanceof Discount)) {
            return false;
        }
        final Discount other = (Discount) o;
        if (mType != other.getType()) {
            return false;
        }
        // compareTo ignores scale, so 10 and 10.00 are equal. A null value equals only another
        // null value.
        return mValue == null ? other.getValue() == null : other.getValue() != null && mValue.compareTo(other.getValue()) == 0;
    }

    @Override
    public int hashCode() {
        int result = mType != null ? mType.hashCode() : 0;
        // stripTrailingZeros keeps hashCode consistent with equals. Both 10 and 10.00 strip to
        // 1E+1, so they hash the same.
        return 31 * result + (mValue != null ? mValue.stripTrailingZeros().hashCode() : 0);
    }
}
