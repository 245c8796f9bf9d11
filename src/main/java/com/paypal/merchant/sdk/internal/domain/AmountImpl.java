package com.paypal.merchant.sdk.internal.domain;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * {@link Amount} read from {"currency": "USD", "total": "10.00"}.
 */
public class AmountImpl implements Amount {

    private final String mCurrency;
    private final BigDecimal mTotal;

    public AmountImpl(String currency, BigDecimal total) {
        mCurrency = currency;
        mTotal = total;
    }

    @Override
    public String getCurrency() {
        return mCurrency;
    }

    @Override
    public BigDecimal getTotal() {
        return mTotal;
    }

    public static class Converters {

        /**
         * Both keys are required; a missing one, or a total that is no number, throws
         * JSONException.
         */
        public static Amount fromJson(JSONObject amountJson) throws JSONException {
            String total = amountJson.getString("total");
            try {
                return new AmountImpl(amountJson.getString("currency"), new BigDecimal(total));
            } catch (NumberFormatException e) {
                throw new JSONException("total is not a number: " + total);
            }
        }
    }
}
